package com.mm.android.appsupport;

import android.content.Context;

import com.mm.android.services.AppServices;
import com.mm.android.services.config.AccountInfoSource;

/**
 * Forwards the account fields to AppServices.getAccount(). getEmail always returns null here.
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
        return AppServices.getAccount().getUserId();
    }

    @Override
    public String getUsername() {
        return AppServices.getAccount().getUsername();
    }

    @Override
    public String getToken() {
        return AppServices.getAccount().getToken();
    }

    @Override
    public String getEmail() {
        return null;
    }
}
