/*
 * Wraps a FrameLayout with a MaterialRippleHolder that receives its touch events, size changes,
 * draw calls and click listener. The two shorter constructors chain into the three-argument one,
 * which creates the holder and initializes it with this view.
 */
package com.leaf.filemaster.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MaterialRippleFrameLayout extends FrameLayout implements RippleAble {

    /**
     * Stays null until the three-argument constructor creates the holder.
     */
    private MaterialRippleHolder materialRippleHolder = null;

    public MaterialRippleFrameLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        materialRippleHolder = new MaterialRippleHolder();
        materialRippleHolder.init(context, set, defStyle, this);

    }

    /**
     * The listener is stored in the holder instead of being registered on the layout through
     * super.
     */
    public void setOnClickListener(View.OnClickListener l) {
        materialRippleHolder.setTargetClickListener(l);
    }

    public MaterialRippleFrameLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // FrameLayout's own touch handling runs first; the holder gets that result and the enabled
        // state, and its return value is what this method reports.
        boolean superResult = super.onTouchEvent(event);
        return materialRippleHolder.onTouchEvent(event, superResult, isEnabled());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        materialRippleHolder.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean isInEditMode() {
        // Always reports being in edit mode, whatever the real environment, unlike
        // MaterialRippleButton, which reports false.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing goes to the holder rather than the layout, so FrameLayout's drawing and its
        // children are reached only through viewDraw.
        materialRippleHolder.draw(canvas);
    }

    @Override
    public void viewDraw(Canvas canvas) {
        super.draw(canvas);
    }

}
