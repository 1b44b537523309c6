package com.mm.android.deviceaddmodule.contract;

/**
 * Waits for the phone to be on the IoT device's hotspot.
 */
public interface IotHotspotConnectContract {
    interface View2 {
        void goToNextStep();
    }

    interface Presenter {
        void startCheckHotspotConnect();
    }
}
