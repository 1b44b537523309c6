/*
 * Stand-in for the device SDK's search output (com.company.NetSDK, a native library that is not published).
 * Nothing comes back in it besides the handle that the call returns.
 */
package com.company.NetSDK;

public class NET_OUT_STARTSERACH_DEVICE {
}
