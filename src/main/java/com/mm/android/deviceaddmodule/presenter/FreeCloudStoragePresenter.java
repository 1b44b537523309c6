package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.contract.FreeCloudStorageContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

/**
 * The free cloud storage that comes with the device: its days, and its activation in the cloud,
 * after which the device's live page opens; a refusal leaves the page as it is.
 */
public class FreeCloudStoragePresenter {
    private final FreeCloudStorageContract.View view;
    private final DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();

    public FreeCloudStoragePresenter(FreeCloudStorageContract.View view) {
        this.view = view;
        view.showStorageInfo(info.getRecordSaveDays(), "-1");
    }

    public void activate() {
        DeviceAddManager.getInstance().activateFreeCloudStorage(info.getDeviceSn(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    view.openPreview(info.getDeviceSn(), "0");
                }
            }
        });
    }
}
