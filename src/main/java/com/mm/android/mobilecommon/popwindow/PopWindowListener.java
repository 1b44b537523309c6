package com.mm.android.mobilecommon.popwindow;

/** The two ways of adding a device that the add menu offers. */
public interface PopWindowListener {
    void onManualAdd();

    void onScanAdd();
}
