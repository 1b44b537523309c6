/*
 * Drives a switch row for a device's sound-light function through the device model's function
 * switch calls. The constructor creates the DeviceModel and uses the device capability to decide
 * whether the row is shown. load reads the switch state with getFunctionSwitchStatus, and
 * onSwitchClick sends the inverse of the row's state with setFunctionSwitchStatus. Each call owns
 * a TimedTaskHandler that is cancelled when the call repeats, and release cancels both handlers
 * before it releases the model. load and onSwitchClick do nothing when no device was given.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class SoundLightAlarmPresenter<T extends DeviceSettingContract.DeviceSettingView> extends BasePresenter<T> {

    protected DHDevice device;
    /**
     * Created for any non-null device, even when the row is hidden; freed in release.
     */
    protected IDeviceModel model;
    /**
     * Handler for the pending read; replaced on each load.
     */
    protected MessageCallback loadCallback;
    /**
     * Handler for the pending write; replaced on each click.
     */
    protected MessageCallback toggleCallback;

    public SoundLightAlarmPresenter(T view, DHDevice device) {
        super(view);
        this.device = device;
        if (this.device != null) {
            this.model = new DeviceModel();
            // Only visibility and the name depend on support; the row's enabled state is never
            // changed here.
            boolean isSupport = DeviceCapabilityUtils.isSupportSoundLightAlarm(device);
            this.settingItem.setVisible(isSupport);
            if (isSupport) {
                this.settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_sound_light_alarm));
            }
        }
    }

    @Override
    public void load() {
        if (device != null) {
            // Cancels the previous read so its reply cannot overwrite a newer one.
            if (loadCallback != null) {
                loadCallback.cancel();
                loadCallback = null;
            }
            loadCallback = new TimedTaskHandler<T>(viewRef) {

                @Override
                public void onStart() {
                    SoundLightAlarmPresenter.this.showProgressDialog();
                }

                @Override
                protected void onFinish() {
                    SoundLightAlarmPresenter.this.dismissProgressDialog();
                }

                @Override
                protected void handleBusiness(Message msg) {
                    // Replies that arrive after the view has become inactive are ignored.
                    if (!viewRef.get().isViewActive()) return;
                    // On success the row is checked from obj. On failure only the load-failed text
                    // is set, and the row stays enabled.
                    if (msg.what == 1) {
                        boolean enable = (boolean) msg.obj;
                        settingItem.setChecked(enable);
                    } else {
                        settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    }
                }
            };
            // The sound-light key selects the function, and the same key is used for the write.
            model.getFunctionSwitchStatus(device.getDeviceId(), "", "sound-light", loadCallback);
        }
    }

    @Override
    public void onSwitchClick(View v) {
        if (device != null) {
            if (toggleCallback != null) {
                toggleCallback.cancel();
                toggleCallback = null;
            }
            toggleCallback = new TimedTaskHandler<T>(viewRef) {

                @Override
                public void onStart() {
                    SoundLightAlarmPresenter.this.showProgressDialog();
                }

                @Override
                protected void onFinish() {
                    SoundLightAlarmPresenter.this.dismissProgressDialog();
                }

                @Override
                protected void handleBusiness(Message msg) {
                    if (!viewRef.get().isViewActive()) return;
                    if (msg.what == 1) {
                        boolean success = (boolean) msg.obj;
                        if (success) {
                            // The row flips relative to its state when the reply arrives; a false
                            // result or a failed request only shows a toast.
                            settingItem.setChecked(!settingItem.isChecked());
                        } else {
                            viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                        }
                    } else {
                        viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                    }
                }
            };
            // Requests the inverse of the row at click time; the row is not changed until the
            // reply.
            model.setFunctionSwitchStatus(device.getDeviceId(), "", "sound-light", !settingItem.isChecked(), toggleCallback);
        }
    }

    @Override
    public void release() {
        // Handlers are cancelled before the model is released, and every field is nulled
        // afterwards.
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback.removeCallbacksAndMessages(null);
            loadCallback = null;
        }
        if (toggleCallback != null) {
            toggleCallback.cancel();
            toggleCallback.removeCallbacksAndMessages(null);
            toggleCallback = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
    }
}
