package com.lorreno.lcsdk;

/**
 * What an LCSDK_PlayWindow reports, each call naming the window by its index in its batch.
 * Every method does nothing unless overridden.
 */
public abstract class LCSDK_PlayListener {
    public void onPlayBegan(int index) {
    }

    /**
     * A result of the stream of kind type (0 RTSP, 2 HLS, 3 NetSDK handle, 4 local file, 5 DHHTTP,
     * 99 address lookup): "4" (1000 for DHHTTP) the stream is ready, else a failure code.
     */
    public void onPlayerResult(int index, String code, int type) {
    }

    public void onPlayFinished(int index) {
    }

    public void onPlayerTime(int index, long time) {
    }

    public void onResolutionChanged(int index, int width, int height) {
    }

    public void onFrameLost(int index) {
    }

    public void onNetworkDisconnected(int index) {
    }

    public void onIVSInfo(int index, String result, long infoType, long type, long frameId) {
    }

    public void onIVSRawInfo(int index, String result, long infoType, long type, long frameId) {
    }

    public void onFileTime(int index, long size, long time) {
    }

    public void onBadFile(int index) {
    }

    public void onRecordStop(int index, int error) {
    }

    public void onStreamLogInfo(int index, String info) {
    }

    public void onDataAnalysis(int index, String analysis) {
    }

    public void onProgressStatus(int index, String progress) {
    }

    public void onReceiveData(int index, int length) {
    }
}
