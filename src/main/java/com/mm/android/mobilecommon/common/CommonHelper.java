package com.mm.android.mobilecommon.common;

/**
 * Per-screen helper that the base screens create in onCreate and release in onDestroy. No screen
 * hands it any work yet, so there is nothing to release.
 */
public class CommonHelper {
    public void release() {
    }
}
