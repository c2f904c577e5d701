/*
 * Plain holder for a selected file's type code, its path and its icon URL.
 */
package com.leaf.filemaster.bean;

/**
 * 
 * 该类用于封装被选中的文件类型
 * 
 * */
public class SelectedItemBean {

	public int fileType;
	public String filePath;
	public String iconUrl;
}
