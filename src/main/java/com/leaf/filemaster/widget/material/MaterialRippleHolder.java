/*
 * The host view forwards its touch, size and draw calls here, and init must come first because it
 * sets mTarget. onTouchEvent records where and when a touch began. onSizeChanged sets the ripple's
 * final radius. draw paints the view through RippleAble.viewDraw, then a circle that grows with
 * elapsed time, and it invalidates until DURATION has passed.
 */
package com.leaf.filemaster.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a view a ripple that spreads from the touch point, and fires the view's click listener
 * when a touch ends inside it. The views hand it their listener instead of keeping it.
 */
public class MaterialRippleHolder {
    /**
     * Milliseconds the ripple takes to grow from nothing to mMaxRadius.
     */
    private static final long DURATION = 300;
    /**
     * Alpha 0x40 out of 255 makes the black ripple about a quarter opaque.
     */
    private static final int RIPPLE_ALPHA = 0x40;

    private View mTarget;
    private View.OnClickListener mClickListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;
    private float mMaxRadius;
    /**
     * Uptime in milliseconds when the current ripple began; -1 means no ripple is running.
     */
    private long mStart = -1;

    public MaterialRippleHolder() {
    }

    public void init(Context context, AttributeSet attrs, int defStyle, View target) {
        mTarget = target;
        mPaint.setColor(0xFF000000);
        mPaint.setAlpha(RIPPLE_ALPHA);
        // Without this call a view with no background may skip drawing, and the ripple would never
        // be painted.
        mTarget.setWillNotDraw(false);
    }

    public void setTargetClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    /**
     * Returns true for every enabled event, so the view keeps getting the gesture up to ACTION_UP.
     * A disabled view gets the super result and no ripple.
     */
    public boolean onTouchEvent(MotionEvent event, boolean superResult, boolean enabled) {
        if (!enabled) {
            return superResult;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                mStart = SystemClock.uptimeMillis();
                mTarget.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A finger lifted outside the bounds does not click: an up at x = -5, or one past
                // the width after a drag, is ignored.
                if (mClickListener != null && event.getX() >= 0 && event.getY() >= 0
                        && event.getX() <= mTarget.getWidth() && event.getY() <= mTarget.getHeight()) {
                    mClickListener.onClick(mTarget);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mStart = -1;
                mTarget.invalidate();
                break;
        }
        return true;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius is the full diagonal, so a ripple starting at any point, even a corner,
        // covers the view: a 300x400 view gives 500.
        mMaxRadius = (float) Math.hypot(w, h);
    }

    public void draw(Canvas canvas) {
        ((RippleAble) mTarget).viewDraw(canvas);
        if (mStart < 0) {
            return;
        }
        // For example, 150 ms after the touch the progress is 0.5, so the circle has radius 250 on
        // a 300x400 view. An up event does not stop it, and it runs to the end.
        float progress = (SystemClock.uptimeMillis() - mStart) / (float) DURATION;
        if (progress >= 1f) {
            mStart = -1;
            return;
        }
        canvas.drawCircle(mX, mY, mMaxRadius * progress, mPaint);
        // Asks for another frame, which keeps the ripple moving until progress reaches 1.
        mTarget.invalidate();
    }
}
