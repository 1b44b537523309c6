package com.mm.android.mobilecommon.callback;

/**
 * The answer of an action handed to a service.
 */
public interface ResultCallback {
    void onResult(int resultCode, String result);
}
