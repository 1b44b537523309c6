package com.mm.android.mobilecommon.eventbus.event;

/** The phone's network came or went; networkType "WIFI" or "MOBILE". */
public class NetworkChangeEvent {
    public final boolean isConnected;
    public final String networkType;
    public final String networkName;

    public NetworkChangeEvent(boolean isConnected, String networkType, String networkName) {
        this.isConnected = isConnected;
        this.networkType = networkType;
        this.networkName = networkName;
    }
}
