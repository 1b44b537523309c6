/*
 * A switch row for a channel's camera cover ability, closeCamera. load reads the current state
 * from the device, and a switch tap writes the opposite of what the row shows. Both go through
 * send, which cancels any pending request before starting its own. updateData applies a state sent
 * from elsewhere when the device and channel ids match, and release cancels the pending task.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.item;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The camera cover switch of a channel (the device closes its lens): read from and set on the
 * device; a change made elsewhere (the "more" sheet's broadcast) arrives through updateData.
 */
public class CameraCoverItem<T extends IBaseView> extends SettingItem<T> {
    private final DHChannel channel;
    /**
     * The request in flight, if any. Each send replaces it after cancelling the old one, and
     * release cancels it too.
     */
    private MessageCallback task;

    public CameraCoverItem(T view, DHChannel channel) {
        // The row is enabled only with both the CloseCamera ability and the configure function,
        // and clickable only while the channel is not disabled.
        super(view, new AlarmItemBuilder().setTitle(view.getContextInfo().getString(R.string.device_manager_camera_cover))
                .setEnable(channel.hasAbilityInDevice("CloseCamera") && DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.configure.name()))
                .setClickable(!DeviceHelper.isChannelDisabled(channel)));
        this.channel = channel;
        // A switch row, so no arrow is shown.
        settingItem.setArrowVisible(false);
    }

    @Override
    public void load() {
        send(false);
    }

    @Override
    public void onSwitchClick(View view) {
        send(true);
    }

    private void send(final boolean toggle) {
        // The older request is cancelled so the new one supersedes it, for example a tap made
        // while the first load is still pending.
        if (task != null) {
            task.cancel();
        }
        // Read before the request: a tap asks for the opposite of the shown state, so a row shown
        // on sends false. A plain load does not use this value.
        final boolean enable = !settingItem.isChecked();
        task = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    viewRef.get().showToastInfo(R.string.device_manager_operate_failed);
                } else {
                    // After a successful set, the row shows the requested value; after a read, it
                    // shows the device's value from msg.obj. A failure leaves the row unchanged
                    // and shows a toast.
                    settingItem.setChecked(toggle ? enable : (Boolean) msg.obj);
                }
            }
        };
        // The same ability name is used for both reading and writing.
        String ability = DHDevice.AbilitysSwitch.closeCamera.name();
        if (toggle) {
            UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), ability, enable, task);
        } else {
            UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), ability, task);
        }
    }

    @Override
    public void updateData(Bundle data) {
        // TextUtils.equals treats two nulls as equal, so a bundle without ids matches only a
        // channel whose ids are also null.
        if (TextUtils.equals(data.getString("device_id"), channel.getDeviceId()) && TextUtils.equals(data.getString("channel_id"), channel.getChannelId())) {
            // A missing DEVICE_SETTING_RESPONSE_DATA key reads as false, which turns the row off.
            settingItem.setChecked(data.getBoolean("DEVICE_SETTING_RESPONSE_DATA"));
        }
    }

    @Override
    public void release() {
        if (task != null) {
            task.cancel();
            // Cleared so a later release does nothing.
            task = null;
        }
    }
}
