/*
 * Screen that titles itself with the clean label and hosts a single CleanFragment, forwarding the
 * launching intent's extras to it as the fragment's arguments.
 */
package com.leaf.filemaster.clean;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

/**
 * desc   : 清理
 */
public class CleanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar() ;

        // The empty bundle is kept only when there is no intent; otherwise the intent's extras
        // replace it.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        openFragment(CleanFragment.class, bundle, CleanFragment.class.getName(), false);

    }

    private void setToolbar() {
        setTitle(getString(R.string.apps_clean)) ;
    }

}
