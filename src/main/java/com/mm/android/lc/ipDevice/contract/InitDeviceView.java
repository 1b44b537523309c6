package com.mm.android.lc.ipDevice.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * The LAN device init screen as its presenter sees it.
 */
public interface InitDeviceView extends IBaseView {
    int getVoicePromptResId();

    String getNewPassword();

    void onInitComplete();

    void closeFragment();

    void hideSoftInput();
}
