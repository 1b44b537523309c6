/*
 * Stand-in for the device SDK's product definition (com.company.NetSDK, a native library that is not published).
 * Whether the device has PTZ.
 */
package com.company.NetSDK;

public class SDK_PRODUCTION_DEFNITION {
    public boolean bPtz;
}
