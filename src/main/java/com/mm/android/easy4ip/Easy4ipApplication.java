/*
 * Sets up the whole app when the process starts. onCreate registers the routes in ROUTES with
 * ARouter, then puts one implementation per service interface into the UnifiedApi registry,
 * registering this object itself as the app provider, the device-auth source and the share
 * provider. The remaining methods serve those roles: they open web pages and routed screens, build
 * local media paths and file names, and keep the login state that other modules read back. The
 * session and P2P login fields are written through the setters and read back by getToken,
 * getLoginSession, getUserName and getPassword.
 */
package com.mm.android.easy4ip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.mm.android.appsupport.WebUrlProvider;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.services.config.WebUrlSource;

import java.util.List;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.lc.lib.dispatch.DispatchManager;
import com.lc.lib.dispatch.ProtocolRegistry;
import com.lc.lib.rn.dispatch.protocol.StartModuleProtocol;
import com.lc.lib.rn.react.helper.ActivityProvider;
import com.mm.android.common.customview.CommonWebViewActivity;
import com.mm.android.devicemodule.provider.CallServiceImpl;
import com.mm.android.devicemodule.provider.DeviceAbilityServiceImpl;
import com.mm.android.deviceaddmodule.provider.DeviceAddProviderImpl;
import com.mm.android.appsupport.AccountInfoProvider;
import com.mm.android.appsupport.ClipboardHandler;
import com.mm.android.appsupport.ServerInfoProvider;
import com.mm.android.devicemodule.provider.DeviceCacheManagerImpl;
import com.mm.android.devicemodule.provider.DeviceProviderImpl;
import com.mm.android.devicemodule.provider.DeviceNetServiceImpl;
import com.mm.android.devicemodule.provider.DeviceStateProviderImpl;
import com.mm.android.devicemodule.provider.RecordProviderImpl;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.unifiedapimodule.download.DownloadProvider;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.logic.util.AppPrefs;
import com.mm.android.mobilecommon.entity.TabListInfo;
import com.mm.android.messagemodule.provider.MessageServiceImpl;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.oemconfigmodule.config.OemConfigLoader;
import com.mm.android.services.config.AccountInfoSource;
import com.mm.android.services.config.P2pConfig;
import com.mm.android.services.config.ServerInfoSource;
import com.mm.android.services.share.ClipboardCallback;
import com.mm.android.services.user.CountryService;
import com.mm.android.services.user.UserCloudApi;
import com.mm.android.services.user.UserServiceApi;
import com.mm.android.playmodule.PlayServiceImpl;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.app.AppProvider;
import com.mm.android.unifiedapimodule.auth.DeviceAuthInfo;
import com.mm.android.unifiedapimodule.device.CallService;
import com.mm.android.unifiedapimodule.device.DeviceAbilityService;
import com.mm.android.unifiedapimodule.deviceadd.DeviceAddProvider;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;
import com.mm.android.unifiedapimodule.device.DeviceProvider;
import com.mm.android.unifiedapimodule.device.DeviceNetService;
import com.mm.android.unifiedapimodule.device.DeviceStateProvider;
import com.mm.android.unifiedapimodule.login.LoginModule;
import com.mm.android.unifiedapimodule.record.RecordProvider;
import com.mm.android.unifiedapimodule.play.PlayService;
import com.mm.android.unifiedapimodule.message.MessageService;
import com.mm.android.unifiedapimodule.record.RecordProvider;
import com.mm.android.unifiedapimodule.statistics.StatisticsService;
import com.mm.android.usermodule.login.LoginProvider;
import com.mm.android.usermodule.provider.CountryProvider;
import com.mm.android.usermodule.provider.PolicyProvider;
import com.mm.android.usermodule.register.CountryListActivity;
import com.mm.android.unifiedapimodule.web.ProtocolProvider;
import com.mm.android.usermodule.provider.UserCloudProvider;
import com.mm.android.usermodule.provider.UserProvider;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2PLoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: fills the service registry with the app's own implementations and the route
 * table with each path the code names. It is also the app provider.
 */
public class Easy4ipApplication extends Application implements AppProvider, DeviceAuthInfo, com.mm.android.unifiedapimodule.share.ShareProvider {
    /**
     * Public static flag with no accessor; other code reads and writes it directly.
     */
    public static boolean isMainActivityRunning = false;
    /**
     * The value that getLoginSession and getToken both return.
     */
    private String loginSession;
    private String sessionId;
    private String userId;
    private String userPhone;
    private String userConfig;
    /**
     * The account set by setLoginAccount or reRegister, returned by getUserName and getPassword.
     */
    private String p2pLoginName;
    private String p2pPassword;
    private boolean fullScreen;

