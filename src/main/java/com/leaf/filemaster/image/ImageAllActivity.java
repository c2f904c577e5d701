/*
 * Hosts ImageAllFragment under its class-name tag, titled with the all-photos string.
 */
package com.leaf.filemaster.image;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class ImageAllActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            // When there is an intent, its extras replace the empty Bundle as the fragment's
            // arguments.
            args = intent.getExtras();
        }
        openFragment(ImageAllFragment.class, args, ImageAllFragment.class.getName(), false);
    }

    private void setToolbar() {
        setTitle(R.string.photos_all);
    }
}
