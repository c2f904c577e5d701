/*
 * Reads camera photos from the media store and sorts images into groups of near-duplicates.
 * getDuplimageList gives each image a fingerprint, either from the DuplimageDBManager cache or
 * freshly made by DuplimageFingerHelper, and reports progress through a FingePrintListener.
 * getImagesByHamming then compares every pair of images and merges similar pairs into groups.
 * removeFromGroups keeps the parallel header and child lists aligned as items leave. Two static
 * lists let other code share the current data and the deleted items.
 */
package com.leaf.filemaster.duplimage.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.leaf.filemaster.base.LeafApplication;
import com.leaf.filemaster.databases.duplimage.DuplimageDBManager;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.recycle.bean.GroupImageInfo;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DupliDataHelper {

    /**
     * Shared through the static accessors; a setter stores the reference it is given without
     * copying, so every caller sees the same list object.
     */
    private static List<ImageInfo> currentDuplimageData = null;

    private static List<ImageInfo> currentDuplimagesDeleted = null;

    public static List<ImageInfo> getCurrentDuplimagesDeleted() {
        return currentDuplimagesDeleted;
    }

    public static void setCurrentDuplimagesDeleted(List<ImageInfo> currentDuplimagesDeleted) {
        DupliDataHelper.currentDuplimagesDeleted = currentDuplimagesDeleted;
    }

    public static List<ImageInfo> getCurrentDuplimageData() {
        return currentDuplimageData;
    }

    public static void setCurrentDuplimageData(List<ImageInfo> currentDuplimageData) {
        DupliDataHelper.currentDuplimageData = currentDuplimageData;
    }

    /**
     * 获取相机拍摄的照片
     */
    public static List<ImageInfo> getCameraImagesData() {
        Context mContext = LeafApplication.getContext();
        List<ImageInfo> imageItems = new ArrayList<ImageInfo>();

        Cursor mCursor = null;
        try {
            // Newest first by DATE_ADDED, limited to the media-store bucket named "Camera"; the
            // null projection returns every column.
            String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
            String selection = ImageColumns.BUCKET_DISPLAY_NAME + " =?";
            mCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection,
                    new String[]{"Camera"}, orderBy);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME));
                    String data = mCursor.getString(mCursor.getColumnIndexOrThrow(ImageColumns.DATA));
                    long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(ImageColumns.SIZE));
                    // dateAdded is filled from the date_modified column, not from date_added,
                    // although the query sorts by date_added.
                    long dateAdded = mCursor.getLong(mCursor.getColumnIndexOrThrow("date_modified"));
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.imageName = fileName;
                    imageInfo.imagePath = data;
                    imageInfo.size = size;
                    imageInfo.dateAdded = dateAdded;
                    imageInfo.fileType = TrashImagesContentProvider.FILE_TYPE_IMAGE;
                    imageItems.add(imageInfo);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            // 查询失败时返回已读取的数据
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
            // partway through the rows.
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return imageItems;
    }

    /**
     * Removes an item from the group list that holds it now; the idGroup of its last bind is stale
     * once an earlier group was removed. When that list becomes empty, the list and the group header
     * at the same position are both removed, and every later group position shifts down by one.
     */
    public static void removeFromGroups(List<GroupImageInfo> groupArray, List<List<ImageInfo>> childArray,
                                        ImageInfo item) {
        if (item != null) {
            for (int group = 0; group < childArray.size(); group++) {
                List<ImageInfo> groupItems = childArray.get(group);
                // remove(Object) matches by equals, and the return below ends the search at the
                // first group that held the item, so only one occurrence is removed.
                if (groupItems.remove(item)) {
                    if (groupItems.size() == 0) {
                        // The header and the child list are removed at the same index so that both
                        // lists stay aligned position by position.
                        childArray.remove(group);
                        groupArray.remove(group);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns null when the input has fewer than two entries or when no image gets a fingerprint;
     * otherwise it returns the groups. The listener must be non-null because it is called once for
     * each non-null entry.
     */
    public static List<List<ImageInfo>> getDuplimageList(List<ImageInfo> mListInfos, FingePrintListener fingePrintListener) {
        List<List<ImageInfo>> list = null;
        if (mListInfos == null || mListInfos.size() <= 1) {
            return list;
        }
        int infosSize = mListInfos.size();
        List<ImageInfo> fingerImagesList = new ArrayList<ImageInfo>();
        for (int i = 0; i < infosSize; i++) {
            ImageInfo imageInfo = mListInfos.get(i);
            if (imageInfo != null) {
                System.currentTimeMillis();
                String filePath = imageInfo.imagePath;
                // The cache is keyed by the MD5 of the file path; a fingerprint generated below is
                // kept only in imageInfo.fingerPrint.
                String fp = DuplimageDBManager.getFingerPrint(LeafApplication.getContext(), CommonUtil.buildMD5(filePath));
                if(TextUtils.isEmpty(fp)){
                    fp = DuplimageFingerHelper.generateFingerPrint(filePath);
                }
                // Progress is measured before the item counts as done. With 250 images, i=125
                // gives 50, and the last value sent is 249*100/250 = 99.
                int progress = (i * 100) / infosSize;
                fingePrintListener.publishProgress(progress);
                // An image that fails to decode gets no fingerprint, and the pair check in
                // getImagesByHamming then skips it.
                if (!TextUtils.isEmpty(fp)) {
                    imageInfo.fingerPrint = fp;
                    fingerImagesList.add(imageInfo);
                }
            }
        }
        if (fingerImagesList == null || fingerImagesList.size() < 1) {
            return list;
        }
        list = getImagesByHamming(mListInfos, infosSize);

        return list;
    }

    /**
     * Builds groups by connecting similar pairs, using each ImageInfo.idGroup as its group label
     * and a map from label to member list. Example: A~B makes group 1 and C~D makes group 2. Then
     * B~C finds both already grouped, so group 2's members move into group 1, C and D are
     * relabeled 1, and key 2 is dropped.
     */
    private static List<List<ImageInfo>> getImagesByHamming(List<ImageInfo> mListInfos, int infosSize) {
        List<List<ImageInfo>> childArray = new ArrayList<List<ImageInfo>>();
        List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
        Map<Integer, List<ImageInfo>> mInfoListMap = new HashMap<Integer, List<ImageInfo>>();
        // Labels start at 1, so an idGroup of zero or below means the image is not yet grouped.
        int groupId = 1;
        // Visits every unordered pair once, for example 6 pairs when there are 4 images.
        for (int i = 0; i < infosSize - 1; i++) {
            for (int j = i + 1; j < infosSize; j++) {
                ImageInfo imageInfoI = mListInfos.get(i);
                ImageInfo imageInfoJ = mListInfos.get(j);
                if (imageInfoI == null
                        || imageInfoJ == null
                        || TextUtils.isEmpty(imageInfoI.fingerPrint)
                        || TextUtils.isEmpty(imageInfoJ.fingerPrint)) {
                    continue;
                }
                int difference = DuplimageFingerHelper.hammingDistance(imageInfoI.fingerPrint, imageInfoJ.fingerPrint);
                // The comparison is strict: with a threshold of 5, only distances from 0 to 4
                // count as duplicates. While the threshold is still 0, no pair ever matches.
                if (difference < DuplimageFingerHelper.getDuplimageThreshold()) {
                    if (!(imageInfoI.idGroup <= 0 && imageInfoJ.idGroup <= 0)) {
                        // Both images already have groups, so J's whole group is merged into I's
                        // group.
                        if (mInfoListMap.containsKey(imageInfoI.idGroup) && mInfoListMap.containsKey(imageInfoJ.idGroup)) {
                            int groupId_i = imageInfoI.idGroup;
                            int groupId_j = imageInfoJ.idGroup;
                            List<ImageInfo> imageInfoListI = mInfoListMap.get(groupId_i);
                            List<ImageInfo> imageInfoListJ = mInfoListMap.get(groupId_j);
                            if (imageInfoListJ != null) {
                                // If both images have the same list, they are already in one group
                                // and nothing changes.
                                if (imageInfoListI != imageInfoListJ) {
                                    for (ImageInfo imageJ : imageInfoListJ) {
                                        if (!imageInfoListI.contains(imageJ)) {
                                            imageInfoListI.add(imageJ);
                                        }
                                        imageJ.idGroup = groupId_i;
                                    }
                                    // The key is removed only after every member of J's list has
                                    // been relabeled, so that no image is left pointing at the old
                                    // group.
                                    mInfoListMap.remove(groupId_j);
                                }
                            }
                        } else {
                            // Only one image is grouped, so the other image joins that group and
                            // takes its label.
                            if (mInfoListMap.containsKey(imageInfoI.idGroup)) {
                                List<ImageInfo> imageInfoListI = mInfoListMap.get(imageInfoI.idGroup);
                                imageInfoJ.idGroup = imageInfoI.idGroup;
                                imageInfoListI.add(imageInfoJ);
                            } else {
                                List<ImageInfo> imageInfoListJ = mInfoListMap.get(imageInfoJ.idGroup);
                                imageInfoI.idGroup = imageInfoJ.idGroup;
                                imageInfoListJ.add(imageInfoI);
                            }
                        }
                    } else {
                        // Neither image is grouped, so a new two-member group is started under the
                        // next label.
                        imageInfoList = new ArrayList<ImageInfo>();
                        imageInfoI.idGroup = groupId;
                        imageInfoJ.idGroup = groupId;
                        imageInfoList.add(imageInfoI);
                        imageInfoList.add(imageInfoJ);
                        mInfoListMap.put(groupId, imageInfoList);
                        groupId++;
                    }
                }
            }
        }
        // HashMap key order decides the order of the result, so groups do not come out sorted by
        // label.
        Collection<Integer> connection  = mInfoListMap.keySet();
        Iterator<Integer> iterator  = connection.iterator();
        while(iterator.hasNext()){
            int key = iterator.next();
            List<ImageInfo> imageItemList = mInfoListMap.get(key);
            if(imageItemList!=null&&imageItemList.size()>0){
                childArray.add(imageItemList);
            }
        }
        return childArray;
    }


}
