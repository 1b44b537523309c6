/*
 * Stand-in for the device SDK's user and rights list (com.company.NetSDK, a native library that is not published).
 * The device's users and the rights they can hold.
 */
package com.company.NetSDK;

public class USER_MANAGE_INFO_NEW {
    public USER_INFO_NEW[] userList = new USER_INFO_NEW[0];
    public OPR_RIGHT_NEW[] rightList = new OPR_RIGHT_NEW[0];
}
