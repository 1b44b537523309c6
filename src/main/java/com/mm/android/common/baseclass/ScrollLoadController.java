package com.mm.android.common.baseclass;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a list flings and resumes it when the list stops.
 */
public final class ScrollLoadController {
    private ScrollLoadController() {
    }

    public static void pauseLoad() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoad() {
        ImageLoader.getInstance().resume();
    }
}
