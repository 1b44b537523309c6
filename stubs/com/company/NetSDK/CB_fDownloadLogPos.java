/*
 * Stand-in for the device SDK's log download progress callback (com.company.NetSDK, a native library that is not published).
 * Reports the bytes received so far while a device log is downloaded.
 */
package com.company.NetSDK;

public interface CB_fDownloadLogPos {
    void invoke(long lDownloadHandle, int nTotalSize, int nDownloadSize);
}
