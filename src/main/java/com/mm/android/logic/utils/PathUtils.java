package com.mm.android.logic.utils;

import android.content.Context;

import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;

/**
 * The app's own folders.
 */
public class PathUtils {

    private static String dir(String name) {
        Context context = UnifiedApi.getAppProvider().getAppContext();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /** Pictures the user takes for the account (the avatar). */
    public static String getCameraDir() {
        return dir("camera");
    }
}
