/*
 * Stand-in for the device SDK's high-security login input (com.company.NetSDK, a native library that is not published).
 * Address and account as fixed-size byte fields.
 */
package com.company.NetSDK;

public class NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY {
    public byte[] szIP = new byte[64];
    public int nPort;
    public byte[] szUserName = new byte[64];
    public byte[] szPassword = new byte[64];
    public int emSpecCap;
}
