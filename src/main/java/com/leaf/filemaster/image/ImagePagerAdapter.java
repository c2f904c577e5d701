/*
 * Supplies one ImageDetailsFragment per ImageItem, created on demand with the item's file path and
 * the screen size as arguments. It works through the host fragment's child fragment manager, and
 * as a FragmentStatePagerAdapter it saves state for pages that leave the screen.
 */
package com.leaf.filemaster.image;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.leaf.filemaster.image.bean.ImageItem;
import com.leaf.filemaster.utility.UiUtil;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private Context mContext;
	private List<ImageItem> itemList;
	private int width;
	private int height;

	public ImagePagerAdapter(Fragment fm, List<ImageItem> data) {
		super(fm.getChildFragmentManager());
		this.mContext = fm.getActivity();
		this.itemList = data;

		int[] screenSize = UiUtil.getScreenSize();
		// In landscape the two values from getScreenSize are swapped, e.g. {1080, 1920} gives
		// width 1920 and height 1080.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = screenSize[0];
			height = screenSize[1];
		} else {
			width = screenSize[1];
			height = screenSize[0];
		}
	}

	/**
	 * Accepts null, which makes getCount return 0.
	 */
	public void setData(List<ImageItem> data) {
		this.itemList = data;
		notifyDataSetChanged();
	}

	public void setItems(List<ImageItem> items) {
		// Unlike setData, null is ignored and the current list is kept.
		if (items != null) {
			this.itemList = items;
			notifyDataSetChanged();
		}
	}

	@Override
	public Fragment getItem(int pos) {
		ImageDetailsFragment fragmentDetails = null;
		// A position past the end of the list returns null.
		if (itemList != null && itemList.size() > pos) {
			ImageItem bucket = itemList.get(pos);
			Bundle bundle = new Bundle();
			// A null item still yields a fragment, but with no URL, so it only shows its spinner.
			if (bucket != null) {
				bundle.putInt("Width", width);
				bundle.putInt("Height", height);
				bundle.putString("IMAGE_URL", bucket.filePath);
			}
			fragmentDetails = (ImageDetailsFragment) ImageDetailsFragment
					.instantiate(mContext,
							ImageDetailsFragment.class.getName(), bundle);
		}
		return fragmentDetails;
	}

	@Override
	public int getCount() {
		return itemList == null ? 0 : itemList.size();
	}

}
