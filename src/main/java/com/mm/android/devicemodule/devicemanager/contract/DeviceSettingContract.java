package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * A settings page as its rows' presenters see it, and the settings page of a device without
 * channels.
 */
public interface DeviceSettingContract {
    interface DeviceSettingView extends IBaseView {
    }

    interface Presenter extends AbilityContract.Presenter {
        /** Reads device_id; false when the cache has no such device. */
        boolean parseArguments(Bundle arguments);

        DHDevice getDevice();

        /** The device has cloud storage in use. */
        boolean hasStorageService();

        /** The device has another paid service. */
        boolean getServiceStatus();

        /** Deletes the device from the account, with its cloud records when clearData. */
        void deleteDevice(boolean clearData);

        void removeSharedDevice();
    }

    interface View extends AbilityContract.AbilityView {
        /** The device changed (reloaded from the cloud). */
        void onDeviceUpdated(DHDevice device);
    }
}
