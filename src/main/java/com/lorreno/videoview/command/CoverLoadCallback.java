package com.lorreno.videoview.command;

/** Told when a window's new cover picture is ready. */
public interface CoverLoadCallback {
    interface Listener {
        /** result is the path of the picture written. */
        void onCoverLoaded(int winId, String result);

        void onCoverFailed(int winId);
    }
}
