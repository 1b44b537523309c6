/*
 * Loads the hotspot guide for the product id in the shared DeviceAddInfo, stores it in
 * DeviceAddInfoManager and shows it. The next-step and how-to-reset actions read that stored copy,
 * so they do nothing until a load has succeeded and its guide has the part they need.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.mm.android.deviceaddmodule.contract.IotHotspotOpenContract;
import com.mm.android.deviceaddmodule.manager.DeviceAddManager;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;

/**
 * The chosen IoT product's hotspot guide from the cloud: how to open the hotspot, how to join it,
 * how to reset the device.
 */
public class IotHotspotOpenPresenter implements IotHotspotOpenContract.Presenter {
    private final IotHotspotOpenContract.View2 view;

    public IotHotspotOpenPresenter(IotHotspotOpenContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadNetworkInfo() {
        String productId = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getProductId();
        DeviceAddManager.getInstance().getIotNetworkInfo(productId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // A failed load tells the view nothing and leaves any earlier stored guide in
                // place.
                if (msg.what == 1) {
                    // Stored before it is shown, so the dispatch methods and the hotspot check
                    // page can find it in the manager.
                    DeviceAddInfoManager.getInstance().setIotNetworkInfo((IotNetworkInfo) msg.obj);
                    view.showNetworkInfo((IotNetworkInfo) msg.obj);
                }
            }
        });
    }

    @Override
    public void dispatchNextStep() {
        IotNetworkInfo info = DeviceAddInfoManager.getInstance().getIotNetworkInfo();
        // Does nothing when no guide is stored or the guide has no step two.
        if (info != null && info.getStepTwo() != null) {
            view.goToHotspotConnect(info.getStepTwo());
        }
    }

    @Override
    public void dispatchHowToReset() {
        IotNetworkInfo info = DeviceAddInfoManager.getInstance().getIotNetworkInfo();
        // The reset guide follows the same rule: without it the call does nothing.
        if (info != null && info.getStepReset() != null) {
            view.goToHowToReset(info.getStepReset());
        }
    }
}
