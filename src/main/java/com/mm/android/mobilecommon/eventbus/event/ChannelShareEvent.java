package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * How many accounts the channel is shared with now (its share page changed it).
 */
public class ChannelShareEvent extends BaseEvent {
    public static final String SHARE_COUNT_CHANGED = "share_count_changed";

    public final DHChannel channel;
    public final String shareCount;

    public ChannelShareEvent(DHChannel channel, String shareCount) {
        super(SHARE_COUNT_CHANGED);
        this.channel = channel;
        this.shareCount = shareCount;
    }
}
