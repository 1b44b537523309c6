package com.mm.android.unifiedapimodule.smarthome;

import android.app.Activity;

/**
 * The smart-home pages of the domestic edition (help, plug-ins, sensors). This overseas edition
 * offers none of them (DeviceCapabilityUtils), so no implementation is registered.
 */
public interface SmartHomeProvider {
    void goHelp(Activity activity);

    void goPluginPage();

    void goSensorPage();
}
