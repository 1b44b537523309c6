package com.lorreno.videoview;

/**
 * Events that LCVideoView hands to VideoViewListener.handleVideoEvent.
 */
public enum EventID {
    /** A window's stream failed: the event code is the stream's kind, the data its error code. */
    PLAYER_ERROR_CALL_BACK
}
