package com.mm.android.unifiedapimodule.login;

import android.app.Activity;
import android.os.Bundle;

public interface LoginModule {
    /**
     * Opens the login screen; the bundle goes to it as extras.
     */
    void goToLogin(Activity activity, Bundle bundle);
}
