/*
 * The presenter takes the found device's LAN info, reads the typed password from the view, checks
 * it and submits it. start and stop bracket its work, and the view moves back, on, or to a result
 * page.
 */
package com.mm.android.deviceaddmodule.contract;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

/**
 * Gives a new device on the LAN its password.
 */
public interface PasswordInitContract {
    interface View2 {
        String getPassword();

        void navigateBack();

        void navigateNext();

        void navigateForResult();
    }

    interface Presenter {
        void setDeviceInfo(DEVICE_NET_INFO_EX deviceInfo);

        void loadDeviceInfo();

        void start();

        void stop();

        boolean isPasswordValid();

        void submit();
    }
}
