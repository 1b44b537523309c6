/*
 * Holds the name, picture address and device serial of a saved point; only the name can change
 * after construction, and Serializable lets the object be put in a Bundle or Intent.
 */
package com.mm.android.playmodule.liveplaybackmix.entity;

import java.io.Serializable;

/** A saved PTZ point (collection point) of a channel: its name and picture. */
public class FavAdapterItemBean implements Serializable {
    private String name;
    private final String picUrl;
    private final String deviceSnCode;

    public FavAdapterItemBean(String name, String picUrl, String deviceSnCode) {
        this.name = name;
        this.picUrl = picUrl;
        this.deviceSnCode = deviceSnCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDeviceSnCode() {
        return deviceSnCode;
    }
}
