package com.lorreno.videoview;

/**
 * The controller of an LCVideoView's windows that a play screen builds (its covers, selection
 * and reset); given to the view with setCoverViewAdapter, it hears each window's state.
 */
public class VideoPlayer implements PlayerControl, RecordSource {
    protected final LCVideoView videoView;

    public VideoPlayer(LCVideoView videoView) {
        this.videoView = videoView;
    }

    /** A window's state changed; a cover for it shows here. */
    public void onWindowStateChanged(int windowIndex, PlayState state) {
    }

    public void setSelectedWindow(int windowIndex) {
        videoView.setSelectedWinID(windowIndex);
    }

    /** Stops the window and forgets its source. */
    public void resetWindow(int windowIndex) {
        videoView.stop(windowIndex);
        videoView.setCamera(windowIndex, null);
    }

    public void release() {
        videoView.setCoverViewAdapter(null);
    }
}
