/*
 * Fills the pager with two InfosFragment tabs, device and battery, and gives each its type through
 * a TYPE_INFOS argument bundle.
 */
package com.leaf.filemaster.infos;

import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.AbstractViewPageFragment;

public class InfosViewPageFragment extends AbstractViewPageFragment {

    @Override
    protected void initTabFragments() {
        // Each tab passes addCustomView a title, the fragment class name, its argument bundle and
        // a further string resource.
        String sdcard = getString(R.string.device);
        Bundle b = new Bundle();
        b.putInt(InfosFragment.TYPE_INFOS, InfosFragment.TYPE_DEVICE);
        mPagerAdapter.addCustomView(
                (null == sdcard? getString(R.string.device):sdcard),
                InfosFragment.class.getName(), b,
                getString(R.string.device));

        String battery = getString(R.string.battery);
        // A fresh Bundle keeps the device tab's arguments from being overwritten with
        // TYPE_BATTERY.
        b = new Bundle();
        b.putInt(InfosFragment.TYPE_INFOS, InfosFragment.TYPE_BATTERY);
        mPagerAdapter.addCustomView(
                (null == battery? getString(R.string.battery):battery),
                InfosFragment.class.getName(), b,
                getString(R.string.battery));


    }

}
