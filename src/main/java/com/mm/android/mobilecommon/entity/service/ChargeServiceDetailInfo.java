package com.mm.android.mobilecommon.entity.service;

/**
 * A paid service of a channel (cloud storage ...) and the page where it is bought.
 */
public class ChargeServiceDetailInfo {
    private String deviceId;
    private String channelId;
    private String name;
    private String strategyStatus;
    private String chargeUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    /** "using", "notExist" or "expired". */
    public String getStrategyStatus() {
        return strategyStatus;
    }

    public String getChargeUrl() {
        return chargeUrl;
    }
}
