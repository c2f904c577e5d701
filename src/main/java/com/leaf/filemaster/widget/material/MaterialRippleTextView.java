/*
 * A text view that hands its drawing, touch, size and click-listener handling to a
 * MaterialRippleHolder. The three-argument constructor, which the other two chain to, creates and
 * initialises the holder. draw goes through the holder, which can call back viewDraw to paint the
 * text.
 */
package com.leaf.filemaster.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.leaf.filemaster.widget.local.LocaleTextView;

public class MaterialRippleTextView extends LocaleTextView implements
		RippleAble {

	private MaterialRippleHolder materialRippleHolder;

	public MaterialRippleTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.materialRippleHolder = new MaterialRippleHolder();
		this.materialRippleHolder.init(context, attrs, defStyle,
				this);

	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {

		// The listener goes to the holder and is not passed to the superclass.
		this.materialRippleHolder.setTargetClickListener(l);
	}

	public MaterialRippleTextView(Context context) {
		this(context, null);
	}

	public MaterialRippleTextView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass handles the event first; its result and the enabled state go to the
		// holder, whose answer is returned.
		boolean superResult = super.onTouchEvent(event);
		return this.materialRippleHolder.onTouchEvent(
				event, superResult, this.isEnabled());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.materialRippleHolder.onSizeChanged(w, h, oldw,
				oldh);
	}

	@Override
	public boolean isInEditMode() {
		// Always reports false, even inside a layout editor.
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		// super.draw is not called here, so content is drawn only through viewDraw.
		this.materialRippleHolder.draw(canvas);
	}

	@Override
	public void viewDraw(Canvas canvas) {
		super.draw(canvas);
	}

}
