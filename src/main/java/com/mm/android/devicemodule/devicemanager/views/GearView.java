package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/** A gear (level) picker: its GearViewIndicator, kept a margin away from both sides. */
public class GearView extends FrameLayout {
    private final GearViewIndicator indicator;

    public GearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new GearViewIndicator(context);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(List<String> items) {
        indicator.setData(items);
    }

    /** The margin, in pixels, on the left and the right of the steps. */
    public void setPadding(float margin) {
        setPadding((int) margin, 0, (int) margin, 0);
    }

    public void setCheckedPosition(int position) {
        indicator.setCheckedPosition(position);
    }

    public void setOnItemClickListener(GearViewIndicator.OnItemClickListener listener) {
        indicator.setOnItemClickListener(listener);
    }
}
