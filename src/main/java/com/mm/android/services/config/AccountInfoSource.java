package com.mm.android.services.config;

import android.content.Context;

/**
 * The logged-in account as the app's pages see it.
 */
public interface AccountInfoSource {
    void init(Context context);

    void release();

    long getUserId();

    String getUsername();

    String getToken();

    String getEmail();
}
