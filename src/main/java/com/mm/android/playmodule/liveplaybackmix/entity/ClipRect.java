package com.mm.android.playmodule.liveplaybackmix.entity;

/**
 * A stretch of a day's timeline (DateSeekBar) that holds a record: start and end in seconds from
 * the day's start, its kind (0 normal, 1 event) and the colour it is drawn in.
 */
public class ClipRect {
    public final long startSecond;
    public final long endSecond;
    public final int type;
    public final int color;

    public ClipRect(long startSecond, long endSecond, int type, int color) {
        this.startSecond = startSecond;
        this.endSecond = endSecond;
        this.type = type;
        this.color = color;
    }
}
