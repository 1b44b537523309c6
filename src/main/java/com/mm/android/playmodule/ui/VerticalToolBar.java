package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.playmodule.R;

/** The portrait toolbar under the video: split, definition, full screen, sound, play. */
public class VerticalToolBar extends PlayToolBar {
    public VerticalToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int id : new int[]{PTZ, TALK, RECORD, SNAPSHOT}) {
            button(id).setVisibility(View.GONE);
        }
    }

    public void setFourSplite(boolean split) {
        button(SPLIT).setSelected(split);
    }

    public void setTalkVisible(boolean visible) {
        button(TALK).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDefinitionVisible(boolean visible) {
        button(DEFINITION).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A record's play speed (1, 2, 4, 8): the play button reads "xN" while it isn't 1. */
    public void setPlaySpeed(int speed) {
        button(PLAY).setText(speed <= 1 ? getContext().getString(R.string.play_module_tool_play) : "x" + speed);
    }

    /** The settings are in the title bar: this bar has no settings button to enable. */
    public void setSettingEnabled(boolean enabled) {
    }
}
