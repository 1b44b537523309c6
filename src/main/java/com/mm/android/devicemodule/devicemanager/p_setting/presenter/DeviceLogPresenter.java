/*
 * Builds the device-log row of a settings screen and fills its content with the device's log
 * state. A constructor decides whether the row is visible and, if it is, gives it request code
 * 213, a bundle for the common sub page, and a target activity. load() then asks the model for the
 * state and writes "open" or "not open" text plus a DEVICE_LOG_ENABLE value into the row's bundle.
 * When the sub page returns RESULT_OK, onActivityResult applies the state it reports to the same
 * row. release() cancels the pending query and frees the model.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class DeviceLogPresenter<T extends com.mm.android.mobilecommon.base.mvp.IBaseView, F extends IDeviceModel> extends BasePresenter<T> {

    protected F model;
    protected MessageCallback task;
    protected DHDevice device;

    /**
     * A null channel skips setDeviceLog, so device stays null and load() does nothing.
     */
    public DeviceLogPresenter(T view, DHChannel channel) {
        super(view);
        if (channel != null) {
            setDeviceLog(DeviceCapabilityUtils.canShowChannelLog(channel), channel.getDhDevice());
        }
    }

    public DeviceLogPresenter(T view, DHDevice dhDevice) {
        super(view);
        setDeviceLog(DeviceCapabilityUtils.canShowDeviceLog(dhDevice), dhDevice);
    }


    @Override
    public void load() {
        if (device != null) {
            if(model == null) {
                // The model is created on first load only, and again after release() has set it to
                // null.
                model = (F) new DeviceModel();
            }
            // Cancelling the previous query first means only the latest reply can update the row.
            if (task != null) {
                task.cancel();
                task = null;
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
                    // Replies that arrive after the view is no longer active are dropped.
                    if (viewRef.get().isViewActive()) {
                        // what == 1 marks success, with a Boolean in obj; any other value is shown
                        // as a load failure.
                        if(msg.what == 1) {
                            boolean isOpen = (boolean) msg.obj;
                            settingItem.setContent(isOpen ? viewRef.get().getContextInfo().getString(R.string.device_manager_open)
                                    :viewRef.get().getContextInfo().getString(R.string.device_manager_not_open));
                            // Stores ENABLED (101) or DISABLED (100) in the row's bundle, which
                            // setDeviceLog also passes to the sub page.
                            settingItem.getBundle().putInt("DEVICE_LOG_ENABLE",isOpen? DeviceLogSwitchPresenter.ENABLED:DeviceLogSwitchPresenter.DISABLED);
                        } else {
                            settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                        }
                    }
                }


            };
            // Devices with the newer log ability use the v2 query
            if (device.hasAbility("RDv2")) {
                model.getDeviceLogStateV2(device.getDeviceId(), task);
            } else if (device.hasAbility("RD")) {
                // A device with neither ability gets no query, and the row content stays unset.
                model.getDeviceLogState(device.getDeviceId(), task);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 213 matches the request code given to the row in setDeviceLog.
        if (requestCode == 213 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing extra reads as -1, which matches neither branch, so the row is left
                // unchanged.
                int enableLog = data.getIntExtra("DEVICE_LOG_ENABLE", -1);
                if(enableLog == DeviceLogSwitchPresenter.ENABLED){
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_open));
                    settingItem.getBundle().putInt("DEVICE_LOG_ENABLE",enableLog);
                } else if(enableLog == DeviceLogSwitchPresenter.DISABLED){
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_not_open));
                    settingItem.getBundle().putInt("DEVICE_LOG_ENABLE",enableLog);
                }

            }
        }
    }

    /**
     * Stores the device even when the row is hidden; the name, bundle, target and prepare() are
     * set up only for a visible row.
     */
    protected void setDeviceLog(boolean isVisible, DHDevice dev) {
        device = dev;
        if (device != null) {
            settingItem.setVisible(isVisible);
            if (isVisible) {
                settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_device_log));
                settingItem.setRequestCode(213);
                Bundle args = new Bundle();
                args.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_DEVICE_LOG");
                // The whole device object travels to the sub page as a Serializable extra.
                args.putSerializable("DHDEVICE_INFO", device);
                settingItem.setBundle(args);
                settingItem.setTargetClass(CommonSubPageActivity.class);
                prepare();
            }
        }
    }

    /**
     * Cancels the task and drops its queued messages before releasing the model, so no late reply
     * touches the row.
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

}
