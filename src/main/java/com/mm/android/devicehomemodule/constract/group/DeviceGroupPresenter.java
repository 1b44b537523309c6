/*
 * The presenter of one group's page. It is set to a group id, then loads and pages that group's
 * devices through pull refresh, load more and single-device refresh. It answers the page's
 * questions about display mode, sort state, advertising, the add entry and whether devices exist.
 * It also carries out card actions: switching a camera, cancelling an alarm and setting IoT
 * properties.
 */
package com.mm.android.devicehomemodule.constract.group;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;

import java.util.List;

/** Loads the account's devices and shows those of one group (or all). */
public interface DeviceGroupPresenter extends MvpPresenter {
    void initGroup(long groupId);

    long getGroupId();

    void setPullRefresh(boolean pullRefresh);

    void refreshData();

    void loadMoreData();

    /** Shows the cached devices again. */
    void renderList();

    void updateDeviceList();

    void refreshDevice(String deviceId);

    int getDeviceMode();

    boolean isAdvertiseRequired(long groupId);

    boolean isAddEnabled();

    boolean hasDevices();

    DeviceDataModuleHelper.ListSortState getSortState();

    List<DHDevice> getDeviceList();

    DHChannel getDefaultChannel(DHDevice device);

    void switchCamera(String deviceId, String channelId, boolean isOpen);

    void cancelAlarm(DHDevice device);

    void setIotProperties(String deviceId, String productId, DHIot.Properties properties);
}
