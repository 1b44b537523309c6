package com.mm.android.mobilecommon.entity;

import java.util.List;

/**
 * Channels whose cloud service changed, as a cloud-services page reports them.
 */
public class ChannelRequest {
    private List<ChannelBean> channels;

    public List<ChannelBean> getChannels() {
        return channels;
    }

    /** One channel of a device, with its new state. */
    public static class ChannelBean {
        private String deviceId;
        private String channelId;
        private String state;

        public String getDeviceId() {
            return deviceId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getState() {
            return state;
        }
    }
}
