package com.lorreno.videoview;

/**
 * What a window of LCVideoView plays: a live channel, a device or cloud recording, a local file
 * or an address. play hands it to the window's PlayController, which starts the right stream.
 */
public interface PlaybackCamera {
    void play(PlayController playController);

    boolean isSame(PlaybackCamera camera);

    String getSource();

    boolean isEncrypt();

    void setEncrypt(boolean encrypt);

    /** The stream password (the video encryption key). */
    String getPassword();

    void setPassword(String password);

    String getShareState();

    String getDeviceSn();

    int getChannelIndex();

    boolean isTlsEnable();

    String getStreamEntryAddr();

    boolean isSupportSpeedChange();

    boolean isTalkEnabled();

    /** 1 when talk reuses the link of the preview stream. */
    int isReuseSupport();

    boolean getBooleanProperty(String key);

    void setProperty(String key, Object value);
}
