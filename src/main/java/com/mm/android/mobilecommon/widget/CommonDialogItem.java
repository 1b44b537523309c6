package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A row of a dialog: a title, an optional sub text and a switch, with a spinner while the
 * switch's state loads. Taps on the switch go to the switch listener, which sets the new state.
 */
public class CommonDialogItem extends LinearLayout {
    public interface OnSwitchClickListener {
        void onSwitchClick(View view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private final TextView title;
    private final TextView sub;
    private final CheckBox switchView;
    private final ProgressBar loading;

    public CommonDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        sub = new TextView(context);
        texts.addView(title);
        texts.addView(sub);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView = new CheckBox(context);
        switchView.setClickable(false);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setSubVisible(boolean visible) {
        sub.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The row draws no divider lines. */
    public void setTopLineVisible(boolean visible) {
    }

    public void setBottomLineVisible(boolean visible) {
    }

    public void setLoadingVisible(boolean visible) {
        loading.setVisibility(visible ? VISIBLE : GONE);
        switchView.setVisibility(visible ? GONE : VISIBLE);
    }

    /** Shows a text in place of the switch (e.g. why its state is unknown). */
    public void setNoArrowName(int resId) {
        sub.setVisibility(VISIBLE);
        sub.setText(resId);
        loading.setVisibility(GONE);
        switchView.setVisibility(GONE);
    }

    public boolean isSwitchSelected() {
        return switchView.isChecked();
    }

    public void setSwitchSelected(boolean selected) {
        switchView.setChecked(selected);
    }

    public void setOnSwitchClickListener(final OnSwitchClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSwitchClick(CommonDialogItem.this);
            }
        });
    }
}
