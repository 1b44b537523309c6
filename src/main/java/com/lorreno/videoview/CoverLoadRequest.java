package com.lorreno.videoview;

import com.lorreno.videoview.command.CoverLoadCallback;

/**
 * Asks a window for a cover picture of what it shows now: written over the cover kept at
 * url's place in the app's cache.
 */
public class CoverLoadRequest {
    final String url;
    final boolean force;
    final CoverLoadCallback.Listener listener;

    public CoverLoadRequest(String url, boolean force, CoverLoadCallback.Listener listener) {
        this.url = url;
        this.force = force;
        this.listener = listener;
    }
}
