/*
 * Holds one device video message as a Serializable value: the device serial, channel index and
 * time sit behind accessors, while the channel name, picture URL and record are public fields set
 * directly.
 */
package com.mm.android.mobilecommon.entity.message;

import com.mm.android.mobilecommon.entity.RecordInfo;

import java.io.Serializable;

/** A video message a device left (e.g. a doorbell visitor's): its channel, time, picture and record. */
public class VideoMessageInfo implements Serializable {
    private String deviceSnCode;
    private int channeIndex;
    private long time;
    public String mChannelName;
    public String mPicUrl;
    /**
     * Serializing this object also serializes this record, so a non-null one must itself be
     * serializable.
     */
    public RecordInfo mRecordInfo;

    public String getDeviceSnCode() {
        return deviceSnCode;
    }

    public void setDeviceSnCode(String deviceSnCode) {
        this.deviceSnCode = deviceSnCode;
    }

    public int getChanneIndex() {
        return channeIndex;
    }

    public void setChanneIndex(int channeIndex) {
        this.channeIndex = channeIndex;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
