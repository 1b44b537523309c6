/*
 * Provides a "reboot device" row that asks the user to confirm and then reboots the device through
 * the model. A constructor sets visibility from a capability check for either the channel or the
 * device, shows the arrow, and creates the model. load() is empty because the row fetches no
 * content. onItemClick shows a tip dialog whose listener calls reboot(). reboot() sends the
 * request under a progress dialog, then on success hands over to the device provider's
 * onRebootSuccess, or on failure shows a toast chosen from the error code.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class DeviceRebootPresenter<T extends DeviceSettingContract.DeviceSettingView, F extends IDeviceModel> extends BasePresenter<T> {

    protected F model;
    protected MessageCallback task;

    protected DHDevice device;

    /**
     * Calls channel.getDhDevice() straight away, so this constructor needs a non-null channel; a
     * channel with no device leaves the row unconfigured and the model null.
     */
    public DeviceRebootPresenter(T view, DHChannel channel) {
        super(view);
        device = channel.getDhDevice();
        if (device != null) {
            boolean isVisible = DeviceCapabilityUtils.canShowChannelReboot(channel);
            settingItem.setVisible(isVisible);
            settingItem.setArrowVisible(true);
            settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_device_reboot));
            model = (F) new DeviceModel();
        }
    }

    public DeviceRebootPresenter(T view, DHDevice dhDevice) {
        super(view);
        device = dhDevice;
        if (device != null) {
            boolean isVisible = DeviceCapabilityUtils.canShowDeviceReboot(device);
            settingItem.setVisible(isVisible);
            settingItem.setArrowVisible(true);
            settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_device_reboot));
            model = (F) new DeviceModel();
        }
    }

    @Override
    public void load() {

    }

    /**
     * Needs the model and device that a constructor sets; after release() the model is null.
     */
    private void reboot() {
        // Cancelling an earlier request means only the latest reboot reply is handled.
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showProgressDialog();
            }

            @Override
            protected void onFinish() {
                viewRef.get().dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (viewRef.get().isViewActive()) {
                    if (msg.what == 1) {
                        UnifiedApi.getDeviceProvider().onRebootSuccess(viewRef.get().getContextInfo());
                    } else {
                        // arg1 carries the error code, which ErrorCodeUtils maps to a string
                        // resource for the toast.
                        viewRef.get().showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                    }
                }
            }


        };
        model.rebootDevice(device.getDeviceId(), task);
    }


    /**
     * Cancels the task and drops its queued messages before releasing the model.
     */
    @Override
    public void release() {
        if (task != null) {
            task.cancel();
            task.removeCallbacksAndMessages(null);
            task = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
    }

    @Override
    public void onItemClick(View view) {
        // The three strings go to showTipDialog in this order, and the listener calls reboot()
        // whenever it fires; which and checkedState are not read.
        showTipDialog(viewRef.get().getContextInfo().getString(R.string.reboot_hint), viewRef.get().getContextInfo().getString(R.string.device_manager_device_reboot_tip),
                viewRef.get().getContextInfo().getString(R.string.device_manager_device_reboot_dialog_ctip), new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkedState) {
                        reboot();
                    }
                });
    }
}
