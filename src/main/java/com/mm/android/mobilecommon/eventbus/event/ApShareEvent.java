package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * How many accounts the ap is shared with now (its share page changed it).
 */
public class ApShareEvent extends BaseEvent {
    public static final String SHARE_COUNT_CHANGED = "share_count_changed";

    public final DHAp ap;
    public final String shareCount;

    public ApShareEvent(DHAp ap, String shareCount) {
        super(SHARE_COUNT_CHANGED);
        this.ap = ap;
        this.shareCount = shareCount;
    }
}
