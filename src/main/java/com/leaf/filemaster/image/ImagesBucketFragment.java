/*
 * Shows one media-store bucket's images as a three-column grid backed by a cursor, and lets the
 * user tick images and then share or delete them. onActivityCreated reads the bucket id from the
 * arguments and queries that bucket's images, newest first. ImagesAdapter binds each row to a
 * square cell and tags the row's checkbox with its position. Checkbox clicks toggle that position
 * in positionsSelected, which the adapter and the share and delete actions all read. The action
 * bar is visible only while at least one position is selected, and tapping a cell opens the pager
 * on the same bucket at that position.
 */
package com.leaf.filemaster.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.filemaster.R;
import com.leaf.filemaster.bean.SelectedItemBean;
import com.leaf.filemaster.databases.recycle.TrashImagesContentProvider;
import com.leaf.filemaster.utility.IntentSkip;
import com.leaf.filemaster.utility.ShareUtil;
import com.leaf.filemaster.utility.UiUtil;
import com.leaf.filemaster.widget.dialog.FileDeletedDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ImagesBucketFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ImagesBucketFragment";

	private GridView mListView;
	private ImagesAdapter mAdapter;
	/**
	 * Adapter positions of the ticked cells, kept in the order they were ticked; the list is
	 * created in onActivityCreated, after the view exists.
	 */
	private ArrayList<Integer> positionsSelected = null;
	private LinearLayout operationLayout;
	/**
	 * Read from the "bucket_id" argument and passed on to the pager, so the pager loads the same
	 * bucket.
	 */
	private int bucketId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_select_fragment_layout,
				container, false);
		initView(v);

		return v;
	}

	private void initView(View root) {
		mListView = ((GridView) root.findViewById(R.id.image_gridview));
		operationLayout = (LinearLayout) root
				.findViewById(R.id.operation_layout);
		TextView shareView = (TextView) root.findViewById(R.id.image_share);
		TextView deleteView = (TextView) root.findViewById(R.id.image_delete);
		shareView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the bucket id and the grid position, so the pager can open on the tapped
				// image.
				goImageViewPageDetails(bucketId, position);
				
			}
		});
	}
	
	private void goImageViewPageDetails(int bucketId, int position){
		IntentSkip.skip2ViewPageDetails(getActivity(), ImagesViewPageFragment.TYPE_SOURCE_FROM_BUCKET, bucketId, position, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		positionsSelected = new ArrayList<Integer>();

		Bundle bundle = getArguments();
		if (bundle != null) {
			bucketId = bundle.getInt("bucket_id");
			initData(bucketId);
			
		}
	}

	private void initData(int bucketId) {
		// The id is concatenated into the selection rather than bound as an argument; because it
		// is an int, the text can only be digits and an optional minus sign.
		String selection = "bucket_id = " + bucketId;
		String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, orderBy);

		// With a null cursor no adapter is set, so the grid stays empty and mAdapter stays null.
		if (cursor != null) {
			mAdapter = new ImagesAdapter(getActivity(), cursor);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The grid's cursor goes with the grid; onActivityCreated opens a new one.
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
	}

	static class ViewHolder {
		TextView nameView;
		ImageView checkbox;
		ImageView image;
	}

	private class ImagesAdapter extends CursorAdapter {

		/**
		 * Cell size in pixels, computed once per adapter.
		 */
		private int width = 0, height = 0;
		private Context ctx;
		private int position = 0;

		public ImagesAdapter(Context context, Cursor c) {
			// Passing true asks CursorAdapter to requery when the underlying content changes, so
			// the grid follows media-store changes without a new adapter.
			super(context, c, true);
			ctx = context;
			int[] screen = UiUtil.getScreenSize();
			// Cells are square: a third of the screen width left after the horizontal margin. For
			// example, a 1080 px screen with a 36 px margin gives (1080 - 36) / 3 = 348 px.
			width = (screen[0] - getResources().getDimensionPixelSize(
					R.dimen.activity_horizontal_margin_distance)) / 3;
			height = width;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Remembers the row being drawn, because bindView receives only the cursor;
			// super.getView calls bindView right after this line, so the stored value matches the
			// row being bound.
			this.position = position;
			return super.getView(position, convertView, parent);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = getLayoutInflater(null).inflate(
					R.layout.image_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.checkbox = (ImageView) convertView
					.findViewById(R.id.checkbox);

			// All checkboxes share the fragment as their listener; onClick tells rows apart by the
			// position stored in each checkbox's tag.
			holder.checkbox.setOnClickListener(ImagesBucketFragment.this);

			ViewGroup.LayoutParams paramsImage = holder.image.getLayoutParams();
			paramsImage.width = width;
			paramsImage.height = height;
			holder.image.setLayoutParams(paramsImage);

			convertView.setTag(holder);

			return convertView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// The tag and selected state are set again on every bind, because a recycled view
			// still holds the previous row's values.
			holder.checkbox.setTag(position);
			if (positionsSelected.contains(position)) {
				holder.checkbox.setSelected(true);
			} else {
				holder.checkbox.setSelected(false);
			}

			String imagePath = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			File file = new File(imagePath);
			holder.nameView.setText(file.getName());

			if (!TextUtils.isEmpty(imagePath)) {
				ImageLoader.getInstance().displayImage("file://" + imagePath,
						holder.image, getImageIconDisplayImageOptions());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.checkbox:
			int position = (Integer) v.getTag();
			if (positionsSelected.contains(position)) {
				// Wrapping the value in an Integer calls remove(Object), which drops that value;
				// remove(int) would instead drop the element at that index.
				positionsSelected.remove(new Integer(position));
			} else {
				positionsSelected.add(new Integer(position));
			}

			if (positionsSelected != null && operationLayout != null) {

				if (positionsSelected.size() > 0) {
					operationLayout.setVisibility(View.VISIBLE);
				} else {
					operationLayout.setVisibility(View.GONE);
				}
			}

			// Rebinds the visible cells so their checkbox state follows positionsSelected.
			mAdapter.notifyDataSetChanged();

			break;
		case R.id.image_delete:
			// Only selected rows with a non-empty path reach the dialog; if none qualify, no
			// dialog is shown.
			ArrayList<SelectedItemBean> selectedItemBeans = getSeletedItems(positionsSelected);
			if (selectedItemBeans.size() > 0) {
				showDeleteFileDialog(getActivity(), selectedItemBeans);

			}
			break;
		case R.id.image_share:
			ArrayList<String> sharePaths = getImagePaths(positionsSelected);
			ShareUtil.shareFiles(getActivity(), sharePaths);
			break;
		default:
			break;
		}
	}

	private ArrayList<String> getImagePaths(ArrayList<Integer> positionsSelected) {
		ArrayList<String> paths = new ArrayList<String>();
		String path = null;

		Iterator<Integer> iterator = positionsSelected.iterator();

		while (iterator.hasNext()) {
			int position = iterator.next();
			// CursorAdapter.getItem moves the adapter's cursor to that position and returns it, so
			// the path is read from the selected row; the paths come out in the order the images
			// were ticked.
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			if (!TextUtils.isEmpty(path)) {
				paths.add(path);
			}
		}

		return paths;
	}

	private ArrayList<SelectedItemBean> getSeletedItems(
			ArrayList<Integer> positionsSelected) {
		ArrayList<SelectedItemBean> selectedItemBeans = new ArrayList<SelectedItemBean>();
		String path = null;
		Iterator<Integer> iterator = positionsSelected.iterator();
		while (iterator.hasNext()) {
			int position = iterator.next();
			SelectedItemBean itemBean = new SelectedItemBean();
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			if (!TextUtils.isEmpty(path)) {
				itemBean.filePath = path;
				itemBean.fileType = TrashImagesContentProvider.FILE_TYPE_IMAGE;
				selectedItemBeans.add(itemBean);
			}
		}

		return selectedItemBeans;
	}

	private DisplayImageOptions getImageIconDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false).build();

		return options;
	}

	FileDeletedDialog.DialogListener dialogListener = new FileDeletedDialog.DialogListener() {

		@Override
		public void onDialogPositiveClick() {
			// Clears the selection and hides the action bar; the cells' checkbox state catches up
			// on their next bind.
			positionsSelected.clear();

			operationLayout.setVisibility(View.GONE);

		}

		@Override
		public void onDialogNegativeClick() {

		}
	};

	public void showDeleteFileDialog(Context context,
			ArrayList<SelectedItemBean> selectedItemBeans) {
		FileDeletedDialog detailsDialog = new FileDeletedDialog(context,
				selectedItemBeans, dialogListener);
		detailsDialog.show();
	}

}
