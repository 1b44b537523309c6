/*
 * Runs tasks on one shared cached pool: an idle thread is reused, otherwise a new one starts.
 */
package com.mm.android.mobilecommon.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work of the app's screens. */
public final class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
