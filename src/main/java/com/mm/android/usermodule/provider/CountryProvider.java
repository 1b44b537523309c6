/*
 * Handles two account actions. One fetches the user's profile through the account provider. The
 * other sends this device's ANDROID_ID to the cloud on a business task and reports success to the
 * caller's callback.
 */
package com.mm.android.usermodule.provider;

import android.provider.Settings;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.BusinessTask;
import com.mm.android.services.AppServices;
import com.mm.android.services.user.CountryService;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The account's country (in its profile) and this phone's id, through the account's cloud calls.
 */
public class CountryProvider implements CountryService {

    @Override
    public void fetchCountryInfo() {
        UnifiedApi.getAccountProvider().getUserInfo(null);
    }

    @Override
    public void uploadPhoneId(final MessageCallback callback) {
        // Read before the task starts and captured as final for the task's run.
        final String phoneId = Settings.Secure.getString(AppServices.getAppProvider().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        new BusinessTask(callback) {
            @Override
            public void run() throws BusinessException {
                AppServices.getUserProvider().uploadPhoneId(phoneId, 10000);
                // Message what 1 is sent only after the upload call returns; a thrown
                // BusinessException leaves run before it.
                callback.obtainMessage(1).sendToTarget();
            }
        };
    }
}
