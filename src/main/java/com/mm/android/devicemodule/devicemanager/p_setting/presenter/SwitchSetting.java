/*
 * Base of the switch rows whose state lives in a device function; each subclass supplies the
 * ability, the function type and the name string. load and onSwitchClick both go through send.
 * send keeps one pending task, reads or writes the function state through a DeviceModel, and
 * updates settingItem from the reply. release cancels the task and drops the model, after which
 * send does nothing.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * A row switching one function of a device (or of one of its channels) on the device: shown when
 * the device has the function's ability; its state is read on load and a tap sets the opposite.
 */
public abstract class SwitchSetting<T extends DeviceSettingContract.DeviceSettingView> extends BasePresenter<T> {
    /**
     * Null when the row is built from a null device; send then returns without a request.
     */
    private final String deviceId;
    private final String channelId;
    private final String type;
    private IDeviceModel model = new DeviceModel();
    private MessageCallback task;

    /**
     * The row shows only when device is non-null and reports ability. A device-wide switch, such
     * as DeviceLightSetting's device constructor, passes an empty channelId.
     */
    protected SwitchSetting(T view, DHDevice device, String channelId, String ability, String type, int nameRes) {
        this(view, device != null && device.hasAbility(ability), device == null ? null : device.getDeviceId(), channelId, type, nameRes);
    }

    /** A switch of the device's child (channelId: a channel or accessory id), shown when visible. */
    protected SwitchSetting(T view, boolean visible, String deviceId, String channelId, String type, int nameRes) {
        super(view);
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.type = type;
        settingItem.setVisible(visible);
        settingItem.setName(view.getContextInfo().getString(nameRes));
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
        // Nothing is sent without a device, or once release has dropped the model.
        if (deviceId == null || model == null) {
            return;
        }
        // Only one request runs at a time: a tap during a load, or a second tap, cancels the
        // earlier reply.
        if (task != null) {
            task.cancel();
        }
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
                // Any failure, read or write, keeps the check state and shows the load-failed
                // text.
                if (msg.what != 1) {
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                } else if (toggle) {
                    settingItem.setContent("");
                    // Flips whatever the row shows when the reply arrives. With no other update in
                    // between, that is the value sent below.
                    settingItem.setChecked(!settingItem.isChecked());
                } else {
                    settingItem.setContent("");
                    settingItem.setChecked((Boolean) msg.obj);
                }
            }
        };
        if (toggle) {
            // Writes the opposite of the current state; for example, an unchecked row sends true.
            model.setFunctionSwitchStatus(deviceId, channelId, type, !settingItem.isChecked(), task);
        } else {
            model.getFunctionSwitchStatus(deviceId, channelId, type, task);
        }
    }

    @Override
    public void release() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (model != null) {
            model.release();
            // Nulling the model turns any later load or tap into a no-op through the check at the
            // top of send.
            model = null;
        }
    }
}
