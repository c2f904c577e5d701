/*
 * setViewPager rebuilds the row from the pager's adapter, one centred TextView per page, sized by
 * mShouldExpand. setShouldExpand therefore only has an effect when called before setViewPager.
 * select stores the index, recolours the tabs and redraws, and onDraw paints the indicator under
 * the child at mSelected. Tab taps and swipes both reach select through the pager's
 * onPageSelected.
 */
package com.leaf.filemaster.widget.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. A tap selects
 * the page; the selected tab is underlined. It adds its own page listener beside the host's.
 */
public class MyPagerSlidingTabStrip extends LinearLayout {
    /**
     * The selected tab's text and the indicator are opaque white. Other tabs use alpha 0xB3, about
     * 70 percent.
     */
    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int NORMAL_COLOR = 0xB3FFFFFF;

    private ViewPager mPager;
    private boolean mShouldExpand;
    private int mSelected;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * 3dp in pixels, which is 9 at density 3. The tab padding is also derived from it.
     */
    private final int mIndicatorHeight;

    public MyPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(SELECTED_COLOR);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Old tabs are dropped before new ones are added, so the child indices match the page
        // positions.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter there are no tabs, and select still runs with the pager's current item.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy per tab lets each click listener keep its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // The padding is four indicator heights, which is 36 px on each side at density 3.
            int padding = mIndicatorHeight * 4;
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // When expanding, a width of 0 with weight 1 splits the strip evenly between the tabs.
            // Otherwise each tab is as wide as its title.
            LayoutParams lp = mShouldExpand
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, lp);
        }
        // Colours the starting tab, because onPageSelected does not fire for the page already
        // shown.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null when mSelected is past the last child, for example with no tabs,
        // and then nothing is drawn.
        View tab = getChildAt(mSelected);
        if (tab != null) {
            // The indicator spans the selected tab's left to right edge along the bottom of the
            // strip.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
