/*
 * Stand-in for the device SDK's right entry (com.company.NetSDK, a native library that is not published).
 * A right's id and name.
 */
package com.company.NetSDK;

public class OPR_RIGHT_NEW {
    public int dwID;
    public char[] name;
}
