/*
 * Draws an activity's decor view onto a full-size ARGB_8888 bitmap and writes it as a PNG named
 * with the current time into the given folder. A failure to open or write the file is logged and
 * swallowed, and the bitmap is recycled once it has been created.
 */
package com.leaf.filemaster.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity's window shows as a PNG.
 */
public class ScreenShot {
    private static final String TAG = "ScreenShot";

    /**
     * Draws the window's decor view and writes it to dir as "screenshot_<time>.png".
     */
    public static void shoot(Activity activity, File dir) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out yet has a zero width or height, and createBitmap
        // throws on a zero size, so the capture is skipped instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "shoot " + file, e);
        } finally {
            // Frees the pixel memory on every path after creation, including a failed write; the
            // bitmap must not be used after this.
            bitmap.recycle();
        }
    }
}
