/*
 * Stand-in for the vendor's debug-guide library (com.lc.debug.guide), which is not published.
 * It only keeps track of the activity in front; no guide overlay is drawn.
 */
package com.lc.debug.guide;

import android.app.Activity;

public class GuideManager {
    private static final GuideManager INSTANCE = new GuideManager();
    private Activity current;

    public static GuideManager getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        current = activity;
    }

    public void detach(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    public Activity getCurrent() {
        return current;
    }
}
