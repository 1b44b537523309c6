/*
 * Stand-in for the device SDK's search input (com.company.NetSDK, a native library that is not published).
 * Carries the callback that receives the replies.
 */
package com.company.NetSDK;

public class NET_IN_STARTSERACH_DEVICE {
    public CB_fSearchDevicesCBEx cbSearchDevices;
}
