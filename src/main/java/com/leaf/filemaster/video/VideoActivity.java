/*
 * Hosts the video screen. On creation it sets the title and opens VideoFragment with the extras of
 * the launching intent. On Back it lets that fragment handle the key first. The fragment is looked
 * up in R.id.content_frame, so Back only reaches it while it is the fragment shown there.
 */
package com.leaf.filemaster.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class VideoActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if(intent != null) {
            // getExtras can return null, so the bundle passed to the fragment may be null even
            // when an intent exists.
            bundle = intent.getExtras();
        }
        
        setToolbar();
        openFragment(VideoFragment.class, bundle, VideoFragment.class.getName(), false);
    }
    private void setToolbar() {
        setTitle(R.string.home_video);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            if (fragment != null && fragment instanceof VideoFragment) {
                VideoFragment videoFragment = (VideoFragment) fragment;
                // A true return means the fragment consumed Back and the activity stops here;
                // false falls through to BaseActivity's key handling.
                if(videoFragment.onBackPressed()){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
