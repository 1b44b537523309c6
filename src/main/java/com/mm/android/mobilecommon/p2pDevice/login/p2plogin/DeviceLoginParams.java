package com.mm.android.mobilecommon.p2pDevice.login.p2plogin;

import java.util.List;

/**
 * How the P2P layer reaches one device: media type, destination port and the encrypted login,
 * kept as JSON in the device login cache.
 */
public class DeviceLoginParams {
    private final String deviceId;
    private final int type;
    private final int dstPort;
    private final String user;
    private final String pwd;
    private List<ExtP2PInfo> extP2PInfo;

    public DeviceLoginParams(String deviceId, int type, int dstPort, String user, String pwd) {
        this.deviceId = deviceId;
        this.type = type;
        this.dstPort = dstPort;
        this.user = user;
        this.pwd = pwd;
    }

    public void setExtP2PInfo(List<ExtP2PInfo> extP2PInfo) {
        this.extP2PInfo = extP2PInfo;
    }
}
