package com.mm.android.playmodule.utils;

/**
 * Covers kept with a device's key.
 */
public final class CoverUrlUtils {
    /** Told where a cover was saved, or why it could not be loaded. */
    public interface CoverLoadCallback {
        void onSuccess(String localFilePath);

        void onError(int errorCode);
    }

    private CoverUrlUtils() {
    }

    /** The key a cover is kept with: the device's password ("" when none is known). */
    public static String buildCoverUrl(String password) {
        return password == null ? "" : password;
    }
}
