package com.mm.android.olddevicemodule.base;

/**
 * Told of a background task's result, on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
