/*
 * Shows images grouped as duplicates in an expandable list and lets the user select and delete
 * them. A background thread loads camera images through DupliDataHelper, which groups them and
 * reports progress. Results and progress reach the UI only as handler messages, which
 * handlerMessage applies while the fragment is added. groupArray and childArray share indices:
 * group i's title is groupArray[i] and its images are childArray[i]. Selections collect in
 * mSelectedItems; after the delete dialog confirms, or after returning from the pager with
 * deletions recorded in DupliDataHelper, those items are removed from both lists and the adapter
 * is refreshed.
 */
package com.leaf.filemaster.duplimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseFragment;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.duplimage.helper.DupliDataHelper;
import com.leaf.filemaster.duplimage.helper.FingePrintListener;
import com.leaf.filemaster.image.ImagesViewPageFragment;
import com.leaf.filemaster.recycle.bean.GroupImageInfo;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.IntentSkip;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;
import com.leaf.filemaster.widget.material.MaterialRippleTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DuplimageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Compile-time switch; while it is false, every Log.d wrapped in if (DEBUG) is skipped.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "DuplimageFragment";
    /**
     * Message codes for mHandler; handlerMessage has one case for each of them.
     */
    private static final int MESSAGE_LOADED = 0x1;
    private static final int MSG_DATA_EMPTY = 0x0;
    private static final int MSG_UPDATE_AFTER_DELETE_ITEM = 0x2;
    private static final int MSG_UPDATE_LOADING_PROGRESS = 0x3;
    private static final int MSG_UPDATE_RETURN_FROM_VIEWPAGE = 0x4;
    /**
     * Images the user has checked, across all groups. A copy-on-write set iterates over a
     * snapshot, so removing entries while deleteImages or updateData loop over it does not throw.
     */
    private final CopyOnWriteArraySet<ImageInfo> mSelectedItems = new CopyOnWriteArraySet<>();
    /**
     * Group headers, kept parallel to childArray by index. The fetch thread fills it, and it goes
     * to the adapter on MESSAGE_LOADED. The adapter holds this same list object, so removals made
     * here show after notifyDataSetChanged.
     */
    public List<GroupImageInfo> groupArray;
    /**
     * One list of images per duplicate group, as returned by DupliDataHelper.getDuplimageList; a
     * null result from that call is treated as no data.
     */
    public List<List<ImageInfo>> childArray;
    private Thread mFetchDataThread;
    private Thread mDeleteThread;
    private ExpandableListView mListView;
    private MyCursorAdapter mAdapter;
    /**
     * Every image in group order. The position of an image in this list equals its
     * ImageInfo.index, and that index is what opens the tapped image in the pager.
     */
    public List<ImageInfo> mImageList;
    private LinkedHashMap<String, List<ImageInfo>> imageItemsMap;
    private boolean isChildItemClick = false;
    /**
     * Makes the return-from-pager check skip the first onResume after creation. Trace:
     * onActivityCreated sets it false, so the first onResume sends nothing and sets it true; a
     * later resume, such as after the pager closes, sends MSG_UPDATE_RETURN_FROM_VIEWPAGE.
     */
    private boolean isNeed2CreatePage = true;
    private ProgressBar dupliProgressBar;
    private TextView mProgressView;
    private LinearLayout operationLayout;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private MaterialRippleTextView deleteBnt;
    /**
     * A positive click posts MSG_UPDATE_AFTER_DELETE_ITEM, so the list removal runs through
     * handlerMessage instead of inside the dialog callback. A negative click leaves the current
     * selection as it is.
     */
    FileDeletedDialog.DialogListener dialogListener = new FileDeletedDialog.DialogListener() {
        @Override
        public void onDialogPositiveClick() {
            mHandler.sendEmptyMessage(MSG_UPDATE_AFTER_DELETE_ITEM);
        }

        @Override
        public void onDialogNegativeClick() {

        }
    };

    /**
     * Only inflates and binds views. Data loading waits for onActivityCreated, where the activity
     * is available to the adapter and to the fetch thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, " onCreateView() ");
        }
        View v = inflater.inflate(R.layout.fragment_duplimage_layout, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) {
            Log.d(TAG, "onActivityCreated()");
        }
        initData();
        isNeed2CreatePage = false;

        // Clears any deletion record left in DupliDataHelper, so a later return from the pager
        // does not apply stale entries to this screen's lists.
        DupliDataHelper.setCurrentDuplimagesDeleted(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isNeed2CreatePage){
            mHandler.sendEmptyMessage(MSG_UPDATE_RETURN_FROM_VIEWPAGE);
        }

        isNeed2CreatePage = true;
    }

    private void initView(View root) {
        mListView = (ExpandableListView) root.findViewById(R.id.sticky_content);
        operationLayout = (LinearLayout) root.findViewById(R.id.id_operation_layout);

        loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
        mProgressView = (TextView) root.findViewById(R.id.progress_dec);
        // The loading view is shown from the start; handlerMessage hides it on MESSAGE_LOADED or
        // MSG_DATA_EMPTY.
        loadingLayout.setVisibility(View.VISIBLE);
        dupliProgressBar = (ProgressBar) root.findViewById(R.id.duplimage_progressBar);
        emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        deleteBnt = (MaterialRippleTextView) root.findViewById(R.id.operation_delete);
        deleteBnt.setOnClickListener(this);
    }

    private void initData() {
        mAdapter = new MyCursorAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        /**
         *  Setting expandable listview's group can't not clickable
         */
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        getDuplimages();
    }

    /**
     * Shared listener for each cell's checkbox and image area, both tagged with their ImageInfo
     * when bound, and for the delete button. The checkbox toggles the selection; the image area
     * opens the pager at the image's position in mImageList.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox: {
                ImageInfo info = (ImageInfo) view.getTag();
                handlerSelectedEvent(info);
                break;
            }
            case R.id.shade_layout:
                ImageInfo info = (ImageInfo) view.getTag();
                if (info != null) {
                    goImageViewPageDetails(info.index);
                }
                break;
            case R.id.operation_delete:
                deleteImages();
                break;
            default:
                break;
        }
    }

    private void handlerSelectedEvent(ImageInfo info) {
        handleClickCell(info);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * position is ImageInfo.index, a position in the flat list that was also stored in
     * DupliDataHelper.
     */
    private void goImageViewPageDetails(int position) {
        IntentSkip.skip2ViewPageDetails(getActivity(), ImagesViewPageFragment.TYPE_SOURCE_FROM_DUPLICATE_IMAGES, 0, position,
                null);
    }

    /**
     * Removes the item from its group in both parallel lists through DupliDataHelper; the caller
     * must notify the adapter afterwards.
     */
    private void handleDeleteCell(ImageInfo item) {
        DupliDataHelper.removeFromGroups(groupArray, childArray, item);
    }

    /**
     * Toggles the tapped image and recomputes its group's selected flag. The group is found
     * through item.idGroup, which was set when the cell was last bound. Example: a group of 3 with
     * one image selected; tapping a second leaves one unselected, so the group stays false;
     * tapping the third makes the group true.
     */
    private void handleClickCell(ImageInfo item) {
        if (item != null) {
            ///group data
            List<ImageInfo> groupItems = childArray.get(item.idGroup);

            ///current group data
            GroupImageInfo groupInfo = groupArray.get(item.idGroup);

            boolean groupSelected = true;

            Iterator<ImageInfo> iter = groupItems.iterator();
            ImageInfo curInfo;
            while (iter.hasNext()) {
                curInfo = iter.next();
                if (curInfo.equals(item)) {
                    curInfo.isSelected = !curInfo.isSelected;
                    if (curInfo.isSelected) {
                        mSelectedItems.add(curInfo);
                    } else {
                        mSelectedItems.remove(curInfo);
                    }
                }

                // This check runs after the toggle, so the tapped image counts with its new state.
                if (curInfo.isSelected == false) {
                    groupSelected = false;
                }
            }

            if (groupSelected == false) {
                isChildItemClick = true;
            }

            groupInfo.isSelected = groupSelected;
        }
    }

    /**
     * Sets the selected flag of one group and of every image in it, adding each image to
     * mSelectedItems or removing it.
     */
    private void selectedAllGroup(List<ImageInfo> groupItems, boolean selected, int groupPosition) {

        ///current group data
        GroupImageInfo groupInfo = groupArray.get(groupPosition);

        groupInfo.isSelected = selected;

        if (groupItems != null && groupItems.size() > 0) {

            Iterator<ImageInfo> iter = groupItems.iterator();
            ImageInfo curInfo;

            while (iter.hasNext()) {
                curInfo = iter.next();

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
     * Same as selectedAllGroup, applied to every group; it does nothing until both lists exist.
     */
    private void selectedAllChildrend(boolean selected) {
        if (groupArray != null && childArray != null) {

            for (int groupPosition = 0; groupPosition < groupArray.size(); groupPosition++) {
                ///current group data
                GroupImageInfo groupInfo = groupArray.get(groupPosition);

                groupInfo.isSelected = selected;

                ///group data
                List<ImageInfo> groupItems = childArray.get(groupPosition);

                if (groupItems != null && groupItems.size() > 0) {

                    Iterator<ImageInfo> iter = groupItems.iterator();
                    ImageInfo curInfo;

                    while (iter.hasNext()) {
                        curInfo = iter.next();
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
     * Builds a SelectedItemBean with path and type for each selected image and opens the delete
     * dialog. With nothing selected, it only shows a toast. The selection is cleared later, in the
     * MSG_UPDATE_AFTER_DELETE_ITEM case.
     */
    private void deleteImages() {
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            ArrayList<SelectedItemBean> selectedBeans = new ArrayList<>();
            SelectedItemBean bean;
            for (ImageInfo imageInfo : mSelectedItems) {
                bean = new SelectedItemBean();
                bean.filePath = imageInfo.imagePath;
                bean.fileType = imageInfo.fileType;
                selectedBeans.add(bean);
            }
            showDeleteFileDialog(getActivity(), selectedBeans);
        }else{
            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4. Resetting before loading keeps a recycled cell
     * from showing its previous image. Bitmaps are cached in memory and on disk. A new options
     * object is built for each bound cell.
     */
    private DisplayImageOptions getImageIconDisplayImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .build();
        return options;
    }

    /**
     * Fresh lists before the fetch thread starts; the thread appends to groupArray and mImageList.
     */
    private void getDuplimages() {
        groupArray = new ArrayList<>();
        mImageList = new ArrayList<>();
        imageItemsMap = new LinkedHashMap<>();
        getDuplimageData();
    }

    private void getDuplimageData() {
        // Runs the scan and grouping off the UI thread. Results are written to the fields, and the
        // UI reads them only after the matching message reaches handlerMessage.
        mFetchDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // Held for the group titles, which may be made after the fragment detaches.
                    Context context = getActivity();
                    List<ImageInfo> items = DupliDataHelper.getCameraImagesData();

                    // Progress callbacks arrive on this thread. They are posted as
                    // MSG_UPDATE_LOADING_PROGRESS with the value in arg1 and shown as a percentage
                    // by the handler.
                    childArray = DupliDataHelper.getDuplimageList(items,new FingePrintListener(){
                        @Override
                        public void publishProgress(int progress) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_UPDATE_LOADING_PROGRESS;
                            msg.arg1 = progress;
                            mHandler.sendMessage(msg);
                        }
                    });

                    if (childArray != null) {
                        // index counts across groups, so each image gets its position in
                        // mImageList. Example: groups of 2 and 3 images get indices 0,1 and 2,3,4.
                        // Titles use i + 1, so the first group is numbered 1.
                        int index = 0;
                        for (int i = 0; i < childArray.size(); i++) {
                            if (DEBUG) {
                                Log.d(TAG, "data..." + i + " position:" + childArray.get(i));
                            }

                            GroupImageInfo groupImageInfo = new GroupImageInfo();
                            groupImageInfo.info = context.getResources().getString(R.string.group_dupli, String.valueOf(i + 1));
                            groupArray.add(groupImageInfo);
                            for (ImageInfo imageInfo : childArray.get(i)) {
                                imageInfo.index = index++;
                                mImageList.add(imageInfo);
                            }
                        }
                        mHandler.sendEmptyMessage(MESSAGE_LOADED);
                        // Stores the flat list in DupliDataHelper; the index passed to the pager
                        // is a position in this list.
                        DupliDataHelper.setCurrentDuplimageData(mImageList);
                    } else {
                        mHandler.sendEmptyMessage(MSG_DATA_EMPTY);
                    }
                }
            }
        });

        mFetchDataThread.start();
    }

    /**
     * Removes every selected image from the group lists; the handler clears mSelectedItems only
     * after this returns.
     */
    private void  updateData(){
         if (mSelectedItems != null && mSelectedItems.size() > 0) {
             for (ImageInfo imageInfo : mSelectedItems) {
                 handleDeleteCell(imageInfo);
             }
        }
    }

    public void showDeleteFileDialog(Context context, ArrayList<SelectedItemBean> selectedItemBeans) {
        FileDeletedDialog detailsDialog = new FileDeletedDialog(context, selectedItemBeans, dialogListener);
        detailsDialog.show();
    }

    /**
     * Interrupts background threads that are still alive and drops their references. Messages that
     * arrive after the fragment is removed are ignored by the isAdded check in handlerMessage.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mFetchDataThread != null && mFetchDataThread.isAlive()) {
            mFetchDataThread.interrupt();
            mFetchDataThread = null;
        }

        if (mDeleteThread != null && mDeleteThread.isAlive()) {
            mDeleteThread.interrupt();
            mDeleteThread = null;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case MESSAGE_LOADED: {
                    if (groupArray.size() == 0) {
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Groups are expanded here because header taps are consumed and cannot
                        // expand them.
                        for (int i = 0; i < groupArray.size(); i++) {
                            mListView.expandGroup(i);
                        }
                        loadingLayout.setVisibility(View.GONE);
                        mAdapter.setData(groupArray, childArray);
                    }
                    if (DEBUG) {
                        Log.d(TAG, "FETCH data success");
                    }
                    break;
                }

                case MSG_DATA_EMPTY:
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    if (DEBUG) {
                        Log.d(TAG, "data is empty");
                    }
                    break;
                // Order matters: updateData reads the selection, so the set is cleared only after
                // the removals and the refresh.
                case MSG_UPDATE_AFTER_DELETE_ITEM: {
                    updateData();
                    mAdapter.notifyDataSetChanged();
                    if (mSelectedItems != null) {
                        mSelectedItems.clear();
                    }
                    break;
                }
                case MSG_UPDATE_LOADING_PROGRESS: {
                    int progress = msg.arg1;
                    if (dupliProgressBar != null) {
                        dupliProgressBar.setProgress(progress);
                    }

                    if (mProgressView != null) {
                        // The same value drives the bar and the text, so it is treated as a
                        // percent from 0 to 100.
                        mProgressView.setText(String.valueOf(progress) + "%");
                    }

                    break;
                }

                // Applies deletions made in the image pager, which DupliDataHelper recorded, then
                // clears that record so a later resume does not apply them again.
                case MSG_UPDATE_RETURN_FROM_VIEWPAGE:{

                    List<ImageInfo> imageInfos = DupliDataHelper.getCurrentDuplimagesDeleted();
                    if (imageInfos != null && imageInfos.size() > 0) {
                        for (ImageInfo imageInfo : imageInfos) {
                            handleDeleteCell(imageInfo);
                        }
                        mAdapter.notifyDataSetChanged();

                        DupliDataHelper.setCurrentDuplimagesDeleted(null);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Lays out each group's images in rows of mColumn cells: one child row is a horizontal
     * LinearLayout of cells, not a single image. It keeps references to the lists passed to
     * setData; until that call both are null and the list shows no groups.
     */
    class MyCursorAdapter extends BaseExpandableListAdapter {
        private List<GroupImageInfo> groupArray;
        private List<List<ImageInfo>> childArray;
        private int cellWidth = 0;
        private Activity activity;
        private int mColumn;
        private ImageSize imageSize;

        public MyCursorAdapter(Activity activity) {
            this.activity = activity;
            int width = getResources().getDisplayMetrics().widthPixels;
            // three columns on screens at least 480px wide, otherwise two
            if (width >= 480) {
                mColumn = 3;
            } else {
                mColumn = 2;
            }
            // Example: a screen 1080 px wide gives 3 columns of 360 px; one 400 px wide gives 2
            // columns of 200 px. Thumbnails are decoded at this square size.
            cellWidth = width / mColumn;
           imageSize = new ImageSize(cellWidth,cellWidth);
        }

        public void setData(List<GroupImageInfo> groupArray, List<List<ImageInfo>> childArray) {
            this.childArray = childArray;
            this.groupArray = groupArray;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (childArray != null && childArray.size() < groupPosition) {

            }
            return childArray.get(groupPosition).get(childPosition);
        }

        /**
         * Row positions serve as ids; because hasStableIds returns false, the list does not rely
         * on them across data changes.
         */
        @Override
        public long getChildId(int i, int i2) {
            return i2;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
            ///if grouparray is empty, this will not be call back.
            ChildHolder holder;
            // A new row gets mColumn inflated cells, with their views kept in one holder. A
            // recycled row is reused as it is, since mColumn does not change after construction.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(getActivity());
                LayoutInflater factory = LayoutInflater.from(getActivity());
                holder = new ChildHolder();
                holder.shadeLayout = new RelativeLayout[mColumn];
                holder.check = new ImageView[mColumn];
                holder.icon = new ImageView[mColumn];
                holder.size = new TextView[mColumn];
                View cell;
                for (int i = 0; i < mColumn; i++) {
                    cell = factory.inflate(R.layout.fragment_duplimag_list_item, row, false);
                    holder.shadeLayout[i] = (RelativeLayout) cell.findViewById(R.id.shade_layout);
                    holder.check[i] = (ImageView) cell.findViewById(R.id.checkbox);
                    // Cells send clicks to the fragment's onClick, which reads the ImageInfo from
                    // the view tag set below.
                    holder.shadeLayout[i].setOnClickListener(DuplimageFragment.this);
                    holder.check[i].setOnClickListener(DuplimageFragment.this);
                    holder.icon[i] = (ImageView) cell.findViewById(R.id.ivIcon);
                    holder.size[i] = (TextView) cell.findViewById(R.id.file_size);
                    row.addView(cell);
                    row.setTag(holder);
                }
                convertView = row;
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            int totalCount = childArray.get(groupPosition).size();

            for (int i = 0; i < mColumn; i++) {
                // Row childPosition covers images mColumn*childPosition through
                // mColumn*childPosition + mColumn - 1. Example: with 3 columns, row 1 shows images
                // 3, 4 and 5; if the group has only 4 images, the last two cells of that row are
                // hidden.
                int childIndex = mColumn * childPosition + i;

                if (childIndex < totalCount) {
                    ImageInfo info = childArray.get(groupPosition).get(childIndex);
                    // idGroup is written only when a cell is bound. handleClickCell uses it to
                    // index groupArray and childArray, so it must match the group's current
                    // position.
                    info.idGroup = groupPosition;
                    holder.check[i].setSelected(info.isSelected);
                    holder.shadeLayout[i].setVisibility(View.VISIBLE);
                    holder.shadeLayout[i].setTag(info);
                    holder.check[i].setTag(info);
                    holder.check[i].setVisibility(View.VISIBLE);
                    // The placeholder is set before loading, so the cell shows it until the
                    // thumbnail arrives.
                    holder.icon[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    if(!TextUtils.isEmpty(info.imagePath) && !TextUtils.isEmpty(info.imageName)){
                        holder.shadeLayout[i].setVisibility(View.VISIBLE);
                        if(mListView != null){
                            holder.icon[i].setTag(info.imagePath);
                            Log.d(TAG,"info.size:" + info.size);
                            holder.size[i].setText(CommonUtil.formatSize(info.size));
                            ImageLoader.getInstance().displayImage("file://" + info.imagePath, new ImageViewAware(holder.icon[i]), getImageIconDisplayImageOptions(), imageSize, null, null);
                        }
                    }
                    holder.icon[i].setVisibility(View.VISIBLE);
                } else {
                    holder.check[i].setVisibility(View.GONE);
                    holder.icon[i].setVisibility(View.GONE);
                    holder.shadeLayout[i].setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        ///取决于每个组的子数组的大小
        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            if (childArray != null && groupPosition < childArray.size()) {
                int totalCount = childArray.get(groupPosition).size();
                result = totalCount % mColumn == 0 ? totalCount / mColumn : totalCount / mColumn + 1;
            }
            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupArray.get(groupPosition);
        }

        ///if groupArray is null this groupcount will be zero
        @Override
        public int getGroupCount() {
            return groupArray != null ? groupArray.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The header shows the GroupImageInfo's title text, built on the fetch thread with the
         * group's 1-based number.
         */
        @Override
        public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
            ViewHolderGroup holderGroup;
            if (convertView == null) {
                LayoutInflater factory = getLayoutInflater(null);
                convertView = factory.inflate(R.layout.fragment_duplimage_group_list_item, null);
                holderGroup = new ViewHolderGroup();
                holderGroup.groupView = (TextView) convertView.findViewById(R.id.pictureTime);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) convertView.getTag();
            }

            GroupImageInfo groupInfo = groupArray.get(groupPosition);
            // Rebinding refreshes idGroup after groups are removed, so it holds the group's
            // current position.
            groupInfo.idGroup = groupPosition;
            if (groupInfo != null) {
                holderGroup.groupView.setText(groupInfo.info);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Child rows report themselves selectable, but clicks are handled by the listeners on each
         * cell.
         */
        @Override
        public boolean isChildSelectable(int i, int i2) {
            return true;
        }
    }

    /**
     * Arrays of length mColumn, indexed by column; one holder is stored as each row's tag.
     */
    class ChildHolder {
        RelativeLayout[] shadeLayout;
        ImageView[] check;
        ImageView[] icon;
        TextView[] size;
    }

    /**
     * Holds the header's title view so recycled headers skip findViewById.
     */
    static class ViewHolderGroup {
        TextView groupView;
    }

}
