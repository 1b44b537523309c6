package com.mm.android.playmodule.liveplaybackmix.event;

/** A doorbell's call ended; source names the class that says so. */
public class CallFinishEvent {
    private final String source;

    public CallFinishEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
