package com.leaf.filemaster.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.filemaster.R;
import com.leaf.filemaster.widget.viewpage.MyPagerSlidingTabStrip;

/**
 * A pager with a tab strip over it. Subclasses add their pages to mPagerAdapter in
 * initTabFragments; the tabs follow the order they are added in.
 */
public abstract class AbstractViewPageFragment extends Fragment {

    protected ViewPager mViewPager;
    protected BasePagerAdapter mPagerAdapter;
    protected MyPagerSlidingTabStrip tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpage, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabs = (MyPagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // Reuses an adapter that already has pages, as when the view is rebuilt for the same
        // fragment instance.
        if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
            mViewPager.setAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();
        } else {
            mPagerAdapter = new BasePagerAdapter(this);
            mPagerAdapter.setPage0HalfWidth(false);
            tabs.setShouldExpand(true);
            initTabFragments();
            mViewPager.setAdapter(mPagerAdapter);
            tabs.setViewPager(mViewPager);
        }
        return view;
    }

    protected abstract void initTabFragments();
}
