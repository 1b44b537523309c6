/*
 * Stand-in for the device SDK's Wi-Fi access point (com.company.NetSDK, a native library that is not published).
 * A WLAN that the device sees (used while the phone is on the device's hotspot).
 */
package com.company.NetSDK;

public class NET_WLAN_ACCESSPOINT {
    public byte[] szSSID = new byte[36];
    public int nStrength;
}
