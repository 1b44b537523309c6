package com.mm.android.devicehomemodule.provider;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.smarthome.SmartHomeProvider;

/**
 * The home page's help and smart-home entries: the offline help page (why a device is offline and
 * what to do), and adding plug-ins or sensors, which the add flow offers by type.
 */
public class SmartHomeProviderImpl implements SmartHomeProvider {
    @Override
    public void goHelp(Activity activity) {
        Bundle data = new Bundle();
        data.putString("url", UnifiedApi.getUrlProvider().getPrivacyOfflineUrl());
        UnifiedApi.getAppProvider().goWebView(activity, data);
    }

    @Override
    public void goPluginPage() {
        openAddDevice();
    }

    @Override
    public void goSensorPage() {
        openAddDevice();
    }

    private static void openAddDevice() {
        ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity").withBoolean("device_add_is_sacn", false).navigation();
    }
}
