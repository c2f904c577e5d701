/*
 * Plain mutable record for one file, holding its group id, type, name, path, fingerprint, size,
 * date added, selection flag and index.
 */
package com.leaf.filemaster.recycle.bean;

public class ImageInfo {
	public int idGroup;
	public int fileType;
	public String imageName;
	public String imagePath;
	public String fingerPrint;
	public String albumUrl;
	public long size;
	public long dateAdded;
	public boolean isSelected;
	public int index;
	
}
