/*
 * Reads and writes the PIR detection area of one device. parseIntent resolves the device id and
 * the cached device. loadPirArea fetches a PIRAreaInfo and hands its boolean array and radius to
 * the view, while savePirArea sends a radius and point set back through the model. Both tasks show
 * a progress dialog and skip the view when it is no longer active. After a confirmed save, the
 * view leaves edit mode and shows a toast, and 1000 ms later it is told the save completed.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.PirAreaContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.PIRAreaInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.services.AppServices;

public class PirAreaPresenter<T extends PirAreaContract.PirAreaView, F extends IDeviceModel>
        extends BasePresenter<T> implements
        PirAreaContract.PirAreaPresenter {

    String deviceId;
    DHDevice device;
    F model;
    MessageCallback pirTask;
    MessageCallback saveTask;

    @SuppressWarnings("unchecked")
    public PirAreaPresenter(T view) {
        super(view);
        model = (F) new DeviceModel();
    }

    @Override
    public void parseIntent(Intent intent) {
        super.parseIntent(intent);

        if (null == intent || null == intent.getExtras()) {
            return;
        }
        // A missing key yields the empty-string default, and the null check below maps null to
        // empty, so deviceId is never null after this point.
        deviceId = intent.getExtras().getString("device_id", "");
        if (deviceId == null) {
            deviceId = "";
        }
        // May be null when the device is not cached; isPirSupported and getDevice pass that value
        // on as it is.
        device = AppServices.getDeviceCacheManager().getDevice(deviceId);
    }

    @Override
    public boolean isPirSupported() {
        return DeviceStateChecker.supportsPirArea(device);
    }

    @Override
    public void loadPirArea() {
        pirTask = new TimedTaskHandler(viewRef) {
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
                        // On success obj is a PIRAreaInfo, and the view receives its boolean array
                        // and radius.
                        PIRAreaInfo info = (PIRAreaInfo) msg.obj;
                        viewRef.get()
                                .showPirArea(info.getBoolArray(), info.getRadius());
                    } else {
                        // The failure text comes from the code in msg.arg1.
                        viewRef.get()
                                .showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1));
                    }
                }
            }
        };

        model.getPirArea(deviceId, pirTask);
    }

    @Override
    public void savePirArea(int radius, SparseBooleanArray points) {

        saveTask = new TimedTaskHandler(viewRef) {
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
                        // A success code with obj false leaves the view unchanged apart from the
                        // dialog.
                        boolean isSuccess = (boolean) msg.obj;
                        if (isSuccess) {
                            viewRef.get().setEditState(false);
                            viewRef.get().showToastInfo(R.string.device_manager_save_success);
                            // The completion callback is posted on saveTask itself with a 1000 ms
                            // delay. It checks isViewActive again because the view may have gone
                            // away during the delay.
                            saveTask.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewRef.get().isViewActive()) {
                                        viewRef.get().onSaveCompleted();
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1));
                    }
                }
            }
        };

        // The points go to the model as the view supplied them: a SparseBooleanArray holding one
        // flag per int key.
        model.setPirArea(deviceId, radius, points, saveTask);
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }

    @Override
    public void unInit() {

        // Releases the model and cancels both tasks; saveTask is also the handler the delayed
        // completion was posted on.
        if (model != null) {
            model.release();
            model = null;
        }

        if (pirTask != null) {
            pirTask.cancel();
            pirTask = null;
        }

        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
    }
}