    /**
     * Each row is a route path followed by the fully qualified activity class that onCreate
     * registers for it. The paths this class navigates to, such as the encryption, share and
     * settings screens, must appear here.
     */
    private static final String[][] ROUTES = {
            {"/DHDeviceModule/activity/CallRecordActivity", "com.mm.android.devicemodule.devicemanager.p_doorlock.CallRecordActivity"},
            {"/DHDeviceModule/activity/DeviceDetailActivity", "com.mm.android.devicemodule.devicemainpage.p_detail.DeviceDetailActivity"},
            {"/DHDeviceModule/activity/DeviceLoginModeActivityPath", "com.mm.android.devicemodule.devicemanager.p_loginmode.DeviceLoginModeActivity"},
            {"/DHDeviceModule/activity/UnlockRecordActivity", "com.mm.android.devicemodule.devicemanager.p_doorlock.UnlockRecordActivity"},
            {"/DHDeviceModule/activity/DeviceSettingActivity", "com.mm.android.devicemodule.devicemanager.p_setting.DeviceSettingActivity"},
            {"/DHDeviceModule/activity/DeviceSortActivity", "com.mm.android.devicemodule.devicemainpage.p_dragsort.DeviceSortActivity"},
            {"/DHDeviceModule/activity/NotificationsSettingActivity", "com.mm.android.devicemodule.devicemanager.p_notifications.NotificationsSettingActivity"},
            {"/DHDeviceModule/activity/VideoEncryptionActivity", "com.mm.android.devicemodule.devicemanager.p_videoencryption.VideoEncryptionActivity"},
            {"/DeviceAddModule/activity/WifiCheckActivity", "com.mm.android.lc.ipDevice.WifiCheckActivity"},
            {"/DeviceLogModule/activity/UploadDeviceLogActivity", "com.mm.android.devicelogmodule.UploadDeviceLogActivity"},
            {"/P2pDeviceModule/activity/IPDeviceSearchActivity", "com.mm.android.lc.ipDevice.IPDeviceSearchActivity"},
            {"/P2pDeviceModule/activity/IPDevicePlayActivity", "com.mm.android.lc.ipDevice.play.IPDevicePlayActivity"},
            {"/app/activity/DeviceDisplayActivity", "com.mm.android.easy4ip.me.settings.DeviceDisplayActivity"},
            {"/app/activity/MyCloudWebViewActivity", "com.mm.android.easy4ip.me.settings.mycloud.MyCloudWebViewActivity"},
            {"/playModule/activity/RecordManagerActivity", "com.mm.android.playmodule.alarmrecord.fragment.RecordManagerActivity"},
            {"/playModule/activity/MediaPlayActivity", "com.mm.android.playmodule.MediaPlayActivity"},
            {"/DeviceAddModule/activity/DeviceAddActivity", "com.mm.android.deviceaddmodule.DeviceAddActivity"},
            {"/UserModule/activity/UserChangeActivity", "com.mm.android.usermodule.bind.UserChangeActivity"},
            {"/UserModule/activity/AccountSafetyActivity", "com.mm.android.usermodule.account.AccountSafetyActivity"},
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ARouter is initialised before the routes are added and before any navigation.
        ARouter.init(this);
        for (String[] route : ROUTES) {
            ARouter.addRoute(route[0], route[1]);
        }
        // The app provider goes in first, ahead of the other services.
        UnifiedApi.register(AppProvider.class, this);
        ActivityProvider.init(this);
        DispatchManager.getInstance().init(this);
        ProtocolRegistry.getInstance().register(new StartModuleProtocol());
        UnifiedApi.register(LoginModule.class, new LoginProvider());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // One cache instance is both registered and handed to the device provider, so both share
        // the same cached devices.
        DeviceCacheManagerImpl deviceCache = new DeviceCacheManagerImpl();
        UnifiedApi.register(DeviceCacheManager.class, deviceCache);
        UnifiedApi.register(DeviceProvider.class, new DeviceProviderImpl(deviceCache));
        UnifiedApi.register(DeviceStateProvider.class, new DeviceStateProviderImpl());
        UnifiedApi.register(UserCloudApi.class, new UserCloudProvider());
        UserProvider account = new UserProvider();
        // init(this) runs before registration, as it does for the web URL provider below, so
        // neither is registered uninitialised.
        account.init(this);
        UnifiedApi.register(UserServiceApi.class, account);
        UnifiedApi.register(CountryService.class, new CountryProvider());
        UnifiedApi.register(ProtocolProvider.class, new PolicyProvider());
        UnifiedApi.register(MessageService.class, new MessageServiceImpl());
        UnifiedApi.register(DeviceNetService.class, new DeviceNetServiceImpl());
        UnifiedApi.register(StatisticsService.class, new StatisticsReporter());
        UnifiedApi.register(PlayService.class, new PlayServiceImpl());
        UnifiedApi.register(CallService.class, new CallServiceImpl());
        UnifiedApi.register(DeviceAbilityService.class, new DeviceAbilityServiceImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.device.DeviceSettingService.class, new com.mm.android.devicemodule.provider.DeviceSettingServiceImpl());
        UnifiedApi.register(RecordProvider.class, new RecordProviderImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.device.FavManager.class, new com.mm.android.devicemodule.provider.FavManagerImpl());
        // The download manager is the singleton from getInstance, not a new object.
        UnifiedApi.register(DownloadProvider.class, DownloadManager.getInstance(this));
        // This object is registered under several interfaces: AppProvider above, DeviceAuthInfo
        // here and ShareProvider below.
        UnifiedApi.register(DeviceAuthInfo.class, this);
        AppPrefs.init(this);
        UnifiedApi.register(DeviceAddProvider.class, new DeviceAddProviderImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.device.DeviceGroupProvider.class, new com.mm.android.devicehomemodule.provider.DeviceGroupProviderImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.device.AlarmProvider.class, new com.mm.android.devicehomemodule.provider.AlarmProviderImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.push.PushModule.class, new com.mm.android.devicehomemodule.provider.PushModuleImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.device.NonPaasService.class, new com.mm.android.olddevicemodule.provider.NonPaasServiceImpl());
        // The OEM config is loaded from the raw resource before its singleton is registered as the
        // P2P config.
        OemConfigLoader.load(this, R.raw.oem_config_server);
        UnifiedApi.register(P2pConfig.class, OemConfig.getInstance());
        UnifiedApi.register(ServerInfoSource.class, new ServerInfoProvider());
        UnifiedApi.register(AccountInfoSource.class, new AccountInfoProvider());
        UnifiedApi.register(ClipboardCallback.class, new ClipboardHandler());
        WebUrlProvider webUrls = new WebUrlProvider();
        webUrls.init(this);
        UnifiedApi.register(WebUrlSource.class, webUrls);
        UnifiedApi.register(com.mm.android.unifiedapimodule.share.ShareProvider.class, this);
        UnifiedApi.register(com.mm.android.unifiedapimodule.device.DeviceManagerService.class, new com.mm.android.devicemodule.provider.DeviceManagerServiceImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.smarthome.SmartHomeProvider.class, new com.mm.android.devicehomemodule.provider.SmartHomeProviderImpl());
        UnifiedApi.register(com.mm.android.unifiedapimodule.help.HelpProvider.class, new com.mm.android.devicemodule.provider.HelpProviderImpl());
        UnifiedApi.register(com.mm.android.services.cloud.CloudStorageService.class, new com.mm.android.devicemodule.provider.CloudStorageServiceImpl());
    }

