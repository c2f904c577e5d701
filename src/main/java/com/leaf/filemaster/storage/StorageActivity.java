/*
 * Hosts the storage screen by setting the internal-storage title and opening StorageFragment with
 * the launching intent's extras.
 */
package com.leaf.filemaster.storage;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class StorageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent itn = getIntent();
		// This is the empty default when there is no intent, but getExtras can still return null
		// if the intent carries no extras.
		Bundle data = new Bundle();
		if (itn != null) {
			data = itn.getExtras();
		}
		setToolbar();
		openFragment(StorageFragment.class, data,
				StorageFragment.class.getName(), false);
	}

	private void setToolbar() {
		setTitle(R.string.internal_storage);
	}

}
