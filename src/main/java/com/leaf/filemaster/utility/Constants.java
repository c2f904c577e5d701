package com.leaf.filemaster.utility;

public class Constants {

	/**
	 * Sort type codes, compared as ints; changing a value changes which sort it selects.
	 */
	public static final int SORT_TYPE_FILE_TYPE = 0; // sort file by type
	public static final int SORT_TYPE_FILE_NAME = 1; // sort file by name
	public static final int SORT_TYPE_FILE_SIZE = 2; // sort file by size
	public static final int SORT_TYPE_FILE_DATE = 3; // sort file by date

	public static final String SORT_TYPE_FILE = "sort_type_file";

	/**
	 * Bundle keys used by IntentSkip when opening the image pager.
	 */
	public static final String IMAGE_BUCKET_ID = "IMAGE_BUCKET_ID";
	public static final String IMAGE_BUCKET_POSITION = "IMAGE_BUCKET_POSITION";
	public static final String IMAGE_URL = "IMAGE_URL";
}
