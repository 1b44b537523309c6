package com.lorreno.common.rest.client;

import com.lorreno.common.rest.utils.BaseLogger_inside;

/**
 * Settings shared by every REST client: its logger and whose user agent signs the requests.
 */
public class TelberenClientEnvironment_inside {
    /**
     * lorreNo signs with the login name and password; third signs with the app key and secret.
     */
    public enum User { lorreNo, third }

    private static final BaseLogger_inside logger = new BaseLogger_inside("LCSDK_Rest");
    private static User client_ua_user = User.lorreNo;

    public static BaseLogger_inside getLogger() {
        return logger;
    }

    public static User getClient_ua_user() {
        return client_ua_user;
    }

    public static void setClient_ua_user(User user) {
        client_ua_user = user;
    }
}
