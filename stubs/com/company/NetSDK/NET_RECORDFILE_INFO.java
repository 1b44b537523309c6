/*
 * Stand-in for the device SDK's record file entry (com.company.NetSDK, a native library that is not published).
 * One record on the device's storage, as INetSDK.QueryRecordFile lists it.
 */
package com.company.NetSDK;

public class NET_RECORDFILE_INFO {
    public int ch;
    public byte[] filename = new byte[128];
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    /** 0 normal, 1 alarm */
    public int nRecordFileType;
    /** 1 main stream, 2 sub stream */
    public int nStreamType;
}
