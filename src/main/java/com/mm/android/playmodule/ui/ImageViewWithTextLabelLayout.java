package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tool button: its icon over its label (the layout's content description).
 */
public class ImageViewWithTextLabelLayout extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    public ImageViewWithTextLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        addView(icon);
        label = new TextView(context);
        label.setText(getContentDescription());
        addView(label);
    }

    public void setText(int textRes) {
        label.setText(textRes);
    }

    /**
     * The icon; its label shows with showLabel, and always when the layout gave it a word: the
     * placeholder icons are plain shapes, so that word is what names each button.
     */
    public void setIcon(int drawable, boolean showLabel) {
        icon.setImageResource(drawable);
        label.setVisibility(showLabel || label.length() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setSelected(selected);
    }
}
