/*
 * Fills the accessory naming page from the pairing's AddApResult and sends the chosen name to the
 * cloud. setApResult must run first, because confirmDeviceName needs the stored result for the
 * accessory id. The gateway SN comes from the flow's DeviceAddInfo.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.mm.android.deviceaddmodule.R;
import com.mm.android.deviceaddmodule.contract.bindsuccess.BindSuccessPresenter;
import com.mm.android.deviceaddmodule.contract.bindsuccess.BindSuccessView;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Arrays;

/**
 * Names the paired accessory: its name in the cloud is changed, then the add ends.
 */
public class ApBindSuccessPresenter implements BindSuccessPresenter {
    private final BindSuccessView view;
    private AddApResult result;

    public ApBindSuccessPresenter(BindSuccessView view) {
        this.view = view;
    }

    @Override
    public void setApResult(AddApResult result) {
        this.result = result;
        // Without a result, only the recommended names are shown.
        if (result != null) {
            view.setDeviceName(result.getApName());
            view.showDeviceImage(result.getImageUrl());
        }
        view.showRecommendedNames(Arrays.asList(UnifiedApi.getAppProvider().getAppContext().getResources()
                .getStringArray(R.array.add_device_rename_options)));
    }

    @Override
    public void confirmDeviceName() {
        String name = view.getDeviceName();
        // With no result or an empty name, nothing is sent. A failed rename also leaves the page
        // as it is, with no message.
        if (result == null || TextUtils.isEmpty(name)) {
            return;
        }
        String gatewaySn = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getGatewayInfo().getSn();
        DeviceAddManager.getInstance().modifyApName(gatewaySn, result.getApId(), name, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    view.completeBind();
                }
            }
        });
    }
}
