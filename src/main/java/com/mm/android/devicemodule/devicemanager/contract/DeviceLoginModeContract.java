package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.DeviceLoginModeInfo;

import java.util.List;

/**
 * The ways a device (device_id of the page's intent) may be logged in to.
 */
public interface DeviceLoginModeContract {
    interface IPresenter extends MvpPresenter {
        void loadLoginModes();
    }

    interface IView extends IBaseView {
        void showLoginModes(List<DeviceLoginModeInfo> loginModes);
    }
}
