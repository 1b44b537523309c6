package com.mm.android.playmodule.utils;

import com.mm.android.mobilecommon.utils.LogUtils;

/** Marks the moments of a play screen's life in the log, to time them. */
public final class PlayerTimeHelper {
    private PlayerTimeHelper() {
    }

    public static void mark(String name) {
        LogUtils.debug("PlayerTime", name + " " + System.currentTimeMillis());
    }
}
