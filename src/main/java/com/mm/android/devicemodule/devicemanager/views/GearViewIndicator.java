/*
 * setData rebuilds the row with one equally weighted label per item and then reapplies the stored
 * checked position. That lets a check set before the data arrives survive. setCheckedPosition
 * restyles every child, so only the step at that position looks checked. A tap runs the same
 * restyle before it notifies the listener.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The steps of a GearView in a row, one label each; the checked step is filled, the others
 * outlined in grey. A tap checks a step and tells the listener its position.
 */
public class GearViewIndicator extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;
    /**
     * -1 checks no step; a position past the last child also leaves every step unchecked.
     */
    private int checkedPosition = -1;

    public GearViewIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<String> items) {
        // Old labels are removed, so repeated calls do not stack rows.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView step = new TextView(getContext());
            step.setText(items.get(i));
            step.setGravity(Gravity.CENTER);
            step.setPadding(0, 24, 0, 24);
            step.setOnClickListener(v -> {
                setCheckedPosition(position);
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            // Zero width with weight 1 gives every step an equal share of the row.
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Applies a position set before the data arrived, or the one from the previous data.
        setCheckedPosition(checkedPosition);
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView step = (TextView) getChildAt(i);
            // setSelected is set along with the colours, so selector-based drawables follow the
            // check too.
            step.setSelected(i == position);
            step.setBackgroundColor(i == position ? Color.rgb(30, 136, 229) : Color.rgb(224, 224, 224));
            step.setTextColor(i == position ? Color.WHITE : Color.rgb(34, 34, 34));
        }
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
