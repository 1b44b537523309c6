/*
 * PopupWindow that takes a one-method DismissListener and passes it to the window's own dismiss
 * callback, so callers need not implement OnDismissListener.
 */
package com.mm.android.easy4ip.me.localfile.ui;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The pop-up of a local-file grid's pending action.
 */
public class ActionPopup extends PopupWindow {
    public ActionPopup(Context context) {
        super(context);
    }

    public void setDismissListener(final DismissListener listener) {
        setOnDismissListener(listener::onDismiss);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
