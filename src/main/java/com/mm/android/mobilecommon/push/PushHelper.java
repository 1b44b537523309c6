package com.mm.android.mobilecommon.push;

import android.content.Context;

import com.mm.android.mobilecommon.utils.PreferenceHelper;

/**
 * The push channel the user chose: Google's (the default) or Huawei's. Kept in the preferences.
 */
public final class PushHelper {
    private static final String KEY = "push_channel_google";

    private PushHelper() {
    }

    public static boolean isGooglePushEnabled(Context context) {
        return PreferenceHelper.getInstance(context).getBoolean(KEY, true);
    }

    public static void setGooglePushEnabled(Context context, boolean google) {
        PreferenceHelper.getInstance(context).putBoolean(KEY, google);
    }
}
