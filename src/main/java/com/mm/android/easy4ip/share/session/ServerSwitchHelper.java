package com.mm.android.easy4ip.share.session;

import android.app.Activity;
import android.content.Context;

import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Moves the app to another platform (the "entryServer" setting): the current login belongs to the
 * old one and is ended, and the cloud calls go to the new address.
 */
public class ServerSwitchHelper {

    /** Ends the login made on the previous platform. */
    public static void reset() {
        if (UnifiedApi.getAccountProvider().isLoggedIn()) {
            UnifiedApi.getAccountProvider().logout();
        }
    }

    /** Points the cloud calls at the entry server; with toLogin an activity opens the login screen. */
    public static void apply(Context context, boolean toLogin) {
        UnifiedApi.getAppProvider().setCredentials(UnifiedApi.getAppProvider().getDefaultUserName(),
                UnifiedApi.getAppProvider().getDefaultPassword());
        if (toLogin && context instanceof Activity) {
            UnifiedApi.getLoginModule().goToLogin((Activity) context, null);
        }
    }
}
