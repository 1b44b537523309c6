package com.mm.android.mobilecommon.entity.ring;

import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * A recorded ring to add to a device: its name, its encoding, where it was uploaded, and what it
 * rings for (the device's or accessory's alarm tone, or a quick reply; null = the device's).
 */
public class UploadRingRequest {
    public enum RingType {aac, pcm}

    private String name;
    private RingType type;
    private String url;
    private DHDevice.RelateType relateType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RingType getType() {
        return type;
    }

    public void setType(RingType type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DHDevice.RelateType getRelateType() {
        return relateType;
    }

    public void setRelateType(DHDevice.RelateType relateType) {
        this.relateType = relateType;
    }
}
