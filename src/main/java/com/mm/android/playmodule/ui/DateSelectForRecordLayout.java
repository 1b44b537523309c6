/*
 * Builds a horizontal row of four tappable items in a fixed order: a back arrow, a day text
 * stretching over the spare width, a forward arrow and a record-manager label. Each item gets its
 * number as its view id, and both getItemView and onClick rely on that. This class never sets the
 * day text, so it is reached through getItemView(1003). Taps go to one PlaybackToolBarListener and
 * are dropped while none is set.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.playmodule.R;

/**
 * The seek-bar playback's day row: the day before (1001), the day shown (1003, opens the
 * calendar), the day after (1002) and the record manager (1004); a tap tells the toolbar listener
 * the item's id.
 */
public class DateSelectForRecordLayout extends LinearLayout implements View.OnClickListener {
    private PlaybackToolBarListener listener;

    public DateSelectForRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = getResources().getDimensionPixelSize(R.dimen.play_module_tool_button_size);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.play_module_common_title_back);
        addItem(back, 1001, new LayoutParams(size, size));
        TextView day = new TextView(context);
        day.setGravity(Gravity.CENTER);
        // Zero width with weight 1 makes the day text take whatever width the fixed-size arrows
        // and the label leave.
        addItem(day, 1003, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView forward = new ImageView(context);
        forward.setImageResource(R.drawable.play_module_common_title_back);
        // The forward arrow reuses the back drawable turned 180 degrees, so the two mirror each
        // other.
        forward.setRotation(180);
        addItem(forward, 1002, new LayoutParams(size, size));
        TextView records = new TextView(context);
        records.setText(R.string.play_module_record_manager);
        // The padding is a quarter of the button size on each side, e.g. 12 px for a 48 px button.
        records.setPadding(size / 4, 0, size / 4, 0);
        addItem(records, 1004, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Setting the id here is what lets getItemView find the item and onClick report it.
     */
    private void addItem(View item, int id, LayoutParams params) {
        item.setId(id);
        item.setOnClickListener(this);
        addView(item, params);
    }

    /** The item of the id (1001 .. 1004). */
    public View getItemView(int id) {
        return findViewById(id);
    }

    public void setToolbarListener(PlaybackToolBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onToolbarClick(v, v.getId());
        }
    }
}
