package com.mm.android.mobilecommon.task;

import android.os.Handler;

import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * A piece of business work that starts in the background as soon as it is created. run() reports
 * its result to the handler itself; a BusinessException goes to the handler as a message with what
 * -1 and the exception in obj (a null handler hears nothing).
 */
public abstract class BusinessTask {

    public BusinessTask(final Handler handler) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessTask.this.run();
                } catch (BusinessException e) {
                    if (handler != null) {
                        handler.obtainMessage(-1, e).sendToTarget();
                    }
                }
            }
        });
    }

    public abstract void run() throws BusinessException;
}
