/*
 * Small replacement for the part of PhotoView's attacher that the app uses: the listener told of
 * zoom mode changes. The served PhotoView 1.2.4 has no such listener.
 */
package uk.co.senab.photoview;

public class PhotoViewAttacher {

    public interface OnZoomTypeListener {
        /**
         * flag is true when the view went to its zoomed mode, false when back to fit.
         */
        void OnZoom(boolean flag);
    }
}
