package com.mm.android.unifiedapimodule.app;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * The app itself as a service: its context and how it runs.
 */
public interface AppProvider {
    Context getAppContext();

    /** Where the camera writes a photo that the app takes (a new file each time). */
    Uri getCaptureUri();

    /**
     * 1 when the app runs without a cloud account (local mode), 0 for the account app.
     */
    int getAppType();

    /** Opens the main page (the tabs) as the start of a new task. */
    void startMainPage(Context context);

    /** Sets the login that the cloud calls are signed with. */
    void setCredentials(String loginName, String password);

    String getDefaultUserName();

    String getDefaultPassword();

    String getLoginSession();

    void setLoginSession(String session);

    void setSessionId(String sessionId);

    /** The login that the P2P service uses. */
    void setLoginAccount(String loginName, String password);

    void setUserId(String userId);

    void setUserPhone(String phone);

    void setUserConfig(String config);

    void initP2pService(String ip, int port, String pssIp, int pssPort, String loginName, String password);

    /** Signs the cloud calls again with the account's login (after the session was refused). */
    void reRegister(long userId, String loginName, String password);

    /** {video (.mp4), picture (.jpg)} for a new local recording of the camera, in the local files. */
    String[] getRecordPaths(String cameraId);

    /** The name a finished local recording at path takes, with its length (s) in it. */
    String getRecordFileName(String path, int duration);

    /** Where a new snapshot of the camera is written, in the local files. */
    String getLocalFilePath(String cameraId);

    /** The folder that downloaded records are written to. */
    String getDownloadDirectory();

    String getErrorMessage(int code);

    /** Opens the page where a paid service (cloud storage) of a channel is bought. */
    void openChargeService(Activity activity, Bundle extras);

    void setFullScreenMode(boolean fullScreen);

    /** The channel's cover picture, "" when it has none. */
    String getCoverUrl(String deviceId, String channelId);

    String getSnapshotUrl(String deviceId, int channelIndex);

    /** Hears the loading of a device's cover picture: a failure is logged with the device's id. */
    default com.nostra13.universalimageloader.core.listener.ImageLoadingListener createLoadingListener(final String deviceId) {
        return new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                com.mm.android.mobilecommon.utils.LogUtils.debug("CoverImage", deviceId + ": " + imageUri + " " + failReason.getType());
            }
        };
    }
    /** The entry of the cached tab list (TabListInfo) the app opens on, -1 without one. */
    int getDefaultTabIndex();

    /** Opens a web page: data holds its "url" (and the web page's other extras). */
    void goWebView(Activity activity, Bundle data);

    /** Opens the video encryption settings of args' device_id/channel_id. */
    void goEncryptionSetting(Activity activity, Bundle args);

    /** Opens the purchase page of the channel's cloud storage for requestCode. */
    void goCloudStorageActivity(Activity activity, String deviceId, String channelId, int requestCode);

    /** Opens the share page of bundle's device_id (and channel_id or ap_id; request_code). */
    void goDeviceShareActivity(Activity activity, Bundle bundle);

    /** Opens the settings page a device, channel or accessory (bundle from DeviceMainPageHelper). */
    void goDeviceSettingActivity(Activity activity, Bundle bundle);

    /** 0: the battery pop-up lists each battery; otherwise it shows the lowest level only. */
    int getElectricDisplayMode();

    /** 1 for an account of the PaaS (mid-platform) edition; this app's cloud accounts are not. */
    default int getUserType() {
        return 0;
    }

    /** Opens the brand's device shop; this brand has none (OEM switch "shop" off, the entries hidden), so nothing opens. */
    default void openShop(Activity activity) {
    }

    /** The language the app shows its pages in (the phone's). */
    /** Opens a web page; templateParam (may be empty) is handed to the page. */
    void openUrl(String url, String templateParam);

    default String getLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /** The country the phone is set to (ISO code), where a new account is registered by default. */
    default String getCountry() {
        return java.util.Locale.getDefault().getCountry();
    }

    /**
     * Opens the country list on countryCode; the country picked is posted as a
     * CountrySelectedEvent (and the list answers requestCode with RESULT_OK).
     */
    void startCountrySelect(Activity activity, String countryCode, boolean showAreaCode, int requestCode);

    /** 1: the terms are shown as "already read" links, underlined; 0: as plain links. */
    default int getProtocolMode() {
        return 1;
    }

    /** Called before a request the user starts again (a code sent again); nothing to prepare here. */
    default void beforeRequest() {
    }
}
