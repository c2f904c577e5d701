/*
 * Opens ImagesBucketFragment with the intent's extras, after setting the activity title from the
 * "bucket_name" extra.
 */
package com.leaf.filemaster.image;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.base.BaseActivity;

public class ImagesBucketActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if (intent != null) {
			bundle = intent.getExtras();
			// A missing extra gives a null title.
			String title = bundle.getString("bucket_name");
			setToolbar(title);
		}
		openFragment(ImagesBucketFragment.class, bundle, ImagesBucketFragment.class.getName(), false);
	}
	private void setToolbar(String title) {
		setTitle(title);
	}
	
}
