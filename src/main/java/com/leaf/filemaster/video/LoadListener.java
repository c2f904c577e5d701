/*
 * Callback interface that hands a loaded Bitmap to its implementer.
 */
package com.leaf.filemaster.video;

import android.graphics.Bitmap;

public interface LoadListener {
	public void loadSucessed(Bitmap bitmap);
}
