/*
 * Builds the storage card row from a device, or from a channel through its device, and hands it to
 * SettingItem. The row's text comes from the reported card status, and its page gets only the
 * device id. The row is shown only for a device with the LocalStorage ability that is not shared,
 * and can be tapped only while the device is online. The constructor also shows the given progress
 * bar while the card is recovering.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_localstorage.LocalStorageActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The storage card row of an own device with a card slot: the card's state as the device last
 * reported it; opens the device's storage card page. The page's progress bar runs while the card is being recovered (formatted).
 */
public class LocalStorageItem<T extends IBaseView> extends SettingItem<T> {

    public LocalStorageItem(T view, DHChannel channel, View progressBar) {
        this(view, channel.getDhDevice(), progressBar);
    }

    public LocalStorageItem(T view, DHDevice device, View progressBar) {
        super(view, builder(view, device));
        boolean recovering = DHDevice.SdcardStatus.recovering.name().equalsIgnoreCase(device.getSdcardStatus());
        if (progressBar != null) {
            // The bar stays hidden while the row is hidden, so a recovering card on a shared
            // device shows no progress.
            progressBar.setVisibility(recovering && settingItem.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    private static AlarmItemBuilder builder(IBaseView view, DHDevice device) {
        String status = device.getSdcardStatus();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", device.getDeviceId());
        // Status matching ignores case, and any status other than empty, abnormal or recovering,
        // including null, reads as normal.
        int content = DHDevice.SdcardStatus.empty.name().equalsIgnoreCase(status) ? R.string.device_manager_sdcard_empty
                : DHDevice.SdcardStatus.abnormal.name().equalsIgnoreCase(status) ? R.string.device_manager_sdcard_abnormal
                : DHDevice.SdcardStatus.recovering.name().equalsIgnoreCase(status) ? R.string.device_manager_sdcard_recovering
                : R.string.device_manager_sdcard_normal;
        return new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.device_manager_local_storage))
                .setContent(view.getContextInfo().getString(content)).setIcon(R.drawable.dsetting_icon_cloud_localstoragesetting)
                .setTargetClass(LocalStorageActivity.class).setBundle(bundle)
                .setEnable(device.hasAbility("LocalStorage") && !device.isShare()).setClickable(!device.isOffline());
    }
}
