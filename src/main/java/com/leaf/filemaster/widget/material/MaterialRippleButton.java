/*
 * Wraps a LocaleButton with a MaterialRippleHolder that receives its touch events, size changes,
 * draw calls and click listener. The two shorter constructors chain into the three-argument one,
 * which creates the holder and initializes it with this view.
 */
package com.leaf.filemaster.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.leaf.filemaster.widget.local.LocaleButton;

public class MaterialRippleButton extends LocaleButton implements RippleAble {

	/**
	 * Stays null until the three-argument constructor creates the holder.
	 */
	private MaterialRippleHolder materialRippleHolder = null;

	public MaterialRippleButton(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);

		materialRippleHolder = new MaterialRippleHolder();
		materialRippleHolder.init(context, set, defStyle, this);

	}

	/**
	 * The listener is stored in the holder instead of being registered on the button through
	 * super.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		materialRippleHolder.setTargetClickListener(l);
	}

	public MaterialRippleButton(Context context) {
		this(context, null);
	}

	public MaterialRippleButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The button's own touch handling runs first; the holder gets that result and the enabled
		// state, and its return value is what this method reports.
		boolean superResult = super.onTouchEvent(event);
		return materialRippleHolder
				.onTouchEvent(event, superResult, isEnabled());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		materialRippleHolder.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean isInEditMode() {
		// Always reports not being in edit mode, whatever the real environment.
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing goes to the holder rather than the button; LocaleButton's own drawing is reached
		// only through viewDraw.
		materialRippleHolder.draw(canvas);
	}

	@Override
	public void viewDraw(Canvas canvas) {
		super.draw(canvas);
	}

}
