package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The "more settings" page of a device.
 */
public interface DeviceMoreSettingContract {
    interface Presenter extends MvpPresenter {
        /** Reads the device ("DHDEVICE_INFO"); false when there is none. */
        boolean parseArguments(Bundle arguments);

        DHDevice getDevice();

        String getDeviceId();
    }

    interface View extends DeviceSettingContract.DeviceSettingView {
        void onBackClick();
    }

    /** The page of a device without channels. */
    interface View2 extends DeviceSettingContract.DeviceSettingView {
        void closePage();

        void showMessage(String message);
    }
}
