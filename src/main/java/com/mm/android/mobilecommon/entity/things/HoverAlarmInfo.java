package com.mm.android.mobilecommon.entity.things;

import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.io.Serializable;

/**
 * A device's hovering (loitering) alarm: whether it is on, how many seconds someone stays before
 * it goes off (0: at once) and how far it looks.
 */
public class HoverAlarmInfo implements Serializable {
    private boolean enable;
    private int stayLong;
    private DHDevice.Distance distance;

    public HoverAlarmInfo(boolean enable, int stayLong, DHDevice.Distance distance) {
        this.enable = enable;
        this.stayLong = stayLong;
        this.distance = distance;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStayLong() {
        return stayLong;
    }

    public void setStayLong(int stayLong) {
        this.stayLong = stayLong;
    }

    public DHDevice.Distance getDistance() {
        return distance;
    }

    public void setDistance(DHDevice.Distance distance) {
        this.distance = distance;
    }
}
