package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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

    /** The settings are in the title bar: this bar has no settings button to enable. */
    public void setSettingEnabled(boolean enabled) {
    }
}
