/*
 * Hosts the app manager: it sets the title, then opens AppManagerPageFragment with the launching
 * intent's extras as its arguments.
 */
package com.leaf.filemaster.appmanager;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class AppManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbar();

        Intent intent = getIntent();
        Bundle args = new Bundle();
        // The empty Bundle survives only when there is no intent; getExtras returns null when the
        // intent carries no extras.
        if (intent != null) {
            args = intent.getExtras();
        }
        openFragment(AppManagerPageFragment.class, args, AppManagerPageFragment.class.getName(),
                false);
    }

    private void setToolbar() {
        setTitle(getString(R.string.apps_manager));
    }
}
