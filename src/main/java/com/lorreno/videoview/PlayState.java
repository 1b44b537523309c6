package com.lorreno.videoview;

public enum PlayState {
    STOPPED, LOADING, PLAYING, PAUSE, FINISHED
}
