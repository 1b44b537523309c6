/*
 * Presents one on/off setting row for a channel's audio encode control ability. The constructor
 * uses the channel's capability to decide whether the row is shown and whether it can be toggled.
 * load reads the current ability status into the row's checked state, and a switch click writes
 * the inverted state back through the device ability service. The read and the write each own a
 * TimedTaskHandler; the handler is cancelled before it is replaced and again in release, so a late
 * reply from an abandoned request does not touch the row. Turning the ability off goes through a
 * confirmation dialog before any request is sent.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class AudioEncodePresenter<T extends DeviceSettingContract.DeviceSettingView, F extends IDeviceModel> extends BasePresenter<T> {

    protected DHChannel channel;
    protected F model;
    /**
     * Handler for the pending status read; kept so a repeated load or release can cancel it.
     */
    protected TimedTaskHandler loadCallback;
    /**
     * Handler for the pending status write. The confirm dialog's listener reads this field when it
     * is clicked, so it sends the off request with whichever handler is stored here at that
     * moment.
     */
    protected TimedTaskHandler switchCallback;

    public AudioEncodePresenter(final T view, DHChannel channel) {
        super(view);
        this.channel = channel;
        if (this.channel != null) {
            // Unsupported channels hide the row and never get a name or model, so model stays null
            // for them.
            boolean isSupport = DeviceCapabilityUtils.isSupportAudioEncodeControl(channel);
            this.settingItem.setVisible(isSupport);
            if (isSupport) {
                this.settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_audio_encode_control));
                model = (F) new DeviceModel();
                boolean isSharedDevice = this.channel.isShared();
                // Shared channels still see the row but cannot toggle it.
                this.settingItem.setEnabled(!isSharedDevice);
            }
        }
    }

    @Override
    public void load() {
        // Drop any earlier read and its queued messages so only the newest reply updates the row.
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback.removeCallbacksAndMessages(null);
            loadCallback = null;
        }
        loadCallback = new TimedTaskHandler<T>(viewRef) {

            @Override
            public void onStart() {
                AudioEncodePresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                AudioEncodePresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Replies that arrive after the view has become inactive are ignored.
                if (!viewRef.get().isViewActive()) return;
                // A what of 1 carries the boolean status in obj. This branch clears the failure
                // text and restores the enabled state, because a failed earlier load may have
                // disabled the row.
                if (msg.what == 1) {
                    boolean enable = (boolean) msg.obj;
                    settingItem.setChecked(enable);
                    settingItem.setContent("");
                    settingItem.setEnabled(!channel.isShared());
                } else {
                    // On failure the row shows the load-failed text and is disabled, so the user
                    // cannot toggle a state that was never read.
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    settingItem.setEnabled(false);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.audioEncodeControl.name(), loadCallback);
    }

    private void switchAudioEncode() {
        if (switchCallback != null) {
            switchCallback.cancel();
            switchCallback.removeCallbacksAndMessages(null);
            switchCallback = null;
        }

        // The target is fixed once, before the request; for example a checked row yields false.
        // The reply handler applies that value instead of flipping whatever the row shows by then.
        final boolean enable = !settingItem.isChecked();
        switchCallback = new TimedTaskHandler<T>(viewRef) {

            @Override
            public void onStart() {
                AudioEncodePresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                AudioEncodePresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) return;
                if (msg.what == 1) {
                    boolean success = (boolean) msg.obj;
                    // The row changes only after the device confirms. A false result, or any what
                    // other than 1, leaves the row as it was and shows a toast.
                    if (success) {
                        settingItem.setChecked(enable);
                    } else {
                        viewRef.get().showToastInfo(R.string.device_manager_operate_failed);
                    }
                } else {
                    viewRef.get().showToastInfo(R.string.device_manager_operate_failed);
                }
            }
        };

        // Enabling is sent at once. Disabling first shows a tip dialog whose message uses the V2
        // wording when the channel has the V2 ability or is a V2 model; the request is then sent
        // only from the dialog listener.
        if (enable) {
            UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.audioEncodeControl.name(), true, switchCallback);
        } else {
            // Turning the switch off needs the user's confirmation first
            showTipDialog(viewRef.get().getContextInfo().getString(R.string.audio_hint),
                    viewRef.get().getContextInfo().getString(DeviceCapabilityUtils.hasAudioEncodeV2Ability(channel) || DeviceCapabilityUtils.isAudioEncodeV2Model(channel) ? R.string.device_manager_audio_encode_v2_control_tip : R.string.device_manager_audio_encode_control_tip),
                    viewRef.get().getContextInfo().getString(R.string.device_manager_audio_encode_control_ctip), new CommonDialog.ClickListener() {
                        // Sends the off request; the clicked id and isChecked values are not read
                        // here.
                        @Override
                        public void onClick(CommonDialog dialog, int id, boolean isChecked) {
                            UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.audioEncodeControl.name(), false, switchCallback);
                        }
                    });
        }

    }

    @Override
    public void onSwitchClick(View v) {
        // Base click handling runs first, then the toggle flow.
        super.onSwitchClick(v);
        switchAudioEncode();
    }

    @Override
    public void release() {
        // Frees the model and cancels both handlers along with their queued messages. Each field
        // is nulled, so a later load or click builds a fresh handler.
        if (model != null) {
            model.release();
            model = null;
        }
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback.removeCallbacksAndMessages(null);
            loadCallback = null;
        }
        if (switchCallback != null) {
            switchCallback.cancel();
            switchCallback.removeCallbacksAndMessages(null);
            switchCallback = null;
        }
    }
}
