/*
 * Keeps one implementation per service type in a static map keyed by the service's Class, and
 * hands each back through typed getters. The application must call register for a type before any
 * getter of that type runs. get throws IllegalStateException for a type with nothing registered
 * rather than returning null. Registrations last for the process, and a later register for the
 * same type replaces the earlier one.
 */
package com.mm.android.unifiedapimodule;

import com.mm.android.unifiedapimodule.statistics.StatisticsService;
import com.mm.android.unifiedapimodule.record.RecordProvider;
import com.mm.android.unifiedapimodule.download.DownloadProvider;
import com.mm.android.unifiedapimodule.device.DeviceAbilityService;
import com.mm.android.unifiedapimodule.device.CallService;
import com.mm.android.unifiedapimodule.auth.DeviceAuthInfo;
import com.mm.android.services.config.AccountInfoSource;
import com.mm.android.services.config.P2pConfig;
import com.mm.android.unifiedapimodule.smarthome.SmartHomeProvider;
import com.mm.android.services.user.UserServiceApi;
import com.mm.android.unifiedapimodule.app.AppProvider;
import com.mm.android.unifiedapimodule.deviceadd.DeviceAddProvider;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;
import com.mm.android.unifiedapimodule.device.DeviceNetService;
import com.mm.android.unifiedapimodule.device.DeviceProvider;
import com.mm.android.unifiedapimodule.device.DeviceStateProvider;
import com.mm.android.unifiedapimodule.login.LoginModule;
import com.mm.android.unifiedapimodule.play.PlayService;
import com.mm.android.unifiedapimodule.message.MessageService;
import com.mm.android.unifiedapimodule.statistics.StatisticsService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's service registry. The application registers its own implementation of each service
 * at start; the modules reach them through the getters here.
 */
public class UnifiedApi {
    /**
     * ConcurrentHashMap lets registration and lookups happen on different threads without extra
     * locking. It also rejects null keys and values, so registering a null service throws
     * NullPointerException.
     */
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * The key is the exact Class passed, not the service's runtime class. An implementation
     * registered under its own class is not found by a getter that asks for its interface.
     */
    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        Object service = SERVICES.get(type);
        // A missing registration fails here and names the type. For example, calling
        // getCallService before register(CallService.class, ...) throws
        // "com.mm.android.unifiedapimodule.device.CallService is not registered".
        if (service == null) {
            throw new IllegalStateException(type.getName() + " is not registered");
        }
        // register's signature ties each value to its key's type, so this cast only confirms what
        // was stored under that key.
        return type.cast(service);
    }

    public static AccountInfoSource getAccount() {
        return get(AccountInfoSource.class);
    }

    public static P2pConfig getP2pConfig() {
        return get(P2pConfig.class);
    }

    public static MessageService getMessageService() {
        return get(MessageService.class);
    }

    public static AppProvider getAppProvider() {
        return get(AppProvider.class);
    }

    /**
     * Keyed by UserServiceApi, a separate registration from getAccount's AccountInfoSource despite
     * the similar names; registering one does not satisfy the other.
     */
    public static UserServiceApi getAccountProvider() {
        return get(UserServiceApi.class);
    }

    /**
     * The fully qualified return type is only the lookup key; this getter fails like the imported
     * ones when its type is unregistered.
     */
    public static com.mm.android.unifiedapimodule.web.ProtocolProvider getProtocolProvider() {
        return get(com.mm.android.unifiedapimodule.web.ProtocolProvider.class);
    }

    public static LoginModule getLoginModule() {
        return get(LoginModule.class);
    }

    public static DeviceCacheManager getDeviceCacheManager() {
        return get(DeviceCacheManager.class);
    }

    public static DeviceProvider getDeviceProvider() {
        return get(DeviceProvider.class);
    }

    public static DeviceNetService getDeviceNetService() {
        return get(DeviceNetService.class);
    }

    public static DeviceStateProvider getDeviceStateProvider() {
        return get(DeviceStateProvider.class);
    }

    public static com.mm.android.unifiedapimodule.help.HelpProvider getHelpProvider() {
        return get(com.mm.android.unifiedapimodule.help.HelpProvider.class);
    }

    public static SmartHomeProvider getSmartHomeProvider() {
        return get(SmartHomeProvider.class);
    }

    public static StatisticsService getStatistics() {
        return get(StatisticsService.class);
    }

    public static PlayService getPlayService() {
        return get(PlayService.class);
    }

    public static CallService getCallService() {
        return get(CallService.class);
    }

    public static com.mm.android.unifiedapimodule.device.FavManager getFavManager() {
        return get(com.mm.android.unifiedapimodule.device.FavManager.class);
    }

    public static RecordProvider getRecordProvider() {
        return get(RecordProvider.class);
    }

    public static DeviceAuthInfo getDeviceAuthInfo() {
        return get(DeviceAuthInfo.class);
    }

    public static DeviceAbilityService getDeviceAbilityService() {
        return get(DeviceAbilityService.class);
    }

    public static com.mm.android.unifiedapimodule.device.AlarmProvider getAlarmProvider() {
        return get(com.mm.android.unifiedapimodule.device.AlarmProvider.class);
    }

    public static com.mm.android.unifiedapimodule.device.DeviceGroupProvider getDeviceGroupProvider() {
        return get(com.mm.android.unifiedapimodule.device.DeviceGroupProvider.class);
    }

    public static com.mm.android.unifiedapimodule.push.PushModule getPushModule() {
        return get(com.mm.android.unifiedapimodule.push.PushModule.class);
    }

    public static DeviceAddProvider getDeviceAddProvider() {
        return get(DeviceAddProvider.class);
    }

    /** The download list (getDownloadService/getTaskManager/AppServices.getDownloadRecords callers point here). */
    public static DownloadProvider getDownloadProvider() {
        // Only the DownloadProvider key is looked up, so the callers mentioned above all share
        // this one registration.
        return get(DownloadProvider.class);
    }

    public static com.mm.android.services.config.WebUrlSource getUrlProvider() {
        return get(com.mm.android.services.config.WebUrlSource.class);
    }

    public static com.mm.android.unifiedapimodule.share.ShareProvider getShareProvider() {
        return get(com.mm.android.unifiedapimodule.share.ShareProvider.class);
    }

    /**
     * Every getter down to this one is a fresh map lookup with no caching of its own, so a service
     * replaced by a later register is returned from the next call on.
     */
    public static com.mm.android.unifiedapimodule.device.DeviceManagerService getDeviceManagerService() {
        return get(com.mm.android.unifiedapimodule.device.DeviceManagerService.class);
    }
}
