/*
 * Stand-in for the device SDK's motion-detect window (com.company.NetSDK, a native library that is not published).
 * One detection window's grid.
 */
package com.company.NetSDK;

public class CFG_MOTION_WINDOW {
    public int nMotionRow;
    public int nMotionCol;
    public byte[][] byRegion = new byte[0][];
}
