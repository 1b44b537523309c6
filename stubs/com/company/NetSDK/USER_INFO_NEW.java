/*
 * Stand-in for the device SDK's user entry (com.company.NetSDK, a native library that is not published).
 * A user's name and the ids of the rights it holds.
 */
package com.company.NetSDK;

public class USER_INFO_NEW {
    public char[] name;
    public int[] rights;
}
