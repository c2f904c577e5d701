/*
 * Rebuilds two local tables on the worker thread each time an intent is handled. One table lists
 * the apps that have a launcher activity. The other lists camera images, each with a hash built
 * from its path and a fingerprint of the image. Each table is cleared before it is refilled, so
 * every run replaces the previous content. initMyAppsDataBase is static and synchronized on the
 * class, so it can be called with any context and two calls never run at the same time.
 */
package com.leaf.filemaster.base;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.leaf.filemaster.databases.duplimage.DuplimageDBManager;
import com.leaf.filemaster.databases.myapps.AppsContentProvider;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.duplimage.helper.DupliDataHelper;
import com.leaf.filemaster.duplimage.helper.DuplimageFingerHelper;
import com.leaf.filemaster.recycle.bean.ImageInfo;
import com.leaf.filemaster.utility.ApkUtil;
import com.leaf.filemaster.utility.CommonUtil;

import java.util.List;

public class SyncServiceProcess extends IntentService {

	private static final String TAG = "SyncServiceProcess";
	private static final boolean DEUBG = false;
	private Context mContext;

	/**
	 * A constructor is required, and must call the super
	 * IntentService(String) constructor with a name for the worker thread.
	 */
	public SyncServiceProcess() {
		super("SynchroService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// mContext must be set here because initDuplimageDB reads it. The apps table is always
		// rebuilt before the image table.
		mContext = getApplicationContext();
		initMyAppsDataBase(mContext);

		// implements duplimage
		initDuplimageDB();

	}

	private void initDuplimageDB() {
		List<ImageInfo> imageInfoList = DupliDataHelper.getCameraImagesData();
		// The table is cleared even when no image list comes back, so a null result leaves it
		// empty.
		DuplimageDBManager.cleanTable(mContext);
		if (imageInfoList != null) {
			for (ImageInfo info : imageInfoList) {
				String path = info.imagePath;
				// Images with an empty path are skipped and get no row.
				if (!TextUtils.isEmpty(path)) {
					String finger = DuplimageFingerHelper
							.generateFingerPrint(path);
					ContentValues contentValues = new ContentValues();
					contentValues.put("path", path);
					// "pmd" is computed from the path string rather than from the file content.
					contentValues.put("pmd", CommonUtil.buildMD5(path));
					contentValues.put("fp", finger);
					DuplimageDBManager.insert(mContext, contentValues);
				}
			}
		}
	}

	public synchronized static void initMyAppsDataBase(Context context) {
		// Old rows are removed first, so apps that have been uninstalled drop out of the table.
		AppsDBManager.cleanTable(context);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager mpm = context.getPackageManager();
		// Only packages with a launcher activity are listed. A package with several launcher
		// activities is inserted once per activity, and the table keeps the last of its rows.
		List<ResolveInfo> mApps = mpm.queryIntentActivities(mainIntent, 0);

		for (int z = 0; z < mApps.size(); z++) {
			try {
				ActivityInfo af = mApps.get(z).activityInfo;
				String apkPakagename = af.packageName;
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(apkPakagename, 0);

				int isSystemApp = AppsContentProvider.TYPE_NON_SYSTEM_APP;
				// A set FLAG_SYSTEM bit marks the row as a system app. Every other app keeps the
				// non-system type.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					isSystemApp = AppsContentProvider.TYPE_SYSTEM_APP;
				}

				ContentValues contentValues = new ContentValues();
				contentValues.put("name", packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
				contentValues.put("package", packageInfo.packageName);
				contentValues.put("path", packageInfo.applicationInfo.sourceDir);
				contentValues.put("version", packageInfo.versionName);
				contentValues.put("versioncode", packageInfo.versionCode);
				contentValues.put("status", AppsContentProvider.TYPE_APP_INSTALLED);
				contentValues.put("systemapp", isSystemApp);
				contentValues.put("updatetime", packageInfo.lastUpdateTime);
				contentValues.put("fisttime", packageInfo.firstInstallTime);
				contentValues.put("apksize", ApkUtil.getpackageSize(context, packageInfo));
				AppsDBManager.insert(context, contentValues);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(TAG, e.toString());
			}
		}
	}
}
