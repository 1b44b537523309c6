package com.lorreno.common.talk;

import com.lorreno.common.play.StreamSource;
import com.lorreno.lcsdk.Data.AnalysisData;
import com.lorreno.lcsdk.LCSDK_TalkerListener;

import java.io.IOException;

/**
 * Stand-in for the native two-way audio engine (libCommonSDK). startTalk opens the talk stream
 * on its own thread (an address of the cloud stand-in, checked with the stream password; a
 * NetSDK handle or a shared handle key stands for a link already open) and reports onTalkResult:
 * "4" type 0 for RTSP, "1000" type 5 for DHHTTP, "0" type 3 for a handle when the talk is open;
 * "-1" when it can't be reached, "7" for a wrong password. Microphone capture and the speaker
 * are switched on and off while the talk is open.
 */
public class AudioTalker {
    private TalkerParam param;
    private LCSDK_TalkerListener listener;
    private final AnalysisData analysisData = new AnalysisData();
    private volatile boolean open;
    private volatile boolean stopped;
    private boolean sampling;
    private boolean sounding;

    public void create(TalkerParam param) {
        this.param = param;
    }

    public void setListener(LCSDK_TalkerListener listener) {
        this.listener = listener;
    }

    public AnalysisData getAnalysisData() {
        return analysisData;
    }

    /** 1 when the talk is being opened, else -1. */
    public int startTalk() {
        if (param == null || (param.url == null && param.handle == 0 && param.handleKey == null)) {
            return -1;
        }
        stopped = false;
        new Thread(() -> {
            String ok = param.kind == 0 ? "4" : param.kind == 5 ? "1000" : "0";
            if (param.url != null) {
                try {
                    if (!StreamSource.open(param.url).opensWith(param.psk)) {
                        onTalkResult("7", param.kind);
                        return;
                    }
                } catch (IOException e) {
                    onTalkResult("-1", param.kind);
                    return;
                }
            }
            if (!stopped) {
                open = true;
                analysisData.setRes(AnalysisData.PullStreamResult.success);
                onTalkResult(ok, param.kind);
            }
        }).start();
        return 1;
    }

    public void stopTalk() {
        stopped = true;
        open = false;
        sampling = false;
        sounding = false;
    }

    public void destroy() {
        stopTalk();
        param = null;
    }

    public boolean isTalking() {
        return open;
    }

    public int startSampleAudio() {
        sampling = open;
        return open ? 1 : -1;
    }

    public int stopSampleAudio() {
        sampling = false;
        return 1;
    }

    public boolean isSampling() {
        return sampling;
    }

    public int playSound() {
        sounding = open;
        return open ? 1 : -1;
    }

    public int stopSound() {
        sounding = false;
        return 1;
    }

    public boolean setAudioRecScaling(float scaling) {
        return open;
    }

    public boolean setSpeechChange(boolean start, int pitch, boolean quick) {
        return open;
    }

    public boolean isOptHandleOK(String handleKey) {
        return open && handleKey != null && handleKey.equals(param.handleKey);
    }

    public void onTalkResult(String code, int type) {
        LCSDK_TalkerListener l = listener;
        if (l != null && !stopped) {
            l.onTalkResult(code, type);
        }
    }

    public void onTalkLogMessage(String message) {
        LCSDK_TalkerListener l = listener;
        if (l != null) {
            l.onTalkLogMessage(message);
        }
    }
}
