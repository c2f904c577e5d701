/*
 * Builds a two-tab ViewPager with albums (GalleryFragment) at index 0 and all photos
 * (ImageAllFragment) at index 1, bound to a tab strip. The start page comes from the
 * TYPE_IMAGE_FRAGMENT_POSITION argument. Page selections are reported to ImageHomeActivity or
 * HomeActivity, whichever hosts the fragment. The adapter is kept in a field and reused on the new
 * pager when the view is rebuilt.
 */
package com.leaf.filemaster.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BasePagerAdapter;
import com.leaf.filemaster.main.HomeActivity;
import com.leaf.filemaster.widget.viewpage.MyPagerSlidingTabStrip;

public class ImageHomeFragment extends Fragment {

	/**
	 * Index of the all-photos page, matching the second page added in initChildView.
	 */
	public static final int TYPE_TO_FRAGMENT_ALL_IMAGES = 1;
	/**
	 * Argument key for the start page; a missing key yields 0.
	 */
	public static final String TYPE_IMAGE_FRAGMENT_POSITION = "image_fragment_position";

	protected ViewPager mViewPager;
	protected BasePagerAdapter mPagerAdapter;
	protected MyPagerSlidingTabStrip tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpage, container,
				false);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// Reports pages to ImageHomeActivity; setPagerAdapter adds a second listener that reports
		// to HomeActivity.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (getActivity() instanceof ImageHomeActivity) {
					((ImageHomeActivity) getActivity())
							.setOnPageChanged(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tabs = (MyPagerSlidingTabStrip) view.findViewById(R.id.tabs);
		initViewPage();
		return view;
	}

	protected void initViewPage() {
		Bundle bundle = getArguments();
		int currentPosition = 0;
		if (bundle != null) {
			currentPosition = bundle.getInt(TYPE_IMAGE_FRAGMENT_POSITION);
		}

		// A previously set adapter is reused on the new pager, and the tabs are bound to it. In
		// this branch the start position is not applied.
		if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
			// Keeps up to two pages on each side alive, so with two tabs both stay in memory.
			mViewPager.setOffscreenPageLimit(2);
			mViewPager.setAdapter(mPagerAdapter);
			mPagerAdapter.notifyDataSetChanged();
			tabs.setViewPager(mViewPager);
		} else {
			// init child view
			initChildView();
			tabs.setViewPager(mViewPager);
			// E.g. an argument of 1 opens on the all-photos tab.
			mViewPager.setCurrentItem(currentPosition);
		}
	}

	/**
	 * Needs mViewPager, so it can only be called after onCreateView has run.
	 */
	public void setPagerAdapter(BasePagerAdapter adpter) {
		this.mPagerAdapter = adpter;
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (getActivity() instanceof HomeActivity)
					((HomeActivity) getActivity()).setOnPageChanged(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void initChildView() {
		setPagerAdapter(new BasePagerAdapter(this));
		mPagerAdapter.setPage0HalfWidth(false);
		// Tabs stretch to share the strip's full width.
		tabs.setShouldExpand(true);
		String tiel = getString(R.string.albums);
		Bundle mBundle = new Bundle();
		// The order of addCustomView calls fixes page indices: albums at 0, all photos at 1.
		mPagerAdapter.addCustomView(
				tiel == null ? getString(R.string.albums) : tiel,
				GalleryFragment.class.getName(), mBundle,
				getString(R.string.albums));

		String allTitle = getString(R.string.photos_all);
		Bundle allBundle = new Bundle();
		mPagerAdapter.addCustomView(allTitle == null ? getString(R.string.photos_all) : allTitle,
				ImageAllFragment.class.getName(), allBundle, getString(R.string.photos_all));
	}

}
