/*
 * The presenter loads the product's network info for the view, then hands the view either the
 * step-two data to connect to the hotspot or the reset steps.
 */
package com.mm.android.deviceaddmodule.contract;

import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;

/**
 * The IoT hotspot guide of the chosen product.
 */
public interface IotHotspotOpenContract {
    interface View2 {
        void showNetworkInfo(IotNetworkInfo info);

        void goToHotspotConnect(IotNetworkInfo.StepTwo stepTwo);

        void goToHowToReset(IotNetworkInfo.StepReset stepReset);
    }

    interface Presenter {
        void loadNetworkInfo();

        void dispatchNextStep();

        void dispatchHowToReset();
    }
}
