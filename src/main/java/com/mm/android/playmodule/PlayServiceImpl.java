package com.mm.android.playmodule;

import com.mm.android.unifiedapimodule.play.PlayService;

/**
 * The players' shared state: whether live video is on screen now.
 */
public class PlayServiceImpl implements PlayService {
    private volatile boolean liveMode;

    @Override
    public void setLiveMode(boolean live) {
        liveMode = live;
    }

    @Override
    public boolean isLiveMode() {
        return liveMode;
    }
}
