/*
 * Keeps the device passed in a page's arguments for the more-settings page. parseArguments must be
 * called first; it tells the caller whether a device was found, and getDevice and getDeviceId read
 * it afterwards.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.DeviceMoreSettingContract;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Holds the device whose "more settings" page is open.
 */
public class DeviceMoreSettingPresenter<T extends DeviceSettingContract.DeviceSettingView> extends BasePresenter<T> implements DeviceMoreSettingContract.Presenter {
    private DHDevice device;

    public DeviceMoreSettingPresenter(T view) {
        super(view);
    }

    @Override
    public boolean parseArguments(Bundle arguments) {
        // The device is carried as a Serializable under DHDEVICE_INFO; missing arguments or a
        // missing entry give false.
        device = arguments == null ? null : (DHDevice) arguments.getSerializable("DHDEVICE_INFO");
        return device != null;
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }

    @Override
    public String getDeviceId() {
        // Null until parseArguments has found a device.
        return device == null ? null : device.getDeviceId();
    }
}
