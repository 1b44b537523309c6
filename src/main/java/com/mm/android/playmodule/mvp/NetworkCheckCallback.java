package com.mm.android.playmodule.mvp;

/**
 * What a network check found, in order: onCheckStart, the network's kind, onRefreshControls,
 * onCheckEnd.
 */
public interface NetworkCheckCallback {
    void onCheckStart();

    void onWifi();

    /** On mobile data, which the user already allowed. */
    void onMobileAllowed();

    /** On mobile data, the first time. */
    void onMobileNetwork();

    void onNoNetwork();

    default void onRefreshControls() {
    }

    void onCheckEnd();
}
