package com.mm.android.devicelogmodule.contract.init;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Sets the first password of the chosen device.
 */
public interface DeviceInitPresenter extends MvpPresenter {
    boolean checkPassword(String password);

    void initDevice(String password);
}
