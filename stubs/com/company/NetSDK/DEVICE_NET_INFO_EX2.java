/*
 * Stand-in for the device SDK's extended LAN search reply (com.company.NetSDK, a native library that is not published).
 * Wraps the reply that the search callback receives.
 */
package com.company.NetSDK;

public class DEVICE_NET_INFO_EX2 {
    public DEVICE_NET_INFO_EX stuDevInfo = new DEVICE_NET_INFO_EX();
}
