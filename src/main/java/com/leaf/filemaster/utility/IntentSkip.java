/*
 * Static helpers that open the image home, image viewer, storage and duplicate-image screens with
 * explicit intents. Each builds an Intent aimed at one activity class, adds Bundle extras where
 * the target needs them, and starts it from the caller. The three methods that take an Activity
 * also play a slide-in-right, slide-out-left transition, which needs an Activity rather than a
 * plain Context.
 */
package com.leaf.filemaster.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.duplimage.DuplimageActivity;
import com.leaf.filemaster.image.ImageHomeActivity;
import com.leaf.filemaster.image.ImageHomeFragment;
import com.leaf.filemaster.image.ImagesViewPageActivity;
import com.leaf.filemaster.image.ImagesViewPageFragment;
import com.leaf.filemaster.storage.StorageActivity;

public class IntentSkip {

	public static void skip2AllImage(Activity mActivity) {
		Intent intent = new Intent();
		intent.setClass(mActivity, ImageHomeActivity.class);
		Bundle bundle = new Bundle();
		// Tells the image home screen which fragment to show first, here the all-images one.
		bundle.putInt(ImageHomeFragment.TYPE_IMAGE_FRAGMENT_POSITION,
				ImageHomeFragment.TYPE_TO_FRAGMENT_ALL_IMAGES);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
		// overridePendingTransition is called right after startActivity so the animation applies
		// to this launch.
		mActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Takes only a Context, so no custom transition is set for this screen.
	 */
	public static void skip2ViewPageDetails(Context mContext, int sourceType,
			int bucketId, int position, String imagePath) {
		Intent intent = new Intent();
		intent.setClass(mContext, ImagesViewPageActivity.class);
		Bundle bundle = new Bundle();
		// The keys come from Constants and ImagesViewPageFragment, so the sender and the receiving
		// screen share the same names for bucket, source type, position and path.
		bundle.putInt(Constants.IMAGE_BUCKET_ID, bucketId);
		bundle.putInt(ImagesViewPageFragment.TYPE_SOURCE_FROM, sourceType);
		bundle.putInt(Constants.IMAGE_BUCKET_POSITION, position);
		bundle.putString(Constants.IMAGE_URL, imagePath);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	public static void skip2StorageActivity(Activity mActivity) {
		Intent intent = new Intent();
		intent.setClass(mActivity, StorageActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public static void skip2DuplicateActivity(Activity mActivity) {
		Intent intent = new Intent();
		intent.setClass(mActivity, DuplimageActivity.class);
		mActivity.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

}
