package com.mm.android.mobilecommon.utils;

import android.os.Environment;
import android.os.StatFs;

/** The phone's shared storage, where snapshots and recordings go. */
public final class SDCardUtils {
    /** Less than this left counts as full. */
    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

    private SDCardUtils() {
    }

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }
}
