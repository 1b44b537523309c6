/*
 * Shows one item view at a time, built by the adapter for currentItem. A touch listener records
 * where the finger was, and the click that follows uses that position to step the wheel through
 * setCurrentItem. setCurrentItem wraps or refuses indexes and notifies the listeners only of real
 * changes.
 */
package com.mm.android.mobilecommon.widget.antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.mm.android.mobilecommon.widget.antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items that shows its current item; a tap on the upper half turns it back one item,
 * on the lower half on one (past either end when cyclic).
 */
public class AbstractWheel extends FrameLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private ArrayWheelAdapter<?> adapter;
    private boolean cyclic;
    private int currentItem;
    private float lastTouchY;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returns false so the touch still goes on to the click handling below.
        setOnTouchListener((v, event) -> {
            lastTouchY = event.getY();
            return false;
        });
        // For example, with a height of 200, a tap at y 80 is above 100, so the wheel moves to the
        // previous item.
        setOnClickListener(v -> setCurrentItem(currentItem + (lastTouchY < getHeight() / 2f ? -1 : 1)));
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Pulls currentItem into range: an index of 7 with a five-item adapter becomes 4, and an
        // empty adapter gives 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        show();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setInterpolator(Interpolator interpolator) {
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps in both directions: with 5 items, -1 becomes 4 and 5 becomes 0.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        show();
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void show() {
        // The old view is detached first and then handed to the adapter along with the new index.
        View current = getChildCount() == 0 ? null : getChildAt(0);
        removeAllViews();
        if (adapter != null && adapter.getItemsCount() > 0) {
            addView(adapter.getItem(currentItem, current, this));
        }
    }
}
