/*
 * Stand-in for the device SDK's logged-in device info (com.company.NetSDK, a native library that is not published).
 * The number of video channels of the device.
 */
package com.company.NetSDK;

public class NET_DEVICEINFO_Ex {
    public int nChanNum;
}
