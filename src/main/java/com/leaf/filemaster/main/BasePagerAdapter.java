/*
 * Supplies pages to a ViewPager from a list of fragment class names registered through
 * addCustomView, and creates each fragment afresh in getItem with its stored arguments. Four lists
 * are filled together, so one index addresses a page's fragment info, upper-cased title, icon
 * resource and view name. Page 0 can take half the pager width, as set from a resource flag, a
 * constructor argument or setPage0HalfWidth.
 */
package com.leaf.filemaster.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.leaf.filemaster.R;

import java.util.ArrayList;
import java.util.Locale;

public class BasePagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<CustomViewInfo> mViewList = new ArrayList<CustomViewInfo>();
    ArrayList<String> mTitles = new ArrayList<String>();
    ArrayList<Integer> mIcon = new ArrayList<Integer>();
    ArrayList<String> viewsNames = new ArrayList<String>();
    Context mContext;
    FragmentManager childFragmentManager;

    /**
     * When true, getPageWidth gives page 0 a width of 0.5 of the pager; both constructors
     * overwrite this default.
     */
    boolean page0HalfWidth = true;


    public BasePagerAdapter(Fragment parentFragment) {
        super(parentFragment.getChildFragmentManager());
        mContext = parentFragment.getActivity();
        page0HalfWidth = parentFragment.getResources().getBoolean(R.bool.half_width_at_page0);
    }

    public BasePagerAdapter(Fragment parentFragment, boolean forceNoHalfWidth) {
        super(parentFragment.getChildFragmentManager());
        childFragmentManager = parentFragment.getChildFragmentManager();
        mContext = parentFragment.getActivity();

        if (forceNoHalfWidth) {
            page0HalfWidth = false;
        } else {
            page0HalfWidth = parentFragment.getResources().getBoolean(R.bool.half_width_at_page0);
        }


    }


    public void addCustomView(String _title, String _clazz, Bundle bundle, String viewName) {
        addCustomView(_title, _clazz, bundle, viewName, 0);
    }

    /**
     * Appends to all four lists in one step to keep them index-aligned, then notifies so that
     * getCount picks up the new page. The title is upper-cased with the English locale so it does
     * not vary with the device language; the shorter overload passes 0 for rsId.
     */
    public void addCustomView(String _title, String _clazz, Bundle bundle, String viewName, int rsId) {

        mTitles.add(_title.toUpperCase(Locale.ENGLISH));
        mIcon.add(rsId);

        mViewList.add(new CustomViewInfo(_title, _clazz, bundle));

        viewsNames.add(viewName);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mViewList.size();
    }

    /**
     * Replaces the title at pos with the text as given, without the upper-casing that
     * addCustomView applies; pos must be from 0 to size minus one, or the remove throws.
     */
    public void setPageTitle(int pos, String title) {
        mTitles.remove(pos);
        mTitles.add(pos, title);
    }


    @Override
    public String getPageTitle(int pos) {
        // A position past the end gets an empty title instead of an exception.
        return (mTitles != null && pos <= mTitles.size() - 1)
                ? mTitles.get(pos)
                : "";
    }


    @Override
    public Fragment getItem(int position) {
        CustomViewInfo info = mViewList.get(position);
        // The state adapter calls this whenever it needs the fragment again, so a new instance is
        // built by class name each time and gets the stored bundle as its arguments.
        return Fragment.instantiate(mContext, info.className, info.bundle);
    }

    public String getViewName(int position) {
        return (position >= 0 && position < viewsNames.size()) ? viewsNames.get(position) : null;
    }

    @Override
    public float getPageWidth(int position) {
        return (page0HalfWidth && position == 0) ? 0.5f : super.getPageWidth(position);
    }


    public void setPage0HalfWidth(boolean halfWidth) {
        this.page0HalfWidth = halfWidth;
    }

    static final class CustomViewInfo {

        private final String className;
        private final Bundle bundle;

        CustomViewInfo(String _title, String _clazz, Bundle _bundle) {
            className = _clazz;
            // A null bundle is replaced so the title can always be stored; a caller's own bundle
            // is used as is and gains the "_title" key.
            bundle = _bundle == null
                    ? new Bundle()
                    : _bundle;
            bundle.putString("_title", _title);
        }

    }

}
