package com.mm.android.mobilecommon.utils;

import android.util.Base64;

/**
 * Base64 text (as the cloud sends pictures) to bytes.
 */
public class Base64Utils {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
