/*
 * Plain holder pairing a text label with a group id and a selection flag.
 */
package com.leaf.filemaster.recycle.bean;

public class GroupImageInfo {
	public String info;
	public int idGroup;
	public boolean isSelected;
}
