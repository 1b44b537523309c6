/*
 * Holds one menu entry's label, drawable resource id and int type in plain fields, serializable
 * through DataInfo so lists can pass it between pages.
 */
package com.mm.android.mobilecommon.dialog;

import com.mm.android.mobilecommon.entity.DataInfo;

/**
 * One action of a device's "more" sheet: its name, icon and function (a DHHomeMoreFun ordinal).
 */
public class DeviceHomeMoreData extends DataInfo {
    /**
     * The order of these constants fixes the ordinal kept in type, so reordering changes what
     * stored types mean.
     */
    public enum DHHomeMoreFun {
        alarmMsg, msgSetting, allRecord, deviceShare, shareDetail, channelDetail, deviceDetail, openDoorRecord, callRecord, mute, closeCamera
    }

    private String name;
    private int resId;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
