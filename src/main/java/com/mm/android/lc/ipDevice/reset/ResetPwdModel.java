package com.mm.android.lc.ipDevice.reset;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_DESCRIPTION_FOR_RESET_PWD;
import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * Reads a device's password-reset description through NetSDK, off the main thread. The callback
 * gets what 1 with the description, or another what with an Integer code: 1104 reset not
 * supported, 1105 device not initialised, 1106 device not reachable, or the SDK's code.
 */
public class ResetPwdModel {
    public void queryDescription(final String mac, final byte initStatus, final MessageCallback callback) {
        new Thread(() -> {
            NET_OUT_DESCRIPTION_FOR_RESET_PWD out = new NET_OUT_DESCRIPTION_FOR_RESET_PWD();
            if (INetSDK.GetDescriptionForResetPwd(mac, out, 5000)) {
                callback.obtainMessage(1, out).sendToTarget();
            } else {
                callback.obtainMessage(0, toResetError(INetSDK.GetLastError())).sendToTarget();
            }
        }).start();
    }

    static int toResetError(int sdkError) {
        if (sdkError == INetSDK.NET_ERROR_NOT_SUPPORTED) return 1104;
        if (sdkError == INetSDK.NET_ERROR_NOT_INITIALIZED) return 1105;
        if (sdkError == INetSDK.NET_NETWORK_ERROR) return 1106;
        return sdkError;
    }
}
