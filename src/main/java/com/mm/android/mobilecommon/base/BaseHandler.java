package com.mm.android.mobilecommon.base;

import android.os.Handler;

/**
 * A handler that its owner lets go of: release drops the messages and callbacks still queued.
 */
public class BaseHandler extends Handler {

    public void release() {
        removeCallbacksAndMessages(null);
    }
}
