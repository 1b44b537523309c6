package com.mm.android.mobilecommon.p2pDevice;

import com.company.NetSDK.INetSDK;

/**
 * Sorts the device SDK's login errors.
 */
public class DeviceLoginErrorUtils {
    /** A wrong user name or password. */
    public static boolean isAccountError(int errorCode) {
        return errorCode == INetSDK.NET_LOGIN_ERROR_PASSWORD || errorCode == INetSDK.NET_LOGIN_ERROR_USER;
    }
}
