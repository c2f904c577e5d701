/*
 * Sets up the process when it starts: it keeps the application context in a static field, starts
 * Flurry analytics, and then creates an ApplicationHelper and calls init before openSyncService.
 * getInstance casts any context's application context to this class.
 */
package com.leaf.filemaster.base;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.leaf.filemaster.utility.FlurryConstants;

public class LeafApplication extends Application {

	public ApplicationHelper applicationHelper;

	private static Context mContext;

	public static LeafApplication getInstance(Context context) {
		return (LeafApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		FlurryAgent.init(mContext, FlurryConstants.FLURRY_API_KEY);
		applicationHelper = new ApplicationHelper(getApplicationContext());
		applicationHelper.init();
		applicationHelper.openSyncService();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return mContext;
	}

}
