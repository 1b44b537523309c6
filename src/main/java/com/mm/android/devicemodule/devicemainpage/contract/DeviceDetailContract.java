package com.mm.android.devicemodule.devicemainpage.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/** The device detail host: which variant of the detail page the device gets. */
public interface DeviceDetailContract {
    interface View extends IBaseView {
        void showFullDeviceDetail(DHDevice dhDevice);

        void showAudioDeviceDetail(DHDevice dhDevice);

        void showLimitedDeviceDetail(DHDevice dhDevice);
    }

    interface Presenter extends MvpPresenter {
        /** Takes the device from the DEVICE_INFO extra and shows its variant. */
        void dispatchIntentData(Intent intent);
    }
}
