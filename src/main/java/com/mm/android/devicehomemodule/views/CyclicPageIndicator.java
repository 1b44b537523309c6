/*
 * Draws one dot per picture of a looping ViewPager and marks the current one. Call
 * setIndicatorCount before setViewPager, because selection only works on dots already added. The
 * pager position is wrapped by modulo, so position 7 with 3 dots selects dot 1. release detaches
 * the listener.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mm.android.devicehomemodule.R;

/** Dots under a looping pager: one per picture, the shown one (page % count) selected. */
public class CyclicPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager pager;

    public CyclicPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.home_guide_indicator_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.home_guide_indicator);
            LayoutParams params = new LayoutParams(size, size);
            // Each dot is size pixels square with half a size of margin on each side, so
            // neighbouring dots sit one size apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // Marks the dot for the page already showing, since no page-change event arrives for it.
        onPageSelected(pager.getCurrentItem());
    }

    public void release() {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // With zero dots the loop body never runs, so the modulo never divides by zero.
            getChildAt(i).setSelected(i == position % getChildCount());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
