/*
 * Builds nine equal-width text buttons in a row, one per constant from SPLIT to PLAY. Each
 * constant is the button's index in buttons, its position in the row and its tag. A tap reads the
 * tag back as the id handed to the single PlaybackToolBarListener, which setToolBarControl and
 * setToolBarListener both replace. The setters only switch enabled and selected flags, and several
 * touch the same button, so the later call wins. PLAY's enabled flag is written by setPlayEnabled,
 * setOnline and setStyle, and SNAPSHOT's by setLivePlay, setStyle and setFunctionEnabled.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.playmodule.R;

/**
 * A row of play buttons (see PlaybackToolBarListener for their ids) whose states follow the
 * selected window: enabled, and selected while on (sound, talk, recording, HD, split).
 */
public class PlayToolBar extends LinearLayout implements View.OnClickListener {
    public static final int SPLIT = 0;
    public static final int DEFINITION = 1;
    public static final int FULL_SCREEN = 2;
    public static final int SOUND = 3;
    public static final int PTZ = 4;
    public static final int TALK = 5;
    public static final int RECORD = 6;
    public static final int SNAPSHOT = 7;
    public static final int PLAY = 8;
    /**
     * The order of LABELS must match the constants, since the loop uses each index both for the
     * label and as the button's id.
     */
    private static final int[] LABELS = {R.string.play_module_tool_split, R.string.play_module_tool_hd, R.string.play_module_tool_full,
            R.string.play_module_tool_sound, R.string.play_module_tool_ptz, R.string.play_module_tool_talk,
            R.string.play_module_tool_record, R.string.play_module_tool_snapshot, R.string.play_module_tool_play};
    private final TextView[] buttons = new TextView[LABELS.length];
    private PlaybackToolBarListener listener;

    public PlayToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int id = 0; id < LABELS.length; id++) {
            TextView button = new TextView(context);
            button.setText(LABELS[id]);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColorStateList(R.color.play_module_tool_text));
            button.setTag(id);
            button.setOnClickListener(this);
            buttons[id] = button;
            // Zero width with weight 1 shares the row equally among the visible buttons, so a GONE
            // split button gives its share to the others.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    protected TextView button(int id) {
        return buttons[id];
    }

    public void setToolBarControl(PlaybackToolBarListener listener) {
        this.listener = listener;
    }

    public void setToolBarListener(PlaybackToolBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer set in the constructor, so it unboxes to the button's
            // constant.
            listener.onToolbarClick(v, (Integer) v.getTag());
        }
    }

    /** 1 when the window plays its main (HD) stream. */
    public void setDefinition(int hd) {
        buttons[DEFINITION].setSelected(hd == 1);
    }

    public void setSound(int open) {
        buttons[SOUND].setSelected(open == 1);
    }

    public void setSoundEnabled(boolean enabled) {
        buttons[SOUND].setEnabled(enabled);
    }

    /** Live plays: the definition can change. */
    public void setLiveEnabled(boolean enabled) {
        buttons[DEFINITION].setEnabled(enabled);
    }

    public void setLivePlay(boolean playing) {
        buttons[SNAPSHOT].setEnabled(playing);
    }

    public void setPlayEnabled(boolean enabled) {
        buttons[PLAY].setEnabled(enabled);
    }

    public void setRecordPlay(boolean playing) {
        buttons[PLAY].setSelected(playing);
    }

    public void setOnline(boolean online) {
        buttons[PLAY].setEnabled(online);
    }

    /** 257 no channel, 258 sound only, 259 stopped. */
    public void setStyle(int style) {
        // Only 257 and 259 count as not playing. For 258, record, snapshot and talk stay enabled.
        // For 259 those three are disabled, while play and definition stay enabled. For 257 all
        // five are disabled, and any other value enables all five.
        boolean playing = style != 257 && style != 259;
        buttons[RECORD].setEnabled(playing);
        buttons[SNAPSHOT].setEnabled(playing);
        buttons[TALK].setEnabled(playing);
        buttons[PLAY].setEnabled(style != 257);
        buttons[DEFINITION].setEnabled(style != 257);
    }

    /** Record and snapshot need a playing window. */
    public void setFunctionEnabled(boolean enabled) {
        buttons[RECORD].setEnabled(enabled);
        buttons[SNAPSHOT].setEnabled(enabled);
    }

    public void setMultiScreenButtonVisible(boolean visible) {
        buttons[SPLIT].setVisibility(visible ? VISIBLE : GONE);
    }
}
