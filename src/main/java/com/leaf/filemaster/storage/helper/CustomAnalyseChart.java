/*
 * Custom view that draws a ring of colored arcs, one per degree value, placed clockwise one after
 * another. With no data it draws a full silver ring. Width, height and radius start at 200dp and
 * are replaced by the real view size when the window gains focus.
 */
package com.leaf.filemaster.storage.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.leaf.filemaster.R;
import com.leaf.filemaster.utility.UiUtil;

import java.util.List;

public class CustomAnalyseChart extends View {
	private static final boolean DEBUG = false;
	private static final String TAG = "CustomAnalyseChart";
	private Paint mPaint;
	private int mWidth;
	private int mHeight;
	private int mRadius;
	private int padding;

	private RectF rect;

	private List<Integer> mListColor;

	private List<Integer> mListDegree;

	/**
	 * Canvas angle where the first arc starts. Angle 0 points right and angles grow clockwise, so
	 * -90 is the top of the ring.
	 */
	private int fromDegree;

	public CustomAnalyseChart(Context context) {
		super(context);
		initView();
	}

	public CustomAnalyseChart(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	public CustomAnalyseChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mWidth = UiUtil.dip2px(200);
		mHeight = UiUtil.dip2px(200);
		mRadius = mWidth / 2;
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.silver));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		padding = UiUtil.dip2px(10); // padding paint
		fromDegree = -90; // start degree

		mPaint.setStrokeWidth(UiUtil.dip2px(16)); // paint width
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			mWidth = getWidth();
			mHeight = getHeight();
			// The radius is half the shorter side so the ring fits, so a 300 by 200 view gives
			// 100.
			if (mWidth > mHeight) {
				mRadius = mHeight / 2;
			} else {
				mRadius = mWidth / 2;
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Square bounds centered in the view and inset by padding on each side.
		rect = new RectF(mWidth / 2 - mRadius + padding, mHeight / 2 - mRadius
				+ padding, mWidth / 2 + mRadius - padding, mHeight / 2 + mRadius
				- padding);
		// Each draw starts again at fromDegree.
		int degree = fromDegree;
		if (mListColor != null && mListDegree != null) {
			for (int i = 0; i < mListDegree.size(); i++) {
				// If the color list is shorter than the degree list, the later arcs keep the last
				// color set.
				if (mListColor.size() > i)
					mPaint.setColor(mListColor.get(i));
				canvas.drawArc(rect, degree, mListDegree.get(i), false,
						mPaint);
				degree += mListDegree.get(i);
			}
		} else {
			canvas.drawArc(rect, 0, 360, false, mPaint);
		}
	}

	/**
	 * Keeps the given lists themselves rather than copies, then redraws.
	 */
	public void setChart(List<Integer> mListColor, List<Integer> mListDegree) {
		this.mListColor = mListColor;
		this.mListDegree = mListDegree;
		invalidate();
	}

}
