package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * A settings page as its rows' presenters see it.
 */
public interface DeviceSettingContract {
    interface DeviceSettingView extends IBaseView {
    }
}
