/*
 * Hosts the duplicate-image screen. It sets the title from a string resource and opens
 * DuplimageFragment with the launching intent's extras, or an empty bundle when there is no
 * intent.
 */
package com.leaf.filemaster.duplimage;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class DuplimageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        setToolbar();
        openFragment(DuplimageFragment.class, bundle, DuplimageFragment.class.getName(), false);
    }


    private void setToolbar(){
        setTitle(R.string.home_duplicate);
    }

}
