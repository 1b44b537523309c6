package com.lc.lib.dispatch.callback;

/**
 * Result of a dispatched action.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFail(String code, String msg);
}
