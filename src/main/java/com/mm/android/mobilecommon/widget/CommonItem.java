package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row of a settings page: a title on the left; on the right a value (name), a spinner while it
 * loads, a switch or an arrow (sub), or a cover picture. A tap on the switch goes to the
 * OnSwitchClickListener, a tap on the row to the row's OnClickListener.
 */
public class CommonItem extends RelativeLayout {
    public interface OnSwitchClickListener {
        void onCommonSwitchClick(View view);
    }

    /** Taps on a row whose value could not be read (it asks again). */
    public interface OnFailedClickListener {
        void onItemRetryClick(View view);
    }

    private final TextView titleView;
    private final TextView nameView;
    private final View loadingView;
    private final ImageView switchView;
    private final View arrowView;
    private final ImageView coverView;
    private final View bottomLine;
    private OnSwitchClickListener switchListener;
    private OnFailedClickListener failedListener;

    public CommonItem(Context context) {
        this(context, null);
    }

    public CommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mobile_common_widget_common_item, this);
        titleView = findViewById(R.id.common_item_title);
        nameView = findViewById(R.id.common_item_name);
        loadingView = findViewById(R.id.common_item_loading);
        switchView = findViewById(R.id.common_item_switch);
        arrowView = findViewById(R.id.common_item_arrow);
        coverView = findViewById(R.id.common_item_cover);
        bottomLine = findViewById(R.id.common_item_bottom_line);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onCommonSwitchClick(CommonItem.this);
                }
            }
        });
        setLoadingVisible(false);
        setSwitchVisible(false);
        coverView.setVisibility(GONE);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTittle() {
        return titleView;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /** Shows the value; the row is no longer loading. */
    public void setName(int resId) {
        nameView.setText(resId);
        setLoadingVisible(false);
    }

    public void setName(String name) {
        nameView.setText(name);
        setLoadingVisible(false);
    }

    public String getName() {
        return nameView.getText().toString();
    }

    /** Shows or hides the arrow that says the row opens a page. */
    public void setSubVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** While loading the spinner stands in for the value and the switch. */
    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? VISIBLE : GONE);
        nameView.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the switch, on or off. */
    public void setSwitchSelected(boolean selected) {
        setSwitchVisible(true);
        switchView.setSelected(selected);
    }

    public boolean isSwitchSelected() {
        return switchView.isSelected();
    }

    /** While set, a tap on the row goes to the listener (null: back to the row's click listener). */
    public void setOnFailedClickListener(final OnFailedClickListener listener) {
        failedListener = listener;
    }

    @Override
    public boolean performClick() {
        if (failedListener != null) {
            failedListener.onItemRetryClick(this);
            return true;
        }
        return super.performClick();
    }

    public void setOnSwitchClickListener(OnSwitchClickListener listener) {
        this.switchListener = listener;
    }

    /** Whether a tap on the row does anything; the arrow shows that it does. */
    public void setItemClickable(boolean clickable) {
        setClickable(clickable);
        setSubVisible(clickable);
    }

    /** Shows the cover picture (a URL; type is where it comes from) in place of the value. */
    public void setCover(String url, String type) {
        coverView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, coverView);
        }
    }

    /** Shows a value in place of the switch and the arrow (e.g. why it could not be read). */
    public void setNoArrowName(int resId) {
        setSubVisible(false);
        setSwitchVisible(false);
        setName(resId);
    }

    public void setSwitchEnable(boolean enable) {
        switchView.setEnabled(enable);
    }

    /** Whether the row takes taps; a row that does not is greyed out, title included. */
    public void setItemEnable(boolean enable) {
        setEnabled(enable);
        setClickable(enable);
        titleView.setEnabled(enable);
        nameView.setEnabled(enable);
    }

    /** Greys the row out or back in, leaving whether it takes taps as it is. */
    public void setIteEnableWithoutClickEnable(boolean enable) {
        setEnabled(enable);
        titleView.setEnabled(enable);
        nameView.setEnabled(enable);
    }

    /** Keeps the title readable (enable) on a greyed-out row. */
    public void setTitleEnable(boolean enable) {
        titleView.setEnabled(enable);
    }

    /** Greys the row out; it still looks like one that opens a page. */
    public void showDisabledStyle() {
        setAlpha(0.5f);
    }

    /** Indents the bottom line from the left by dp. */
    public void setBottomLineLeftMargin(int dp) {
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) bottomLine.getLayoutParams();
        params.leftMargin = (int) (dp * getResources().getDisplayMetrics().density);
        bottomLine.setLayoutParams(params);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }
}
