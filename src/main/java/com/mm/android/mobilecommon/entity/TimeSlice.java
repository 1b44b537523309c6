package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * One span of a weekly schedule: the day (period: "Monday" .. "Sunday") and the begin and end
 * times of that day ("HH:mm:ss").
 */
public class TimeSlice implements Serializable {
    private String period;
    private String beginTime;
    private String endTime;

    public TimeSlice(String period, String beginTime, String endTime) {
        this.period = period;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getPeriod() {
        return period;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
