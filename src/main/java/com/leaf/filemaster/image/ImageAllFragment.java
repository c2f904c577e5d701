/*
 * Shows every image in the device's MediaStore as an expandable list grouped by modification date,
 * with each child row holding a few image cells, and lets the user select, share or delete images.
 * A background thread queries and groups the images into fresh collections, then posts
 * MESSAGE_LOADED to a handler that expands every group and gives the lists to the adapter. A long
 * press turns on edit mode, which is simply the operation bar being visible; in that mode cell
 * taps, checkboxes and group switches flip flags on the items and keep mSelectedItems in step.
 * Delete opens a confirmation dialog whose positive button posts MESSAGE_UPDATE, which drops the
 * selected items from the lists and leaves edit mode.
 */
package com.leaf.filemaster.image;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.filemaster.R;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.duplimage.helper.DupliDataHelper;
import com.leaf.filemaster.recycle.bean.GroupImageInfo;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.IntentSkip;
import com.leaf.filemaster.utility.ShareUtil;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;
import com.leaf.filemaster.widget.material.MaterialRippleTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImageAllFragment extends Fragment implements OnClickListener, OnLongClickListener {

    private static final boolean DEBUG = false;
    /**
     * The what codes for mHandler: LOADED follows a finished background load, UPDATE follows a
     * confirmed delete.
     */
    private static final int MESSAGE_LOADED = 1;
    private static final int MESSAGE_UPDATE = 2;
    private static final String TAG = "ImageAllFragment";

    /**
     * Parallel lists: the group at index n owns the image list childArray.get(n), and the
     * selection code relies on the two lists keeping the same order.
     */
    public List<GroupImageInfo> groupArray;
    public List<List<ImageInfo>> childArray;
    private ExpandableListView mListView;
    private Handler mHandler = new MyHandler(this);
    private MaterialRippleTextView deleteBnt;
    private MaterialRippleTextView restoreBnt;
    private MyCursorAdapter mAdapter;
    /**
     * Holds every ImageInfo whose isSelected flag is on. Iterating this set walks a snapshot, so a
     * loop over it does not throw if the set changes during the loop.
     */
    private final CopyOnWriteArraySet<ImageInfo> mSelectedItems = new CopyOnWriteArraySet<ImageInfo>();
    private LinearLayout operationLayout, emptyLayout;
    private Thread mDeleteThread, mFetchDataThread, mRestoreThread;
    /**
     * Set when the view is created so that the first onResume skips a reload, because
     * onActivityCreated has already started one.
     */
    private boolean isFirstEnter = false;
    /**
     * Maps a formatted date to its images. Insertion order is kept, so groups come out in the
     * order the query first meets each date.
     */
    private LinkedHashMap<String, List<ImageInfo>> imageItemsMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_all_layout, container, false);
        setHasOptionsMenu(true);
        initView(v);
        // From here the next onResume will not load again; onActivityCreated does the first load.
        isFirstEnter = true;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView(View root) {
        mListView = (ExpandableListView) root.findViewById(R.id.sticky_content);
        operationLayout = (LinearLayout) root.findViewById(R.id.id_operation_layout);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        deleteBnt = (MaterialRippleTextView) root.findViewById(R.id.operation_delete);
        deleteBnt.setOnClickListener(this);
        restoreBnt = (MaterialRippleTextView) root.findViewById(R.id.operation_share);
        restoreBnt.setOnClickListener(this);
    }

    private void initData() {
        mAdapter = new MyCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // groups stay expanded; clicking a group header does nothing
        mListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        getAllImages();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (View.GONE == operationLayout.getVisibility()) {
            operationLayout.setVisibility(View.VISIBLE);
            // Rebinding every row makes the checkboxes and group switches appear now that
            // getOperationVisible is true.
            mAdapter.notifyDataSetChanged();
            updateHostEditStatus(true);
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shade_layout:
                ImageInfo info = (ImageInfo) view.getTag();
                // One tap means two things: in edit mode it toggles the cell's selection,
                // otherwise it opens the pager at the image's index in the query order.
                if (getOperationVisible()) {
                    handlerSelectedEvent(info);
                } else {
                    goImageViewPageDetails(info.index);
                }
                break;
            case R.id.checkbox:
                ImageInfo imageInfo = (ImageInfo) view.getTag();
                handlerSelectedEvent(imageInfo);
                break;
            case R.id.operation_delete:
                deleteImages();
                break;
            case R.id.operation_share:
                shareImages();
                break;
            default:
                break;
        }
    }

    private void handlerSelectedEvent(ImageInfo info) {
        // Flags change in place, so the adapter must be notified for checkboxes and the group
        // switch to show the new state.
        handleClickCell(info);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the edit state in the host's toolbar; only ImageHomeActivity has one.
     */
    private void updateHostEditStatus(boolean isEdit) {
        if (getActivity() instanceof ImageHomeActivity) {
            ((ImageHomeActivity) getActivity()).updateEditStatus(isEdit);
        }
    }

    private void goImageViewPageDetails(int position) {
        IntentSkip.skip2ViewPageDetails(getActivity(), ImagesViewPageFragment.TYPE_SOURCE_FROM_ALL_IMAGES, 0, position, null);
    }

    private void handleDeleteCell(ImageInfo item) {
        // Removes the item from the shared group and child lists that the adapter is drawing.
        DupliDataHelper.removeFromGroups(groupArray, childArray, item);
    }

    /**
     * Toggles one item and then recomputes whether its whole group is selected. It finds the group
     * through item.idGroup, which getChildView sets, so it only works for items whose row has been
     * bound.
     */
    private void handleClickCell(ImageInfo item) {
        if (item != null) {
            List<ImageInfo> groupItems = childArray.get(item.idGroup);
            GroupImageInfo groupInfo = groupArray.get(item.idGroup);
            // Starts as true and turns false on the first unselected item, so the group switch is
            // on only when every image in the group is selected; for example, after selecting 2 of
            // 3 images it stays off.
            boolean result = true;
            Iterator<ImageInfo> iter = groupItems.iterator();
            while (iter.hasNext()) {
                ImageInfo curInfo = iter.next();
                if (curInfo.equals(item)) {
                    curInfo.isSelected = !curInfo.isSelected;
                    if (curInfo.isSelected) {
                        mSelectedItems.add(curInfo);
                    } else {
                        mSelectedItems.remove(curInfo);
                    }
                }
                if (!curInfo.isSelected) {
                    result = false;
                }
            }
            groupInfo.isSelected = result;
        }
    }

    /**
     * Backs the group switch: sets the group flag and every child in it to the same value and adds
     * them to or removes them from mSelectedItems.
     */
    private void selectedAllGroup(List<ImageInfo> groupItems, boolean selected, int groupPosition) {
        GroupImageInfo groupInfo = groupArray.get(groupPosition);
        groupInfo.isSelected = selected;
        if (groupItems != null && groupItems.size() > 0) {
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
    }

    /**
     * Same as selectedAllGroup but over every group; used with false to clear all selection when
     * edit mode ends.
     */
    private void selectedAllChildrend(boolean selected) {
        if (groupArray != null && childArray != null) {
            for (int groupPosition = 0; groupPosition < groupArray.size(); groupPosition++) {
                GroupImageInfo groupInfo = groupArray.get(groupPosition);
                groupInfo.isSelected = selected;
                List<ImageInfo> groupItems = childArray.get(groupPosition);
                if (groupItems != null && groupItems.size() > 0) {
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
            }
        }
    }

    /**
     * Arrays indexed by column, one slot for each of the mColumn cells in a row.
     */
    class ChildHolder {
        RelativeLayout[] shadeLayout;
        ImageView[] check;
        ImageView[] icon;
    }

    /**
     * Lays each group's images out in rows of mColumn cells instead of one image per child. It
     * keeps its own references to the lists, set by setData, which after a load are the same lists
     * the fragment edits.
     */
    class MyCursorAdapter extends BaseExpandableListAdapter {

        private Activity activity;
        private List<List<ImageInfo>> childArray;
        private List<GroupImageInfo> groupArray;
        private int mColumn;
        private int cellWidth = 0;
        private ImageSize imageSize;

        /**
         * Chooses the column count from the screen width and sizes cells as squares. For a 1080 px
         * wide screen that gives 3 columns of 360 px; for 320 px it gives 2 columns of 160 px.
         */
        public MyCursorAdapter(Activity activity) {
            this.activity = activity;
            int width = getResources().getDisplayMetrics().widthPixels;
            if (width >= 480) {
                mColumn = 3;
            } else {
                mColumn = 2;
            }
            cellWidth = width / mColumn;
            // The square cell size is the target size handed to the image loader, so bitmaps are
            // decoded near cell size and not at full resolution.
            imageSize = new ImageSize(cellWidth, cellWidth);
        }

        /**
         * Swaps in the lists from a finished load; until this runs the adapter keeps drawing the
         * lists it already has.
         */
        public void setData(List<GroupImageInfo> groupArray, List<List<ImageInfo>> childArray) {
            this.childArray = childArray;
            this.groupArray = groupArray;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object item = null;
            if (childArray != null && groupPosition < childArray.size()) {
                item = childArray.get(groupPosition).get(childPosition);
            }
            return item;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are only row positions; hasStableIds returns false, so the list does not
            // rely on them.
            return childPosition;
        }

        // each child row holds mColumn image cells
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder rowHolder;
            // A new row is built by inflating one cell layout per column into a horizontal
            // LinearLayout and wiring each cell's tap, long press and checkbox to the fragment.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(getActivity());
                LayoutInflater factory = LayoutInflater.from(getActivity());
                rowHolder = new ChildHolder();
                rowHolder.shadeLayout = new RelativeLayout[mColumn];
                rowHolder.check = new ImageView[mColumn];
                rowHolder.icon = new ImageView[mColumn];
                for (int i = 0; i < mColumn; i++) {
                    View cell = factory.inflate(R.layout.fragment_image_all_list_item, row, false);
                    rowHolder.shadeLayout[i] = (RelativeLayout) cell.findViewById(R.id.shade_layout);
                    rowHolder.check[i] = (ImageView) cell.findViewById(R.id.checkbox);
                    rowHolder.shadeLayout[i].setOnClickListener(ImageAllFragment.this);
                    rowHolder.shadeLayout[i].setOnLongClickListener(ImageAllFragment.this);
                    rowHolder.check[i].setOnClickListener(ImageAllFragment.this);
                    rowHolder.icon[i] = (ImageView) cell.findViewById(R.id.ivIcon);
                    row.addView(cell);
                    row.setTag(rowHolder);
                }
                convertView = row;
            } else {
                rowHolder = (ChildHolder) convertView.getTag();
            }
            // The child position is a row index, so the image for column i sits at mColumn * row +
            // i in the group's list.
            int childrenSize = childArray.get(groupPosition).size();
            for (int i = 0; i < mColumn; i++) {
                // With 3 columns and 7 images, row 2 maps to images 6, 7 and 8; only 6 exists, so
                // the other two cells are hidden.
                int childPosit = mColumn * childPosition + i;
                if (childPosit < childrenSize) {
                    ImageInfo info = childArray.get(groupPosition).get(childPosit);
                    // idGroup is refreshed on every bind, so an item's group position is only
                    // valid once its row has been shown. Selection looks up the group by this
                    // value.
                    info.idGroup = groupPosition;
                    // Tags on the cell and the checkbox carry the ImageInfo so onClick can find
                    // which image was tapped.
                    rowHolder.check[i].setSelected(info.isSelected);
                    rowHolder.shadeLayout[i].setVisibility(View.VISIBLE);
                    rowHolder.shadeLayout[i].setTag(info);
                    rowHolder.check[i].setTag(info);
                    // Checkboxes are shown only in edit mode.
                    if (getOperationVisible()) {
                        rowHolder.check[i].setVisibility(View.VISIBLE);
                    } else {
                        rowHolder.check[i].setVisibility(View.GONE);
                    }
                    // The placeholder is set first so a recycled cell does not show the previous
                    // image while the new one loads.
                    rowHolder.icon[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    if (!TextUtils.isEmpty(info.imagePath) && !TextUtils.isEmpty(info.imageName) &&
                        mListView != null) {
                        rowHolder.icon[i].setTag(info.imagePath);
                        // Loads the file through the universal image loader at the cell's square
                        // size; cells with an empty path or name keep the placeholder.
                        ImageLoader.getInstance().displayImage("file://" + info.imagePath, new ImageViewAware(rowHolder.icon[i]),
                            getImageIconDisplayImageOptions(), imageSize, null, null);
                    }
                    rowHolder.icon[i].setVisibility(View.VISIBLE);
                } else {
                    // Columns past the end of the group are hidden in the last row.
                    rowHolder.check[i].setVisibility(View.GONE);
                    rowHolder.icon[i].setVisibility(View.GONE);
                    rowHolder.shadeLayout[i].setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            if (childArray != null && groupPosition < childArray.size()) {
                int size = childArray.get(groupPosition).size();
                result = size % mColumn == 0 ? size / mColumn : (size / mColumn) + 1;
            }
            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupArray != null && groupPosition >= 0 && groupPosition < groupArray.size()
                ? groupArray.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return groupArray != null ? groupArray.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup holderGroup;
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.fragment_all_images_list_item, null);
                holderGroup = new ViewHolderGroup();
                holderGroup.groupView = (TextView) convertView.findViewById(R.id.pictureTime);
                holderGroup.groupSwith = (Switch) convertView.findViewById(R.id.pictureSelected);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) convertView.getTag();
            }
            GroupImageInfo groupInfo = groupArray.get(groupPosition);
            // Records the header's current position on the group object each time it is bound.
            groupInfo.idGroup = groupPosition;
            if (groupInfo != null) {
                holderGroup.groupView.setText(groupInfo.info);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getOperationVisible()) {
                    holderGroup.groupSwith.setVisibility(View.VISIBLE);
                    holderGroup.groupSwith.setChecked(groupInfo.isSelected);
                    // The click listener is set again on every bind so a recycled header acts on
                    // the group it now shows.
                    dealWithSwith(holderGroup.groupSwith, groupPosition);
                    holderGroup.groupSwith.setTag(groupPosition);
                } else {
                    holderGroup.groupSwith.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    static class ViewHolderGroup {
        TextView groupView;
        Switch groupSwith;
    }

    /**
     * Flips the group between all selected and none, based on the group's current flag, not on the
     * switch's checked state.
     */
    private void dealWithSwith(Switch pictureSelected, final int groupPosition) {
        pictureSelected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean selected = groupArray.get(groupPosition).isSelected;
                List<ImageInfo> groupItems = childArray.get(groupPosition);
                selectedAllGroup(groupItems, !selected, groupPosition);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving thumbnail memory;
     * resetting the view before loading clears a recycled cell's old image, and both memory and
     * disk caches are on.
     */
    private DisplayImageOptions getImageIconDisplayImageOptions() {
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).considerExifParams(false).build();
    }

    /**
     * Starts a load into new collections, so the adapter keeps showing the old lists until
     * MESSAGE_LOADED passes the new ones to setData.
     */
    private void getAllImages() {
        // A load still running delivers current data, and a second one would share its collections.
        if (mFetchDataThread != null && mFetchDataThread.isAlive()) {
            return;
        }
        groupArray = new ArrayList<GroupImageInfo>();
        childArray = new ArrayList<List<ImageInfo>>();
        imageItemsMap = new LinkedHashMap<String, List<ImageInfo>>();
        mFetchDataThread = new LoaderImagesTask();
        mFetchDataThread.start();
    }

    /**
     * Runs the query off the main thread, then posts MESSAGE_LOADED so the views are updated on
     * the handler's thread. Nothing is posted if the fragment has been detached.
     */
    private class LoaderImagesTask extends Thread {

        public void run() {
            if (isAdded()) {
                getImagesData();
                mHandler.sendEmptyMessage(MESSAGE_LOADED);
            }
        }
    }

    /**
     * Queries all external images newest first, wraps each row in an ImageInfo with its position
     * in that order, and buckets them by formatted date. It then rebuilds groupArray and
     * childArray from the buckets in map order, so groups run from the newest date to the oldest.
     */
    public void getImagesData() {
        if (isAdded()) {
            try {
                final String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
                Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
                if (cursor != null && cursor.moveToFirst()) {
                    // This counter becomes ImageInfo.index, which the tap handler passes to the
                    // detail pager as the image's position.
                    int index = 0;
                    do {
                        String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.index = index++;
                        imageInfo.imageName = fileName;
                        imageInfo.imagePath = data;
                        imageInfo.size = size;
                        imageInfo.dateAdded = dateAdded;
                        imageInfo.fileType = TrashImagesContentProvider.FILE_TYPE_IMAGE;
                        // images are grouped by their formatted modification date
                        String date = CommonUtil.formatDate(dateAdded * 1000);
                        // Dates whose formatted text starts with the epoch year are collected
                        // under the localized unknown label.
                        if (date.startsWith("1970")) {
                            date = getString(R.string.unknown);
                        }
                        if (imageItemsMap.containsKey(date)) {
                            List<ImageInfo> imageItems = imageItemsMap.get(date);
                            // Skips an image equal, by ImageInfo.equals, to one already in that
                            // date's list.
                            boolean ret = imageItems.contains(imageInfo);
                            if (!ret) {
                                imageItems.add(imageInfo);
                            }
                        } else {
                            List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
                            imageInfos.add(imageInfo);
                            imageItemsMap.put(date, imageInfos);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            Collection<String> connection = imageItemsMap.keySet();
            Iterator<String> iterator = connection.iterator();
            groupArray.clear();
            childArray.clear();
            while (iterator.hasNext()) {
                String key = iterator.next();
                GroupImageInfo groupImageInfo = new GroupImageInfo();
                groupImageInfo.info = key;
                groupArray.add(groupImageInfo);
                List<ImageInfo> imageInfoList = imageItemsMap.get(key);
                // Each bucket is created holding one image, so the check always passes and
                // childArray stays the same length and order as groupArray.
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    childArray.add(imageInfoList);
                }
            }
        }
    }

    /**
     * Runs on the thread that created mHandler and does nothing once the fragment is detached.
     */
    public void handleRefreshMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case MESSAGE_LOADED:
                    if (groupArray.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        mAdapter.setData(groupArray, childArray);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        // Every group is expanded because group clicks are consumed in initData,
                        // so a collapsed group could never be opened.
                        for (int i = 0; i < groupArray.size(); i++) {
                            mListView.expandGroup(i);
                        }
                        mAdapter.setData(groupArray, childArray);
                    }
                    break;
                case MESSAGE_UPDATE:
                    // Order matters: updateData walks mSelectedItems to remove each item from the
                    // lists, so the set is cleared only afterwards.
                    updateData();
                    mAdapter.notifyDataSetChanged();
                    if (mSelectedItems != null) {
                        mSelectedItems.clear();
                        operationLayout.setVisibility(View.GONE);
                        updateHostEditStatus(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes each selected image from the groups shown on screen; this only edits the in-memory
     * lists, while the dialog receives the files.
     */
    private void updateData() {
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            Iterator<ImageInfo> iter = mSelectedItems.iterator();
            while (iter.hasNext()) {
                ImageInfo item = iter.next();
                handleDeleteCell(item);
            }
        }
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive; a message that arrives
     * after it is collected is dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<ImageAllFragment> fragment;

        public MyHandler(ImageAllFragment fragment) {
            this.fragment = new WeakReference<ImageAllFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            if (fragment.get() != null) {
                fragment.get().handleRefreshMessage(msg);
            }
        }
    }

    /**
     * Collects the paths of the selected images, skipping empty ones, and passes them to
     * ShareUtil; with nothing selected it shows a tip instead.
     */
    private void shareImages() {
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            ArrayList<String> sharePaths = new ArrayList<>();
            if (mSelectedItems != null) {
                for (ImageInfo item : mSelectedItems) {
                    if (!TextUtils.isEmpty(item.imagePath)) {
                        sharePaths.add(item.imagePath);
                    }
                }
            }
            ShareUtil.shareFiles(getActivity(), sharePaths);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each selected image into a path and file type for FileDeletedDialog; with nothing
     * selected it shows a tip instead.
     */
    private void deleteImages() {
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            ArrayList<SelectedItemBean> selectedBeans = new ArrayList<>();
            for (ImageInfo imageInfo : mSelectedItems) {
                SelectedItemBean bean = new SelectedItemBean();
                bean.filePath = imageInfo.imagePath;
                bean.fileType = imageInfo.fileType;
                selectedBeans.add(bean);
            }
            showDeleteFileDialog(getActivity(), selectedBeans);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a positive click changes the screen, by posting MESSAGE_UPDATE; cancelling leaves the
     * selection and edit mode as they are.
     */
    FileDeletedDialog.DialogListener dialogListener = new FileDeletedDialog.DialogListener() {
        @Override
        public void onDialogPositiveClick() {
            mHandler.sendEmptyMessage(MESSAGE_UPDATE);
        }

        @Override
        public void onDialogNegativeClick() {
        }
    };

    public void showDeleteFileDialog(Context context, ArrayList<SelectedItemBean> selectedItemBeans) {
        FileDeletedDialog detailsDialog = new FileDeletedDialog(context, selectedItemBeans, dialogListener);
        detailsDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // Reloads the images on every return to the screen except the first resume after the view
        // is created.
        super.onResume();
        // reload the images when returning to this screen
        if (!isFirstEnter) {
            getAllImages();
        }
        isFirstEnter = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment with the host so the host can route edit and back actions to it.
        if (getActivity() instanceof ImageHomeActivity) {
            ((ImageHomeActivity) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupts a running loader and clears the reference, so a later getAllImages does not
        // find it alive and starts a fresh load.
        if (mFetchDataThread != null && mFetchDataThread.isAlive()) {
            mFetchDataThread.interrupt();
            mFetchDataThread = null;
        }
        if (mDeleteThread != null && mDeleteThread.isAlive()) {
            mDeleteThread.interrupt();
            mDeleteThread = null;
        }
        if (mRestoreThread != null && mRestoreThread.isAlive()) {
            mRestoreThread.interrupt();
            mRestoreThread = null;
        }
    }

    /**
     * Edit mode has no flag of its own; it is read from the operation bar's visibility.
     */
    private boolean getOperationVisible() {
        return operationLayout != null && View.VISIBLE == operationLayout.getVisibility();
    }

    /**
     * Returns true only when it consumed the back press by leaving edit mode, which also clears
     * every selection flag and resets the host's edit status.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (!isAdded()) {
            return false;
        }
        if (operationLayout != null && View.VISIBLE == operationLayout.getVisibility()) {
            operationLayout.setVisibility(View.GONE);
            selectedAllChildrend(false);
            updateHostEditStatus(false);
            result = true;
        }
        return result;
    }

    /**
     * Lets the host turn edit mode on or off; turning it off also clears every selection flag and
     * group switch state.
     */
    public void setEditAction(boolean isEdit) {
        if (operationLayout != null) {
            if (isEdit) {
                operationLayout.setVisibility(View.VISIBLE);
            } else {
                operationLayout.setVisibility(View.GONE);
                selectedAllChildrend(false);
            }
        }
    }
}
