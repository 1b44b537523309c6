/*
 * Runs submitted callables on one shared cached thread pool, which starts threads as needed and
 * reuses idle ones.
 */
package com.lorreno.lcsdk.rest;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The pool that runs the SDK's address lookups.
 */
public class CustomExecutor {
    private static final CustomExecutor instance = new CustomExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static CustomExecutor getInstance() {
        return instance;
    }

    /**
     * An exception thrown by task comes out of Future.get as an ExecutionException.
     */
    public <T> Future<T> sumbit(Callable<T> task) {
        return pool.submit(task);
    }
}
