/*
 * Stand-in for the device SDK's search callback (com.company.NetSDK, a native library that is not published).
 * Called once for each device that answers a search.
 */
package com.company.NetSDK;

public interface CB_fSearchDevicesCBEx {
    void invoke(long lSearchHandle, DEVICE_NET_INFO_EX2 pDevNetInfo);
}
