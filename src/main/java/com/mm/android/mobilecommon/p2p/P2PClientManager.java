package com.mm.android.mobilecommon.p2p;

import com.lorreno.lcsdk.LCSDK_Login;

/**
 * Registers devices reached on the LAN with the play engine's P2P client, so that their channels
 * can be played, and takes them off again. The lists are the engine's JSON arrays of
 * {"Sn","Type","Port","User","Pwd","IP"}.
 */
public class P2PClientManager {
    private static final P2PClientManager INSTANCE = new P2PClientManager();

    public static P2PClientManager getInstance() {
        return INSTANCE;
    }

    public boolean addDevices(String deviceListJson) {
        return LCSDK_Login.getInstance().addDevices(deviceListJson);
    }

    public boolean removeDevices(String deviceListJson) {
        return LCSDK_Login.getInstance().delDevices(deviceListJson);
    }
}
