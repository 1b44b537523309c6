package com.mm.android.logic.settings;

import com.mm.android.logic.util.AppPrefs;

/**
 * The period of the day in which pushed messages are received, "HH:mm-HH:mm" (e.g. "22:00-07:00"
 * ends on the next day); "" while none is set. Kept in the app's preferences.
 */
public final class PushPeriodSettings {
    private static final String KEY = "push_period";

    private PushPeriodSettings() {
    }

    public static String getPeriod() {
        return AppPrefs.getPrefs().getString(KEY, "");
    }

    public static void setPeriod(String period) {
        AppPrefs.getPrefs().edit().putString(KEY, period).apply();
    }
}
