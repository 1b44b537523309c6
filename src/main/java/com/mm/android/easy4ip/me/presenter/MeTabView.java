package com.mm.android.easy4ip.me.presenter;

import android.graphics.Bitmap;

/**
 * The Me tab as its presenter sees it.
 */
public interface MeTabView {
    void showAvatar(Bitmap userAvatar);

    void showGeofenceUnsupportedDialog();

    void openGeofence();
}
