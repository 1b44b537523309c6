package com.mm.android.mobilecommon.eventbus.event;

import android.view.View;

/** A click in a view that is not the screen's own, handed to the screen with the item it shows. */
public class ViewClickEvent {
    public final Object data;
    private final View view;

    public ViewClickEvent(View view, Object data) {
        this.view = view;
        this.data = data;
    }

    public View getView() {
        return view;
    }
}
