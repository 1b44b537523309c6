/*
 * Stand-in for the device SDK's motion-detect config (com.company.NetSDK, a native library that is not published).
 * Region grid of a channel's motion detection; filled by INetSDK.ParseData("MotionDetect", ...).
 */
package com.company.NetSDK;

public class CFG_MOTION_INFO {
    public boolean abDetectRegion;
    public CFG_MOTION_WINDOW[] stuRegion = new CFG_MOTION_WINDOW[0];
    public int nMotionRow;
    public int nMotionCol;
    public byte[][] byRegion = new byte[0][];
}
