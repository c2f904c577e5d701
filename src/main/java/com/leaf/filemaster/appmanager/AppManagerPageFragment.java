/*
 * Fills the app-manager pager with two tabs in order: installed apps shown by
 * AppInstalledFragment, then APK files shown by ApkFileFragment. Each tab gets an empty argument
 * bundle, and its title string is passed both as the tab label and as the last argument.
 */
package com.leaf.filemaster.appmanager;

import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.AbstractViewPageFragment;

public class AppManagerPageFragment extends AbstractViewPageFragment {

    @Override
    protected void initTabFragments() {
        String title = getString(R.string.apk_manager_apps);
        Bundle args = new Bundle();
        mPagerAdapter.addCustomView(title != null ? title : getString(R.string.apk_manager_apps),
                AppInstalledFragment.class.getName(), args, getString(R.string.apk_manager_apps));

        String title1 = getString(R.string.apk_manager_apk_files);
        Bundle args1 = new Bundle();
        mPagerAdapter
                .addCustomView(title1 != null ? title1 : getString(R.string.apk_manager_apk_files),
                        ApkFileFragment.class.getName(), args1,
                        getString(R.string.apk_manager_apk_files));
    }
}
