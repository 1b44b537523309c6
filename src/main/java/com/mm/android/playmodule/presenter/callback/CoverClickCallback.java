package com.mm.android.playmodule.presenter.callback;

/**
 * Hears a tap on a window's cover (while it does not play).
 */
public interface CoverClickCallback {
    void onCoverClick(int windowId);
}
