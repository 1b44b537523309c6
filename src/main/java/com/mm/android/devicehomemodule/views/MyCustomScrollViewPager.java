/*
 * A ViewPager whose swiping can be switched on and off. While canScroll is false, both touch
 * handlers return false, so drags neither get intercepted nor turn pages. setCurrentItem(int)
 * always jumps to the page without the smooth-scroll animation.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @Description 自定义实现ViewPager滑动事件
 */
public class MyCustomScrollViewPager extends ViewPager {
    /**
     * Starts false, so swiping stays off until setCanScroll(true) is called.
     */
    boolean canScroll = false;

    public MyCustomScrollViewPager(Context context) {
        super(context);
    }

    public MyCustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean value) {
        canScroll = value;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

}
