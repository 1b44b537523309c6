/*
 * Answers account queries by asking UnifiedApi's account provider on every call, so the values
 * follow the current login and nothing is cached here; init and release hold no state.
 */
package com.mm.android.appsupport;

import android.content.Context;

import com.mm.android.services.config.AccountInfoSource;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Forwards the account fields to the account service. getEmail always returns null here.
 */
public class AccountInfoProvider implements AccountInfoSource {
    @Override
    public void release() {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public long getUserId() {
        return UnifiedApi.getAccountProvider().getUserId();
    }

    @Override
    public String getUsername() {
        // The username is the provider's user account string, not a separate field kept by this
        // class.
        return UnifiedApi.getAccountProvider().getUserAccount();
    }

    @Override
    public String getToken() {
        return UnifiedApi.getAccountProvider().getAccessToken();
    }

    @Override
    public String getEmail() {
        return null;
    }
}
