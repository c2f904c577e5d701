/*
 * Sets the booster title and opens BoosterFragment, passing the launching intent's extras as the
 * fragment's arguments.
 */
package com.leaf.filemaster.booster;

import android.content.Intent;
import android.os.Bundle;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.BaseActivity;

public class BoosterActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbar();
		Intent intent = getIntent();
		Bundle args = new Bundle();
		if (intent != null) {
			// getExtras returns null when the intent has no extras, so the empty Bundle is kept
			// only when there is no intent.
			args = intent.getExtras();
		}
		
		openFragment(BoosterFragment.class, args, BoosterFragment.class.getName(), false);
	}
	
	private void setToolbar(){
		setTitle(getString(R.string.apps_booster));
	}
}
