package com.lorreno.lcsdk;

/**
 * What the P2P login layer reports. Every method does nothing unless overridden.
 */
public abstract class LCSDK_LoginListener {
    public void onLoginResult(int error, String msg, int type) {
    }

    public void onNetSDKDisconnect(String deviceSn) {
    }

    public void onP2PLogInfo(String msg) {
    }

    public void onP2PICELogInfo(String msg) {
    }
}
