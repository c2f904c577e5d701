package com.leaf.filemaster.utility;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.leaf.filemaster.base.LeafApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtil {

	private static final String TAG = "CommonUtil";
	private static final boolean DEBUG = false;

	public static boolean isSDCardAvailable() {
		String state = Environment.getExternalStorageState();
		if (state == null) {
			return false;
		}
		// Storage that is not removable counts as available even when it is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| !isExternalStorageRemovable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like a SD card), false
	 *         otherwise.
	 */
	public static boolean isExternalStorageRemovable() {
		// The platform check exists from GINGERBREAD; on older releases storage is treated as removable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	public static String formatTime(long m) {
		String hms = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

			// The raw zone offset is subtracted so that a duration prints as elapsed time in the
			// default zone. Any exception leaves the result null.
			hms = formatter.format(m
					- TimeZone.getDefault().getRawOffset());
		} catch (Exception e) {
		}
		return hms;
	}

	public static String formatDate(long m) {
		// 2012-12-05
		final Calendar dateFormat = Calendar.getInstance(Locale.ENGLISH);
		dateFormat.setTimeInMillis(m);
		return DateFormat.format("yyyy-MM-dd", dateFormat).toString();

	}

	/**
	 * Formats milliseconds as minutes:seconds. For example, 125000 ms gives minute 2, shown as
	 * "02", and remainder 5000, padded to "05000", so the result is "02:05".
	 */
	public static String convertDurationTime(long duration) {
		String minute = duration / 60000 + "";
		String second = duration % 60000 + "";
		// Minutes are padded to two digits only, so 100 or more minutes print all their digits.
		if (minute.length() < 2) {
			minute = "0" + duration / 60000 + "";
		} else {
			minute = duration / 60000 + "";
		}

		// The remainder is padded to five digits so that its first two characters are always whole
		// seconds.
		if (second.length() == 4) {
			second = "0" + duration % 60000;
		} else if (second.length() == 3) {
			second = "00" + duration % 60000;
		} else if (second.length() == 2) {
			second = "000" + duration % 60000;
		} else if (second.length() == 1) {
			second = "0000" + duration % 60000;
		}
		String time = minute + ":" + second.trim().substring(0, 2);

		return time;
	}

	/**
	 * if size is more than 1024,this method change the size to like 25.5K
	 * 
	 * @param c
	 *            the context of application
	 * @param size
	 *            the size which want to change
	 * @return the str of size
	 */
	public static String formatSize(Context c, long size) {
		return Formatter.formatFileSize(c, size);

	}

	/**
	 * Uses the application context, so callers need no Context of their own.
	 */
	public static String formatSize(long size) {
		return Formatter.formatFileSize(LeafApplication.getContext(), size);

	}

	/**
	 * Input is upper-cased before hashing, so inputs that differ only in case give the same
	 * digest. %032x keeps leading zeros in the 32 hex characters.
	 */
	public static String buildMD5(String strPwd) {
		String stMd5;
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			try {
				md.update(strPwd.toUpperCase().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
			byte[] md5Rst = md.digest();
			stMd5 = String.format("%032x", new BigInteger(1, md5Rst));

		} catch (NoSuchAlgorithmException e) {
			// This fallback returns the decimal String hashCode, not a 32-character hex digest.
			stMd5 = String.valueOf(strPwd.hashCode());
		}
		return stMd5;
	}

}
