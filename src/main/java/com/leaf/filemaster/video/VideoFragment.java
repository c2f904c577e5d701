/*
 * Lists the device's videos from MediaStore in a ListView, with a thumbnail, size and duration per
 * row, and lets the user open one or select several to share or delete. A LoaderImagesTask thread
 * runs getData, which reads the video table and then the thumbnail table for each row, and posts
 * the list through MHandler to handleMessage. handleMessage hands the list to MyAdapter and resets
 * the selection. Selection is kept in two places that must stay in step: each MusicInfo's
 * isSelected flag and the mSelectedItems set, which handleClickItem and handleAllItem change
 * together. Thumbnails missing from ImageCache are built on the mExecutor pool by quequeDownload
 * and posted back to the UI thread, so initData must create mExecutor before the adapter asks for
 * any.
 */
package com.leaf.filemaster.video;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.cache.ImageCache;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.music.bean.MusicInfo;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.ShareUtil;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VideoFragment";
    private static final boolean DEBUG = false;
    private ListView mListView;
    private MyAdapter mAdapter;
    private static final int MESSAGE_UPDATE = 1;
    /**
     * Holds the checked videos for share and delete. Set semantics keep each MusicInfo once even
     * if it is added twice, and the share and delete loops iterate over a snapshot.
     */
    private final CopyOnWriteArraySet<MusicInfo> mSelectedItems = new CopyOnWriteArraySet<MusicInfo>();
    private ExecutorService mExecutor;
    /**
     * The list from the last MESSAGE_UPDATE. The adapter is given this same list, so flipping
     * isSelected on its entries changes what the rows show after notifyDataSetChanged.
     */
    private List<MusicInfo> mVideosInfo = null;
    private LinearLayout emptyLayout;
    private LoaderImagesTask mLoaderImagesTask;
    private LinearLayout operationLayout;
    private TextView shareView;
    private TextView deleteView;
    /**
     * Set by initView so that the first onResume after the view is built skips a reload, because
     * initData has already started one.
     */
    private boolean isUpdate = false;
    /**
     * A confirmed delete reloads the list from MediaStore. handleMessage then clears the selection
     * and hides the operation bar.
     */
    FileDeletedDialog.DialogListener dialogListener = new FileDeletedDialog.DialogListener() {

        @Override
        public void onDialogPositiveClick() {
            updateData();
        }

        @Override
        public void onDialogNegativeClick() {
        }
    };

    /**
     * Created while the fragment is constructed, so it is bound to that thread's Looper, and
     * loader results are handled there.
     */
    private Handler mHandler = new MHandler(this);

    private static class MHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a destroyed fragment alive; a message
         * that arrives after the fragment is collected is dropped.
         */
        private WeakReference<VideoFragment> fragment;

        public MHandler(VideoFragment fragment) {
            this.fragment = new WeakReference<VideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleMessage(msg);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_layout, container,
                false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Reloads on every resume except the one right after the view is created. For example, on the
     * first display, initView sets isUpdate, onActivityCreated loads, and onResume only resets the
     * flag. A later return to the screen then reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isUpdate) {
            updateData();
        }
        isUpdate = false;
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.video_list);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        operationLayout = (LinearLayout)root.findViewById(R.id.operation_layout);
        shareView = (TextView)root.findViewById(R.id.operation_share);
        deleteView = (TextView)root.findViewById(R.id.operation_delete);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        isUpdate = true;
    }

    /**
     * Runs once the activity exists. It creates the thumbnail pool and the adapter, starts the
     * first load, and sets how row taps behave.
     */
    private void initData() {
        if (!isAdded()) {
            return;
        }
        mExecutor = Executors
                .newCachedThreadPool();
        mAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        updateData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (!isAdded() || !isAdded() || (position > 0 && !isAdded()) || mAdapter ==null || mAdapter.getCount() < position) {
                    return;
                }
                MusicInfo item = (MusicInfo) mAdapter.getItem(position);
                if (item == null || operationLayout == null ) {
                    return;
                }
                // A visible operation bar means selection mode: a tap toggles the row instead of
                // opening the video.
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    handleClickItem(item);
                    mAdapter.notifyDataSetChanged();
                    // As with the checkbox, the bar goes with the last selection.
                    if (mSelectedItems.size() <= 0) {
                        operationLayout.setVisibility(View.GONE);
                    }
                } else {
                    File file = new File(item.path);
                    openVideo(file);
                }
            }
        });
    }

    /**
     * Each call starts a new thread, and its result replaces the list whenever it arrives. Only
     * the newest thread is kept in mLoaderImagesTask for onDestroy.
     */
    private void updateData() {
        mLoaderImagesTask = new LoaderImagesTask();
        mLoaderImagesTask.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The checkbox's tag is the row's MusicInfo, set in getView. After the toggle, the bar is
        // shown while any item is selected and hidden otherwise.
        case R.id.checkbox:
            MusicInfo musicInfo = (MusicInfo) v.getTag();
            handleClickItem(musicInfo);
            mAdapter.notifyDataSetChanged();
            if (mSelectedItems != null && mSelectedItems.size() > 0
                    && operationLayout != null) {
                operationLayout.setVisibility(View.VISIBLE);
            } else {
                if (operationLayout != null) {
                    operationLayout.setVisibility(View.GONE);
                }
            }
            break;
        case R.id.operation_delete:
            // Each selected video becomes a SelectedItemBean with its path, its thumbnail path
            // from the thumbnail table (possibly null) and the video file type. The dialog opens
            // only if at least one item is selected.
            ArrayList<SelectedItemBean> mSelectedItemBeans = new ArrayList<SelectedItemBean>();
            if (mSelectedItems != null) {
                for (MusicInfo item : mSelectedItems) {
                    SelectedItemBean itemBean = new SelectedItemBean();
                    itemBean.filePath = item.path;
                    itemBean.iconUrl = item.album_url;
                    itemBean.fileType = TrashImagesContentProvider.FILE_TYPE_VIDEO;
                    mSelectedItemBeans.add(itemBean);
                }
            }

            if (mSelectedItemBeans.size() > 0) {
                showDeleteFileDialog(getActivity(), mSelectedItemBeans);
            }
            break;
        case R.id.operation_share:
            // Only non-empty paths are shared. The list is passed on even when nothing remains.
            ArrayList<String> sharePaths = new ArrayList<String>();
            if (mSelectedItems != null) {
                for (MusicInfo item : mSelectedItems) {
                    if (!TextUtils.isEmpty(item.path)) {
                        sharePaths.add(item.path);
                    }
                }
            }
            ShareUtil.shareFiles(getActivity(), sharePaths);
            break;
        default:
            break;
        }
    }

    public void showDeleteFileDialog(Context context,
                                     ArrayList<SelectedItemBean> mSelectedItemBeans) {
        FileDeletedDialog detailsDialog = new FileDeletedDialog(context,
                mSelectedItemBeans, dialogListener);
        detailsDialog.show();
    }

    /**
     * Scans the whole loaded list and toggles every entry equal to item, adding it to or removing
     * it from mSelectedItems to match its new flag. If no list has loaded yet, nothing changes.
     */
    private void handleClickItem(MusicInfo item) {

        if (mVideosInfo == null || item == null) {
            return;
        }
        Iterator<MusicInfo> iter = mVideosInfo.iterator();
        while (iter.hasNext()) {
            MusicInfo curInfo = iter.next();
            if (curInfo.equals(item)) {
                curInfo.isSelected = !curInfo.isSelected;
                if (curInfo.isSelected) {
                    mSelectedItems.add(curInfo);
                } else {
                    mSelectedItems.remove(curInfo);
                }
            }
        }
    }

    /**
     * Returns null when the fragment is detached, and LoaderImagesTask then posts nothing.
     * Otherwise it returns a list, possibly empty. Any exception in the outer try ends the scan
     * and returns the videos read so far.
     */
    public List<MusicInfo> getData(Context mContext) {
        if (!isAdded()) {
            return null;
        }
        List<MusicInfo> mMusicsList = new ArrayList<MusicInfo>();
        try {
            Cursor cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
            // An empty or null cursor returns the empty list at once. This matters because the
            // do-while below reads the current row before it tests moveToNext.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return mMusicsList;
            }
            do {

                String name = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long size = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // Duration and modification time are looked up with getColumnIndex, while the
                // other columns use getColumnIndexOrThrow.
                long duration = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Video.Media.DURATION));

                long modify_time = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                int album_id = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                // Finds this video's thumbnail by its _ID. For example, a video with _ID 42
                // queries video_id=? with the argument "42" and takes DATA from the first match.
                // With no match, album_url stays null.
                String selection = "video_id=?";
                String[] selectionArgs = { album_id + "" };
                Cursor albumCursor = null;
                String album_url = null;
                // A failed thumbnail lookup is caught here, so the video is still listed, only
                // without album_url.
                try {

                    albumCursor = mContext.getContentResolver().query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Video.Thumbnails.DATA },
                            selection, selectionArgs, null);
                    if (albumCursor != null && albumCursor.moveToFirst()) {
                        album_url = albumCursor
                                .getString(albumCursor
                                        .getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    }
                    if (albumCursor != null) {
                        albumCursor.close();
                    }
                } catch (Exception e) {
                    if (albumCursor != null) {
                        albumCursor.close();
                    }
                }

                MusicInfo musicItem = new MusicInfo();
                musicItem.name = name;
                musicItem.duration = duration;
                musicItem.album_id = album_id;
                musicItem.path = path;
                musicItem.size = size;
                musicItem.modify_time = modify_time;
                musicItem.album_url = album_url;
                mMusicsList.add(musicItem);

            } while (cursor.moveToNext());
            if (cursor != null) {

                cursor.close();
            }

        } catch (Exception e) {
        }
        return mMusicsList;
    }

    /**
     * Runs on the handler's thread once loading is done. It replaces the list, shows the empty
     * view when the list is null or has no items, and clears the selection, because the new
     * MusicInfo objects are not the ones in mSelectedItems.
     */
    public void handleMessage(Message msg) {
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
        case MESSAGE_UPDATE:

            mVideosInfo = (List<MusicInfo>) msg.obj;
            if (mVideosInfo != null && mVideosInfo.size() != 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (mAdapter != null) {
                mAdapter.setData(mVideosInfo);

            }
            if (mSelectedItems != null && operationLayout != null) {
                mSelectedItems.clear();
                operationLayout.setVisibility(View.GONE);

            }
            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the loader if it is still running. A result posted later is still dropped by
        // the isAdded check in handleMessage.
        if (mLoaderImagesTask != null && mLoaderImagesTask.isAlive()) {
            mLoaderImagesTask.interrupt();
            mLoaderImagesTask = null;
        }
    }

    Set<Integer> set = new HashSet<Integer>();

    private class LoaderImagesTask extends Thread {

        /**
         * Checks isAdded before loading and again inside getData. getActivity is called on this
         * background thread.
         */
        public void run() {
            if (!isAdded()) {
                return;
            }
            Message msg = mHandler.obtainMessage();

            List<MusicInfo> musicInfos = getData(getActivity());
            if (musicInfos != null) {

                msg.obj = musicInfos;
                msg.what = MESSAGE_UPDATE;
                mHandler.sendMessage(msg);
            }
        }
    }

    private void openVideo(File file) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "video/*");
        startActivity(i);
    }

    class MyAdapter extends BaseAdapter {

        private List<MusicInfo> mList = null;
        private ImageCache mImageCache = null;
        private Context mContext;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
            // The cache size is one eighth of the JVM heap currently allocated, truncated to int.
            // For example, 67108864 bytes gives 8388608.
            final int mTotalSize = (int) Runtime.getRuntime().totalMemory();
            mImageCache = ImageCache.getInstance(mTotalSize / 8);
        }

        public void setData(List<MusicInfo> mList) {
            this.mList = mList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        /**
         * Returns null for any position at or past the end of the list, which the item click
         * handler checks.
         */
        @Override
        public Object getItem(int position) {
            return (mList != null && position < mList.size()) ? mList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.fragment_video_list_item, parent,
                                false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.duration = (TextView) convertView.findViewById(R.id.duration);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.checkView = (ImageView) convertView.findViewById(R.id.checkbox);
                // One listener serves every checkbox, and the tag set below tells onClick which
                // item was tapped.
                holder.checkView.setOnClickListener(VideoFragment.this);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MusicInfo musicInfo = mList.get(position);

            if (musicInfo != null) {
                holder.checkView.setTag(musicInfo);
                holder.checkView.setSelected(musicInfo.isSelected);
                holder.name.setText(musicInfo.name);
                holder.size.setText(CommonUtil.formatSize(getActivity(),
                        musicInfo.size));
                holder.duration.setText(CommonUtil
                        .convertDurationTime(musicInfo.duration));

                if (!TextUtils.isEmpty(musicInfo.path)) {

                    final ViewHolder finalHolder = holder;
                    // Tags the icon with this path string object. quequeDownload compares against
                    // it by reference when a thumbnail arrives.
                    holder.icon.setTag(musicInfo.path);

                    // The thumbnail cache is keyed by video path. A miss queues a background
                    // build, and a successful build is stored under the same path.
                    Bitmap thumb = mImageCache.get(musicInfo.path);

                    if (thumb == null) {

                        quequeDownload(holder.icon, musicInfo.path,
                                new LoadListener() {
                                    @Override
                                    public void loadSucessed(Bitmap bmp) {
                                        Log.d(TAG, "loadSucessed 22");
                                        mImageCache.put(musicInfo.path, bmp);
                                    }
                                });
                    } else {

                        finalHolder.icon
                                .setImageBitmap(thumb);
                    }

                } else {
                    // A row with no path shows the placeholder and requests no thumbnail.
                    holder.icon
                            .setImageResource(R.drawable.thumb_video_item_icon);
                }
            }
            return convertView;
        }

    }

    static class ViewHolder {
        TextView name;
        TextView size;
        TextView duration;
        ImageView icon;
        ImageView checkView;


    }

    /**
     * Returns true when back was used to leave selection mode, which unselects all items and hides
     * the bar. Returns false when there was nothing to undo or the fragment is detached.
     */
    public  boolean onBackPressed() {
        if (!isAdded()) {
            return false;
        }
        if (operationLayout != null && operationLayout.getVisibility() == View.VISIBLE) {
            operationLayout.setVisibility(View.GONE);
            handleAllItem(false);
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Gives every loaded item the same flag and brings mSelectedItems into line with it. With
     * false, this empties the selection.
     */
    private void handleAllItem(boolean isSelected) {
        if (mVideosInfo == null || mVideosInfo.size() <= 0) {
            return;
        }
        Iterator<MusicInfo> iter = mVideosInfo.iterator();
        while (iter.hasNext()) {
            MusicInfo curInfo = iter.next();
            curInfo.isSelected = isSelected;
            if (curInfo.isSelected) {
                mSelectedItems.add(curInfo);
            } else {
                mSelectedItems.remove(curInfo);
            }
        }
    }

    /**
     * The Handler is created in the caller's thread (getView on the UI thread), so the view update
     * happens there. The thumbnail itself is decoded on the mExecutor pool.
     */
    public void quequeDownload(final ImageView mImageView, final String url,
            final LoadListener mLoadListener) {

        final Handler mDownloadHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // The row's tag is compared by reference with the path string captured at request
                // time. If the row was recycled for another item, its tag is a different object
                // and this result is not applied to it or cached.
                // A video whose frame can't be read gives no bitmap and keeps the placeholder.
                final Bitmap bitmap = (Bitmap) msg.obj;
                if (mImageView != null && mImageView.getTag() == url && bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                    mLoadListener.loadSucessed(bitmap);

                } else if (mImageView != null && mImageView.getTag() == url) {
                    mImageView.setImageResource(R.drawable.thumb_video_item_icon);
                }
            };
        };

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // MINI_KIND asks for the smaller of the two framework thumbnail sizes, decoded
                // straight from the video file. A null result reaches the handler and leaves the
                // placeholder.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(url,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                Message msg = mDownloadHandler.obtainMessage();
                msg.obj = thumb;
                mDownloadHandler.sendMessage(msg);

            }
        });
    }
}
