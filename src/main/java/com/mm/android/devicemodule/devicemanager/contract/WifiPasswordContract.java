package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;

/**
 * The password of the Wi-Fi network a device is to join ("device_id", "DEVICE_WIFI_SSID").
 */
public interface WifiPasswordContract {
    interface View extends IBaseView {
        void onWifiConfigSuccess(CurWifiInfo curWifiInfo);

        String getPassword();

        boolean isPasswordVisible();
    }

    interface Presenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        String getSsid();

        /** The password last kept for this network on the phone ("" when none). */
        String getSavedPassword();

        /** Whether the password was last shown in clear. */
        boolean isPasswordChecked();

        /** Keeps the typed password (and whether it is shown) for this network on the phone. */
        void savePassword();

        /** Has the device join the network with the typed password. */
        void configWifi();
    }
}
