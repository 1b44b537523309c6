package com.mm.android.mobilecommon.entity;

/**
 * A channel's public live share: when it ends (publicExpire, seconds; 0 or less = not shared).
 */
public class UniPublicLiveInfo {
    private long publicExpire;

    public long getPublicExpire() {
        return publicExpire;
    }
}
