/*
 * Drives the on/off switch row for a device's log feature. The caller passes in a known state
 * (ENABLED 101, DISABLED 100, or any other value for unknown). load() shows a known state at once
 * and queries the device only when the state is unknown. onSwitchClick asks the model to set the
 * opposite of the switch's current position and flips the switch only after a successful reply.
 * Both paths keep logState in step with the switch, so getLogState() returns the latest value. The
 * load and switch requests use separate tasks, and release() cancels both and frees the model.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHDevice;

public class DeviceLogSwitchPresenter<T extends com.mm.android.mobilecommon.base.mvp.IBaseView, F extends IDeviceModel> extends BasePresenter<T> {

    /**
     * Codes for the two known states; a value such as -1 counts as unknown and makes load() query
     * the device.
     */
    public static  int ENABLED = 101;
    public static  int DISABLED = 100 ;

    protected F model;
    protected MessageCallback switchTask;
    protected MessageCallback loadTask;
    protected DHDevice device;
    /**
     * Starts as the constructor argument and changes after each successful query or toggle.
     */
    protected int logState;


    public DeviceLogSwitchPresenter(T view, DHDevice dhDevice,int logState) {
        super(view);
        device = dhDevice;
        if (device != null) {
            // The switch is hidden when DeviceStateChecker.hasSharedChannel reports true for the
            // device.
            boolean isVisible = !DeviceStateChecker.hasSharedChannel(device);
            settingItem.setSwitchVisible(isVisible);
            // The model exists only when a device was given, and load() and onSwitchClick both
            // check device before they use it.
            model = (F) new DeviceModel();
            this.logState = logState;
            settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_device_log));
        }
    }

    @Override
    public void load() {
        // A known state is shown directly; otherwise it is queried from the device
        if(logState == ENABLED)
        {
            settingItem.setChecked(true);
        } else if(logState == DISABLED){
            settingItem.setChecked(false);
        } else if (device != null) {
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }
            loadTask = new TimedTaskHandler<T>(viewRef) {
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
                    if (viewRef.get().isViewActive()) {
                        if (msg.what == 1) {
                            boolean isOpen = (boolean) msg.obj;
                            settingItem.setChecked(isOpen);
                            // Records the queried state, so a later getLogState() returns 101 or
                            // 100 instead of the initial unknown value.
                            logState = isOpen ? ENABLED : DISABLED;


                        } else {
                            // On failure the switch is hidden as well as showing the failure text,
                            // so an unknown state cannot be toggled.
                            settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                            settingItem.setSwitchVisible(false);
                        }
                    }
                }


            };
            if (device.hasAbility("RDv2")) {
                model.getDeviceLogStateV2(device.getDeviceId(), loadTask);
            } else if (device.hasAbility("RD")) {
                model.getDeviceLogState(device.getDeviceId(), loadTask);
            }
        }
    }

    @Override
    public void onSwitchClick(View view) {
        if (device != null) {
            if (switchTask != null) {
                switchTask.cancel();
                switchTask = null;
            }
            switchTask = new TimedTaskHandler<T>(viewRef) {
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
                    if (viewRef.get().isViewActive()) {
                        // what == 1 carries a Boolean telling whether the device accepted the
                        // change; a false result and a non-success reply both show the same
                        // network toast.
                        if(msg.what == 1) {
                            boolean result = (boolean) msg.obj;
                            if (result) {
                                // Flips the switch only after the device confirms. For example,
                                // when the switch is off the request sends true, and on success
                                // the switch turns on and logState becomes 101.
                                settingItem.setChecked(!settingItem.isChecked());
                                logState = settingItem.isChecked() ? ENABLED : DISABLED;
                            } else {
                                viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                            }
                        } else {
                            viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                        }
                    }
                }


            };
            if (device.hasAbility("RDv2")) {
                // The requested value is the opposite of the switch's position at the time of the
                // click, which is exactly what the success branch flips it to.
                model.setDeviceLogStateV2(device.getDeviceId(), !settingItem.isChecked(), switchTask);
            } else if (device.hasAbility("RD")) {
                model.setDeviceLogState(device.getDeviceId(), !settingItem.isChecked(), switchTask);
            }
        }
    }

    /**
     * Returns 101, 100, or the unknown value passed in if neither a query nor a toggle has
     * succeeded yet.
     */
    public int getLogState(){
        return logState;
    }

    /**
     * Cancels both tasks and drops their queued messages before releasing the model, so no late
     * reply changes the switch.
     */
    @Override
    public void release() {
        if (switchTask != null) {
            switchTask.cancel();
            switchTask.removeCallbacksAndMessages(null);
            switchTask = null;
        }
        if (loadTask != null) {
            loadTask.cancel();
            loadTask.removeCallbacksAndMessages(null);
            loadTask = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
    }

}
