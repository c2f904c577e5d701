/*
 * Pages through a list of images full screen, with delete, share and details actions for the image
 * on screen. onActivityCreated picks the list source from the arguments, and fillData builds the
 * adapter and clamps the start page. A single tap, reported through a listener registered
 * statically on ImageDetailsFragment, toggles the action bar and toolbar; onDestroy removes that
 * registration. A confirmed delete removes the image from imageItems, rebuilds the pager on the
 * same page and records the image in DupliDataHelper's deleted list.
 */
package com.leaf.filemaster.image;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseFloatActionbarActivity;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.duplimage.helper.DupliDataHelper;
import com.leaf.filemaster.image.base.ImageViewPager;
import com.leaf.filemaster.image.bean.ImageItem;
import com.leaf.filemaster.image.helper.ImagesViewpageHelper;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.ShareUtil;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;
import com.leaf.filemaster.widget.dialog.FileInfoDetailsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over a list of images. The list source comes from the TYPE_SOURCE_FROM
 * argument, and the title shows "current/total".
 */
public class ImagesViewPageFragment extends Fragment implements View.OnClickListener{
	private final static String TAG = "ImagesViewPageFragment";
	private final static boolean DEBUG = false;
	public final static String TYPE_SOURCE_FROM = "type_source_from";
	public final static int TYPE_SOURCE_FROM_ALL_IMAGES = 1;
	public final static int TYPE_SOURCE_FROM_BUCKET = 2;
	public final static int TYPE_SOURCE_FROM_RECENT_IMAGES = 3;
	public final static int TYPE_SOURCE_FROM_DUPLICATE_IMAGES = 4;
	private ImageViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private LinearLayout operationLayout;
	private LinearLayout deleteLayout;
	private LinearLayout shareLayout;
	private LinearLayout detailLayout;
	/**
	 * Total page count shown in the title; set from the list size in fillData.
	 */
	private int imageAllCount = 1;
	/**
	 * 1-based number of the page on screen, updated while scrolling; the delete handler uses it to
	 * reopen at the same spot.
	 */
	private int imagePosition = 0;
	/**
	 * 0-based page to open on. It comes from the arguments, may be replaced by the path match in
	 * fetchBucketData, and is clamped in fillData.
	 */
	private int currentPosition = 0;
	private int typeSource = 0;
	private int bucketId = 0;
	private String currentImagePath = null;
	private List<ImageItem> imageItems = null;
	/**
	 * The item awaiting confirmation in the delete dialog; the positive handler removes it from
	 * the list and then clears this field.
	 */
	private ImageItem mImageItemDeleted = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_images_viewpage, container, false);
		initView(v);
		
		return v;
	}

	private void initView(View root) {
		mPager = (ImageViewPager)root.findViewById(R.id.image_viewpager);
		operationLayout=(LinearLayout)root.findViewById(R.id.operation_layout);
		deleteLayout=(LinearLayout)root.findViewById(R.id.operation_delete);		
		shareLayout=(LinearLayout)root.findViewById(R.id.operation_share);		
		detailLayout=(LinearLayout)root.findViewById(R.id.operation_detail);
		
		deleteLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		
		// ImageDetailsFragment holds this listener statically, so it stays registered until
		// onDestroy cancels it.
		ImageDetailsFragment.setSingleClickListener(mSingleClickListener);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle!=null){
			typeSource = bundle.getInt(TYPE_SOURCE_FROM);
			currentPosition = bundle.getInt("IMAGE_BUCKET_POSITION");
			bucketId = bundle.getInt("IMAGE_BUCKET_ID");
			currentImagePath = bundle.getString("IMAGE_URL");
			
			// Any other source value, including 0 when the key is absent, falls back to all
			// images.
			if(typeSource ==TYPE_SOURCE_FROM_BUCKET){
				imageItems = ImagesViewpageHelper.getInstance().fetchBucketData(bucketId);
				
			}else if(typeSource ==TYPE_SOURCE_FROM_ALL_IMAGES){
				imageItems= ImagesViewpageHelper.getInstance().fetchAllImageData();
				
			}else if(typeSource == TYPE_SOURCE_FROM_RECENT_IMAGES){			
				imageItems = fetchBucketData(bucketId,currentImagePath);
				
			}else if(typeSource == TYPE_SOURCE_FROM_DUPLICATE_IMAGES){
				imageItems = ImagesViewpageHelper.getInstance().fetchDuplimageData();				
			}else{
				imageItems= ImagesViewpageHelper.getInstance().fetchAllImageData();
				
			}
			
			fillData(imageItems);
			
		}
	}
	
	private List<ImageItem> fetchBucketData(int bucketId, String imagePath){
		List<ImageItem> imageItems = null;
		
		// Returns null when the fragment is detached, because getActivity() would be null;
		// fillData then sets no adapter.
		if (!isAdded())
			return imageItems;

		String selection = "bucket_id = " + bucketId;
		String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, orderBy);
		
		// Locate the requested image so the pager opens on it
		if (cursor != null && cursor.getCount() > 0 &&!TextUtils.isEmpty(imagePath)) {
			String imageFilePath;
			int position=0;
			cursor.moveToFirst();
			do{
				imageFilePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				
				// If several rows match the path, the last match wins; with no match,
				// currentPosition keeps its argument value.
				if(imagePath.equals(imageFilePath)){
					currentPosition = position;
				}
				
				position++;
			}while(cursor.moveToNext());
			
			
		}
		
		// The helper builds the items from the cursor first, and the cursor is closed only after
		// that.
		imageItems = ImagesViewpageHelper.getInstance().getImageItems(cursor);
		if (cursor != null) {
			cursor.close();
		}
		
		return imageItems;
	}
	
	private void fillData(List<ImageItem> imageItems){
		if (imageItems != null) {
			imageAllCount = imageItems.size();
			mAdapter = new ImagePagerAdapter(this, imageItems);
			mPager.setAdapter(mAdapter);
			// Keeps two pages on each side of the current one alive.
			mPager.setOffscreenPageLimit(2);

			if (imageAllCount > 0) {
				// The start page is clamped into range. For example, after deleting the last of 5
				// images, currentPosition 4 with 4 items left becomes 3.
				if (currentPosition < 0) {
					currentPosition = 0;
				} else if (currentPosition >= imageAllCount) {
					currentPosition = imageAllCount - 1;
				}

				mPager.setCurrentItem(currentPosition);
			}
		}
		
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// imagePosition is 1-based for the title, so page index 2 of 10 shows "3/10".
				if (isAdded() && position >= 0) {
					imagePosition = position + 1;
					getActivity().setTitle(
							String.valueOf(imagePosition) + "/"
									+ String.valueOf(imageAllCount));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
			}
		});
		
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.operation_delete:
			if(imageItems!=null && imageItems.size() > 0){
				// The pager's current index selects the item, which works because the adapter was
				// built from this same list.
				ImageItem item = imageItems.get(mPager.getCurrentItem());
				mImageItemDeleted  = item;
				if(!TextUtils.isEmpty(item.filePath)){
					ArrayList<SelectedItemBean> mSelectedItemBeans = new ArrayList<SelectedItemBean>();
					SelectedItemBean itemBean = new SelectedItemBean();
					itemBean.filePath = item.filePath;
					itemBean.fileType = TrashImagesContentProvider.FILE_TYPE_IMAGE;
					mSelectedItemBeans.add(itemBean);
					showDeleteFileDialog(getActivity(), mSelectedItemBeans);
				}
			}
			break;
		case R.id.operation_share:
			if(imageItems!=null && imageItems.size() > 0){
				ImageItem item = imageItems.get(mPager.getCurrentItem());
				if(!TextUtils.isEmpty(item.filePath)){
					ShareUtil.shareSignleFile(getActivity(), item.filePath);
				}
			}
			
			break;
		case R.id.operation_detail:
			if(imageItems!=null && imageItems.size() > 0){
				ImageItem item = imageItems.get(mPager.getCurrentItem());
				if(!TextUtils.isEmpty(item.filePath)){
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(item.filePath);
					showFileInfoDetailDialog(getActivity(),paths);
				}
			}
			break;
		}
	}
	
	public void showFileInfoDetailDialog(Context context,ArrayList<String> paths) {
		FileInfoDetailsDialog detailsDialog = new FileInfoDetailsDialog(
				context,paths);
		detailsDialog.show();
	}
	
	public void showDeleteFileDialog(Context context,ArrayList<SelectedItemBean> selectedItemBeans) {
		FileDeletedDialog detailsDialog = new FileDeletedDialog(
				context ,selectedItemBeans, dialogListener);
		detailsDialog.show();
	}
	
	
	FileDeletedDialog.DialogListener dialogListener= new FileDeletedDialog.DialogListener() {

		@Override
		public void onDialogPositiveClick() {
			if (imageItems != null) {
				// imagePosition - 1 turns the 1-based page back into an index, so the rebuilt
				// pager shows the image after the deleted one, or the new last image if the
				// deleted one was last.
				imageItems.remove(mImageItemDeleted);
				currentPosition = imagePosition-1;
				fillData(imageItems);
				// The deleted image is appended to DupliDataHelper's shared list; when no list
				// exists yet, one is created and stored there.
				List<ImageInfo> imageInfos = DupliDataHelper.getCurrentDuplimagesDeleted();
				if(imageInfos==null){
					imageInfos = new ArrayList<ImageInfo>();
					imageInfos.add(mImageItemDeleted.imageInfo);
					DupliDataHelper.setCurrentDuplimagesDeleted(imageInfos);
				}else{
					imageInfos.add(mImageItemDeleted.imageInfo);
				}
				mImageItemDeleted = null;
			}
		}

		@Override
		public void onDialogNegativeClick() {
			
		}
	};
	
	ImageDetailsFragment.SingleClickListener mSingleClickListener = new ImageDetailsFragment.SingleClickListener() {
		
		@Override
		public void singleClick() {
			if(!isAdded()){
				return;
			}
			
			if(operationLayout==null){
				return;
			}
			
			// Hiding the bar also hides the toolbar and writes the page counter back into the
			// title.
			if(operationLayout.getVisibility()==View.VISIBLE){
				operationLayout.setVisibility(View.GONE);
				((BaseFloatActionbarActivity)getActivity()).setToolBarGone();
				getActivity().setTitle(String.valueOf(imagePosition) + "/"
						+ String.valueOf(imageAllCount));
			}else{
				operationLayout.setVisibility(View.VISIBLE);
				((BaseFloatActionbarActivity)getActivity()).initToolBar();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the static registration made in initView, so ImageDetailsFragment no longer
		// holds this fragment's listener.
		ImageDetailsFragment.cancelSingleClickListener();
	}


}
