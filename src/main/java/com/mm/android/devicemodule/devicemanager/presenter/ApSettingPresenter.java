/*
 * Adapts the device settings presenter to an accessory. parseArguments lets the parent read the
 * device id first, then finds the accessory in the cache; a false result tells the caller that
 * none exists. The offline state combines the accessory's own status with the device's. Deleting
 * asks the provider to remove a child of type "ap" and reports through the parent's removal
 * callback.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.AbilityContract;
import com.mm.android.devicemodule.devicemanager.contract.ApSettingContract;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The settings page of an accessory (device_id + ap_id of the page's arguments, from the device
 * cache); deleting it removes it from its gateway.
 */
public class ApSettingPresenter<T extends AbilityContract.AbilityView> extends DeviceSettingPresenter<T> implements ApSettingContract.Presenter {
    private DHAp ap;

    public ApSettingPresenter(T view) {
        super(view);
    }

    @Override
    public boolean parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // Null arguments lead to a lookup with a null accessory id.
        ap = UnifiedApi.getDeviceCacheManager().getAp(deviceId, arguments == null ? null : arguments.getString("ap_id"));
        return ap != null;
    }

    @Override
    public DHAp getDHAp() {
        return ap;
    }

    @Override
    public String getChannelId() {
        return ap == null ? "" : ap.getApId();
    }

    @Override
    public boolean isDeviceOffline() {
        // A missing accessory counts as offline; the status check ignores case.
        return ap == null || "offline".equalsIgnoreCase(ap.getApStatus()) || super.isDeviceOffline();
    }

    @Override
    public void deleteDevice() {
        // ap must not be null here, which holds once parseArguments has returned true.
        UnifiedApi.getDeviceProvider().deleteChild(deviceId, "ap", ap.getApId(), removal(R.string.device_manager_delete_success));
    }
}
