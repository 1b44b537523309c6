package com.mm.android.mobilecommon.base;

import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A reply handler tied to a view: onStart runs when the task is created, onFinish after its reply,
 * and a reply that arrives once the view is gone is dropped.
 */
public abstract class TimedTaskHandler<T> extends MessageCallback {
    private final WeakReference<T> viewReference;

    public TimedTaskHandler(WeakReference<T> viewRef) {
        this.viewReference = viewRef;
        onStart();
    }

    public void onStart() {
    }

    protected void onFinish() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (viewReference.get() == null) {
            return;
        }
        super.handleMessage(msg);
        onFinish();
    }
}
