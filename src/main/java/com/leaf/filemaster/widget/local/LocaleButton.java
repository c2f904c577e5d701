/*
 * Adds no behaviour to Button: both constructors pass straight to the superclass, so a layout
 * using it gets a plain Button.
 */
package com.leaf.filemaster.widget.local;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, base of MaterialRippleButton.
 */
public class LocaleButton extends Button {

    public LocaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
