package com.mm.android.mobilecommon.utils;

import android.view.View;

/**
 * Small helpers for several views at once.
 */
public class ViewUtils {
    /** Enables or disables the views (a disabled one is shown at half opacity). */
    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1f : 0.5f);
        }
    }
}
