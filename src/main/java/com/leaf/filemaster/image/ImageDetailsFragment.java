/*
 * Displays one local image file, named by the IMAGE_URL argument, in a zoomable PhotoView.
 * Universal Image Loader decodes it at screen size and reports back to ImageLoaderListener, which
 * hides the spinner on completion or failure. After a successful load it installs the zoom-mode
 * and tap handlers. A double tap switches zoom mode and saves it to shared preferences, and a
 * single tap goes to one static listener shared by every instance.
 */
package com.leaf.filemaster.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.utility.SharePre;
import com.leaf.filemaster.utility.UiUtil;
import com.leaf.filemaster.widget.dialog.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = "ImageDetailsFragment";
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;

	private PhotoView image;
	private CircularProgressBar imageLoading;

	private SharedPreferences setting;

	private DisplayImageOptions options;
	/**
	 * Zoom mode, first read from preferences in initImage, then overwritten by OnZoom callbacks
	 * and by each double tap.
	 */
	private boolean zoomType = false;
	private ImageLoaderListener animateFirstListener = new ImageLoaderListener();
	private MyOnZoomTypeListener onZoomTypeListener = new MyOnZoomTypeListener();
	/**
	 * Static, so one listener serves every instance of this fragment, and setting or cancelling it
	 * affects all of them; while it is null a single tap is consumed and nothing else happens.
	 */
	private static SingleClickListener mSingleClickListener;

	public static void setSingleClickListener(
			SingleClickListener newSingleClickListener) {
		mSingleClickListener = newSingleClickListener;
	}

	public static void cancelSingleClickListener() {
		mSingleClickListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_details, container,
				false);
		initImage(v);
		return v;
	}

	private void initImage(View root) {
		// Preferences are read only once per instance, so a recreated view keeps the zoomType
		// already held in the field.
		if (setting == null) {
			setting = getActivity().getSharedPreferences(SharePre.APP_NAME, Context.MODE_PRIVATE);
			zoomType = setting.getBoolean(SharePre.VIEW_GALLERY_TYPE, false);
		}
		image = (PhotoView) root.findViewById(R.id.id_image);
		imageLoading = (CircularProgressBar) root
				.findViewById(R.id.loading_progress);
		// The spinner stays visible until ImageLoaderListener hides it on completion or failure.
		imageLoading.setVisibility(View.VISIBLE);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Images are cached on disk only, not in memory, and RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();

		Bundle bundle = getArguments();
		// With no arguments at all the host activity is closed; a bundle with a missing or empty
		// IMAGE_URL just leaves the spinner showing.
		if (bundle != null) {
			final String urlImage = bundle.getString("IMAGE_URL");
			if (!TextUtils.isEmpty(urlImage)) {
				final String url = "file://" + urlImage;
				int[] screenSize = UiUtil.getScreenSize();
				// Targeting the screen size lets the loader decode a downsampled bitmap rather
				// than the full-resolution file.
				final ImageSize size = new ImageSize(screenSize[0],
						screenSize[1]);
				// The load is posted to the view's message queue to run 200 ms later.
				image.postDelayed(new Runnable() {
					public void run() {
						ImageLoader.getInstance().displayImage(url, new ImageViewAware(image),
								options, size, animateFirstListener, null);
					}
				}, 200);
			}
		} else {
			getActivity().finish();
		}
	}

	private class ImageLoaderListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			if(imageLoading != null){
				imageLoading.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(imageLoading != null){
				imageLoading.setVisibility(View.GONE);	
			}
			// Handlers are attached only for a PhotoView with a non-null bitmap, so a failed load
			// leaves the view without tap or zoom-mode handling.
			if (!(view instanceof PhotoView)) {
				return;
			}
			final PhotoView photoView = (PhotoView) view;
			if (loadedImage == null || photoView == null) {
				return;
			}
			photoView.setSpecialType(photoView, loadedImage);
			photoView.setOnZoomTypeListener(onZoomTypeListener);
			// This replaces the view's double-tap listener, so double taps only change zoom
			// through specialDoubleTapEvent below.
			photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if (mSingleClickListener != null) {
						mSingleClickListener.singleClick();
					}
					return true;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// The mode returned for this double tap is committed synchronously, so the
					// next instance reads it in initImage.
					zoomType = photoView.specialDoubleTapEvent(photoView);
					if (setting != null) {
						setting.edit()
								.putBoolean(SharePre.VIEW_GALLERY_TYPE,
										zoomType).commit();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Keeps zoomType in step with zoom changes reported by the attacher.
	 */
	private class MyOnZoomTypeListener implements
			PhotoViewAttacher.OnZoomTypeListener {
		@Override
		public void OnZoom(boolean flag) {
			zoomType = flag;
		}

	}

	public interface SingleClickListener {
		public void singleClick();
	}
}
