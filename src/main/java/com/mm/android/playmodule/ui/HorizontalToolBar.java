/*
 * Specialises the play toolbar for landscape: it hides the full-screen button and adds setters for
 * the split, PTZ, talk, record and snapshot buttons. State lives only in each button's selected
 * and enabled flags, so getPTZ reads back whatever setPTZ, setPtzOpened or setPtzMode last wrote.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The landscape toolbar: every play button, PTZ, talk, record and snapshot included. */
public class HorizontalToolBar extends PlayToolBar {
    public HorizontalToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden at construction, and no method of this class shows it again.
        button(FULL_SCREEN).setVisibility(View.GONE);
    }

    public void setSplitVisible(boolean visible) {
        button(SPLIT).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPTZ(int opened) {
        // Only 1 means open; 0 and any other value clear the selection.
        button(PTZ).setSelected(opened == 1);
    }

    public boolean getPTZ() {
        return button(PTZ).isSelected();
    }

    public void setPtzOpened(boolean opened) {
        setPTZ(opened ? 1 : 0);
    }

    /** PTZ can be opened (not open yet) when the channel has it. */
    public void setPtzMode(boolean closed, boolean visible) {
        // The selection is the opposite of closed, so passing true for closed shows PTZ as off.
        button(PTZ).setSelected(!closed);
        setPTZVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPTZVisibility(int visibility) {
        button(PTZ).setVisibility(visibility);
    }

    public void setPtzEnabled(boolean enabled) {
        button(PTZ).setEnabled(enabled);
    }

    public void setTalk(int talking) {
        button(TALK).setSelected(talking == 1);
    }

    public void setTalkEnabled(boolean enabled) {
        button(TALK).setEnabled(enabled);
    }

    public void setRecord(int recording) {
        button(RECORD).setSelected(recording == 1);
    }

    public void setRecordEnabled(boolean enabled) {
        button(RECORD).setEnabled(enabled);
    }

    public void setSnapshotEnabled(boolean enabled) {
        button(SNAPSHOT).setEnabled(enabled);
    }
}
