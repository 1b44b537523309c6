package com.mm.android.devicemodule.devicemainpage.presenter;

import android.content.Intent;

import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailContract;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * A device shared to this account gets the limited page, a chime (sound only) the audio page,
 * every other device the full page.
 */
public class DeviceDetailPresenter<T extends DeviceDetailContract.View> implements DeviceDetailContract.Presenter {
    private final T view;

    public DeviceDetailPresenter(T view) {
        this.view = view;
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        DHDevice device = (DHDevice) intent.getSerializableExtra("DEVICE_INFO");
        if (device == null) { // the device home and search pages hand on the device's id only
            device = UnifiedApi.getDeviceCacheManager().getDevice(intent.getStringExtra("device_id"));
        }
        if (device == null) {
            return;
        }
        if (device.isShare()) {
            view.showLimitedDeviceDetail(device);
        } else if (DeviceStateChecker.isChimeDevice(device)) {
            view.showAudioDeviceDetail(device);
        } else {
            view.showFullDeviceDetail(device);
        }
    }
}
