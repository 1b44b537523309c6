package com.mm.android.mobilecommon.common;

import android.content.Context;
import android.content.Intent;

/** Starts the app from its launcher entry (when a screen was opened without it). */
public class AppLauncher {
    private final Context context;

    private AppLauncher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppLauncher getInstance(Context context) {
        return new AppLauncher(context);
    }

    public void launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
