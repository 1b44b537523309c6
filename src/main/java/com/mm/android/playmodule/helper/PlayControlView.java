package com.mm.android.playmodule.helper;

import com.lorreno.videoview.PlayerControl;

/**
 * A play screen as its players see it: the window controls and the screen orientation.
 */
public interface PlayControlView {
    PlayerControl getPlayerControl();

    boolean isActive();

    void enableOrientationDetection();

    void disableOrientationDetection();

    /** Keeps the orientation as it is until the screen unblocks it. */
    void blockOrientation();

    void onResumeOrientation();
}
