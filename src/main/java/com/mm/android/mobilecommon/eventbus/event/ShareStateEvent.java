package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * What the device's settings page shows under its share shortcut (how many it is shared with).
 */
public class ShareStateEvent extends BaseEvent {
    public static final String SHARE_STATE_CHANGED = "share_state_changed";

    public final DHDevice device;
    public final String shareTips;

    public ShareStateEvent(DHDevice device, String shareTips) {
        super(SHARE_STATE_CHANGED);
        this.device = device;
        this.shareTips = shareTips;
    }
}
