package com.mm.android.devicehomemodule.constract;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;

import java.util.List;

/** The device management list: the account's IoT items and devices, page by page. */
public interface DeviceListContract {
    interface Presenter extends MvpPresenter {
        void initDeviceList();

        void refreshDeviceList();

        void reloadDeviceList();

        void loadMoreDevices();

        void refreshDevice(String deviceId);

        void setPullDownRefresh(boolean pullDownRefresh);

        DeviceDataModuleHelper.ListSortState getListSortState();

        /** The devices shown (an ArrayList, as the sort page takes it). */
        List<DHDevice> getDeviceList();

        /** Opens the settings of a device, channel or accessory of the list. */
        void onDeviceItemClick(DataInfo dataInfo);
    }

    interface View extends IBaseView {
        void onDevicesLoaded(List<DHDevice> devices, List<DHIot> iots, DeviceDataModuleHelper.ListSortState sortState);

        /** Ends the list's refresh spinner. */
        void showExitDialog();

        void startRefresh();

        void onPageReady();
    }
}
