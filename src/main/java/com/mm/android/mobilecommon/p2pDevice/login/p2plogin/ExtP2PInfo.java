package com.mm.android.mobilecommon.p2pDevice.login.p2plogin;

/**
 * A further media type and port the P2P layer may try for a device.
 */
public class ExtP2PInfo {
    private int type;
    private int dstPort;

    public void setType(int type) {
        this.type = type;
    }

    public void setDstPort(int dstPort) {
        this.dstPort = dstPort;
    }
}
