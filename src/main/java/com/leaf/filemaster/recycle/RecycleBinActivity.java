/*
 * Hosts the recycle bin screen: it sets the title, then opens RecycleBinFragment and passes the
 * launching intent's extras to it as the fragment's arguments.
 */
package com.leaf.filemaster.recycle;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

/**
 * 文件名字：RecycleBinActivity.java
 * 功能描述：RecyledBin展示界面入口
 */

public class RecycleBinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbar();

        // The empty bundle is used only when there is no intent; otherwise getExtras replaces it
        // and may return null.
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        if (null != intent) {
            bundle = intent.getExtras();
        }
        openFragment(
                RecycleBinFragment.class,
                bundle,
                RecycleBinFragment.class.getName(),
                false);
    }

    private void setToolbar() {
        setTitle(R.string.apps_recycle);
    }
}
