/*
 * Stand-in for the device SDK's NTP config (com.company.NetSDK, a native library that is not published).
 * Filled by INetSDK.ParseData("NTP", ...).
 */
package com.company.NetSDK;

public class CFG_NTP_INFO {
    public boolean bEnable;
    public int emTimeZoneType;
    public char[] szTimeZoneDesc = new char[0];
}
