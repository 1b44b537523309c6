package com.lc.lib.rn.react.bean;

import android.os.Bundle;

/**
 * What a React Native page hands back to the request that opened it.
 */
public class RequestResult {
    private final String requestId;
    private final Bundle data;

    public RequestResult(String requestId, Bundle data) {
        this.requestId = requestId;
        this.data = data;
    }

    public String getRequestId() {
        return requestId;
    }

    public Bundle getData() {
        return data;
    }
}
