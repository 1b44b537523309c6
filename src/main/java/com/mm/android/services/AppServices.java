package com.mm.android.services;

import com.mm.android.services.config.ServerInfoSource;
import com.mm.android.services.user.LoginNameProvider;
import com.mm.android.services.user.UserCloudApi;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.app.AppProvider;

/**
 * A service locator over UnifiedApi's registry. A getter whose name UnifiedApi also has reaches the
 * same service.
 */
public class AppServices {
    public static AppProvider getAppProvider() {
        return UnifiedApi.getAppProvider();
    }

    /** The account's cloud calls. */
    public static UserCloudApi getUserProvider() {
        return UnifiedApi.get(UserCloudApi.class);
    }

    public static ServerInfoSource getServerProvider() {
        return UnifiedApi.get(ServerInfoSource.class);
    }

    public static LoginNameProvider getLoginNameProvider() {
        return UnifiedApi.get(LoginNameProvider.class);
    }

    public static CommonService getCommonService() {
        return UnifiedApi.get(CommonService.class);
    }
}
