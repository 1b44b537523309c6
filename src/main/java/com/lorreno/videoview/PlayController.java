package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;

/**
 * A video window as its source sees it: the source calls back the path that plays its kind.
 */
public interface PlayController {
    void startPlay();

    void playDeviceRecord();

    void playLive();

    void playPublicCloudRecord();

    LCSDK_PlayWindow getPlayWindow();
}
