package com.mm.android.mobilecommon.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The reply of an asynchronous task, delivered on the main thread. The task sends a message whose
 * what is 1 on success (the result in obj) and anything else on failure (a BusinessException in
 * obj); handleBusiness receives it unless the callback was cancelled first.
 */
public abstract class MessageCallback extends Handler {
    private volatile boolean canceled;

    public MessageCallback() {
        super(Looper.getMainLooper());
    }

    /** Drops every reply still queued or still to come. */
    public void cancel() {
        canceled = true;
        removeCallbacksAndMessages(null);
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!canceled) {
            handleBusiness(msg);
        }
    }

    protected abstract void handleBusiness(Message msg);
}
