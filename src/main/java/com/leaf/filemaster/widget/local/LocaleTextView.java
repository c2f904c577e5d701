/*
 * Adds no behaviour to TextView: both constructors pass straight to the superclass, so a layout
 * using it gets a plain TextView.
 */
package com.leaf.filemaster.widget.local;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, base of MaterialRippleTextView.
 */
public class LocaleTextView extends TextView {

    public LocaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
