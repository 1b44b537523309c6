package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.wifi.CurWifiInfo;

/**
 * A hidden Wi-Fi network, typed by name and password, for the device ("device_id") to join.
 */
public interface HiddenWifiContract {
    interface View2 extends IBaseView {
        String getWifiName();

        String getWifiPassword();

        void onConnectSuccess(CurWifiInfo info);
    }

    interface Presenter extends MvpPresenter {
        void initData(Intent intent);

        /** The device also takes 5 GHz networks, so the 2.4 GHz tip is not needed. */
        boolean shouldHideWifiTip();

        void confirmWifi();
    }
}
