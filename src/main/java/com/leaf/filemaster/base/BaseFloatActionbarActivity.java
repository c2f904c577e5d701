package com.leaf.filemaster.base;

import android.view.View;

import com.leaf.filemaster.R;

/**
 * A screen whose toolbar floats over a full-screen content frame, so it can be hidden without
 * moving the content.
 */
public class BaseFloatActionbarActivity extends BaseActivity {

    @Override
    protected int getContentLayout() {
        return R.layout.activity_float_actionbar_layout;
    }

    /**
     * Sets the toolbar up and shows it again after setToolBarGone.
     */
    @Override
    public void initToolBar() {
        super.initToolBar();
        toolBar.setVisibility(View.VISIBLE);
    }

    public void setToolBarGone() {
        toolBar.setVisibility(View.GONE);
    }
}
