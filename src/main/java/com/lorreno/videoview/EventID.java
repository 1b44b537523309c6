package com.lorreno.videoview;

/** Kinds of event that a video window reports through handleVideoEvent. */
public enum EventID {
    PLAYER_ERROR_CALL_BACK
}
