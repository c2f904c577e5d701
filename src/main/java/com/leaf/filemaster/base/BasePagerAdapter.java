/*
 * Backs a ViewPager with a list of page descriptions and turns each one into a fragment only when
 * the pager asks for it. Callers register pages through addCustomView, which appends to four
 * parallel lists at the same index and then notifies the pager. getItem creates the page's
 * fragment from its class name and argument bundle, and that bundle carries the page title under
 * "_title". Page 0 can be drawn at half width, set from a boolean resource, a constructor flag or
 * setPage0HalfWidth.
 */
package com.leaf.filemaster.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.leaf.filemaster.R;

import java.util.ArrayList;
import java.util.Locale;

public class BasePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * These four lists are parallel: index i in each one describes page i. Only addCustomView
	 * appends to them, and it appends to all four, so they stay the same length.
	 */
	ArrayList<CustomViewInfo> mViewList = new ArrayList<CustomViewInfo>();
	ArrayList<String> mTitles = new ArrayList<String>();
	ArrayList<Integer> mIcon = new ArrayList<Integer>();
	ArrayList<String> viewsNames = new ArrayList<String>();
	/**
	 * Set only by the two-argument constructor and stays null with the one-argument constructor.
	 */
	FragmentManager childFragmentManager;

	Context mContext;

	/**
	 * When true, getPageWidth returns 0.5 for position 0 and leaves every other page at the
	 * default width.
	 */
	boolean page0HalfWidth = true;

	/**
	 * Constructor
	 *
	 * @param fragment
	 */
	public BasePagerAdapter(Fragment fragment) {
		super(fragment.getChildFragmentManager());
		mContext = fragment.getActivity();
		page0HalfWidth = fragment.getResources().getBoolean(
				R.bool.half_width_at_page0);
	}

	/**
	 * Constructor
	 *
	 * @param fragment
	 */
	public BasePagerAdapter(Fragment fragment, boolean forceNoHalfWidth) {
		super(fragment.getChildFragmentManager());
		childFragmentManager = fragment.getChildFragmentManager();
		mContext = fragment.getActivity();

		if (forceNoHalfWidth) {
			page0HalfWidth = false;
		} else {
			page0HalfWidth = fragment.getResources().getBoolean(
					R.bool.half_width_at_page0);
		}
	}

	/**
	 * CustomViewInfo Save the Information of Fragment
	 *
	 * @param _title
	 *            Fragment title
	 * @param _clazz
	 *            Full class name (ClassName + '.class'.getName())
	 * @param bundle
	 * @param viewName
	 * */
	public void addCustomView(String _title, String _clazz, Bundle bundle,
			String viewName) {
		addCustomView(_title, _clazz, bundle, viewName, 0);
	}

	/**
	 * CustomViewInfo Save the Information of Fragment
	 *
	 * @param _title
	 *            Fragment title
	 * @param _clazz
	 *            Full class name (ClassName + '.class'.getName())
	 * @param bundle
	 * @param viewName
	 * */
	public void addCustomView(String _title, String _clazz, Bundle bundle,
			String viewName, int resId) {
		// The fixed English locale makes the upper-casing the same on every device language.
		// CustomViewInfo still receives the title as given.
		mTitles.add(_title.toUpperCase(Locale.ENGLISH));
		mIcon.add(resId);
		mViewList.add(new CustomViewInfo(_title, _clazz, bundle));
		viewsNames.add(viewName);
		// Notifies the pager so that getCount and the new page take effect.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	/**
	 * Replaces the title in place without upper-casing it, so the list length does not change. pos
	 * must be an existing index.
	 */
	public void setPageTitle(int pos, String title) {
		mTitles.remove(pos);
		mTitles.add(pos, title);
	}

	@Override
	public String getPageTitle(int pos) {
		// A position past the last title yields an empty string instead of throwing.
		if (mTitles == null || pos > mTitles.size() - 1) {
			return "";
		}
		return mTitles.get(pos);
	}

	@Override
	public Fragment getItem(int position) {
		CustomViewInfo info = mViewList.get(position);
		// Builds a new fragment on every call from the stored class name, passing the same Bundle
		// instance each time.
		return Fragment.instantiate(mContext, info.className, info.bundle);
	}

	public String getViewName(int position) {
		return position >= 0 && position < viewsNames.size() ? viewsNames
				.get(position) : null;
	}

	@Override
	public float getPageWidth(int position) {
		if (!page0HalfWidth || position != 0) {
			return super.getPageWidth(position);
		}
		return 0.5f;
	}

	public void setPage0HalfWidth(boolean half) {
		this.page0HalfWidth = half;
	}

	static final class CustomViewInfo {
		private final String className;
		private final Bundle bundle;

		CustomViewInfo(String _title, String _clazz, Bundle _bundle) {
			className = _clazz;
			// A null bundle is replaced by an empty one so the title can always be stored. A
			// bundle that is passed in gets the "_title" key written into it.
			bundle = _bundle == null ? new Bundle() : _bundle;
			bundle.putString("_title", _title);

		}
	}

}
