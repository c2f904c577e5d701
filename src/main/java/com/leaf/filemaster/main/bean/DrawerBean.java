/*
 * Holds one side-drawer menu entry as public fields: its label, icon resource id, selected flag
 * and the click listener, set directly or through the constructor and setter.
 */
package com.leaf.filemaster.main.bean;

import com.leaf.filemaster.base.BaseDrawerActivity;

public class DrawerBean {

    public DrawerBean() {
    }

    public DrawerBean(String name) {
        this.name = name;
    }

    public void setOnClickListener(BaseDrawerActivity.SideDrawerMenuClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public String name;

    public int iconRes;

    public boolean isSelected;

    public BaseDrawerActivity.SideDrawerMenuClickListener onClickListener;
}
