package com.mm.android.easy4ip;

import android.app.Application;

import com.lc.lib.dispatch.DispatchManager;
import com.lc.lib.rn.react.helper.ActivityProvider;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.login.LoginModule;
import com.mm.android.usermodule.login.LoginProvider;

/**
 * The application: fills the service registry with the app's own implementations.
 */
public class Easy4ipApplication extends Application {
    public static boolean isMainActivityRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityProvider.init(this);
        DispatchManager.getInstance().init(this);
        UnifiedApi.register(LoginModule.class, new LoginProvider());
    }
}
