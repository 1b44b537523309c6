/*
 * Builds a landscape row of four text buttons followed by an empty frame that stretches over the
 * remaining width. Buttons are found by their string tag, not by id. setButtonEnabled and
 * setButtonSelected look a tag up and silently ignore one that matches nothing, and onClick passes
 * the tapped button's tag to the listener. The frame has no content of its own; callers put the
 * timeline into the ViewGroup that getDataSeekBar returns.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.playmodule.R;

/**
 * The landscape playback bar: play/pause, sound, snapshot and record buttons (tagged
 * "control_btn_record_play", "control_btn_sound", "control_btn_pic", "control_btn_record") and a
 * place for the day's timeline (getDataSeekBar), which the screen moves in and out.
 */
public class HorizontalPlaybackWithSeekBarBottomToolBar extends LinearLayout implements View.OnClickListener {
    public interface OnToolBarClickListener {
        void onToolBarButtonClick(View view, String tag);
    }

    /**
     * TAGS and LABELS are parallel arrays: the button built from index i gets both TAGS[i] and
     * LABELS[i], so the two must keep the same length and order.
     */
    private static final String[] TAGS = {"control_btn_record_play", "control_btn_sound", "control_btn_pic", "control_btn_record"};
    private static final int[] LABELS = {R.string.play_module_tool_play, R.string.play_module_tool_sound,
            R.string.play_module_tool_snapshot, R.string.play_module_tool_record};
    private final FrameLayout seekBarLayout;
    private OnToolBarClickListener listener;

    public HorizontalPlaybackWithSeekBarBottomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < TAGS.length; i++) {
            TextView button = new TextView(context);
            button.setText(LABELS[i]);
            button.setGravity(Gravity.CENTER);
            // The colour state list lets the text colour follow the enabled and selected flags
            // that the setters below switch.
            button.setTextColor(getResources().getColorStateList(R.color.play_module_tool_text));
            button.setTag(TAGS[i]);
            button.setOnClickListener(this);
            addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        seekBarLayout = new FrameLayout(context);
        // Zero width with weight 1 gives the frame all the width the wrap-content buttons leave.
        addView(seekBarLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** Where the timeline goes in landscape. */
    public ViewGroup getDataSeekBar() {
        return seekBarLayout;
    }

    public void setListener(OnToolBarClickListener listener) {
        this.listener = listener;
    }

    public void setButtonEnabled(boolean enabled, String tag) {
        View button = findViewWithTag(tag);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public void setButtonSelected(boolean selected, String tag) {
        View button = findViewWithTag(tag);
        if (button != null) {
            button.setSelected(selected);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Each button given this listener carries a String tag from TAGS, so the cast holds.
            listener.onToolBarButtonClick(v, (String) v.getTag());
        }
    }
}
