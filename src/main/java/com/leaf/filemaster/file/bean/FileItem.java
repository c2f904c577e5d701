package com.leaf.filemaster.file.bean;

/**
 * What every listed file has: name, full path, size in bytes and type (1 image, 2 audio, 3 video).
 */
public class FileItem {
    public String fileName;
    public String filePath;
    public long fileSize;
    public int fileType;
}
