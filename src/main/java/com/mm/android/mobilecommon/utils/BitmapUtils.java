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

    /** The picture made at most 1280 pixels on its longer side (the same bitmap when it already is). */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= 1280) {
            return bitmap;
        }
        float scale = 1280f / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
