package com.mm.android.mobilecommon.entity;

/**
 * What a record query asks for: a channel's records of one kind between two times (ms), at most
 * count of them after nextRecordId (-1 from the start).
 */
public class RecordQueryParams {
    private String deviceId;
    private int channelIndex;
    private long startTime;
    private long endTime;
    private long nextRecordId = -1;
    private String queryType;
    private String eventType;
    private int fileType;
    private int count;
    private String action;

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

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
