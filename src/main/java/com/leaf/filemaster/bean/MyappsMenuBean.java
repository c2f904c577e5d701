/*
 * Holds one menu entry: an icon resource id, a label and a click callback set through
 * setOnclickListener.
 */
package com.leaf.filemaster.bean;

public  class MyappsMenuBean {

	public int iconId;

	public String name;

	public onClickListenter listener;

	public void setOnclickListener(onClickListenter listener) {
		this.listener = listener;
	}

	public interface onClickListenter {

		public void onclick();
	}
}
