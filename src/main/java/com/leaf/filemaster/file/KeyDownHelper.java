/*
 * Keeps one back-key listener in a static field, reached through a lazily created single instance.
 * One screen can register the listener and a hosting activity can query it.
 */
package com.leaf.filemaster.file;

import android.content.Context;

public class KeyDownHelper {

	private Context mContext;
	private static KeyDownHelper keyDownHelper;
	private static  OnKeyDownListener onKeyDownListener;
	private KeyDownHelper(){

	}
	public static KeyDownHelper getInstance(){
		if (keyDownHelper == null){
			keyDownHelper = new KeyDownHelper();
		}
		return keyDownHelper;

	}

	public OnKeyDownListener getKeyDownListener(){
		return onKeyDownListener;
	}
	/**
	 * Registered listeners
	 */
	public void setOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
		// Replaces any earlier listener, since only one is kept at a time.
		KeyDownHelper.onKeyDownListener = onKeyDownListener;
	}

	/**
	 * Unregister the current listener
	 *
	 */
	public void removeKeyDownListener() {
		// Clears whichever listener is set, even one that a different caller registered.
		onKeyDownListener = null;
	}

	public interface OnKeyDownListener{
		public boolean onKeyDown();
	}
}
