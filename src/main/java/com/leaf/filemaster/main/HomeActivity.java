package com.leaf.filemaster.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.leaf.filemaster.base.BaseDrawerActivity;
import com.leaf.filemaster.file.FileFragment;

public class HomeActivity extends BaseDrawerActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = "HomeActivity";

    private Fragment mFragment;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }

        // The launching intent's extras become the pager fragment's arguments.
        openFragment(ViewPageFragment.class, bundle,
                ViewPageFragment.class.getName(), false);
    }

    // 捕捉返回事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves up a directory only while page 1 is selected and the selected fragment is
            // a FileFragment that is shown, not one the drawer replaced. If backDir returns false,
            // the default back handling runs.
            if (position == 1 && mFragment != null
                    && mFragment instanceof FileFragment && mFragment.isVisible()) {
                if (((FileFragment) mFragment).backDir()) {
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setSelectedFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * Receives the selected page index from ViewPageFragment's page-change listener.
     */
    public void setOnPageChanged(int position) {
        this.position = position;
    }
}
