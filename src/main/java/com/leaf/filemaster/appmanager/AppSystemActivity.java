/*
 * Hosts the system-app list: it sets the title to the system-apps string, then opens
 * AppSystemFragment with the launching intent's extras as its arguments.
 */
package com.leaf.filemaster.appmanager;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class AppSystemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbar();

        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            args = intent.getExtras();
        }
        openFragment(AppSystemFragment.class, args, AppSystemFragment.class.getName(), false);
    }

    private void setToolbar() {
        setTitle(getString(R.string.apps_system));
    }
}
