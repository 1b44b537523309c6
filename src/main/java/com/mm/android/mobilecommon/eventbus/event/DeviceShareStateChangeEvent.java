package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.ChannelRequest;

/**
 * Posted when a cloud-services page reports that a channel's sharing changed.
 */
public class DeviceShareStateChangeEvent extends BaseEvent {
    private final ChannelRequest.ChannelBean channel;

    public DeviceShareStateChangeEvent(ChannelRequest.ChannelBean channel) {
        super("deviceShareStateChange");
        this.channel = channel;
    }

    public ChannelRequest.ChannelBean getChannel() {
        return channel;
    }
}
