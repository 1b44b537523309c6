package com.lorreno.lcsdk.listener;

import com.lorreno.lcsdk.LCSDK_NetsdkLogin;

/**
 * Hands the app's NetSDK login to the P2P layer.
 */
public class NetsdkLoginAdapt {
    private final LCSDK_NetsdkLogin netsdkLogin;

    public NetsdkLoginAdapt(LCSDK_NetsdkLogin netsdkLogin) {
        this.netsdkLogin = netsdkLogin;
    }
}
