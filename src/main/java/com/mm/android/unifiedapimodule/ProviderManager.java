package com.mm.android.unifiedapimodule;

import com.mm.android.unifiedapimodule.smarthome.SmartHomeProvider;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;
import com.mm.android.services.user.UserServiceApi;
import com.mm.android.unifiedapimodule.app.AppProvider;

/**
 * A service locator over the same registry as UnifiedApi: each getter here reaches the service that
 * UnifiedApi's getter of the same name reaches.
 */
public class ProviderManager {
    public static AppProvider getAppProvider() {
        return UnifiedApi.getAppProvider();
    }

    public static UserServiceApi getAccountProvider() {
        return UnifiedApi.getAccountProvider();
    }

    public static DeviceCacheManager getDeviceCacheManager() {
        return UnifiedApi.getDeviceCacheManager();
    }

    public static SmartHomeProvider getSmartHomeProvider() {
        return UnifiedApi.getSmartHomeProvider();
    }

    public static com.mm.android.unifiedapimodule.record.RecordProvider getRecordProvider() {
        return UnifiedApi.getRecordProvider();
    }
}
