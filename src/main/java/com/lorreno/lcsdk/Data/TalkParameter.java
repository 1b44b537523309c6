/*
 * Holds the arguments of one talk. saveRTSPTalkParameter writes the shared fields;
 * saveDHHTTPTalkParameter writes them through it and then adds three of its own. Getters read the
 * values back. Nothing is ever reset, so after an RTSP save, sharedLinkMode, handleKey and wsseKey
 * still hold what an earlier HTTP save stored.
 */
package com.lorreno.lcsdk.Data;

/**
 * The arguments of the current talk, kept for the talker that opens once the talk address is
 * known.
 */
public class TalkParameter {
    private String deviceSn;
    private int channelId;
    private String userName;
    private String psw;
    private int subType;
    private int encryptMode;
    private String psk;
    private boolean forceMts;
    private long context;
    private int sharedLinkMode;
    private String handleKey;
    private boolean tls;
    private String requestId;
    private String wsseKey;
    private boolean saveReq;

    public void saveDHHTTPTalkParameter(String deviceSn, int channelId, String userName, String psw, int subType, int encryptMode,
                                        String psk, boolean forceMts, long context, int sharedLinkMode, String handleKey,
                                        boolean tls, String requestId, String wsseKey, boolean saveReq) {
        // Reuses the RTSP save so that the twelve shared fields are written in one place only.
        saveRTSPTalkParameter(deviceSn, channelId, userName, psw, subType, encryptMode, psk, forceMts, context, tls, requestId, saveReq);
        // These three follow the shared fields and are the only ones the RTSP save never touches.
        this.sharedLinkMode = sharedLinkMode;
        this.handleKey = handleKey;
        this.wsseKey = wsseKey;
    }

    public void saveRTSPTalkParameter(String deviceSn, int channelId, String userName, String psw, int subType, int encryptMode,
                                      String psk, boolean forceMts, long context, boolean tls, String requestId, boolean saveReq) {
        // Each argument is stored as given, with no checks, so a null name or key stays null for
        // the talker that reads it.
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.userName = userName;
        this.psw = psw;
        this.subType = subType;
        this.encryptMode = encryptMode;
        this.psk = psk;
        this.forceMts = forceMts;
        this.context = context;
        this.tls = tls;
        this.requestId = requestId;
        this.saveReq = saveReq;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getUserName() {
        return userName;
    }

    public String getPsw() {
        return psw;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getPSK() {
        return psk;
    }

    public int getSharedLinkMode() {
        return sharedLinkMode;
    }

    public String getHandleKey() {
        return handleKey;
    }

    public boolean isTls() {
        return tls;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getWsseKey() {
        return wsseKey;
    }
}
