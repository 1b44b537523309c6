package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/**
 * A call to a door lock or intercom: whether it was answered, and its local time
 * (yyyyMMdd'T'HHmmss).
 */
public class CallRecordInfo implements Serializable {
    public enum CallStatus {call, answer}

    private final CallStatus status;
    private final String localTime;

    public CallRecordInfo(CallStatus status, String localTime) {
        this.status = status;
        this.localTime = localTime;
    }

    public CallStatus getStatus() {
        return status;
    }

    public String getLocalTime() {
        return localTime;
    }
}
