package com.lorreno.common.rest.utils.ssl;

/**
 * Keeps the host that the REST client talks to.
 */
public class TrustAllX509TrustManager_inside {
    private static String host;

    public static void setHost(String host) {
        TrustAllX509TrustManager_inside.host = host;
    }
}
