package com.mm.android.deviceaddmodule.contract.wificonfig;

import android.content.Context;

/**
 * The page that waits for the device to come online, then binds it.
 */
public interface WifiConfigView {
    void setTotalTime(int seconds);

    void setStepTime(int seconds);

    boolean isViewActive();

    Context getViewContext();

    void showToastInfo(int resId);

    void showToastInfo(String text);

    void completeAction();

    void goOtherUserBindPage();

    void goBindSuccessPage();

    void goErrorTipPage(int errorCode);

    void goRegCodePage();

    void goDevicePwdPage();

    void goConfigFailedPage();

    void goBindDevicePage();
}
