package com.lorreno.lcsdk.login;

import android.os.Handler;

/**
 * Passes a device's NetSDK disconnect to a handler, with the device's serial as obj.
 */
public class LoginObserver implements LoginListener.ILoginObserver {
    private final Handler handler;

    public LoginObserver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onNetSDKDisconnect(String deviceSn) {
        handler.obtainMessage(0, deviceSn).sendToTarget();
    }

    @Override
    public void onLoginResult(int error, String msg, int type) {
    }

    @Override
    public void onP2PLogInfo(String msg) {
    }

    @Override
    public void onP2PICELogInfo(String msg) {
    }
}
