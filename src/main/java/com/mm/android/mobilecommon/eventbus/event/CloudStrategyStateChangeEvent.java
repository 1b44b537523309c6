package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.ChannelRequest;

/**
 * Posted when a cloud-services page reports channels whose cloud storage plan changed.
 */
public class CloudStrategyStateChangeEvent extends BaseEvent {
    private final ChannelRequest channelRequest;

    public CloudStrategyStateChangeEvent(ChannelRequest channelRequest) {
        super("cloudStrategyStateChange");
        this.channelRequest = channelRequest;
    }

    public ChannelRequest getChannelRequest() {
        return channelRequest;
    }
}
