package com.mm.android.mobilecommon.jsbridge;

/**
 * Sends a handler's answer back to the page's callback.
 */
public interface ResponseCallback {
    void respond(String data);
}
