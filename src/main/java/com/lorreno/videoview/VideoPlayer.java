package com.lorreno.videoview;

/**
 * What a screen keeps over its LCVideoView's windows: each window's cover, title and state.
 */
public interface VideoPlayer extends PlayerControl, RecordSource {
    void setSelectedWindow(int windowIndex);

    void release();
}
