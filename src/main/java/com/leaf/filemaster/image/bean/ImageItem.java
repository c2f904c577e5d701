/*
 * One image entry that adds image, bucket, selection and duplicate-scan data to the file fields it
 * inherits from FileItem.
 */
package com.leaf.filemaster.image.bean;

import com.leaf.filemaster.file.bean.FileItem;
import com.leaf.filemaster.recycle.bean.ImageInfo;

public class ImageItem extends FileItem {
    public String imagePath;
    public String imageName;
    public String albumUrl;
    public boolean isSelected;
    public int id;
    public int bucketId;
    public String title;

    public String bucketDisplayName;

    public String thumbnailsFilePath;

    /**
     * In ImagesViewpageHelper this is set only for entries built from duplicate-image results, and
     * MediaStore entries leave it null.
     */
    public ImageInfo imageInfo;

    public ImageItem() {
    }

    /**
     * Copies each field one by one and shares the same String references; imageInfo is not copied,
     * so the copy's imageInfo is null.
     */
    public ImageItem(ImageItem item){
        this.fileName = item.fileName;
        this.filePath = item.filePath;
        this.fileSize = item.fileSize;
        this.fileType = item.fileType;
        this.imagePath = item.imagePath;
        this.imageName = item.imageName;
        this.albumUrl = item.albumUrl;
        this.isSelected = item.isSelected;

        this.id = item.id;
        this.bucketId = item.bucketId;
        this.title = item.title;

        this.bucketDisplayName = item.bucketDisplayName;
        this.thumbnailsFilePath = item.thumbnailsFilePath;

    }
}
