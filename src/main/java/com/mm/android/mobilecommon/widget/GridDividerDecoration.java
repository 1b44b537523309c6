/*
 * Reserves a strip of size pixels to the right of and below every item, then paints the divider
 * drawable into those two strips on each draw pass.
 */
package com.mm.android.mobilecommon.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lines of the given thickness right of and below each grid cell.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int size;

    public GridDividerDecoration(Drawable divider, int orientation, int size) {
        this.divider = divider;
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The vertical strip runs size past the bottom to fill the corner. For example, size 2
            // and a child with right 100, top 0 and bottom 50 give bounds 100,0 to 102,52.
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size);
            divider.draw(canvas);
            // The horizontal strip spans only the child's width, directly below it.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
            divider.draw(canvas);
        }
    }
}
