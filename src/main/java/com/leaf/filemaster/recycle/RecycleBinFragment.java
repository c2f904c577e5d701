/*
 * Shows the files recorded in the trash database as an expandable list, grouped by how many days
 * ago each was deleted, and restores or permanently deletes the ones the user ticks.
 * setTrashDatasAdapter reads the cursor into groupArray and childArray, two parallel lists where
 * group i owns child list i. The adapter packs each child list into rows of mColumn cells. Ticking
 * a cell or a group switch flips ImageInfo.isSelected and keeps mSelectedItems and the group's own
 * flag in step. Restore and delete run on worker threads and then post MESSAGE_UPDATE through a
 * weakly held handler, which rebuilds the lists on the main thread and clears the selection.
 */
package com.leaf.filemaster.recycle;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.filemaster.R;
import com.leaf.filemaster.databases.libcore.io.DataCacheUtil;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.databases.recycle.TrashImagesDBManager;
import com.leaf.filemaster.recycle.bean.GroupImageInfo;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.FileUtil;
import com.leaf.filemaster.widget.dialog.CircularProgressDialog;
import com.leaf.filemaster.widget.material.MaterialRippleTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 文件名字：RecycleBinFragment.java
 * 功能描述：RecycledBin机制展示界面
 */

public class RecycleBinFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ImageAllFragment";
    private static final boolean DEBUG = false;

    /**
     * Sent by the restore and delete threads when they finish; handleRefreshMessage reloads the
     * list when it receives it.
     */
    private static final int MESSAGE_UPDATE = 1;


    private ExpandableListView mListView;
    private LinearLayout emptyLayout;
    private MyCursorAdapter mAdapter;

    /**
     * 回收站操作按钮
     */
    private MaterialRippleTextView deleteBnt;
    private MaterialRippleTextView restoreBnt;

    /**
     * Parallel lists: childArray.get(i) holds the files of groupArray.get(i), so both must grow
     * together, as in addInfo, and be rebuilt together, as in setTrashDatasAdapter.
     */
    public List<GroupImageInfo> groupArray;
    public List<List<ImageInfo>> childArray;
    /**
     * 选择的条目
     */
    private final CopyOnWriteArraySet<ImageInfo> mSelectedItems = new CopyOnWriteArraySet<>();

    /**
     * Set when a cell click leaves its group only partly selected; while it is set, an unchecking
     * switch callback leaves the group's files alone. It is cleared by the next switch callback or
     * the next group binding.
     */
    private boolean isChildItemClick = false;

    /**
     * The handler is created with the fragment, so its messages run on that thread's looper. It
     * holds the fragment weakly, so a queued message does not keep a destroyed fragment alive.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trash_images_layout, container, false);
        // initView must run first, because initData writes to emptyLayout and mListView.
        initView(v);
        initData();

        return v;
    }

    private void initView(View root) {
        mListView = (ExpandableListView) root.findViewById(R.id.sticky_content);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        deleteBnt = (MaterialRippleTextView) root.findViewById(R.id.delete);
        deleteBnt.setOnClickListener(this);
        restoreBnt = (MaterialRippleTextView) root.findViewById(R.id.restore);
        restoreBnt.setOnClickListener(this);
    }

    /**
     * Rebuilds the data from the database, installs a new adapter and expands every group. It runs
     * on view creation, after the activity is created, and after each restore or delete.
     */
    private void initData() {
        setTrashDatasAdapter();

        // This only turns the empty layout on; when groups exist, its visibility is left as it
        // was.
        if(groupArray.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // A new adapter each time, so the list reads the newly built groupArray and childArray.
        mAdapter = new MyCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // Every group starts expanded, so all rows are shown without a tap.
        for (int i=0; i < groupArray.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * Appends the group and a separate list of its files at the same index, keeping the two
     * parallel lists aligned.
     */
    private void addInfo(GroupImageInfo group, List<ImageInfo> imageInfos) {
        groupArray.add(group);

        List<ImageInfo> childItem = new ArrayList<>();

        for (int index = 0; index < imageInfos.size(); index++) {
            childItem.add(imageInfos.get(index));
        }

        childArray.add(childItem);
    }


    /**
     * Each child row holds mColumn files side by side, so child positions here are row numbers,
     * not file indexes.
     */
    class MyCursorAdapter extends BaseExpandableListAdapter{
        Activity activity;
        private int mColumn;

        public MyCursorAdapter(Activity activity) {
            this.activity = activity;
            // Uses 3 columns when the screen is at least 480 pixels wide and 2 otherwise; for
            // example, a 720-pixel-wide screen gets 3.
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            if(widthPixels >= 480){
                mColumn = 3;
            }else{
                mColumn = 2;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childArray.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Builds or reuses a horizontal row of mColumn cells and binds files mColumn*childPosition
         * up to mColumn*childPosition+mColumn-1 to it. Cells past the end of the group are hidden.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            ChildHolder rowHolder;
            if (null == convertView) {
                // A new row inflates mColumn cells and keeps their views in arrays indexed by
                // column; the holder goes in the row's tag so later reuse skips the lookups.
                LinearLayout row = new LinearLayout(getActivity());
                LayoutInflater factory = LayoutInflater.from(getActivity());

                rowHolder = new ChildHolder();
                rowHolder.shadeLayout = new RelativeLayout[mColumn];
                rowHolder.check = new ImageView[mColumn];
                rowHolder.icon = new ImageView[mColumn];
                rowHolder.shader = new ImageView[mColumn];
                rowHolder.name = new TextView[mColumn];

                for (int i = 0; i < mColumn; ++i) {
                    View cell = factory.inflate(R.layout.fragment_trash_images_child_list_item, row, false);

                    rowHolder.shadeLayout[i] = (RelativeLayout) cell.findViewById(R.id.shade_layout);
                    rowHolder.check[i] = (ImageView)cell.findViewById(R.id.checkbox);
                    // All check icons share the fragment's click listener; onClick finds the file
                    // through the tag set during binding.
                    rowHolder.check[i].setOnClickListener(RecycleBinFragment.this);
                    rowHolder.icon[i] = (ImageView) cell.findViewById(R.id.ivIcon);
                    rowHolder.shader[i] = (ImageView) cell.findViewById(R.id.ivShade);
                    rowHolder.name[i] = (TextView) cell.findViewById(R.id.file_name);

                    row.addView(cell);
                    row.setTag(rowHolder);
                }

                convertView = row;
            } else {
                rowHolder = (ChildHolder) convertView.getTag();
            }

            int totalCount = childArray.get(groupPosition).size();

            for (int i=0; i < mColumn; ++i) {
                // Example: with 3 columns, row 2 covers files 6, 7 and 8. If the group has 7
                // files, only file 6 exists, so columns 1 and 2 are hidden.
                int childIndex = mColumn * childPosition + i;
                if (childIndex < totalCount) {
                    ImageInfo info = childArray.get(groupPosition).get(childIndex);
                    // Records the group index on the file, so handleClickCell can reach the file's
                    // group lists from the file alone.
                    info.idGroup = groupPosition;

                    rowHolder.check[i].setSelected(info.isSelected);
                    // The shade overlay covers unselected cells and is removed from selected ones.
                    if(!info.isSelected){
                        rowHolder.shader[i].setVisibility(View.VISIBLE);
                    }else{
                        rowHolder.shader[i].setVisibility(View.GONE);
                    }

                    // The tag carries the file to onClick; a reused row gets the new file here.
                    rowHolder.check[i].setTag(info);
                    rowHolder.check[i].setVisibility(View.VISIBLE);

                    // The placeholder goes in first, so a reused cell does not keep the previous
                    // file's picture while the new one loads.
                    rowHolder.icon[i].setImageResource(R.drawable.picture_background_small_or_middle);

                    // A thumbnail is loaded only when both the path and the name are present;
                    // otherwise the placeholder stays.
                    if (!TextUtils.isEmpty(info.imagePath) && !TextUtils.isEmpty(info.imageName)) {
                        rowHolder.shadeLayout[i].setVisibility(View.VISIBLE);
                        if (mListView != null) {
                            /**
                             * 获取图片在缓存中的路径
                             */
                            String pathUrl = DataCacheUtil.getImageUrl(info.imagePath, info.imageName);
                            rowHolder.icon[i].setTag(pathUrl);
                            rowHolder.name[i].setText(info.imageName);
                            /**
                             * 展示文件icon：2 为音频，3 为视频，其余按图片处理
                             */
                            if (info.fileType == TrashImagesContentProvider.FILE_TYPE_AUDIO) {
                                // Audio shows its album art, resolved from the stored album URI to
                                // a file path; with no album URI, the placeholder stays.
                                if (!TextUtils.isEmpty(info.albumUrl)) {
                                    String albumUrl = FileUtil.getInstance().getPath(getActivity(), Uri.parse(info.albumUrl));
                                    ImageLoader.getInstance().displayImage("file://" + albumUrl, rowHolder.icon[i], getImageIconDisplayMusicOptions());
                                }
                            } else if (info.fileType == TrashImagesContentProvider.FILE_TYPE_VIDEO) {
                                // These final copies let the anonymous listener reach this row's
                                // holder and column.
                                final ChildHolder finalRowHolder = rowHolder;
                                final int finalI = i;
                                ImageLoader.getInstance().displayImage("file://" + pathUrl, rowHolder.icon[i], getImageIconDisplayVideoOptions(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        // If the loader cannot decode the cached video, a frame
                                        // thumbnail is made from the file, and the video icon is
                                        // used when that also fails.
                                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(pathUrl, MediaStore.Images.Thumbnails.MINI_KIND);
                                        if (thumb != null) {
                                            finalRowHolder.icon[finalI].setImageBitmap(thumb);
                                        } else {
                                            finalRowHolder.icon[finalI].setImageResource(R.drawable.thumb_video_item_icon);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                            } else {
                                // Any other file type is loaded as an ordinary image from its
                                // cache path.
                                ImageLoader.getInstance().displayImage("file://" + pathUrl, rowHolder.icon[i], getImageIconDisplayImageOptions());
                            }
                        }
                    }
                    rowHolder.icon[i].setVisibility(View.VISIBLE);

                } else {
                    // A column past the last file in the group is hidden entirely, and its icon is
                    // reset.
                    rowHolder.check[i].setVisibility(View.GONE);
                    rowHolder.shadeLayout[i].setVisibility(View.GONE);

                    rowHolder.icon[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    rowHolder.icon[i].setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int totalCount = childArray.get(groupPosition).size();
            // Counts rows, not files: the ceiling of count / mColumn. For example, 7 files in 3
            // columns give 2 + 1 = 3 rows, and 6 files give 2.
            return totalCount % mColumn == 0 ? totalCount / mColumn : totalCount / mColumn + 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupArray.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupArray.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds the group title and its select-all switch; the switch listener is set again on
         * every binding with the current position.
         */
        @SuppressLint("NewApi")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            ViewHolderGroup holderGroup;
            if (null == convertView) {
                convertView = getLayoutInflater(null).inflate(R.layout.fragment_trash_images_group_list_item, null);
                holderGroup = new ViewHolderGroup();
                holderGroup.groupView = (TextView) convertView.findViewById(R.id.pictureTime);
                holderGroup.groupSwith= (Switch)convertView.findViewById(R.id.pictureSelected);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) convertView.getTag();
            }

            GroupImageInfo groupInfo = groupArray.get(groupPosition);
            groupInfo.idGroup = groupPosition;
            if (groupInfo != null) {
                holderGroup.groupView.setText(groupInfo.info);
                // The view's previous listener is taken off before setChecked, so showing this
                // group's state selects or clears nothing. A cell click's wait for that callback
                // ends with this binding.
                holderGroup.groupSwith.setOnCheckedChangeListener(null);
                holderGroup.groupSwith.setChecked(groupInfo.isSelected);
                isChildItemClick = false;

                holderGroup.groupSwith.setTag(groupPosition);
                dealWithSwith(holderGroup.groupSwith, groupPosition);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change whenever the lists are rebuilt.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    static class ViewHolder1 {
        ImageView icon;
        TextView time;
    }

    static class ViewHolderGroup {
        TextView groupView;
        Switch groupSwith;
    }

    /**
     * Per-row view arrays with one slot per column, each of length mColumn.
     */
    class ChildHolder {
        TextView[] name;
        RelativeLayout[] shadeLayout;
        ImageView[] check;
        ImageView[] icon;
        ImageView[] shader;
    }

    /**
     * Runs initData again after onCreateView, so the lists and adapter are rebuilt once the
     * activity is ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View view) {
        // A check icon toggles one file; the restore and delete buttons act on everything in
        // mSelectedItems.
        switch (view.getId()) {
            case R.id.checkbox:
                ImageInfo info = (ImageInfo) view.getTag();
                handleClickCell(info);
                // Redraws so the shade, the check and the group switch reflect the updated flags.
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.restore:
                restoreTrashImages();
                break;

            case R.id.delete:
                deleteTrashImages();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the clicked file and recomputes its group's flag in one pass: the group counts as
     * selected only if every file is selected after the toggle. Example: in a group of 3 with 2
     * selected, clicking the third selects the group; clicking any file again unselects it.
     */
    private void handleClickCell(ImageInfo item) {
        if (item == null) {
            return;
        }

        List<ImageInfo> groupItems = childArray.get(item.idGroup);
        GroupImageInfo groupInfo = groupArray.get(item.idGroup);
        Iterator<ImageInfo> iter = groupItems.iterator();
        boolean groupSelected = true;

        while (iter.hasNext()) {
            ImageInfo curInfo = iter.next();
            // Matching uses ImageInfo.equals, and every entry that matches is toggled.
            if (curInfo.equals(item)) {
                curInfo.isSelected = !curInfo.isSelected;

                if (curInfo.isSelected) {
                    mSelectedItems.add(curInfo);
                } else {
                    mSelectedItems.remove(curInfo);
                }
            }
            if (!curInfo.isSelected){
                groupSelected = false;
            }
        }

        // The group is only partly selected, so the click is flagged; a switch uncheck that
        // follows is then not taken as clearing the whole group.
        if(!groupSelected){
            isChildItemClick = true;
        }

        groupInfo.isSelected = groupSelected;
    }


    /**
     * Sets the group flag and every file's flag to one value, and adds all the files to
     * mSelectedItems or removes them. The group flag is set even when the file list is null or
     * empty.
     */
    private void selectedAllGroup(List<ImageInfo> groupItems, boolean selected, int groupPosition) {
        GroupImageInfo groupInfo = groupArray.get(groupPosition);
        groupInfo.isSelected = selected;

        if(groupItems == null || groupItems.size() <= 0){
            return;
        }

        Iterator<ImageInfo> iter = groupItems.iterator();
        while (iter.hasNext()) {
            ImageInfo curInfo = iter.next();
            curInfo.isSelected = selected;
            if (selected) {
                mSelectedItems.add(curInfo);
            } else {
                mSelectedItems.remove(curInfo);
            }
        }
    }

    private Thread mRestoreThread;

    /**
     * 还原图片
     */
    private void restoreTrashImages() {
        // With nothing selected, a hint is shown and nothing else happens.
        int itemsSize = mSelectedItems.size();
        if (mSelectedItems == null || itemsSize <= 0) {
            Toast.makeText(
                    getActivity(),
                    getActivity().getString(R.string.select_item_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final CircularProgressDialog restoreDiog = new CircularProgressDialog(
                getActivity());
        restoreDiog.show();
        // For each selected file whose cache file is found, the worker removes its trash record
        // and asks the gallery to add the file. It then dismisses the dialog and posts the
        // refresh.
        mRestoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImageInfo imageInfo : mSelectedItems) {
                    // Ends the loop without posting a refresh once the fragment has no activity,
                    // because every step below needs it.
                    if (getActivity() == null) {
                        return;
                    }
                    File file = DataCacheUtil.getCacheFile(getActivity(), imageInfo.imagePath, imageInfo.imageName);
                    /**
                     * 缓存文件存在时，删除记录并通知图库
                     */
                    if (file != null) {
                        TrashImagesDBManager.delete(imageInfo.imagePath, imageInfo.imageName);
                        FileUtil.galleryAddPic(getActivity(), file);
                    }
                }

                restoreDiog.dismiss();
                // The refresh goes through mHandler so that rebuilding the list runs on the main
                // thread, not on this worker.
                mHandler.sendEmptyMessage(MESSAGE_UPDATE);
            }
        });

        mRestoreThread.start();

    }

    private Thread mDeleteThread;
    private void deleteTrashImages() {
        if (mSelectedItems == null || mSelectedItems.size() <= 0) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示progress Diog
        final CircularProgressDialog deleteDialog = new CircularProgressDialog(getActivity());
        deleteDialog.show();
        mDeleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImageInfo imageInfo : mSelectedItems) {
                    // The cache key is the path, a separator and the name; for example, path
                    // /sdcard/DCIM and name a.jpg give /sdcard/DCIM/a.jpg.
                    String key = imageInfo.imagePath + File.separator + imageInfo.imageName;
                    boolean success = DataCacheUtil.deleteCacheFile(getActivity(), key);
                    // The trash record is removed only when the cache file was deleted, so a file
                    // that fails to delete stays in the list.
                    if (success) {
                        // 删除数据库对应的数据
                        TrashImagesDBManager.delete(imageInfo.imagePath, imageInfo.imageName);
                    }
                }

                deleteDialog.dismiss();
                mHandler.sendEmptyMessage(MESSAGE_UPDATE);
            }
        });
        mDeleteThread.start();
    }


    /**
     * Returns 0 for an empty path or name; otherwise it returns the cached file's length, which
     * File.length reports as 0 when the file is absent.
     */
    private long getFileSize(String path, String filename) {

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(filename)) {
            return 0;
        }

        String filePath = DataCacheUtil.getImageUrl(path, filename);
        File file = new File(filePath);
        if (file != null) {
            return file.length();
        }

        return 0;
    }
    /**
     *  处理选中事件
     */
    @SuppressLint("NewApi") private void dealWithSwith(Switch pictureSelected, final int groupPosition) {
        // Replaces any earlier listener on this switch. A check always selects the whole group; an
        // uncheck clears the group's files only when no cell click is pending. Either way, the
        // pending flag is cleared afterwards.
        pictureSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An uncheck that arrives while isChildItemClick is set is ignored, so the other
                // files chosen in that group stay selected. A user toggle after binding always
                // applies, because binding clears the flag.
                if(!isChildItemClick || isChecked){
                    List<ImageInfo> groupItems = childArray.get(groupPosition);
                    selectedAllGroup(groupItems, isChecked, groupPosition);
                    mAdapter.notifyDataSetChanged();
                }
                isChildItemClick = false;
            }
        });
    }

    /**
     * 从回收站数据库读取文件，并按删除天数分组
     */
    private void setTrashDatasAdapter() {
        // Fresh lists on each call, so a reload replaces the old groups instead of appending to
        // them.
        groupArray = new ArrayList();
        childArray = new ArrayList();

        // 按删除天数分别记录处于已删除状态的文件
        List<ImageInfo> imageInfosOne = new ArrayList<>();
        List<ImageInfo> imageInfosTwo = new ArrayList<>();
        List<ImageInfo> imageInfosThree = new ArrayList<>();
        List<ImageInfo> imageInfosFour = new ArrayList<>();
        List<ImageInfo> imageInfosFive = new ArrayList<>();
        List<ImageInfo> imageInfosSix = new ArrayList<>();
        List<ImageInfo> imageInfosOther = new ArrayList<>();

        // Rows are sorted into seven buckets in cursor order; with a null cursor, both lists stay
        // empty.
        Cursor cursor = TrashImagesDBManager.getTrashImages(getActivity());
        if (cursor != null) {
            cursor.moveToFirst();
            // The loop uses getCount and moveToNext after moveToFirst, so an empty cursor runs
            // zero times.
            for (int i = 0; i < cursor.getCount(); i++) {
                long deleteTime = cursor.getLong(cursor.getColumnIndex("delete_time"));
                String imagePath = cursor.getString(cursor.getColumnIndex("file_path"));
                String imageName = cursor.getString(cursor.getColumnIndex("file_name"));
                String albumUri = cursor.getString(cursor.getColumnIndex("album_url"));
                int fileType = cursor.getInt(cursor.getColumnIndex("file_type"));

                ImageInfo imageInfo = new ImageInfo();
                imageInfo.isSelected = false;
                imageInfo.imagePath = imagePath;
                imageInfo.imageName = imageName;
                imageInfo.fileType = fileType;
                imageInfo.albumUrl = albumUri;

                // Days 1 to 6 each have their own bucket; every other value, including 0,
                // negatives and 7 or more, goes into the last bucket.
                int days = TrashImagesDBManager.getTimeDaysAgo(deleteTime);

                 switch (days) {
                      case 1:
                          imageInfosOne.add(imageInfo);
                          break;
                      case 2:
                          imageInfosTwo.add(imageInfo);
                          break;
                      case 3:
                          imageInfosThree.add(imageInfo);
                          break;
                      case 4:
                          imageInfosFour.add(imageInfo);
                          break;
                      case 5:
                          imageInfosFive.add(imageInfo);
                          break;
                      case 6:
                          imageInfosSix.add(imageInfo);
                          break;
                      default:
                          imageInfosOther.add(imageInfo);
                          break;
                  }

                cursor.moveToNext();
            }
            cursor.close();

            // Groups are added in bucket order 1 to 6 and then the rest, and an empty bucket makes
            // no group, so group indexes shift with the data. Bucket 1 is labelled today, bucket n
            // uses the label with n-1, and the last bucket uses 6.
            if (imageInfosOne != null && imageInfosOne.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.today);
                addInfo(groupInfo, imageInfosOne);
            }

            if (imageInfosTwo != null && imageInfosTwo.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.days_deleted, 1); // 1 天前删除了
                addInfo(groupInfo, imageInfosTwo);
            }

            if (imageInfosThree != null && imageInfosThree.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.days_deleted, 2); // 2 天前删除了
                addInfo(groupInfo, imageInfosThree);
            }

            if (imageInfosFour != null && imageInfosFour.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.days_deleted, 3); // 3 天前删除了
                addInfo(groupInfo, imageInfosFour);
            }

            if (imageInfosFive != null && imageInfosFive.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.days_deleted, 4); // 4 天前删除了
                addInfo(groupInfo, imageInfosFive);
            }

            if (imageInfosSix != null && imageInfosSix.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.days_deleted, 5); // 5 天前删除了
                addInfo(groupInfo, imageInfosSix);
            }

            if (imageInfosOther != null && imageInfosOther.size() > 0) {

                GroupImageInfo groupInfo = new GroupImageInfo();
                groupInfo.info = getActivity().getString(R.string.days_deleted, 6); // 6 天前删除了
                addInfo(groupInfo, imageInfosOther);
            }
        }
    }

    /**
     * The three option sets differ only in the icon shown for an empty URI or a failed load. All
     * of them cache in memory and on disk and ignore EXIF orientation.
     */
    private DisplayImageOptions getImageIconDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_picture_icon)
                .showImageOnFail(R.drawable.thumb_picture_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .build();
    }

    private DisplayImageOptions getImageIconDisplayMusicOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_music_item_icon)
                .showImageOnFail(R.drawable.thumb_music_item_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .build();
    }

    private DisplayImageOptions getImageIconDisplayVideoOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_video_item_icon)
                .showImageOnFail(R.drawable.thumb_video_item_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .build();
    }

    public void handleRefreshMessage(Message msg) {
        // Does nothing once the fragment is no longer added, because initData needs its views and
        // activity.
        if(!isAdded()) return;

        switch (msg.what) {
            case MESSAGE_UPDATE:
                initData();
                if(mSelectedItems != null){
                    // Cleared after initData, because the rebuilt lists hold new, unselected
                    // ImageInfo objects and the old selection would refer to entries that are
                    // gone.
                    mSelectedItems.clear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, with a weak reference, so it holds no strong link to the fragment.
     */
    private static class MyHandler extends Handler {

        WeakReference<RecycleBinFragment> fragment;

        public MyHandler(RecycleBinFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleRefreshMessage(msg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // When the view goes away, any restore or delete thread still running is interrupted and
        // its reference is dropped.
        super.onDestroyView();

        if (mDeleteThread != null && mDeleteThread.isAlive()) {
            mDeleteThread.interrupt();
            mDeleteThread = null;
        }

        if (mRestoreThread != null && mRestoreThread.isAlive()) {
            mRestoreThread.interrupt();
            mRestoreThread = null;
        }
    }
}
