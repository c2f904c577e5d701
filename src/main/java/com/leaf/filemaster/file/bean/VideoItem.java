/*
 * Video entry that adds name, duration and thumbnail path to the base file fields.
 */
package com.leaf.filemaster.file.bean;

public class VideoItem extends FileItem{

    public String name;
    public long duration;
    public String thumbPath;
    public VideoItem(){
    }

    /**
     * Copies every field by assignment, so the strings are shared. Any new field must be added
     * here as well.
     */
    public VideoItem(VideoItem item){
        this.fileName = item.fileName;
        this.filePath = item.filePath;
        this.fileSize = item.fileSize;
        this.fileType = item.fileType;
        this.name = item.name;
        this.duration = item.duration;
        this.thumbPath = item.thumbPath;
    }

}
