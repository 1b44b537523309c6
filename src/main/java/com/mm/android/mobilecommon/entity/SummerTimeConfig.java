package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A device's time zone (areaIndex = its city, zoneId = its zone) and summer time: read back as the
 * mode ("day", "week" or "none") with that mode's begin and end; sent as beginTime/endTime of the
 * mode being saved. Day times are "MM-dd HH:mm:ss", week times "MM-W-D HH:mm:ss" (W 1-4, 5 = last;
 * D 0 = Sunday).
 */
public class SummerTimeConfig implements Serializable {
    private String areaIndex;
    private int zoneId;
    private String mode;
    private String beginTime;
    private String endTime;
    private String dayBeginTime;
    private String dayEndTime;
    private String weekBeginTime;
    private String weekEndTime;

    public String getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(String areaIndex) {
        this.areaIndex = areaIndex;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDayBeginTime() {
        return dayBeginTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public String getWeekBeginTime() {
        return weekBeginTime;
    }

    public String getWeekEndTime() {
        return weekEndTime;
    }
}
