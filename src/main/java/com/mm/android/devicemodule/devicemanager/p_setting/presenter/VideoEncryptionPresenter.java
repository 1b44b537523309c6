/*
 * Configures a navigation row that opens VideoEncryptionActivity with request code 203 and shows
 * whether the device's encrypt mode is custom. Both constructors end in applyDevice, which stores
 * the device and sets the row's visibility, name, bundle, target and content. onActivityResult for
 * code 203 re-reads the device from the cache, then refreshes the bundle and the open or not-open
 * text. load and release are empty, so this row never starts a request of its own.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_videoencryption.VideoEncryptionActivity;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class VideoEncryptionPresenter<T extends DeviceSettingContract.DeviceSettingView, F extends IDeviceModel> extends BasePresenter<T> {

    /**
     * Set by applyDevice and replaced from the cache after the activity returns.
     */
    private DHDevice device;

    public VideoEncryptionPresenter(T view, DHChannel channel) {
        super(view);
        if (channel != null) {
            // Multi-channel devices hide the row. For other devices, applyDevice then recomputes
            // visibility from its own checks.
            boolean isSupport = !DeviceStateChecker.isMultiChannelDevice(channel.getDhDevice());
            settingItem.setVisible(isSupport);
            if (isSupport) {
                applyDevice(channel.getDhDevice());
                // The bundle exists only when applyDevice received a non-null device; the channel
                // is added next to DEVICE_INFO.
                if (settingItem.getBundle() != null)
                    settingItem.getBundle().putSerializable("CHANNEL_INFO", channel);
            }
        }
    }

    public VideoEncryptionPresenter(T view, DHDevice device) {
        super(view);
        if (device != null) {
            // Hidden when the capability helper marks video encryption as hidden; otherwise
            // applyDevice decides.
            boolean isSupport = !DeviceCapabilityUtils.isVideoEncryptionHidden(device);
            this.settingItem.setVisible(isSupport);
            if (isSupport) applyDevice(device);
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 matches the request code set in applyDevice. resultCode is not checked, so the
        // refresh runs however the activity ended.
        if (requestCode == 203) {
            device = UnifiedApi.getDeviceCacheManager().getDevice(device.getDeviceId());
            if (settingItem.getBundle() != null)
                settingItem.getBundle().putSerializable("DEVICE_INFO", device);
            this.settingItem.setContent(DHDevice.EncryptMode.custom.name().equalsIgnoreCase(device.getEncryptMode()) ? viewRef.get().getContextInfo().getString(R.string.device_manager_open) : viewRef.get().getContextInfo().getString(R.string.device_manager_not_open));
        }
    }

    /**
     * The visibility set here overrides the one set by the caller's constructor.
     */
    protected void applyDevice(DHDevice device) {
        this.device = device;
        if (this.device != null) {
            // The row is shown only when the device is not offline, has the CK ability or is a
            // doorbell model, is not a chime, extended mode is on, and the device has no shared
            // channel.
            boolean isSupport = !("offline".equalsIgnoreCase(this.device.getStatus()) || !(this.device.hasAbility("CK") || DeviceStateChecker.isDoorbellModel(this.device)) || DeviceStateChecker.isChimeDevice(device) || !DeviceHelper.isExtendedMode() || DeviceStateChecker.hasSharedChannel(this.device));
            settingItem.setVisible(isSupport);
            this.settingItem.setName(viewRef.get().getContextInfo().getResources().getString(R.string.mobile_common_custom_video_encryption));
            Bundle bundle = new Bundle();
            bundle.putSerializable("DEVICE_INFO", this.device);
            this.settingItem.setBundle(bundle);
            this.settingItem.setTargetClass(VideoEncryptionActivity.class);
            this.settingItem.setRequestCode(203);
            // The status compares the encrypt mode to the custom enum name ignoring case. For
            // example, CUSTOM shows open, and any other mode, or none, shows not open.
            this.settingItem.setContent(DHDevice.EncryptMode.custom.name().equalsIgnoreCase(this.device.getEncryptMode()) ? viewRef.get().getContextInfo().getString(R.string.device_manager_open) : viewRef.get().getContextInfo().getString(R.string.device_manager_not_open));
        }
    }

    @Override
    public void release() {

    }
}
