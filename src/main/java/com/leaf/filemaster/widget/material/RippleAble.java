package com.leaf.filemaster.widget.material;

import android.graphics.Canvas;

/**
 * Lets a ripple holder draw a view's own content through viewDraw.
 */
public interface RippleAble {
	/*
	 * Draws the view's own content, so the ripple holder can control when
	 * the view content is drawn.
	 */
	void viewDraw(Canvas canvas);
}
