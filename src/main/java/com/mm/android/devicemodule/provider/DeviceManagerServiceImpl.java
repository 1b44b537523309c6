/*
 * Opens a device transfer as a web page: the URL comes from the unified URL provider, and the
 * router starts the web view activity for a result.
 */
package com.mm.android.devicemodule.provider;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceManagerService;

/**
 * The transfer of a device is the cloud's web page, opened on the cloud-services page host.
 */
public class DeviceManagerServiceImpl implements DeviceManagerService {
    @Override
    public void startTransferDevice(Activity activity, int requestCode, String deviceId, String catalog, boolean clearData) {
        // navigation(activity, requestCode) starts the page for a result, so the outcome reaches
        // that activity's onActivityResult under requestCode.
        ARouter.getInstance().build("/app/activity/MyCloudWebViewActivity")
                .withString("url", UnifiedApi.getUrlProvider().getDeviceTransferUrl(deviceId, catalog, clearData))
                .withString("DEVICE_SNCODE", deviceId)
                .withBoolean("isTitleFollowHTML", true)
                .navigation(activity, requestCode);
    }
}
