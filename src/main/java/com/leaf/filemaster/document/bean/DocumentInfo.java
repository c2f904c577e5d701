package com.leaf.filemaster.document.bean;

/**
 * The entity class of the document information .
 */
public class DocumentInfo {

    // Document name
    public String name;
    // Document path
    public String path;
    // Document modify time
    public long modify_time;
    // Document size

    public long size;

    // whether is selected
    public boolean isSelected = false;

}
