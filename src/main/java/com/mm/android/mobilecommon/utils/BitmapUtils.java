package com.mm.android.mobilecommon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Pictures read from the app's files.
 */
public class BitmapUtils {

    /** The picture in the file, or null when it is none. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static boolean isFileExist(String path) {
        return path != null && new java.io.File(path).exists();
    }
}
