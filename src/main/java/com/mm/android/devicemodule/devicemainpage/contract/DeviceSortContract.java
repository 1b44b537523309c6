package com.mm.android.devicemodule.devicemainpage.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

/** Putting the account's devices in the order the user drags them into. */
public interface DeviceSortContract {
    interface View extends IBaseView {
        void showDevices(List<DHDevice> allDevices);

        void setSaveEnabled(boolean isEnabled);
    }

    interface Presenter extends MvpPresenter {
        /** Takes the devices from the device_list_param extra. */
        void dispatchIntentData(Intent intent);

        void loadDevices();

        void moveDevice(int from, int to);

        /** Saves the order to the cloud. */
        void saveSort();
    }
}
