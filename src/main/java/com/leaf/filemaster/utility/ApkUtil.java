package com.leaf.filemaster.utility;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class ApkUtil {

	/**
	 * size apk package
	 * @param c   context
	 * @param info  package info 
	 */
	public static long getpackageSize(Context c, PackageInfo info) {
		// A missing source file yields a length of 0, so the size is then 0.
		File file = new File(info.applicationInfo.sourceDir);
		if(file != null)
			return file.length();
		else
			return 0;
	}

}
