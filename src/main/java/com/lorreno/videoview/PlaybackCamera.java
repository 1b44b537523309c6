package com.lorreno.videoview;

/**
 * What a video window plays: a live channel, a device or cloud recording, a URL. The window
 * hands itself to play(), and the source picks the controller's path for its kind.
 */
public interface PlaybackCamera {
    void play(PlayController controller);

    boolean isSame(PlaybackCamera camera);

    boolean isEncrypt();

    void setEncrypt(boolean encrypt);

    /** 1 when the stream goes over the device's HTTP play protocol (RTSV/PBSV), else 0. */
    int isHttpPlaySupport();

    /** 1 when talk goes over the device's HTTP talk protocol (TSV), else 0. */
    int isHttpTalkSupport();

    /** 1 when talk reuses the link of the preview stream. */
    int isReuseSupport();

    boolean isTalkTypeSupport();

    boolean isTlsEnable();

    String getStreamEntryAddr();

    /** The address played directly (URL sources), null for others. */
    String getSource();

    boolean isSupportSpeedChange();

    /** Whether the device's talk is on. */
    boolean isTalkEnabled();
}
