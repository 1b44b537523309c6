/*
 * A mutable parameter object for record searches. Callers fill it through setters and a query
 * service reads it back; no method here checks or combines the fields. nextRecordId starts at -1
 * and localQueryEnabled starts at true. Every other field starts at Java's zero, false or null.
 */
package com.mm.android.mobilecommon.entity;

import java.util.List;

/**
 * What a record query asks for: a channel's records of one kind between two times (ms), at most
 * queryCount of them after nextRecordId (-1 from the start). With useNetSdk the device is asked
 * over its LAN login (loginHandle, userName, password).
 */
public class RecordQuery {
    private String deviceId;
    private int channelIndex;
    private long startTime;
    private long endTime;
    /**
     * The initializer replaces long's default of 0, so a fresh query needs no setter call to begin
     * at the start.
     */
    private long nextRecordId = -1;
    /**
     * These are held as plain text rather than enums. eventType names one kind and eventTypes
     * several, and nothing here keeps the two consistent.
     */
    private String recordType;
    private String eventType;
    private List<String> eventTypes;
    private int fileType;
    /**
     * queryCount and pageSize both stay 0 until set, and nothing here relates one to the other.
     */
    private int queryCount;
    private int pageSize;
    private int streamType;
    private String action;
    /**
     * This handle is only a number carried to the query code. It stays 0 until a caller sets it.
     */
    private long loginHandle;
    private boolean useNetSdk;
    /**
     * These three tie a search to a message. getToken's comment says which kind of message uses
     * which field.
     */
    private String token;
    private String region;
    private String recordId;
    /**
     * Both counts default to 0, so a search that reads them gets no limit value unless the caller
     * sets one.
     */
    private int cloudCount;
    private int localCount;
    /**
     * This is the only field that starts true. useNetSdk, by contrast, starts false.
     */
    private boolean localQueryEnabled = true;
    /**
     * These are public fields with no accessors, written and read directly by callers, unlike
     * every other field here.
     */
    public String userName;
    public String password;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getNextRecordId() {
        return nextRecordId;
    }

    public void setNextRecordId(long nextRecordId) {
        this.nextRecordId = nextRecordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public List<String> getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(List<String> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getLoginHandle() {
        return loginHandle;
    }

    public void setLoginHandle(long loginHandle) {
        this.loginHandle = loginHandle;
    }

    public boolean isUseNetSdk() {
        return useNetSdk;
    }

    public void setUseNetSdk(boolean useNetSdk) {
        this.useNetSdk = useNetSdk;
    }

    /** The alarm message's token, or the video message's region and record id, that the records belong to. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /** At most how many cloud and device records an alarm's search returns; the device is asked unless turned off. */
    public int getCloudCount() {
        return cloudCount;
    }

    public void setCloudCount(int cloudCount) {
        this.cloudCount = cloudCount;
    }

    public int getLocalCount() {
        return localCount;
    }

    public void setLocalCount(int localCount) {
        this.localCount = localCount;
    }

    public boolean isLocalQueryEnabled() {
        return localQueryEnabled;
    }

    public void setLocalQueryEnabled(boolean localQueryEnabled) {
        this.localQueryEnabled = localQueryEnabled;
    }
}
