package com.mm.android.lc.ipDevice.contract;

/**
 * The LAN device init screen as its presenter sees it.
 */
public interface InitDeviceView {
    int getVoicePromptResId();

    String getNewPassword();

    void onInitComplete();

    void closeFragment();

    void hideSoftInput();

    void showProgressDialog();

    void dismissProgressDialog();

    void showToastInfo(int resId);
}
