package com.mm.android.devicemodule.devicemanager.entity;

/**
 * A span of a day, in seconds since midnight.
 */
public class TimeRange {
    private final long begin;
    private final long end;

    public TimeRange(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }
}
