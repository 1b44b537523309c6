package com.mm.android.devicehomemodule.views;

/** Hears when the home page's group bar sticks to the top, and when its top view is fully shown. */
public interface StickyStateListener {
    void onPinStateChanged(boolean pinned);

    void onCollapseStateChanged(boolean collapsed);
}
