/*
 * First of the four soft-AP tip steps. Unlike the later steps, moving on from it opens device
 * binding instead of the next tip, and it reports a successful add result when add info is
 * present. initData installs a presenter built with step value 0.
 */
package com.mm.android.deviceaddmodule.p_softap;

import android.os.Bundle;

import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.deviceaddmodule.presenter.TipSoftApPresenter;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

public class TipSoftApStep1Fragment extends BaseTipSoftApFragment {

    @Override
    protected void onNextStep() {
        // Captured just before navigating, so the reported duration covers only the toDeviceBind
        // call.
        final long startRequestTime = System.currentTimeMillis();
        DeviceAddNavigator.toDeviceBind(this);

        DeviceAddInfo deviceAddInfo = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        // No report is sent when the manager holds no add info, since the serial and model come
        // from it.
        if (deviceAddInfo != null) {
            DeviceAddHelper.reportAddResult(true,
                    "",
                    "deviceBind",
                    "",
                    "deviceBind",
                    String.valueOf(System.currentTimeMillis() - startRequestTime),
                    deviceAddInfo.getDeviceSn(),
                    deviceAddInfo.getDeviceModel(),
                    14);
        }
    }

    public static TipSoftApStep1Fragment newInstance() {
        TipSoftApStep1Fragment fragment = new TipSoftApStep1Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        presenter = new TipSoftApPresenter(this, 0);
    }
}
