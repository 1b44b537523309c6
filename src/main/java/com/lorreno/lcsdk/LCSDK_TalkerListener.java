package com.lorreno.lcsdk;

/**
 * What a talk reports. Every method does nothing unless overridden.
 */
public abstract class LCSDK_TalkerListener {
    /**
     * code "4" with type 0 (RTSP), "0" with type 3 (NetSDK handle) or "1000" with type 5 (DHHTTP)
     * means the talk is open; anything else is a failure.
     */
    public void onTalkResult(String code, int type) {
    }

    public void onTalkLogMessage(String message) {
    }

    public void onDataAnalysis(String analysis) {
    }
}
