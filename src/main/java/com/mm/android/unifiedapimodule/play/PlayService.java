package com.mm.android.unifiedapimodule.play;

/**
 * What the players share with the rest of the app: whether live video is on screen.
 */
public interface PlayService {
    void setLiveMode(boolean live);

    boolean isLiveMode();
}
