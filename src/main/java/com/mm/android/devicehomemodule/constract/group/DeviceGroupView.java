package com.mm.android.devicehomemodule.constract.group;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.p_home.item.DeviceEntity;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.advertise.AdvertiseInfo;
import com.mm.android.mobilecommon.entity.device.DHIot;

import java.util.List;

/** One group's page of the device home: its devices as cards. */
public interface DeviceGroupView extends IBaseView {
    void showDeviceData(List<DeviceEntity> list, List<DHIot> iotList, boolean isPullRefresh, boolean isShowAdvertise,
            DeviceDataModuleHelper.ListSortState sortState, boolean isShowShopping, List<AdvertiseInfo> result);

    /** isDevice: the account has no devices (else: the group has none). */
    void showEmptyTip(boolean isDevice);

    void finishRefresh();

    void cancelRefresh();

    void setCanScrollTop(boolean scrollTop);

    void setCanScrollBottom(boolean scrollBottom);

    void notifyDataChanged();

    void openDeviceDisplaySettings();

    void showGroupSettingsGuide();
}
