/*
 * Turns the sensor's rotation angle into one of three screen orientations. It posts an
 * OrientationChangedEvent on the default EventBus only when the orientation differs from the last
 * one posted.
 */
package com.mm.android.playmodule.helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.mm.android.playmodule.liveplaybackmix.event.OrientationChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows the device's rotation and posts the screen orientation it calls for (portrait or
 * landscape, either way up) each time that changes.
 */
public class OrientationDetector extends OrientationEventListener {
    /**
     * -1 is none of the three orientations picked below, so the first recognised angle always
     * posts.
     */
    private int lastOrientation = -1;

    public OrientationDetector(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        int orientation;
        // Only angles within 10 degrees of 0, 90 or 270 pick an orientation; 90 gives reverse
        // landscape and 270 gives landscape. Angles near 180 and those in between, such as 45,
        // return early and keep the last orientation.
        if (degrees > 350 || degrees < 10) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees > 80 && degrees < 100) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees > 260 && degrees < 280) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            EventBus.getDefault().post(new OrientationChangedEvent(orientation));
        }
    }
}
