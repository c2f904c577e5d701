/*
 * Fills the pager with four tabs, in order image, music, video and file. Each tab gets its title
 * text, its fragment class name and a fresh empty Bundle. The fragment can also report which tab's
 * fragment class is on screen, which FileManagerActivity uses to route the back key.
 */
package com.leaf.filemaster.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.AbstractViewPageFragment;
import com.leaf.filemaster.image.GalleryFragment;
import com.leaf.filemaster.music.MusicFragment;
import com.leaf.filemaster.video.VideoFragment;

public class FileManagerPageFragment extends AbstractViewPageFragment {

    @Override
    protected void initTabFragments() {
        String text = getString(R.string.image);
        // A new Bundle is made for each tab, so no two tabs share one arguments object.
        Bundle args = new Bundle();

        mPagerAdapter.addCustomView(text != null ? text : getString(R.string.image),
                GalleryFragment.class.getName(), args,
                text);

        text = getString(R.string.music);
        args = new Bundle();
        mPagerAdapter.addCustomView(text != null ? text : getString(R.string.music),
                MusicFragment.class.getName(), args,
                text);

        text = getString(R.string.video);
        args = new Bundle();

        mPagerAdapter.addCustomView(text != null ? text : getString(R.string.video),
                VideoFragment.class.getName(), args,
                text);

        text = getString(R.string.file);
        args = new Bundle();

        mPagerAdapter.addCustomView(text != null ? text : getString(R.string.file),
                FileFragment.class.getName(), args,
                text);
    }

    /**
     * Returns null before the view pager exists. Otherwise it asks the adapter for the item at the
     * pager's current position and returns that object's class name, or null if the adapter gives
     * none.
     */
    public String getCurrentFragmentTag(){
       if (mViewPager != null){
           Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
           return fragment != null ? fragment.getClass().getName() : null;
       }
        return null;
    }
}
