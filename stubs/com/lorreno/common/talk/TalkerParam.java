package com.lorreno.common.talk;

/**
 * Stand-in for the talk engine's parameters (libCommonSDK): where the talk goes and how.
 * kind: 0 RTSP address, 3 NetSDK handle, 5 DHHTTP address or shared handle key.
 */
public class TalkerParam {
    final int kind;
    final String url;
    final String psk;
    final String handleKey;
    final long handle;
    int sampleRate;
    int sampleDepth;
    int packType;
    int encodeType;

    private TalkerParam(int kind, String url, String psk, String handleKey, long handle) {
        this.kind = kind;
        this.url = url;
        this.psk = psk;
        this.handleKey = handleKey;
        this.handle = handle;
    }

    public TalkerParam(String url, int encryptMode, String psk, String userName, String password, boolean tls,
                       String requestId, String deviceSn) {
        this(0, url, psk, null, 0);
    }

    public TalkerParam(String url, int encryptMode, String psk, String userName, String password, int sharedLinkMode,
                       String handleKey, boolean tls, String requestId, String deviceSn, String wsseKey) {
        this(5, url, psk, handleKey, 0);
    }

    public TalkerParam(long handle, boolean talkWithChannel, int channelId, boolean autoDecideParam) {
        this(3, null, null, null, handle);
    }

    public TalkerParam(String url, int encryptMode, String psk) {
        this(0, url, psk, null, 0);
    }

    public TalkerParam(int kind, String handleKey, String talkType) {
        this(5, null, null, handleKey, 0);
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }
}
