package com.mm.android.mobilecommon.task;

import android.os.Handler;
import android.os.Process;

import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * Work that runs off the main thread as soon as it is made. A BusinessException it throws goes to
 * the handler, when there is one, as what 0 with the exception in obj.
 */
public abstract class BusinessRunnable implements Runnable {
    private final Handler handler;

    public BusinessRunnable(Handler handler) {
        this.handler = handler;
        TaskExecutor.execute(this);
    }

    public abstract void doBusiness() throws BusinessException;

    /** Lets the task's thread yield to the screen. */
    protected void onBackgroundTaskStart() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public final void run() {
        try {
            doBusiness();
        } catch (BusinessException e) {
            if (handler != null) {
                handler.obtainMessage(0, e).sendToTarget();
            }
        }
    }
}
