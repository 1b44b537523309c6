package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.ChannelRequest;

/**
 * Posted when a cloud-services page reports channels whose human detection plan changed.
 */
public class HumanStrategyStateChangeEvent extends BaseEvent {
    private final ChannelRequest channelRequest;

    public HumanStrategyStateChangeEvent(ChannelRequest channelRequest) {
        super("humanStrategyStateChange");
        this.channelRequest = channelRequest;
    }

    public ChannelRequest getChannelRequest() {
        return channelRequest;
    }
}
