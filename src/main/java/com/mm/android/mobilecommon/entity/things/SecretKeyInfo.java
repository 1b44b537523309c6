package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one door lock key: name, validity in days (-1 permanent), the daily use time
 * (beginTime, endTime "HH:mm"), the weekdays it opens on, and the hijack alarm with the phone and
 * address it reports to.
 */
public class SecretKeyInfo implements Serializable {
    private String name;
    private int effectTime = -1;
    private String beginTime = "00:00";
    private String endTime = "23:59";
    private List<String> periods = new ArrayList<>();
    private boolean bHijackAlarm;
    private String phone = "";
    private String location = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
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

    public List<String> getPeriods() {
        return periods;
    }

    public void setPeriods(List<String> periods) {
        this.periods = periods;
    }

    public boolean isbHijackAlarm() {
        return bHijackAlarm;
    }

    public void setbHijackAlarm(boolean bHijackAlarm) {
        this.bHijackAlarm = bHijackAlarm;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
