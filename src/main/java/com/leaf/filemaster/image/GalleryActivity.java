/*
 * Hosts GalleryFragment under its class-name tag. It hands the fragment the launching intent's
 * extras as arguments and titles the screen with the gallery string.
 */
package com.leaf.filemaster.image;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            args = intent.getExtras();
        }
        setToolbar();
        openFragment(GalleryFragment.class, args, GalleryFragment.class.getName(), false);
    }

    private void setToolbar() {
        setTitle(R.string.home_gallery);
    }
}
