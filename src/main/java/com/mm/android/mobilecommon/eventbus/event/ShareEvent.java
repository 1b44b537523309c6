package com.mm.android.mobilecommon.eventbus.event;

/** A share picked in a play screen's menu: "share_live" (the live picture) or "share_device". */
public class ShareEvent {
    public final String funcType;

    public ShareEvent(String funcType) {
        this.funcType = funcType;
    }
}
