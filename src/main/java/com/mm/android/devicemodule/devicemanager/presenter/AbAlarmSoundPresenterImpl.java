/*
 * Reads and writes two device config keys through DeviceModel: the alarm switch and the volume
 * label. Each reply goes through a ViewReply that hides the matching loading indicator before it
 * shows the value or the failure. The device id comes from the intent, and the cached device is
 * used only for the read-only and volume-ability checks. When the view is an Activity, the
 * constructor reads its intent. Otherwise initData must be called before any load or set.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.AbAlarmSoundContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The abnormal-sound alarm: the device's "abAlarmSound" switch and its "abAlarmSoundVolume" label
 * (with the AbAlarmSoundVolume ability).
 */
public class AbAlarmSoundPresenterImpl<T extends AbAlarmSoundContract.AbAlarmSoundView> extends BasePresenter<T> implements AbAlarmSoundContract.AbAlarmSoundPresenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    private DHDevice device;

    public AbAlarmSoundPresenterImpl(T view) {
        super(view);
        if (view instanceof Activity) {
            initData(((Activity) view).getIntent());
        }
    }

    @Override
    public void initData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        // The cache may have no entry for this id, in which case device is null.
        // isSoundVolumeSupported then answers false, and isReadOnly hands null to ViewReply.
        device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }

    @Override
    public boolean isReadOnly() {
        return ViewReply.isReadOnly(device);
    }

    @Override
    public boolean isSoundVolumeSupported() {
        return device != null && device.hasAbility("AbAlarmSoundVolume");
    }

    @Override
    public void loadAbAlarmSound() {
        // The view is taken once when the request starts and reused inside the reply.
        final T view = viewRef.get();
        view.showSwitchLoading();
        model.getDeviceConfig(deviceId, "abAlarmSound", new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.hideSwitchLoading();
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
                // including null, shows the switch as off.
                view.updateSwitchState(Boolean.parseBoolean((String) result), true);
            }

            @Override
            void onFailure(int code) {
                view.hideSwitchLoading();
                view.showSwitchLoadFailed();
            }
        });
    }

    @Override
    public void loadSoundVolume() {
        final T view = viewRef.get();
        view.showVolumeLoading();
        model.getDeviceConfig(deviceId, "abAlarmSoundVolume", new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.hideVolumeLoading();
                // The volume is shown as the raw text the device returns, with no parsing.
                view.showVolumeValue((String) result);
            }

            @Override
            void onFailure(int code) {
                view.hideVolumeLoading();
                view.showVolumeLoadFailed();
            }
        });
    }

    @Override
    public void setAbAlarmSoundEnable(final boolean enable) {
        final T view = viewRef.get();
        view.showProgressDialog();
        // The state is sent as "true" or "false", the same form that loadAbAlarmSound parses.
        model.setDeviceConfig(deviceId, "abAlarmSound", String.valueOf(enable), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // The switch shows the value that was sent; nothing is read back from the device
                // to confirm it.
                view.updateSwitchState(enable, true);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void destroy() {
        // Releases the model, which every load and set request above goes through.
        model.release();
    }
}
