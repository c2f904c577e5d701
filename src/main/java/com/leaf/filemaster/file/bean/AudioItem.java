/*
 * Audio entry that adds name, album, artist and duration to the base file fields.
 */
package com.leaf.filemaster.file.bean;

public class AudioItem extends FileItem{
    public String name;
    public String album;
    public String artist;
    public long duration;

    public AudioItem(){
    }

    /**
     * Copies every field by plain assignment, so the strings are shared. Any new field must be
     * added here too, or copies will lack it.
     */
    public AudioItem(AudioItem item){
        this.fileName = item.fileName;
        this.filePath = item.filePath;
        this.fileSize = item.fileSize;
        this.fileType = item.fileType;
        this.name = item.name;
        this.album = item.album;
        this.artist = item.artist;
        this.duration = item.duration;
    }

}
