package com.leaf.filemaster.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.leaf.filemaster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	private static final String TAG = "ShareUtil";

	/**
	 * share single files
	 * @param context
	 * @param path
	 */
	public static void shareSignleFile(Context context, String path){
		File file  = new File(path);
		// Returns silently when the path is not an existing regular file, so directories and
		// missing paths are never shared.
		if(file == null || file.isFile() == false){
			return ;
		}
		
		String titleName = file.getName();
		titleName = context.getString(R.string.operation_share);
		String contentDetails =file.getAbsolutePath();
		
		Log.d(TAG, "file :" + file.getAbsolutePath() + " size: " + file.length());
		Intent it = new Intent(Intent.ACTION_SEND);
		// grant the receiver read access to the shared uri
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The absolute path goes out as the text body next to the file stream.
		it.putExtra(Intent.EXTRA_TEXT, contentDetails);
		it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));  
		it.putExtra(Intent.EXTRA_SUBJECT, titleName);
		if(file != null && file.isFile()){
			String ext = file.toString();
			String sub_ext = ext.substring(ext.lastIndexOf(".") + 1);
			if(sub_ext.equalsIgnoreCase("pdf")) {
				it.setType("application/pdf");
			} else if(sub_ext.equalsIgnoreCase("mp3") || sub_ext.equalsIgnoreCase("wma") || sub_ext.equalsIgnoreCase("m4a") || sub_ext.equalsIgnoreCase("m4p")){
				it.setType("audio/*");
			} else if(sub_ext.equalsIgnoreCase("png") || sub_ext.equalsIgnoreCase("jpg") || sub_ext.equalsIgnoreCase("jpeg") || sub_ext.equalsIgnoreCase("gif") || sub_ext.equalsIgnoreCase("tiff")) {
				it.setType("image/*");
			} else if(sub_ext.equalsIgnoreCase("zip") || sub_ext.equalsIgnoreCase("gzip") || sub_ext.equalsIgnoreCase("gz")) {
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("m4v") || sub_ext.equalsIgnoreCase("wmv") || sub_ext.equalsIgnoreCase("3gp") || sub_ext.equalsIgnoreCase("mp4")) {
				it.setType("video/*");
			} else if(sub_ext.equalsIgnoreCase("doc") || sub_ext.equalsIgnoreCase("docx")){
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("xls") || sub_ext.equalsIgnoreCase("xlsx")){
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("ppt") || sub_ext.equalsIgnoreCase("pptx")){
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("html")){
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("xml")){
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("conf")){
				it.setType("text/plain");
			} else if(sub_ext.equalsIgnoreCase("apk")){
				it.setType("*/*");
			} else if(sub_ext.equalsIgnoreCase("jar")){
				it.setType("text/plain");
			} else {
				it.setType("*/*");
			}
		}
		try{
			// createChooser shows the app picker every time, with titleName as its heading.
			context.startActivity(Intent.createChooser(it, titleName));
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	public static void shareFiles(Context context, List<String> Paths){
		// The count in the title is Paths.size(), so entries skipped below are still counted:
		// three paths with one directory give a title for 3 but only 2 attached URIs.
		String titleName = context.getString(R.string.share_type, Paths.size());
		String contentDetails =context.getString(R.string.share_files_contents);
		Log.d(TAG, "shareFiles:"+ Paths.size());
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_TITLE, titleName);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, titleName);
		ArrayList<Uri> fileUris = new ArrayList<Uri>();
		for (String path : Paths) {
			File tempFile = new File(path);
			if(tempFile != null && tempFile.isFile() == true){
				fileUris.add(Uri.fromFile(tempFile));
				// Each attached file's name is appended to the text body, for example the base
				// text followed by " name: a.jpg name: b.png".
				contentDetails = contentDetails + " name: " + tempFile.getName();
			} else {
				Log.d(TAG, "tempFile");
			}
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, contentDetails);
		// ACTION_SEND_MULTIPLE takes its streams as an ArrayList of Uri; when no path is a regular
		// file, an empty list is still sent.
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		shareIntent.setType("*/*");
		try{
			context.startActivity(Intent.createChooser(shareIntent, titleName));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
