/*
 * Small replacement for PhotoView with the members the app calls, which the served PhotoView
 * 1.2.4 lacks: an ImageView with two modes, the whole image fitted in the view or zoomed to fill
 * it. A double tap goes to the double-tap listener, which switches modes through
 * specialDoubleTapEvent.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final GestureDetector mGestureDetector;
    private PhotoViewAttacher.OnZoomTypeListener mZoomListener;
    private boolean mZoomed = false;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    /**
     * Shows the bitmap in the view's current mode.
     */
    public void setSpecialType(PhotoView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        view.applyMode();
    }

    public void setOnZoomTypeListener(PhotoViewAttacher.OnZoomTypeListener listener) {
        mZoomListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    /**
     * Switches between fitted and zoomed, tells the zoom listener, and returns true when zoomed.
     */
    public boolean specialDoubleTapEvent(PhotoView view) {
        view.mZoomed = !view.mZoomed;
        view.applyMode();
        if (view.mZoomListener != null) {
            view.mZoomListener.OnZoom(view.mZoomed);
        }
        return view.mZoomed;
    }

    private void applyMode() {
        setScaleType(mZoomed ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture is taken, so the second tap of a double tap reaches the detector too.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
