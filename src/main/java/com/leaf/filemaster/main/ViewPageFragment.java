/*
 * Hosts a ViewPager with a tab strip over two pages: the home page, HomeFragment, at index 0 and
 * the device directory, FileFragment, at index 1. Each page selection is reported to HomeActivity,
 * which acts on the back key only while position 1 is selected.
 */
package com.leaf.filemaster.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BasePagerAdapter;
import com.leaf.filemaster.file.FileFragment;
import com.leaf.filemaster.widget.viewpage.MyPagerSlidingTabStrip;

public class ViewPageFragment extends Fragment {

    protected ViewPager mViewPager;
    protected BasePagerAdapter mPagerAdapter;
    protected MyPagerSlidingTabStrip tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_viewpage, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabs = (MyPagerSlidingTabStrip) view.findViewById(R.id.tabs);

        initViewPage();

        return view;
    }

    protected void initViewPage() {
        // Reuses an adapter that already has pages, as when the view is rebuilt for the same
        // fragment instance, on the new pager and tab strip. Otherwise it builds the pages and
        // binds the tab strip.
        if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
            setPagerAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();
            tabs.setViewPager(mViewPager);
        } else {
            initChildView();
            tabs.setViewPager(mViewPager);
        }
    }

    /**
     * Each call also adds a new page listener to the current pager; when the host is HomeActivity,
     * the listener stores the selected index there.
     */
    public void setPagerAdapter(BasePagerAdapter adapter) {
        this.mPagerAdapter = adapter;
        this.mViewPager.setAdapter(mPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setOnPageChanged(position);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void initChildView() {

        // Page 0 is set to full width, and the tabs expand to share the strip's width.
        setPagerAdapter(new BasePagerAdapter(this));
        mPagerAdapter.setPage0HalfWidth(false);
        tabs.setShouldExpand(true);

        String title = getString(R.string.category_file);
        Bundle bundle = new Bundle();
        // The order of the calls sets the page index: this page is index 0 and the file page below
        // is index 1, the index HomeActivity checks. The same string serves as both title and view
        // name.
        mPagerAdapter.addCustomView(title == null ? getString(R.string.category_file) : title,
                HomeFragment.class.getName(), bundle,
                getString(R.string.category_file));

        String title1 = getString(R.string.device_directory);
        Bundle bundle1 = new Bundle();
        mPagerAdapter.addCustomView(title1 == null ? getString(R.string.device_directory) : title1,
                FileFragment.class.getName(), bundle1,
                getString(R.string.device_directory));


    }
}
