/*
 * Stand-in for the device SDK's high-security login output (com.company.NetSDK, a native library that is not published).
 * nError is -1 when the device only takes the compatible login.
 */
package com.company.NetSDK;

public class NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY {
    public NET_DEVICEINFO_Ex stuDeviceInfo = new NET_DEVICEINFO_Ex();
    public int nError;
}
