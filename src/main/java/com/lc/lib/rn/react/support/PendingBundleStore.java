package com.lc.lib.rn.react.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Results waiting for the request that opened a React Native page, by request id.
 */
public class PendingBundleStore {
    private static final Map<String, Object> STORE = new HashMap<>();

    public static synchronized Object get(String requestId) {
        return STORE.get(requestId);
    }

    public static synchronized void remove(String requestId) {
        STORE.remove(requestId);
    }
}
