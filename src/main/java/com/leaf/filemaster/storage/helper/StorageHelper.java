/*
 * Lazily created single instance that holds the application context and totals file sizes by
 * walking query cursors. It covers installed apps from the apps database, and package files,
 * music, documents, videos and images from MediaStore. Each method swallows any exception and
 * returns whatever it had summed before the exception, or 0 when the cursor is null or empty. All
 * methods except getApkPackageSize read a size column row by row, while getApkPackageSize takes
 * each size from a parsed ApkBean.
 */
package com.leaf.filemaster.storage.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.leaf.filemaster.appmanager.bean.ApkBean;
import com.leaf.filemaster.base.LeafApplication;
import com.leaf.filemaster.databases.myapps.AppsDBManager;
import com.leaf.filemaster.utility.FileUtil;

import java.io.File;

public class StorageHelper {
	private static final boolean DEBUG = false;
	private static final String TAG = "StorageHelper";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static StorageHelper mStorageHelper;
	private Context mContext;

	private StorageHelper() {
		mContext = LeafApplication.getContext();
	}

	public static StorageHelper getInstance() {
		if (mStorageHelper == null) {
			mStorageHelper = new StorageHelper();
		}
		return mStorageHelper;
	}

	/**
	 * Sums the apksize column over the rows the apps database cursor returns. If that column is
	 * missing, getColumnIndexOrThrow throws inside the try and the method yields 0.
	 */
	public long getApkInsatlledSize() {
		long totalSize = 0;
		try {
			Cursor cursor = AppsDBManager.getNonSystemApps(mContext);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long size = cursor.getLong(cursor
							.getColumnIndexOrThrow("apksize"));
					totalSize += size;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		return totalSize;
	}

	/**
	 * Makes the same walk as the media totals, but over the .apk file cursor that FileUtil builds,
	 * reading the MediaStore SIZE column.
	 */
	public long getApkUninstalledSize(Activity activity) {
		long totalSize = 0;
		try {
			Cursor cursor = FileUtil.initCursor(activity, ".apk");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					totalSize += size;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		return totalSize;
	}

	public long getMusicSize() {
		long totalSize = 0;
		try {
			// The sort order does not change the sum.
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC ");

			if (cursor != null && cursor.moveToFirst()) {
				do {
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					totalSize += size;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		return totalSize;
	}

	public long getDocumentSize() {
		long totalSize = 0;
		try {
			Uri uri = MediaStore.Files.getContentUri("external");
			// Five MIME types joined by OR, so only files of exactly these types are counted.
			String selection = "(mime_type=='application/pdf')" + "OR"
					+ "(mime_type=='text/plain')" + "OR"
					+ "(mime_type=='application/msword')" + "OR"
					+ "(mime_type=='text/xml')" + "OR"
					+ "(mime_type=='text/html')";
			Cursor cursor = mContext.getContentResolver().query(uri, null,
					selection, null, MediaStore.MediaColumns.SIZE + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					totalSize += size;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		return totalSize;
	}

	public long getVideoSize() {
		long totalSize = 0;
		try {
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Video.Media.TITLE);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					totalSize += size;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		return totalSize;
	}

	public long getImageSize() {
		long totalSize = 0;
		try {
			String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
			Cursor cursor = mContext
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
							null, null, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					long size = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					totalSize += size;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}
		return totalSize;
	}

	/**
	 * Parses each .apk through ApkBean and counts its size only when the name is non-empty and the
	 * status is one of ApkBean's four.
	 */
	public long getApkPackageSize(Activity mAcivity) {
		long apkPackageSize = 0;
		try {
			// With a null or empty cursor, the calls below throw and the method returns 0.
			Cursor cursor = FileUtil.initCursor(mAcivity, ".apk");
			cursor.moveToFirst();
			do {
				String filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
				// Each file is handed to ApkBean, and the size added comes from ApkBean rather
				// than from the MediaStore size column.
				File file = new File(filePath);
				ApkBean apk = new ApkBean(mAcivity, file);
				if (apk != null && apk.name != null && apk.name.length() > 0) {
					// Installed, newer, uninstalled and older files are all counted the same way.
					if (apk.status == ApkBean.TYPE_APK_STATUS_INSTALL
							|| apk.status == ApkBean.TYPE_APK_STATUS_UPPRVERSION) {
						apkPackageSize += apk.size;

					} else if (apk.status == ApkBean.TYPE_APK_STATUS_UNINSTALL
							|| apk.status == ApkBean.TYPE_APK_STATUS_LOWERVERSION) {
						apkPackageSize += apk.size;
					}
				}
			} while (cursor.moveToNext());
			cursor.close();

		} catch (Exception e) {

		}
		return apkPackageSize;
	}
}
