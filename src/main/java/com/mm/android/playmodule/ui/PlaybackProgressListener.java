package com.mm.android.playmodule.ui;

/**
 * A record's progress bar as its listeners hear it (each event names the bar it came from):
 * dragging starts and stops, the progress (seconds from the record's start) moved or was let go,
 * the current and end times' texts changed.
 */
public interface PlaybackProgressListener {
    default void onTrackingStart(PlaybackProgressListener listener) {
    }

    default void onProgressChanged(PlaybackProgressListener listener, int progress) {
    }

    default void onCurrentTimeTextChanged(PlaybackProgressListener listener, String time) {
    }

    default void onTrackingStop(PlaybackProgressListener listener) {
    }

    default void onProgressEnd(PlaybackProgressListener listener, int progress) {
    }

    default void onEndTimeTextChanged(PlaybackProgressListener listener, String time) {
    }
}