    @Override
    public Context getAppContext() {
        // Returns the application itself, which lives as long as the process.
        return this;
    }

    @Override
    public void openUrl(String url, String templateParam) {
        // An empty or null templateParam leaves the URL as it is. Otherwise the parameter is
        // appended encoded, with "&" if the URL already has a query: "page?a=1" with "x y" becomes
        // "page?a=1&templateParam=x%20y".
        String page = TextUtils.isEmpty(templateParam) ? url
                : url + (url.contains("?") ? "&" : "?") + "templateParam=" + Uri.encode(templateParam);
        // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from the application
        // context, not from an activity.
        startActivity(new Intent(this, CommonWebViewActivity.class).putExtra("url", page).putExtra("WEBTITLE", "")
                .putExtra("isTitleFollowHTML", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public Uri getCaptureUri() {
        // Each capture gets a new name from the current time in milliseconds, under the external
        // cache's "capture" folder, which is created first.
        File file = new File(getExternalCacheDir(), "capture/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        return FileUtils.getUriForFile(this, file);
    }

    @Override
    public int getAppType() {
        return 0;
    }

    @Override
    public void startMainPage(Context context) {
        Intent intent = new Intent().setClassName(context, "com.mm.android.easy4ip.MainActivity");
        // NEW_TASK with CLEAR_TASK removes the activities already in the task, so the main page
        // becomes its root.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The login that the cloud calls are signed with; the cloud's address is the "entryServer" setting.
     * The web pages' host, the stored service address (AppPrefs), is taken again with it.
     */
    @Override
    public void setCredentials(String loginName, String password) {
        // The server address is read from preferences on every call, so a changed "entryServer"
        // setting takes effect at the next call.
        RestApi.getInstance().init((String) PreferenceHelper.getInstance(this).get("entryServer", ""), 0, loginName, password);
        UnifiedApi.getUrlProvider().init(this);
    }

    /** Before a login, calls are signed with no account. */
    @Override
    public String getDefaultUserName() {
        return "";
    }

    @Override
    public String getDefaultPassword() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return loginSession;
    }

    @Override
    public void setLoginSession(String session) {
        loginSession = session;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void setLoginAccount(String loginName, String password) {
        // Stored as the P2P login only; setCredentials is the call that reconfigures the REST
        // client.
        p2pLoginName = loginName;
        p2pPassword = password;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setUserPhone(String phone) {
        userPhone = phone;
    }

    @Override
    public void setUserConfig(String config) {
        userConfig = config;
    }

    /** Logs the P2P service in to its server with the account's P2P login. */
    @Override
    public int getDefaultTabIndex() {
        // Returns -1 when no tab list is cached, otherwise 0, the first tab.
        return TabListInfo.getTabListFormCache(this).isEmpty() ? -1 : 0;
    }

    @Override
    public void startCountrySelect(Activity activity, String countryCode, boolean showAreaCode, int requestCode) {
        // Passes requestCode through to the country list unchanged.
        CountryListActivity.start(activity, countryCode, showAreaCode, requestCode);
    }

    @Override
    public void goWebView(Activity activity, Bundle data) {
        // The bundle becomes the web view's extras as it is; callers such as the help provider put
        // the address under "url".
        activity.startActivity(new Intent(activity, CommonWebViewActivity.class).putExtras(data));
    }

    @Override
    public void goEncryptionSetting(Activity activity, Bundle args) {
        // Navigates by path, so the path must be one of those added from ROUTES.
        ARouter.getInstance().build("/DHDeviceModule/activity/VideoEncryptionActivity").with(args).navigation(activity);
    }

    @Override
    public void goCloudStorageActivity(final Activity activity, final String deviceId, final String channelId, final int requestCode) {
        UnifiedApi.getDeviceProvider().queryChargeServices(deviceId, channelId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Shows an error when the reply is not a success or lists no services. The cast to
                // List is only reached for what 1, and the toast's text comes from arg1 either
                // way.
                if (msg.what != 1 || ((List<?>) msg.obj).isEmpty()) {
                    Toast.makeText(activity, getErrorMessage(msg.arg1), Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle extras = new Bundle();
                // Only the first charge service's URL is opened.
                extras.putString("url", ((ChargeServiceDetailInfo) ((List<?>) msg.obj).get(0)).getChargeUrl());
                // These keys match those shareExtras uses, and "request_code" is read back by
                // openChargeService.
                extras.putString("DEVICE_SNCODE", deviceId);
                extras.putString("CHANNEL_INDEX", channelId);
                extras.putInt("request_code", requestCode);
                openChargeService(activity, extras);
            }
        });
    }

    @Override
    public void goDeviceShareActivity(Activity activity, Bundle bundle) {
        // The result comes back to the activity under the bundle's "request_code", or -1 when that
        // key is absent.
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity").with(shareExtras(bundle, false))
                .navigation(activity, bundle.getInt("request_code", -1));
    }

    @Override
    public void goShareDetail(Bundle bundle) {
        // Navigates without an activity or request code, so no result is returned to a caller.
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity").with(shareExtras(bundle, true)).navigation();
    }

    /** The cloud-services page showing the share page of the bundle's device, channel or accessory. */
    private Bundle shareExtras(Bundle bundle, boolean detail) {
        // An accessory id takes precedence: with "ap_id" present, even if set to null, it is used;
        // otherwise "channel_id" is used, or an empty string when that is missing. For example,
        // device "D" with channel "2" gives child "2", and adding "ap_id" "A1" gives "A1".
        String childId = bundle.containsKey("ap_id") ? bundle.getString("ap_id") : bundle.getString("channel_id", "");
        Bundle extras = new Bundle();
        // detail is passed on to the URL provider, giving the share page for goDeviceShareActivity
        // and the detail page for goShareDetail.
        extras.putString("url", UnifiedApi.getUrlProvider().getDeviceShareUrl(bundle.getString("device_id"), childId, detail));
        extras.putString("DEVICE_SNCODE", bundle.getString("device_id"));
        extras.putString("CHANNEL_INDEX", childId);
        extras.putBoolean("isTitleFollowHTML", true);
        return extras;
    }

    @Override
    public void goDeviceSettingActivity(Activity activity, Bundle bundle) {
        // Hands the caller's bundle to the settings route unchanged.
        ARouter.getInstance().build("/DHDeviceModule/activity/DeviceSettingActivity").with(bundle).navigation(activity);
    }

    @Override
    public int getElectricDisplayMode() {
        // Mode 0 is returned when the setting was never saved.
        return PreferenceHelper.getInstance(this).getInt("ELECTRIC_DISPLAY_MODE", 0);
    }

    @Override
    public void initP2pService(String ip, int port, String pssIp, int pssPort, String loginName, String password) {
        // The P2P login manager receives the server address, port and account.
        P2PLoginManager.getInstance().init(ip, port, loginName, password);
    }

    @Override
    public void reRegister(long userId, String loginName, String password) {
        // The P2P login is stored before the cloud credentials are reset, so getUserName and
        // getPassword already return the new values when the REST client is reinitialised.
        setLoginAccount(loginName, password);
        setCredentials(loginName, password);
    }

    @Override
    public String getToken() {
        // The token is the same value as the login session.
        return loginSession;
    }

    @Override
    public String getUserName() {
        return p2pLoginName;
    }

    @Override
    public String getPassword() {
        return p2pPassword;
    }

    /** The local files: snapshots and recordings named camera_date_time-with-milliseconds_seconds. */
    private String newMediaPath(String cameraId, String extension) {
        // Media live in "media" under the app's external files directory, which is created if
        // missing.
        File dir = new File(getExternalFilesDir(null), "media");
        dir.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        // The trailing "_0" is the duration slot that getRecordFileName later replaces: camera
        // "cam1" gives cam1_yyyyMMdd_HHmmssSSS_0.mp4.
        return new File(dir, cameraId + "_" + time + "_0" + extension).getPath();
    }

    @Override
    public String[] getRecordPaths(String cameraId) {
        String video = newMediaPath(cameraId, ".mp4");
        // The thumbnail shares the video's name, with a .jpg extension.
        return new String[]{video, video.replace(".mp4", ".jpg")};
    }

    @Override
    public String getRecordFileName(String path, int duration) {
        // Cuts after the last underscore and appends the duration: "cam1_D_T_0.mp4" with duration
        // 12 becomes "cam1_D_T_12.mp4".
        return path.substring(0, path.lastIndexOf('_') + 1) + duration + ".mp4";
    }

    @Override
    public String getLocalFilePath(String cameraId) {
        // Snapshots use the same naming as recordings, with a .jpg extension.
        return newMediaPath(cameraId, ".jpg");
    }

    @Override
    public String getDownloadDirectory() {
        // Downloads go to "download", beside "media", in the external files directory.
        return new File(getExternalFilesDir(null), "download").getPath();
    }

    @Override
    public String getErrorMessage(int code) {
        // Turns a numeric error code, such as a reply's arg1, into text using this context.
        return ErrorCodeUtils.getErrorMessage(code, this);
    }

    @Override
    public void openChargeService(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class).putExtras(extras);
        // A missing "request_code" reads as 0.
        activity.startActivityForResult(intent, extras.getInt("request_code"));
    }

    @Override
    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public String getCoverUrl(String deviceId, String channelId) {
        // Looks the channel up in the registered device cache, the same instance onCreate gives
        // the device provider.
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
        // An unknown channel, or one without a picture, gives an empty string rather than null.
        return channel == null || channel.getPicUrl() == null ? "" : channel.getPicUrl();
    }

    @Override
    public String getSnapshotUrl(String deviceId, int channelIndex) {
        // The index is turned into the channel id string, so index 2 looks up channel "2".
        return getCoverUrl(deviceId, String.valueOf(channelIndex));
    }
}
