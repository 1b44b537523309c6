/*
 * Keeps one set of play arguments that each new request of a window overwrites. Six save methods
 * each write the fields of one kind of stream and set playBack, false for the two live saves and
 * true for the four record saves. Every other field keeps whatever an earlier save left in it, so
 * getters may return values from an earlier kind of request. retryCount is the only counter: the
 * two device record saves set it, and addRetryCount raises it by one.
 */
package com.lorreno.lcsdk.Data;

/**
 * The arguments of the last play request of a window, kept so that a fallback replay can ask
 * for a new address without the caller.
 */
public class VideoPlayParameter {
    private String deviceSn;
    private int channelId;
    private String userName;
    private String password;
    private int streamMode;
    private int encryptMode;
    private String psk;
    private int sharedLinkMode;
    private boolean forceMts;
    private String handleKey;
    private String skipAuth;
    private int isOPT;
    private String requestId;
    private String wsseKey;
    private String subType;
    private long startTime;
    private long endTime;
    private long offsetTime;
    private float speed;
    private boolean tls;
    private int retryCount;
    private String fileName;
    private long requestTimeout;
    private long recordId;
    private String recordType;
    private int hlsType;
    private String extraInfo;
    private int timeout;
    private int dhRecordType;
    private boolean playBack;

    /**
     * Live stream save. It does not touch the time, file, record or retry fields.
     */
    public void saveRTStreamParam(String sn, int channelId, String userName, String password, int streamMode, int encryptMode,
                                  String psk, int sharedLinkMode, int forceMts, String handleKey, String skipAuth, boolean isOPT,
                                  String requestId, String wsseKey, boolean isPriv) {
        this.deviceSn = sn;
        this.channelId = channelId;
        this.userName = userName;
        this.password = password;
        this.streamMode = streamMode;
        this.encryptMode = encryptMode;
        this.psk = psk;
        this.sharedLinkMode = sharedLinkMode;
        // Any non-zero int counts as true; for example, forceMts 2 is stored as true.
        this.forceMts = forceMts != 0;
        this.handleKey = handleKey;
        this.skipAuth = skipAuth;
        // The boolean is kept as 1 or 0 so that getIsOPT returns an int for every kind of save.
        this.isOPT = isOPT ? 1 : 0;
        this.requestId = requestId;
        this.wsseKey = wsseKey;
        this.playBack = false;
    }

    /**
     * Device record save by time. It sets playBack to true, and retryCount takes the given value
     * instead of adding to it.
     */
    public void saveDevRecordStreamParam(String sn, int channelId, String subType, String userName, String password,
                                         long startTime, long endTime, int encryptMode, String psk, int speed, int isOPT,
                                         boolean tls, String requestId, int retryCount, String wsseKey, boolean forceMts) {
        this.deviceSn = sn;
        this.channelId = channelId;
        this.subType = subType;
        this.userName = userName;
        this.password = password;
        this.startTime = startTime;
        // Playback starts at the start of the range; for example, a startTime of 1000 also gives
        // an offsetTime of 1000.
        this.offsetTime = startTime;
        this.endTime = endTime;
        this.encryptMode = encryptMode;
        this.psk = psk;
        // The int speed is widened to float, so a speed of 2 reads back as 2.0f.
        this.speed = speed;
        this.isOPT = isOPT;
        this.tls = tls;
        this.requestId = requestId;
        this.retryCount = retryCount;
        this.wsseKey = wsseKey;
        this.forceMts = forceMts;
        this.playBack = true;
    }

    /**
     * Device record save by file name. It writes fileName and requestTimeout instead of a time
     * range, so startTime, endTime and offsetTime keep their earlier values.
     */
    public void saveDevRecordStreamParamEx(String sn, int channelId, String fileName, String userName, String password,
                                           int encryptMode, String psk, int speed, int isOPT, long requestTimeout, boolean tls,
                                           String requestId, int retryCount, String wsseKey, boolean forceMts) {
        this.deviceSn = sn;
        this.channelId = channelId;
        this.fileName = fileName;
        this.userName = userName;
        this.password = password;
        this.encryptMode = encryptMode;
        this.psk = psk;
        this.speed = speed;
        this.isOPT = isOPT;
        this.requestTimeout = requestTimeout;
        this.tls = tls;
        this.requestId = requestId;
        this.retryCount = retryCount;
        this.wsseKey = wsseKey;
        this.forceMts = forceMts;
        this.playBack = true;
    }

    /**
     * Cloud record save. It never writes channelId, streamMode or retryCount, which keep any
     * earlier values.
     */
    public void saveCloudRecordStreamParam(long recordId, String recordType, int hlsType, String extraInfo, int offsetTime,
                                           int encryptMode, String psk, int timeout, int speed, String userName, String password,
                                           String deviceSn) {
        this.recordId = recordId;
        this.recordType = recordType;
        this.hlsType = hlsType;
        this.extraInfo = extraInfo;
        // The int offset is widened to long, replacing any offset a device record save had derived
        // from startTime.
        this.offsetTime = offsetTime;
        this.encryptMode = encryptMode;
        this.psk = psk;
        this.timeout = timeout;
        this.speed = speed;
        this.userName = userName;
        this.password = password;
        this.deviceSn = deviceSn;
        this.playBack = true;
    }

    /**
     * Writes only three fields plus playBack, so encryption, user and key fields stay as an
     * earlier save left them.
     */
    public void saveDHRTStreamParam(String sn, int channelId, int streamMode) {
        this.deviceSn = sn;
        this.channelId = channelId;
        this.streamMode = streamMode;
        this.playBack = false;
    }

    /**
     * The int recordType goes into dhRecordType, not into the String recordType that the cloud
     * save uses.
     */
    public void saveDHDevRecordStreamParam(String sn, int channelId, int streamMode, long startTime, long endTime, int recordType) {
        this.deviceSn = sn;
        this.channelId = channelId;
        this.streamMode = streamMode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dhRecordType = recordType;
        this.playBack = true;
    }

    public boolean isPlayBack() {
        // False after the two live saves and true after the four record saves; false before any
        // save.
        return playBack;
    }

    public void addRetryCount() {
        // Adds to whatever the last device record save set, or to 0 if no such save has run.
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getStreamMode() {
        return streamMode;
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

    public boolean isForceMts() {
        return forceMts;
    }

    public String getHandleKey() {
        return handleKey;
    }

    public String getSkipAuth() {
        return skipAuth;
    }

    public int getIsOPT() {
        return isOPT;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getWsseKey() {
        return wsseKey;
    }

    public String getSubType() {
        return subType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isTls() {
        return tls;
    }

    public String getFileName() {
        return fileName;
    }

    public int getHlsType() {
        return hlsType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRecordType() {
        // Returns only the value stored by saveDHDevRecordStreamParam; the cloud save's String
        // recordType has no getter.
        return dhRecordType;
    }
}
