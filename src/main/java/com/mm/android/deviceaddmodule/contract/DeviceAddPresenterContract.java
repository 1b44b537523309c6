package com.mm.android.deviceaddmodule.contract;

import android.graphics.Bitmap;

import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

/**
 * The model page: the device's info is fetched from the cloud, then the add goes on by its mode.
 */
public interface DeviceAddPresenterContract {
    interface View {
        void showAddBoxTip();

        void onWifiStep();

        void onLocationStep();

        void onAccessoryStep();

        void onFinish();

        void startScan();

        void showEditStep();

        /** isBinding: the device is online and only needs binding. */
        void onBind(boolean isBinding);
    }

    interface Presenter {
        void setDeviceInfo(DeviceAddInfo info);

        void queryDeviceInfo(String sn, String model);

        Bitmap generateQrCode(String code);
    }
}
