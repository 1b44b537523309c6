/*
 * Keeps the live-mode flag in volatile fields, so a write on one thread is seen by reads on any
 * other, and builds the snapshot and video folders under the app's external files directory.
 */
package com.mm.android.playmodule;

import com.mm.android.unifiedapimodule.play.PlayService;

/**
 * The players' shared state: whether live video is on screen now.
 */
public class PlayServiceImpl implements PlayService {
    private volatile boolean liveMode;
    private volatile boolean manualRecord;

    @Override
    public void setLiveMode(boolean live) {
        liveMode = live;
    }

    @Override
    public boolean isLiveMode() {
        return liveMode;
    }

    @Override
    public void setManualRecord(boolean manual) {
        manualRecord = manual;
    }

    @Override
    public String getImageSavePath() {
        // Snapshots go to the "media" folder.
        return mediaFolder("media");
    }

    @Override
    public String getVideoSavePath() {
        // Videos go to the "share" folder.
        return mediaFolder("share");
    }

    /**
     * Creates the named folder if needed and leaves an existing one as is. The returned path ends
     * with a separator so a file name can be appended directly, e.g. "media" gives
     * ".../files/media/".
     */
    private static String mediaFolder(String name) {
        java.io.File dir = new java.io.File(com.mm.android.unifiedapimodule.UnifiedApi.getAppProvider().getAppContext().getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getPath() + java.io.File.separator;
    }
}
