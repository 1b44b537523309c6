/*
 * Between start and stop the presenter searches, and the view moves on with the found device's LAN
 * info, to scanning, back or next.
 */
package com.mm.android.deviceaddmodule.contract;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

/**
 * Finds the device on the LAN.
 */
public interface SecurityCheckContract {
    interface View2 {
        void navigateWithDevice(DEVICE_NET_INFO_EX deviceNetInfoEx);

        void navigateToScanPage();

        void navigateBack();

        void navigateNext();
    }

    interface Presenter {
        void start();

        void stop();
    }
}
