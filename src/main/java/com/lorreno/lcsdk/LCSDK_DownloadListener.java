package com.lorreno.lcsdk;

/**
 * What a download reports, naming it by the index its caller gave.
 */
public abstract class LCSDK_DownloadListener {
    /**
     * code "0" began, "1" finished, "2" stopped, "-1" (or an address error code) failed; type is
     * the kind of stream (1 RTSP, 2 HLS, 6 DHHTTP, 99 address lookup).
     */
    public void onDownloadState(int index, String code, int type) {
    }

    /**
     * length bytes more were written to the file.
     */
    public void onDownloadReceiveData(int index, int length) {
    }
}
