/*
 * Holds one public string constant, the API key for the analytics service.
 */
package com.leaf.filemaster.utility;

public class FlurryConstants {

	public static final String FLURRY_API_KEY	= "YOUR_FLURRY_API_KEY";
	
}
