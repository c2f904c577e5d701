/*
 * Hosts the tabbed FileManagerPageFragment and routes the back key. The press is offered to the
 * listener held by KeyDownHelper only while the pager shows the FileFragment tab. On other tabs,
 * or when the listener declines, normal back handling runs.
 */
package com.leaf.filemaster.file;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class FileManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            args = intent.getExtras();
        }
        // isForeGroundFileFragment looks this fragment up by this tag, so both places must keep
        // using the class name.
        openFragment(FileManagerPageFragment.class, args, FileManagerPageFragment.class.getName(), false);
    }


    private void setToolbar() {
        setTitle(getString(R.string.apps_manager));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("devtag"," activity onBackPressed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The listener is static and shared, so without this check it would receive back
            // presses whichever tab is showing.
            if (isForeGroundFileFragment()){
                KeyDownHelper.OnKeyDownListener onKeyDownListener =KeyDownHelper.getInstance().getKeyDownListener();
                if (onKeyDownListener != null && onKeyDownListener.onKeyDown()){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isForeGroundFileFragment() {
        // Returns false when no fragment carries this tag, for example before onCreate has opened
        // it.
        FileManagerPageFragment managerPageFragment = (FileManagerPageFragment) getSupportFragmentManager().findFragmentByTag(FileManagerPageFragment.class.getName());
        if (managerPageFragment != null){
            // The page reports its current fragment's class name, so a match with FileFragment's
            // name means the file tab is in front. A null tag gives false.
            if (FileFragment.class.getName().equals(managerPageFragment.getCurrentFragmentTag())){
                return true;
            }
        }
        return false;
    }
}
