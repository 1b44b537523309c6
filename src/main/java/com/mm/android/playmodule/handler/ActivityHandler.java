/*
 * Runs messages on the main looper and passes each to onHandleMessage only while its activity is
 * still reachable and not finishing. The activity is held weakly, so a queued message does not
 * keep it in memory, and the final handleMessage keeps this check ahead of every subclass.
 */
package com.mm.android.playmodule.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that drops its messages once its activity is gone or finishing.
 */
public abstract class ActivityHandler extends Handler {
    private final WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        onHandleMessage(msg);
    }

    public abstract void onHandleMessage(Message msg);
}
