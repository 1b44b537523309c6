package com.mm.android.playmodule.liveplaybackmix.event;

/** The screen orientation (ActivityInfo.SCREEN_ORIENTATION_*) that the device's rotation calls for. */
public class OrientationChangedEvent {
    private final int orientation;

    public OrientationChangedEvent(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
