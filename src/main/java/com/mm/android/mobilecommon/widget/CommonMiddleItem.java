package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A menu row of a settings page: an icon on the left and a title; a tap opens the row's page.
 */
public class CommonMiddleItem extends TextView {

    public CommonMiddleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFF222222);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setClickable(true);
    }

    public void setTitle(int resId) {
        setText(resId);
    }

    public void setCompoundDrawableLeft(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
