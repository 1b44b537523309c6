/*
 * Alarm message that extends UniMessageInfo. It records the device and child the alarm came from,
 * the pictures and recording tied to it, and the smart-detect results and the user's feedback.
 * Every member is a plain field with a getter and a setter that store values as given, with no
 * checks or derived values.
 */
package com.mm.android.mobilecommon.entity.message;

import java.util.ArrayList;
import java.util.List;

/**
 * An alarm message of a device or one of its channels/accessories (childId): what happened
 * (alarmMessageType, a UniAlarmMessageType name), its pictures and the recording it made.
 */
public class UniAlarmMessageInfo extends UniMessageInfo {
    private String deviceId;
    private String childId;
    private String childType;
    private String name;
    private String token;
    private String thumbUrl;
    private String alarmMessageType;
    private String recordId;
    private String lrecordStopTime;
    private String region;
    /**
     * Starts empty, whereas smartDetectList and detects start null, so those two need a null check
     * before looping.
     */
    private List<String> picurlArray = new ArrayList<>();
    /**
     * Set on its own and not derived from thumbUrl; setting thumbUrl leaves this flag as it was.
     */
    private boolean hasThumbUrl;
    private String alertLaunchImage;
    /**
     * Holds SmartDetect names as plain strings, so values outside the enum are kept as they come.
     */
    private List<String> smartDetectList;
    private List<Detect> detects;

    /** What a smart alarm's picture was recognised as (smartDetectList holds these names). */
    public enum SmartDetect { persons, vehicles, pets }

    /** The labels a user may give when the recognition was wrong. */
    public enum LabelType { humanAlarm, carAlarm, petAlarm }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildType() {
        return childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getAlarmMessageType() {
        return alarmMessageType;
    }

    public void setAlarmMessageType(String alarmMessageType) {
        this.alarmMessageType = alarmMessageType;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getLrecordStopTime() {
        return lrecordStopTime;
    }

    public void setLrecordStopTime(String lrecordStopTime) {
        this.lrecordStopTime = lrecordStopTime;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<String> getPicurlArray() {
        return picurlArray;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setPicurlArray(List<String> picurlArray) {
        this.picurlArray = picurlArray;
    }

    public boolean isHasThumbUrl() {
        return hasThumbUrl;
    }

    public void setHasThumbUrl(boolean hasThumbUrl) {
        this.hasThumbUrl = hasThumbUrl;
    }

    public String getAlertLaunchImage() {
        return alertLaunchImage;
    }

    public void setAlertLaunchImage(String alertLaunchImage) {
        this.alertLaunchImage = alertLaunchImage;
    }

    public List<String> getSmartDetectList() {
        return smartDetectList;
    }

    public void setSmartDetectList(List<String> smartDetectList) {
        this.smartDetectList = smartDetectList;
    }

    public List<Detect> getDetects() {
        return detects;
    }

    public void setDetects(List<Detect> detects) {
        this.detects = detects;
    }
}
