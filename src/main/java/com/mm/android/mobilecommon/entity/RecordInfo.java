package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * One recording of a channel: on the cloud or on the device's card, between two times (ms).
 */
public class RecordInfo implements Serializable {
    public enum RecordType {
        PublicCloud, PrivateCloud, DeviceLocal
    }

    /** The kinds of record a query asks for; getDescription() is the name the cloud knows. */
    public enum RecordEventType {
        All("all"), CloudAll("cloudAll"), CloudAlarmMsg("alarm"), CloudVideoMsg("video"), CloudHeaderDetect("headerDetect"),
        CloudHeaderRecord("headerRecord"), CloudFace("face"), CloudVehicle("vehicle"), CloudAbnormalSound("abnormalSound"),
        DeviceAll("deviceAll"), SaasDeviceAll("saasDeviceAll"), DeviceNormal("normal"), DeviceEvent("event"),
        DeviceManual("manual"), DeviceDetect("detect"), DeviceHuman("human"), DeviceHeaderDetect("deviceHeaderDetect");

        private final String description;

        RecordEventType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private long id;
    private RecordType type;
    private RecordEventType eventType;
    private String deviceSnCode;
    private int channelIndex;
    private long startTime;
    private long endTime;
    private String backgroudThumbUrl;
    private int encryptMode;
    private String stringId;
    private boolean playbackByIp;
    private String channelName;
    /** a LAN device's record: the stream ("main" or "extra1") and the account it is read with */
    private String fileName;
    private String streamType;
    private String username;
    private String password;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RecordType getType() {
        return type;
    }

    public void setType(RecordType type) {
        this.type = type;
    }

    public RecordEventType getEventType() {
        return eventType;
    }

    public void setEventType(RecordEventType eventType) {
        this.eventType = eventType;
    }

    public String getDeviceSnCode() {
        return deviceSnCode;
    }

    public void setDeviceSnCode(String deviceSnCode) {
        this.deviceSnCode = deviceSnCode;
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

    public String getBackgroudThumbUrl() {
        return backgroudThumbUrl;
    }

    public void setBackgroudThumbUrl(String backgroudThumbUrl) {
        this.backgroudThumbUrl = backgroudThumbUrl;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    /** The record's name where it is kept (a device's file name; the cloud's id as text). */
    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    /** One record of all: its device, channel, kind and id. */
    public String getUuid() {
        return deviceSnCode + "$" + channelIndex + "$" + type + "$" + stringId;
    }

    /** Found on the device itself over the LAN (not through the cloud). */
    public boolean isPlaybackByIp() {
        return playbackByIp;
    }

    public void setPlaybackByIp(boolean playbackByIp) {
        this.playbackByIp = playbackByIp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
