/*
 * Each getter is one static call into UnifiedApi: some use its named getter, the rest look the
 * service up by its interface class through UnifiedApi.get. Nothing is cached or checked here, so
 * each call returns whatever UnifiedApi yields at that moment, and callers need no instance
 * because every member is static.
 */
package com.mm.android.services;

import com.mm.android.unifiedapimodule.device.DeviceStateProvider;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;
import com.mm.android.unifiedapimodule.device.NonPaasService;
import com.mm.android.services.cloud.CloudStorageService;
import com.mm.android.services.config.AccountInfoSource;
import com.mm.android.services.config.P2pConfig;
import com.mm.android.services.config.ServerInfoSource;
import com.mm.android.services.user.CountryService;
import com.mm.android.services.user.LoginNameProvider;
import com.mm.android.services.user.UserCloudApi;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.app.AppProvider;
import com.mm.android.unifiedapimodule.message.MessageService;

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
        // The interface class is the lookup key, so the service found is the one UnifiedApi holds
        // for UserCloudApi.
        return UnifiedApi.get(UserCloudApi.class);
    }

    public static ServerInfoSource getServerProvider() {
        return UnifiedApi.get(ServerInfoSource.class);
    }

    /**
     * Uses UnifiedApi's named getter, not the class lookup.
     */
    public static AccountInfoSource getAccount() {
        return UnifiedApi.getAccount();
    }

    public static P2pConfig getP2pConfig() {
        return UnifiedApi.getP2pConfig();
    }

    public static LoginNameProvider getLoginNameProvider() {
        return UnifiedApi.get(LoginNameProvider.class);
    }

    /**
     * CommonService sits in this package, yet it is found the same way, by its class in
     * UnifiedApi's lookup.
     */
    public static CommonService getCommonService() {
        return UnifiedApi.get(CommonService.class);
    }

    /** The pages of older (non-PaaS) devices; the older devices' module registers it. */
    public static NonPaasService getNonPaasService() {
        return UnifiedApi.get(NonPaasService.class);
    }

    public static DeviceCacheManager getDeviceCacheManager() {
        return UnifiedApi.getDeviceCacheManager();
    }

    /**
     * Named with its full package instead of an import; the lookup is the same class-keyed one.
     */
    public static com.mm.android.unifiedapimodule.device.DeviceSettingService getDeviceSettingService() {
        return UnifiedApi.get(com.mm.android.unifiedapimodule.device.DeviceSettingService.class);
    }

    public static DeviceStateProvider getDeviceStateProvider() {
        return UnifiedApi.getDeviceStateProvider();
    }

    public static MessageService getMessageService() {
        return UnifiedApi.getMessageService();
    }

    public static CountryService getCountryService() {
        return UnifiedApi.get(CountryService.class);
    }

    public static CloudStorageService getCloudStorageService() {
        return UnifiedApi.get(CloudStorageService.class);
    }

    /**
     * Also written with the full package name; it reaches UnifiedApi's named statistics getter.
     */
    public static com.mm.android.unifiedapimodule.statistics.StatisticsService getStatistics() {
        return UnifiedApi.getStatistics();
    }

    /**
     * Like getStatistics, it uses a named getter and a full package name.
     */
    public static com.mm.android.unifiedapimodule.deviceadd.DeviceAddProvider getDeviceAddProvider() {
        return UnifiedApi.getDeviceAddProvider();
    }
}
