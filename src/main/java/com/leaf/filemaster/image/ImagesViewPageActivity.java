/*
 * Hosts ImagesViewPageFragment, handing it the launching intent's extras as the fragment's
 * arguments.
 */
package com.leaf.filemaster.image;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.base.BaseFloatActionbarActivity;

public class ImagesViewPageActivity extends BaseFloatActionbarActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle args = new Bundle();
		if (intent != null) {
			// getExtras returns null when the intent carries no extras; the fragment then gets no
			// arguments and loads nothing.
			args = intent.getExtras();
		}
		
		openFragment(ImagesViewPageFragment.class, args, ImagesViewPageFragment.class.getName(), false);
	}	

	
}
