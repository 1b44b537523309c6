package com.mm.android.lc.ipDevice.contract;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

/**
 * Sets the first password of a LAN device that is not initialised.
 */
public interface InitDevicePresenter {
    void setDeviceInfo(DEVICE_NET_INFO_EX deviceInfo);

    void prepareDevice();

    void start();

    boolean isPasswordValid();

    void submitPassword();
}
