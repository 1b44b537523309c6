package com.mm.android.deviceaddmodule.contract.wificonfig;

/**
 * Waits for the device and binds it.
 */
public interface WifiConfigContract {
    void bindDevice();

    void queryDeviceStatus();

    void disableWifiMode();

    boolean isWifiOfflineMode2();

    void enableWifiMode();
}
