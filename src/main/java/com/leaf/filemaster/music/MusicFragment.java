/*
 * Lists every audio file from the MediaStore, newest first, with title, artist, size, duration and
 * album art, and lets the user open, share or delete tracks. A background thread queries the media
 * provider and posts the list to the handler, which swaps it into the adapter. Tapping a row's
 * checkbox toggles that track in mSelectedItems and shows the share/delete bar. While the bar is
 * visible, row taps toggle selection too; otherwise they open the file in an external player.
 * Deletion goes through a confirm dialog, whose positive button prunes the selected tracks from
 * the list.
 */
package com.leaf.filemaster.music;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseFragment;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.music.bean.MusicInfo;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.utility.ShareUtil;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;
import com.leaf.filemaster.widget.local.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @description Music展示Fragment
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener {

    private static final boolean DEBUG = false;

    private static final String TAG = "MusicFragment";

    /**
     * Message code carrying a freshly loaded track list in msg.obj.
     */
    private static final int MESSAGE_UPDATE = 1;

    /**
     * Message code sent after the delete dialog is confirmed; it removes the current selection
     * from the list.
     */
    private static final int MESSAGE_UPDATE_DELETED = 2;

    private MyAdapter mAdapter;

    private ListView mListView;

    private LinearLayout emptyLayout;

    private LinearLayout operationLayout;

    private TextView shareView;

    private TextView deleteView;

    /**
     * The tracks currently ticked, kept alongside each MusicInfo.isSelected flag; iterators of
     * this set work on a snapshot, so loops over it do not see changes made during the loop.
     */
    private final CopyOnWriteArraySet<MusicInfo> mSelectedItems = new CopyOnWriteArraySet<MusicInfo>();

    private LoaderImagesTask mLoaderImagesTask;

    /**
     * The list last delivered by the loader thread; the adapter holds this same list, so removals
     * here show up after notifyDataSetChanged.
     */
    private List<MusicInfo> mMusicsInfo = null;

    /**
     * Set in initView so that the first onResume after creation skips a reload, because initData
     * has already started one; every later resume reloads.
     */
    private boolean isUpdate = false;

    public MusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_layout, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, for example after returning from the player or a share target, reload so
        // that changes made outside the app appear.
        if (!isUpdate) {
            updateData();
        }
        isUpdate = false;
    }

    private void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        operationLayout = (LinearLayout) rootView.findViewById(R.id.operation_layout);
        shareView = (TextView) rootView.findViewById(R.id.operation_share);
        deleteView = (TextView) rootView.findViewById(R.id.operation_delete);

        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Suppresses the duplicate load in the onResume that follows creation.
        isUpdate = true;
    }

    private void initData() {
        // Needs the fragment attached: the adapter takes the activity as its context, and the
        // loader thread checks isAdded too.
        if (isAdded()) {
            mAdapter = new MyAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            updateData();

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isAdded() && (position <= 0 || isAdded())) {
                        // Only rows that return a track are handled; getItem yields null past the
                        // end.
                        if (mAdapter != null && mAdapter.getCount() >= position) {
                            MusicInfo musicInfo = (MusicInfo) mAdapter.getItem(position);
                            if (musicInfo != null) {
                                // The bar's visibility marks selection mode: while it is shown,
                                // taps toggle selection instead of opening the file.
                                if (operationLayout != null) {
                                    if (operationLayout.getVisibility() == View.VISIBLE) {
                                        handleClickItem(musicInfo);
                                        mAdapter.notifyDataSetChanged();
                                        // As with the checkbox, the bar goes with the last
                                        // selection.
                                        if (mSelectedItems.size() <= 0) {
                                            operationLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        File file = new File(musicInfo.path);
                                        openMusic(file);
                                    }
                                }

                            }
                        }
                    }
                }
            });

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so it does nothing and triggers no
                    // click afterwards.
                    return true;
                }
            });
        }
    }

    private void updateData() {
        // A new thread is started on each call; the field keeps only the latest one so onDestroy
        // can interrupt it.
        mLoaderImagesTask = new LoaderImagesTask();
        mLoaderImagesTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox: {
                // The checkbox view carries its row's MusicInfo as a tag, set in getView, which
                // tells which track was tapped.
                MusicInfo musicInfo = (MusicInfo) v.getTag();
                handleClickItem(musicInfo);
                mAdapter.notifyDataSetChanged();

                // The bar follows the selection count: it appears with the first ticked track and
                // hides when the last is unticked.
                if (mSelectedItems != null && mSelectedItems.size() > 0) {
                    if (operationLayout != null) {
                        operationLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (operationLayout != null) {
                        operationLayout.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case R.id.operation_delete: {
                //Delete
                ArrayList<SelectedItemBean> mSelectedItemBeans = new ArrayList<SelectedItemBean>();
                // Each selected track becomes a SelectedItemBean tagged as audio, holding its path
                // and album-art URI, for the delete dialog.
                if (mSelectedItems != null && mSelectedItems.size() > 0) {
                    Iterator<MusicInfo> iter = mSelectedItems.iterator();
                    while (iter.hasNext()) {
                        MusicInfo musicInfo = iter.next();
                        SelectedItemBean itemBean = new SelectedItemBean();
                        itemBean.filePath = musicInfo.path;
                        itemBean.iconUrl  = musicInfo.album_url;
                        itemBean.fileType = TrashImagesContentProvider.FILE_TYPE_AUDIO;
                        mSelectedItemBeans.add(itemBean);
                    }
                }
                // No dialog is shown when nothing is selected.
                if (mSelectedItemBeans.size() > 0) {
                    showDeleteFileDialog(getActivity(), mSelectedItemBeans);
                }
            }
            break;
            case R.id.operation_share: {
                // Tracks with an empty path are skipped; the share is requested even when the list
                // ends up empty.
                ArrayList<String> sharePaths = new ArrayList<String>();
                if (mSelectedItems != null && mSelectedItems.size() > 0) {
                    Iterator<MusicInfo> iter = mSelectedItems.iterator();
                    while (iter.hasNext()) {
                        MusicInfo musicInfo = iter.next();
                        if (!TextUtils.isEmpty(musicInfo.path)) {
                            sharePaths.add(musicInfo.path);
                        }
                    }
                }
                ShareUtil.shareFiles(getActivity(), sharePaths);
            }
            break;
            default: {

            }
            break;
        }
    }

    public void showDeleteFileDialog(Context context, ArrayList<SelectedItemBean> selectedItemBeans) {
        FileDeletedDialog detailsDialog = new FileDeletedDialog(context, selectedItemBeans, dialogListener);
        detailsDialog.show();
    }

    FileDeletedDialog.DialogListener dialogListener = new FileDeletedDialog.DialogListener() {
        @Override
        public void onDialogPositiveClick() {
            // Only a confirmed delete updates the list, and only via the handler; cancelling
            // leaves the selection and bar as they were.
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_DELETED);
        }

        @Override
        public void onDialogNegativeClick() {

        }
    };

    /**
     * Scans the whole loaded list and flips isSelected on each entry equal to the given track,
     * keeping mSelectedItems in step; if nothing is loaded or the track is null, nothing changes.
     */
    private void handleClickItem(MusicInfo music) {
        if (mMusicsInfo != null && music != null) {
            Iterator<MusicInfo> iter = mMusicsInfo.iterator();
            while (iter.hasNext()) {
                MusicInfo curInfo = iter.next();
                if (curInfo.equals(music)) {
                    curInfo.isSelected = !curInfo.isSelected;
                    if (curInfo.isSelected) {
                        mSelectedItems.add(curInfo);
                    } else {
                        mSelectedItems.remove(curInfo);
                    }
                }
            }
        }
    }

    private DisplayImageOptions getImageIconDisplayImageOptions() {
        // Album art falls back to the default music icon when the URI is empty or loading fails,
        // and is cached both in memory and on disc.
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.thumb_music_item_icon)
            .showImageOnFail(R.drawable.thumb_music_item_icon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(false)
            .build();
    }

    /**
     * Runs on the loader thread and returns null when the fragment is detached, which tells the
     * thread not to post anything. All columns are fetched and rows are sorted by modification
     * time, newest first. The first five fields use getColumnIndexOrThrow, so a missing column
     * throws; the exception is caught and the rows read so far are returned.
     */
    public List<MusicInfo> getData() {
        if (!isAdded()) {
            return null;
        }
        List<MusicInfo> mMusicsList;
        mMusicsList = new ArrayList<MusicInfo>();
        try {
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, "date_modified DESC ");
            // An empty or null cursor gives an empty list, which later shows the empty layout.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    String name = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                    String path = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    String artist = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    long size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                    long album_id = cursor.getLong(cursor
                      .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                    long duration = cursor
                        .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                    long modify_time = cursor
                        .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));

                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                    Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);


                    MusicInfo musicItem = new MusicInfo();
                    musicItem.name = name;
                    musicItem.duration = duration;
                    musicItem.album_id = album_id;
                    musicItem.path = path;
                    musicItem.size = size;
                    musicItem.modify_time = modify_time;
                    musicItem.album_url = uri.toString();
                    musicItem.artist = artist;
                    mMusicsList.add(musicItem);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            return mMusicsList;
        }
        return mMusicsList;
    }

    /**
     * Caches one row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView artist;
        TextView size;
        TextView duration;
        CircleImageView icon;
        ImageView checkView;
    }

    class MyAdapter extends BaseAdapter {

        private Context mContext;

        private List<MusicInfo> mList = null;

        public MyAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps a reference to the caller's list rather than a copy, so later edits to mMusicsInfo
         * are what the adapter shows.
         */
        public void setData(List<MusicInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mList != null && position < mList.size()) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                //Layout
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_music_list_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.artist = (TextView) convertView.findViewById(R.id.artist);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.duration = (TextView) convertView.findViewById(R.id.duration);
                holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
                holder.checkView = (ImageView) convertView.findViewById(R.id.checkbox);

                // Every row's checkbox reports to the fragment's onClick, which finds the track
                // through the view's tag.
                holder.checkView.setOnClickListener(MusicFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MusicInfo musicInfo = mList.get(position);
            if (musicInfo != null) {
                // The tag is reset on every bind because a recycled row can now show a different
                // track.
                holder.checkView.setTag(musicInfo);
                holder.checkView.setSelected(musicInfo.isSelected);
                holder.name.setText(musicInfo.name);
                holder.artist.setText(musicInfo.artist);
                holder.size.setText(CommonUtil.formatSize(getActivity(),
                        musicInfo.size));
                holder.duration.setText(CommonUtil
                        .convertDurationTime(musicInfo.duration));

                String albumUrl = FileUtil.getInstance().getPath(getActivity(), Uri.parse(musicInfo.album_url));
                ImageLoader.getInstance().displayImage("file://" + albumUrl, holder.icon, getImageIconDisplayImageOptions());
            }
            return convertView;
        }

    }

    @Override
    protected void handlerMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case MESSAGE_UPDATE:
                    // A new load replaces the list with new MusicInfo objects, so the old
                    // selection is cleared and the bar hidden below.
                    mMusicsInfo = (List<MusicInfo>) msg.obj;

                    if (mMusicsInfo == null || mMusicsInfo.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (mAdapter != null) {
                        mAdapter.setData(mMusicsInfo);
                    }
                    if (mSelectedItems != null && operationLayout != null) {
                        mSelectedItems.clear();
                        operationLayout.setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_UPDATE_DELETED:
                    if (mMusicsInfo != null) {
                        // Relies on mSelectedItems still holding what the dialog was built from,
                        // and matches tracks with MusicInfo.equals.
                        mMusicsInfo.removeAll(mSelectedItems);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mSelectedItems != null && operationLayout != null) {
                        mSelectedItems.clear();
                        operationLayout.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a still-running loader and drops its reference; run() itself checks isAdded
        // before querying.
        if (mLoaderImagesTask != null && mLoaderImagesTask.isAlive()) {
            mLoaderImagesTask.interrupt();
            mLoaderImagesTask = null;
        }
    }

    private class LoaderImagesTask extends Thread {
        @Override
        public void run() {
            // Nothing is posted when the fragment is detached, either here or when getData returns
            // null.
            if (isAdded()) {
                List<MusicInfo> musicInfos = getData();
                if (musicInfos != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = musicInfos;
                    msg.what = MESSAGE_UPDATE;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    private void openMusic(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "audio/*");
        startActivity(intent);
    }

    /**
     * Called by MusicActivity on the back key: if the selection bar is visible it hides the bar,
     * unticks every track and returns true so the key is consumed; otherwise it returns false and
     * the activity handles back itself.
     */
    public boolean onBackPressed() {
        if (isAdded()) {
            if (operationLayout != null && (operationLayout.getVisibility() == View.VISIBLE)) {
                operationLayout.setVisibility(View.GONE);
                handleAllItem(false);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Sets every loaded track's flag to the given value and adds it to or removes it from
     * mSelectedItems to match; an empty or unloaded list is left alone.
     */
    private void handleAllItem(boolean isSeclected) {
        if (mMusicsInfo != null && mMusicsInfo.size() > 0) {
            Iterator<MusicInfo> iterator = mMusicsInfo.iterator();
            while (iterator.hasNext()) {
                MusicInfo musicInfo = iterator.next();
                musicInfo.isSelected = isSeclected;

                if (musicInfo.isSelected) {
                    mSelectedItems.add(musicInfo);
                } else {
                    mSelectedItems.remove(musicInfo);
                }
            }
        }
    }
}
