/*
 * A full-width chooser of three rows, where a row's index (0 to 2) is the capability value used
 * both ways: setSelectedIndex ticks that row, and a tap reports it. The listeners are attached in
 * show, so the rows do nothing until show has run.
 */
package com.mm.android.devicemodule.devicemainpage.views.popwindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.popwindow.BasePopWindow;

/**
 * The kind of wired third-party chime a doorbell drives: none (0), mechanical (1) or electronic
 * (2); a tap on one reports it and closes the window.
 */
public class ThirdPartyPopWindow extends BasePopWindow {
    public interface OnChimeSelectedListener {
        void onChimeSelected(int capability);
    }

    /**
     * A row's position in this array is its capability number, so reordering the ids changes what
     * gets reported.
     */
    private static final int[] ITEMS = {R.id.third_party_chime_none, R.id.third_party_chime_mechanical, R.id.third_party_chime_electronic};
    private OnChimeSelectedListener listener;

    ThirdPartyPopWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the row whose index equals capability is marked; a value outside 0 to 2 leaves every
     * row unselected.
     */
    public void setSelectedIndex(int capability) {
        for (int i = 0; i < ITEMS.length; i++) {
            getContentView().findViewById(ITEMS[i]).setSelected(i == capability);
        }
    }

    public void setListener(OnChimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity attachedActivity) {
        for (int i = 0; i < ITEMS.length; i++) {
            // This is a final copy of i, so each listener keeps its own row's value.
            final int capability = i;
            getContentView().findViewById(ITEMS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before reporting, so the listener runs with it
                    // already closed.
                    dismiss();
                    if (listener != null) {
                        listener.onChimeSelected(capability);
                    }
                }
            });
        }
    }
}
