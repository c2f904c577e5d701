/*
 * Every getter asks the application context's WindowManager for fresh DisplayMetrics on each call,
 * so nothing is cached and the results follow the display's current size and orientation.
 */
package com.leaf.filemaster.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.leaf.filemaster.base.LeafApplication;

/**
 * Sizes of the real display, read through the application context.
 */
public class UiUtil {

    /**
     * Fills a new DisplayMetrics from the default display each time, so a caller never sees a
     * stale width, height or density.
     */
    private static DisplayMetrics getMetrics() {
        WindowManager wm = (WindowManager) LeafApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = getMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getWidth() {
        return getMetrics().widthPixels;
    }

    public static int getHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Scales by the display density and adds 0.5 before the int cast, which rounds to the nearest
     * pixel: 10dp at density 1.5 gives 15.5, which becomes 15, and 3dp at density 2.75 gives 8.75,
     * which becomes 8.
     */
    public static int dip2px(float dip) {
        return (int) (dip * getMetrics().density + 0.5f);
    }
}
