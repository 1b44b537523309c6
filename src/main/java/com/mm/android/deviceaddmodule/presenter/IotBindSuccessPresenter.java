/*
 * Fills the name field with the device's default name on creation. modifyDeviceName sends the name
 * to the cloud only when it is non-empty and differs from that default. Every path ends in the
 * view's onBindComplete, which gets true only after the cloud accepted a new name.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.mm.android.deviceaddmodule.contract.IotBindSuccessContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

/**
 * The bound IoT device's name: a changed name goes to the cloud before the add ends.
 */
public class IotBindSuccessPresenter implements IotBindSuccessContract.Presenter {
    private final IotBindSuccessContract.View view;
    private final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();

    public IotBindSuccessPresenter(IotBindSuccessContract.View view) {
        this.view = view;
        view.setDeviceName(info.getDeviceDefaultName());
    }

    @Override
    public void modifyDeviceName() {
        String name = view.getDeviceName();
        // An empty or unchanged name skips the request, so no cloud call is made just to keep the
        // default.
        if (TextUtils.isEmpty(name) || name.equals(info.getDeviceDefaultName())) {
            finishBind(false);
            return;
        }
        DeviceAddManager.getInstance().modifyDeviceName(info.getDeviceSn(), "0", name, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    view.onBindComplete(true);
                } else {
                    // A refused rename still ends the add, with false, as an unchanged name does.
                    finishBind(false);
                }
            }
        });
    }

    @Override
    public void finishBind(boolean isBack) {
        // isBack is ignored; every caller gets onBindComplete(false).
        view.onBindComplete(false);
    }
}
