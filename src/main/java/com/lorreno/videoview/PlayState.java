package com.lorreno.videoview;

/**
 * The state of a window of LCVideoView.
 */
public enum PlayState {
    LOADING, PLAYING, PAUSE, STOPPED, FINISHED
}
