/*
 * Hosts the music list screen: on creation it sets the title and opens MusicFragment with the
 * launching intent's extras. It also gives the back key to that fragment first, so an active
 * multi-select is cancelled before the activity handles back normally.
 */
package com.leaf.filemaster.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

/**
 * @description Music Activity驱动类
 */
public class MusicActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The empty bundle is only kept when there is no intent; otherwise it is replaced by
        // getExtras(), which may be null.
        Bundle extras = new Bundle();
        if (intent != null) {
            extras = intent.getExtras();
        }

        setToolbar();
        // The fragment is tagged with its class name.
        openFragment(MusicFragment.class, extras, MusicFragment.class.getName(), false);
    }

    private void setToolbar() {
        setTitle(R.string.home_music);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to the fragment first; if it reports it closed the selection bar, the
        // key is consumed here and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f != null && f instanceof MusicFragment) {
                MusicFragment musicFragment = (MusicFragment) f;
                boolean isHandle = musicFragment.onBackPressed();
                if (isHandle) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
