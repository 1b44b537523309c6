/*
 * Loads the doorbells linked to a device and hands them to the view as a list of strings, or shows
 * an error message on failure. handleIntent must run first to set the device id. The reply is
 * dropped when the view is gone or inactive.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.RelateDoorbellContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.List;

/**
 * Reads from the cloud the doorbells linked to the chime.
 */
public class RelateDoorbellPresenter<T extends RelateDoorbellContract.View> extends BasePresenter<T> implements RelateDoorbellContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;

    public RelateDoorbellPresenter(T view) {
        super(view);
    }

    @Override
    public void handleIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
    }

    @Override
    public void loadDoorbells() {
        // Progress is shown on the view that is current at call time. The callback looks the view
        // up again because the reply comes later.
        viewRef.get().showProgressDialog();
        model.getRelatedDoorbells(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                // what == 1 marks success, and obj is then cast to the list of doorbell names.
                if (msg.what == 1) {
                    view.showDoorbells((List<String>) msg.obj);
                } else {
                    // The error code in arg1 is turned into message text using the view's context,
                    // rather than into a resource id.
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
                }
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
