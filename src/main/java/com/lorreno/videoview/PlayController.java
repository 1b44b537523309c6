package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;

/**
 * One window of LCVideoView as its play source sees it: each kind of source starts its stream
 * through the matching method.
 */
public interface PlayController {
    /** A live channel (LCChannel). */
    void startPlay();

    /** An address (LiveCamera). */
    void playLive();

    /** A device recording (DevRecordCamera). */
    void playDeviceRecord();

    /** A cloud recording by its address (CloudRecordPublicedCamera). */
    void playPublicCloudRecord();

    /** A cloud recording by its id (CloudRecordCamera). */
    void playCloudRecord();

    /** A local file (LocalFileCamera). */
    void playLocalFile();

    LCSDK_PlayWindow getPlayWindow();
}
