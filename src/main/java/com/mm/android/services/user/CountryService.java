package com.mm.android.services.user;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * The account's country and the phone that it uses.
 */
public interface CountryService {
    /** Reloads the account's profile (its country among it) from the cloud. */
    void fetchCountryInfo();

    /** Tells the cloud this phone's id; the callback hears what 1 once it took it. */
    void uploadPhoneId(MessageCallback callback);
}
