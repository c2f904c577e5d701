/*
 * Builds lists of ImageItem from the MediaStore images table, either for one bucket or for all
 * images, or from the current duplicate-image results. One shared instance, created on the first
 * getInstance call, holds the application context. Both query methods pass their cursor to
 * getImageItems, which keeps only each row's file path.
 */
package com.leaf.filemaster.image.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.leaf.filemaster.base.LeafApplication;
import com.leaf.filemaster.duplimage.helper.DupliDataHelper;
import com.leaf.filemaster.image.bean.ImageItem;
import com.leaf.filemaster.recycle.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImagesViewpageHelper {

    private static ImagesViewpageHelper imagesViewpageHelper = null;

    Context mContext;

    private ImagesViewpageHelper(){
        mContext = LeafApplication.getContext();
    }

    public static ImagesViewpageHelper getInstance(){
        if (null == imagesViewpageHelper){
            imagesViewpageHelper = new ImagesViewpageHelper();
        }

        return imagesViewpageHelper;
    }

    public List<ImageItem> fetchBucketData(int bucketId){
        final String order = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        // The numeric bucket id is written straight into the selection, so 42 gives "bucket_id =
        // 42", and rows come newest added first.
        String selection = "bucket_id" + " = " + bucketId;
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, selection, null, order);
        List<ImageItem> list = getImageItems(cursor);
        // query may return null, and getImageItems already closes a cursor that has rows, so this
        // close covers a non-null cursor with no rows.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public List<ImageItem> fetchDuplimageData(){
        List<ImageItem> list = new ArrayList<>();
        List<ImageInfo> currentList = DupliDataHelper.getCurrentDuplimageData();
        // A null or empty duplicate list gives an empty result; each entry keeps its ImageInfo and
        // copies the path into filePath.
        if (currentList!=null && currentList.size()>0){
            for (ImageInfo info : currentList){
                ImageItem item = new ImageItem();
                item.filePath = info.imagePath;
                item.imageInfo = info;

                list.add(item);
            }
        }
        return list;
    }

    public List<ImageItem> fetchAllImageData(){
        // Unlike fetchBucketData, this orders by modification date and has no selection, so every
        // external image is listed.
        final String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, order);
        List<ImageItem> list = getImageItems(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    public List<ImageItem> getImageItems(Cursor cursor){

        List<ImageItem> mImageItemList = new ArrayList<>();
        // A null or empty cursor yields an empty list; otherwise every row is read from the first,
        // and a missing DATA column throws from getColumnIndexOrThrow.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ImageItem item = new ImageItem();
                item.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                mImageItemList.add(item);

            } while (cursor.moveToNext());


            cursor.close();

        }

        return mImageItemList;
    }
}
