/*
 * Hosts FileFragment under its class-name tag and passes it the launching intent's extras. The
 * back key goes first to whatever listener KeyDownHelper holds, and only then to normal handling.
 */
package com.leaf.filemaster.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class FileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            args = intent.getExtras();
        }
        openFragment(FileFragment.class, args, FileFragment.class.getName(), false);
    }


    private void setToolbar() {
        setTitle(getString(R.string.home_file));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyDownHelper.OnKeyDownListener onKeyDownListener =KeyDownHelper.getInstance().getKeyDownListener();
            // A true return means the listener consumed the back press, so default handling is
            // skipped. With no listener, or a false return, the activity handles back as usual.
            if (onKeyDownListener != null && onKeyDownListener.onKeyDown()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
