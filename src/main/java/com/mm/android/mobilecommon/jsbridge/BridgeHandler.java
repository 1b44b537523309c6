package com.mm.android.mobilecommon.jsbridge;

/**
 * Native side of a bridge call: gets the page's data and answers through the callback.
 */
public interface BridgeHandler {
    void handle(String data, ResponseCallback callback);
}
