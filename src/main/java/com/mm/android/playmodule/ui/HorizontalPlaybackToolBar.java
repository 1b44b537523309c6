/*
 * Extends the portrait playback bar with two more image buttons, record and snapshot, appended to
 * its button row. Both report their fixed ids, 6 and 7, to the toolbar listener, which are the ids
 * PlaybackToolBarListener gives record and snapshot.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.playmodule.R;

/**
 * The landscape playback bar: the portrait bar's play, sound and progress, with record (6) and
 * snapshot (7) buttons.
 */
public class HorizontalPlaybackToolBar extends VerticalPlaybackToolBar {

    public HorizontalPlaybackToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout buttons = findViewById(R.id.ll_tool_bar_buttons);
        recordButton = button(buttons, 6, R.drawable.play_module_btn_record);
        snapshotButton = button(buttons, 7, R.drawable.play_module_btn_pic);
    }

    private ImageView button(LinearLayout buttons, final int id, int drawable) {
        ImageView button = new ImageView(getContext());
        button.setBackgroundResource(drawable);
        // The listener is fetched when the button is tapped, not when it is built, so one set
        // after construction still receives these taps.
        button.setOnClickListener(v -> getToolBarListener().onToolbarClick(v, id));
        int size = getResources().getDimensionPixelSize(R.dimen.play_module_tool_button_size);
        buttons.addView(button, new LinearLayout.LayoutParams(size, size));
        return button;
    }
}
