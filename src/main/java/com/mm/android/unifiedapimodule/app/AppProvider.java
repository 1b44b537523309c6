package com.mm.android.unifiedapimodule.app;

import android.content.Context;

/**
 * The app itself as a service: its context and how it runs.
 */
public interface AppProvider {
    Context getAppContext();

    /**
     * 1 when the app runs without a cloud account (local mode), 0 for the account app.
     */
    int getAppType();
}
