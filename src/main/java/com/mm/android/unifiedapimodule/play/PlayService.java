package com.mm.android.unifiedapimodule.play;

/**
 * What the players share with the rest of the app: whether live video is on screen.
 */
public interface PlayService {
    void setLiveMode(boolean live);

    boolean isLiveMode();

    /** An alarm's recording mode the user picked in the player: manual (true) or by alarm. */
    void setManualRecord(boolean manual);

    /** The folders (ending with a separator) where pictures and shared pictures or videos are saved. */
    String getImageSavePath();

    String getVideoSavePath();
}
