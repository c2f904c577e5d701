/*
 * Extends ListView with two pixel measurements: an estimated vertical scroll offset and the
 * combined height of the visible rows above a given child. The scroll estimate relies on a cache
 * of row heights keyed by adapter position, which fills only as getScroll is called. Its result
 * therefore depends on which rows were first-visible during earlier calls.
 */
package com.leaf.filemaster.widget.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.Dictionary;
import java.util.Hashtable;

public class LocaleListView extends ListView {

    /**
     * Maps adapter position to the height that row had when it was last first-visible; entries are
     * only overwritten, never removed.
     */
    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

    public interface ScrollChangedListener {
        public void onScrollChanged(View view, int l, int t, int oldl, int oldt);
    }

    public LocaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Estimates the vertical scroll offset from the heights of items seen so far.
     */
    public int getScroll() {
        int scrollY = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Example: first visible position 3, child top -20, cached heights 50 for positions 0
            // to 2 gives 20 + 150 = 170; an uncached earlier position adds nothing.
            scrollY = -child.getTop();
            listViewItemHeights.put(getFirstVisiblePosition(), child.getHeight());
            for (int i = 0; i < getFirstVisiblePosition(); ++i) {
                if (listViewItemHeights.get(i) != null) {
                    scrollY += listViewItemHeights.get(i);
                }
            }
        }
        return scrollY;
    }

    public int getViewHeigth(View v) {
        // Children are indexed from the first visible row.
        int position = getPositionForView(v) - getFirstVisiblePosition();
        int sum = 0;
        // If v is at or above the first visible row, or not a child (getPositionForView returns
        // -1), position is not positive and the sum stays 0.
        for (int i = 0; i < position; ++i) {
            sum += getChildAt(i).getHeight();
        }
        return sum;
    }
}
