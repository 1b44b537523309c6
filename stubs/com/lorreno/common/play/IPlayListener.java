package com.lorreno.common.play;

/**
 * Stand-in for the play engine's callbacks (libCommonSDK). Each names its play request by the
 * context that its PlayerParam carried. Every method does nothing unless overridden.
 */
public abstract class IPlayListener {
    public void onPlayBegan(String context) {
    }

    public void onPlayerResult(String context, String result, int resultSource) {
    }

    public void onPlayFinished(String context) {
    }

    public void onPlayerTime(String context, long time) {
    }

    public void onResolutionChanged(String context, int width, int height) {
    }

    public void onFrameLost(String context) {
    }

    public void onNetworkDisconnected(String context) {
    }

    public void onIVSInfo(String context, String result, long infoType, long type, long frameId) {
    }

    public void onIVSRawInfo(String context, String result, long infoType, long type, long frameId) {
    }

    public void onFileTime(String context, long size, long time) {
    }

    public void onBadFile(String context) {
    }

    public void onRecordStop(String context, int error) {
    }

    public void onStreamLogInfo(String context, String logInfo) {
    }

    public void onConnectInfoConfig(String context, String cmsIp, String cguid, int port, int isSsl) {
    }

    public void onDataAnalysis(int result, String analysis) {
    }

    public void onProgressStatus(String context, String progress) {
    }

    public void onReceiveData(String context, int length) {
    }

    public void onStreamCallback(String context, byte[] data, int length) {
    }
}
