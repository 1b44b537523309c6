/*
 * Renames a device, one of its channels or an access point. parseIntent records the target ids,
 * and saveName takes the access point path when apId is set and the device or channel path
 * otherwise. Each path runs a TimedTaskHandler that shows a progress dialog while the model works.
 * On a confirmed success, onRenamed updates the cached entity and posts a DEVICE_INFO_CHANGED
 * event for the device before the view returns its result. canSave tells the view whether the name
 * may be saved.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.ModifyNameContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.services.AppServices;

import org.greenrobot.eventbus.EventBus;

public class DeviceNamePresenter<T extends ModifyNameContract.View, F extends IDeviceModel> extends BasePresenter<T>
        implements ModifyNameContract.Presenter {
    /**
     * parseIntent sets at most one of channelId and apId. Both stay null for a rename of the
     * device itself.
     */
    String deviceId;
    String channelId;
    String apId;
    protected F model;
    MessageCallback nameTask;
    MessageCallback apNameTask;
    DHDevice device;

    public DeviceNamePresenter(T view) {
        super(view);
        initModel();
    }

    @SuppressWarnings("unchecked")
    private void initModel() {
        model = (F) new DeviceModel();
    }

    private void saveDeviceName(String deviceName) {
        nameTask = new TimedTaskHandler(viewRef) {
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
                // Success needs both the success code and obj true; a success code with obj false
                // only dismisses the dialog. Any other code shows the tip mapped from msg.arg1.
                if (msg != null && msg.what == 1) {
                    if ((boolean) msg.obj) {
                        viewRef.get().showToastInfo(R.string.device_manager_save_success);
                        // The cache update and the change event happen before returnResult is
                        // called.
                        onRenamed(deviceName);
                        viewRef.get().returnResult();
                    }
                } else {
                    if (msg != null) {
                        viewRef.get().showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                    }
                }
            }
        };

        // channelId is null for a rename of the device itself, and the model receives it as it
        // stands.
        model.modifyDeviceName(deviceId, channelId, deviceName, nameTask);
    }

    private void saveApName(String name) {
        apNameTask = new TimedTaskHandler(viewRef) {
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
                if (msg != null && msg.what == 1) {
                    if ((boolean) msg.obj) {
                        viewRef.get().showToastInfo(R.string.device_manager_save_success);
                        onRenamed(name);
                        viewRef.get().returnResult();
                    }
                } else {
                    if (msg != null) {
                        viewRef.get().showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                    }
                }
            }
        };

        DHAp dhAp = AppServices.getDeviceCacheManager().getAp(deviceId, apId);
        // True only when the AP is cached and its capacity string contains ModifyName. The flag
        // goes to the model along with the new name.
        boolean isInOnlineWan = (dhAp != null && dhAp.getApCapacity().contains("ModifyName"));
        model.modifyApName(deviceId, apId, name, isInOnlineWan, apNameTask);
    }

    /**
     * The cache takes the name the cloud now holds (a device of one channel names its channel
     * too), and the pages that show it are told.
     */
    private void onRenamed(String name) {
        DHDevice cached = AppServices.getDeviceCacheManager().getDevice(deviceId);
        DHAp ap = AppServices.getDeviceCacheManager().getAp(deviceId, apId);
        // The cache update goes to the most specific target: the AP if one is cached, else the
        // channel when channelId is set, else the device itself.
        if (ap != null) {
            ap.setApName(name);
        } else if (!TextUtils.isEmpty(channelId)) {
            AppServices.getDeviceCacheManager().setChannelField(deviceId, channelId, name);
        } else if (cached != null) {
            cached.setName(name);
            if (cached.getChannels().size() == 1) {
                cached.getChannels().get(0).setChannelName(name);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        // The event carries only the device id in its bundle.
        EventBus.getDefault().post(new DeviceShareEvent(DeviceShareEvent.DEVICE_INFO_CHANGED, bundle));
    }

    @Override
    public void parseIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        deviceId = intent.getStringExtra("device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            device = AppServices.getDeviceCacheManager().getDevice(deviceId);
            // channel_id is checked first, so an intent carrying both ids renames the channel and
            // apId stays null.
            if (intent.hasExtra("channel_id")) {
                channelId = intent.getStringExtra("channel_id");
            } else if (intent.hasExtra("ap_id")) {
                apId = intent.getStringExtra("ap_id");
            }

            // Shows the current name when the caller passes one.
            if (intent.hasExtra("DEVICE_NAME")) {
                viewRef.get().showDeviceName(intent.getStringExtra("DEVICE_NAME"));
            }
        }
    }

    @Override
    public void saveName(String strName) {
        if (!TextUtils.isEmpty(apId)) {
            saveApName(strName);
        } else {
            saveDeviceName(strName);
        }
    }

    @Override
    public boolean canSave() {
        // Both branches need a channelId, so device and AP renames always give false. Outside the
        // overseas case the device must also be multi-channel; for example, a channel of a
        // single-channel device gives false.
        boolean bCanSave = true;
        if (DeviceCapabilityUtils.isOverseas()) {
            if (TextUtils.isEmpty(channelId)) {
                bCanSave = false;
            }
        } else {
            if (TextUtils.isEmpty(channelId)) {
                bCanSave = false;
            } else if (!DeviceStateChecker.isMultiChannelDevice(device)) {
                bCanSave = false;
            }
        }

        return bCanSave;
    }

    @Override
    public void unInit() {
        // Releases the model and cancels any rename still pending.
        if (model != null) {
            model.release();
            model = null;
        }
        if (nameTask != null) {
            nameTask.cancel();
            nameTask = null;
        }
        if (apNameTask != null) {
            apNameTask.cancel();
            apNameTask = null;
        }
    }
}
