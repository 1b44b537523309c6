/*
 * Holds a temporary key and its validity span in epoch milliseconds. Expiry is checked against the
 * clock on every call, so the same object turns grey once its end passes, with no rebuild.
 */
package com.mm.android.devicemodule.devicemanager.entity;

import com.mm.android.devicemodule.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A temporary key of an accessory lock, valid from begin to end (ms): greyed once expired.
 */
public class ApSnapKeyInfo implements IApSnapKeyItem {
    private final String snapKey;
    private final long begin;
    private final long end;

    public ApSnapKeyInfo(String snapKey, long begin, long end) {
        this.snapKey = snapKey;
        this.begin = begin;
        this.end = end;
    }

    /**
     * A key whose end equals the current millisecond still counts as valid; only an end strictly
     * before now expires it.
     */
    public boolean isExpired() {
        return end < System.currentTimeMillis();
    }

    @Override
    public String getSnapKey() {
        return snapKey;
    }

    @Override
    public String getTimeStr(boolean withDate) {
        // Both patterns keep month, day and time, and true adds the year. Times follow the phone's
        // default time zone, and Locale.US keeps the digits Western.
        SimpleDateFormat format = new SimpleDateFormat(withDate ? "yyyy/MM/dd HH:mm" : "MM/dd HH:mm", Locale.US);
        return format.format(new Date(begin)) + " - " + format.format(new Date(end));
    }

    @Override
    public int getStringColorId() {
        // Returning 0 leaves the layout's colour for a key that is still valid.
        return isExpired() ? R.color.c53 : 0;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getStatusImgId() {
        return isExpired() ? R.drawable.device_manager_snapkey_expired : R.drawable.device_manager_snapkey_valid;
    }
}
