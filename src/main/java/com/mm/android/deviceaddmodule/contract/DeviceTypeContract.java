package com.mm.android.deviceaddmodule.contract;

import com.mm.android.mobilecommon.entity.deviceadd.DeviceTypeSortInfo;

import java.util.List;

/**
 * Adding by model: the type catalogue, and the device's state once its model is picked.
 */
public interface DeviceTypeContract {
    interface DeviceTypeView {
        void onBack();

        void onTypeListLoaded(List<DeviceTypeSortInfo.DeviceType> typeList);

        void onStatusChecked(boolean isOnline);

        void showError();

        void onSortInfoLoaded(DeviceTypeSortInfo sortInfo);
    }

    interface DeviceTypePresenter {
        void start();

        void refresh();

        void selectDeviceModel(String modelName);
    }
}
