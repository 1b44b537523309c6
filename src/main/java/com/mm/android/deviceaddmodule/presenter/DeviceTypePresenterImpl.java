/*
 * Loads the device-type catalogue on start or refresh and passes the sort info and its type list
 * to the view. selectDeviceModel writes the picked model into the shared DeviceAddInfo and asks
 * the cloud about the device under that model. A cloud reply with what 1 counts as success, and
 * any other value shows the error view. The view is held strongly, so replies reach it however
 * late they arrive.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.contract.DeviceTypeContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo;

/**
 * The device-type page: the catalogue from the cloud, then, for the picked model, what the cloud
 * says about the device of this add (its state decides the next page).
 */
public class DeviceTypePresenterImpl implements DeviceTypeContract.DeviceTypePresenter {
    private final DeviceTypeContract.DeviceTypeView view;

    public DeviceTypePresenterImpl(DeviceTypeContract.DeviceTypeView view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Start is just a first refresh; each call sends a new request.
        refresh();
    }

    @Override
    public void refresh() {
        DeviceAddManager.getInstance().getDeviceTypes(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // On success obj is cast to DeviceTypeSortInfo, and the sort info reaches the
                    // view before its type list.
                    DeviceTypeSortInfo info = (DeviceTypeSortInfo) msg.obj;
                    view.onSortInfoLoaded(info);
                    view.onTypeListLoaded(info.getTypeList());
                } else {
                    view.showError();
                }
            }
        });
    }

    @Override
    public void selectDeviceModel(String modelName) {
        final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        // The model name and the device-code model both take the picked name, so later steps see
        // the choice whichever field they read.
        info.setModelName(modelName);
        info.setDeviceCodeModel(modelName);
        DeviceAddManager.getInstance().getDeviceInfo(info.getDeviceSn(), modelName, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // The status is read from the shared info when the reply is handled, not when
                    // the request is sent.
                    view.onStatusChecked(DeviceAddInfo.Status.online.name().equals(info.getStatus()));
                } else {
                    view.showError();
                }
            }
        });
    }
}
