package com.mm.android.devicehomemodule.adpater.search;

/** A found channel (DHChannelLite) or accessory (DHApLite) row. */
public class ChildItem {
    private final Object lite;

    public ChildItem(Object lite) {
        this.lite = lite;
    }

    public Object getLite() {
        return lite;
    }
}
