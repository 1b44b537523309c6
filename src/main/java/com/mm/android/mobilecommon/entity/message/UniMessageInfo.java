package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/**
 * A message of the message centre: its id and when it came (ms).
 */
public class UniMessageInfo implements Serializable {
    public enum MsgType {
        UserPushMessage, AlarmMessage
    }

    private long id;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
