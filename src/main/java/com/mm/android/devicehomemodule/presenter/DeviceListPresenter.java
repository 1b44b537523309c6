/*
 * Loads pages of devices through the device provider and hands the device cache's contents to the
 * view. A full load, a next page and a single-device refresh each answer through a new Reply. On
 * success, Reply gives the view a copy of the cached devices, the cached IoT list and the sort
 * state. Paging uses the cache size as the offset, so loadMoreDevices relies on the cache already
 * holding the earlier pages. Taps on a device, channel or accessory open the settings page for
 * that item.
 */
package com.mm.android.devicehomemodule.presenter;

import android.app.Activity;
import android.os.Message;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.constract.DeviceListContract;
import com.mm.android.devicehomemodule.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the account's devices from the cloud into the device cache, a page (pageSize) at a time,
 * and shows the cache's IoT items and devices; a tap opens the settings page.
 */
public class DeviceListPresenter<T extends DeviceListContract.View> extends BasePresenter<T> implements DeviceListContract.Presenter {
    /**
     * Stored from the view; Reply resets it to false after a successful load, and a failed load
     * leaves it as set.
     */
    private boolean pullDownRefresh;

    public DeviceListPresenter(T view) {
        super(view);
    }

    @Override
    public void initDeviceList() {
        // Initial load, refresh and reload all restart from offset 0, one page long.
        load(0);
    }

    @Override
    public void refreshDeviceList() {
        load(0);
    }

    @Override
    public void reloadDeviceList() {
        load(0);
    }

    @Override
    public void loadMoreDevices() {
        // The offset is the number of cached devices, so with 20 devices cached the next request
        // starts at offset 20.
        load(UnifiedApi.getDeviceCacheManager().getDeviceList().size());
    }

    @Override
    public void refreshDevice(String deviceId) {
        // Uses the same Reply, so refreshing one device also redraws the whole list.
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new Reply());
    }

    private void load(int offset) {
        UnifiedApi.getDeviceProvider().loadDevices(offset, DeviceMainPageHelper.pageSize, new Reply());
    }

    @Override
    public void setPullDownRefresh(boolean pullDownRefresh) {
        this.pullDownRefresh = pullDownRefresh;
    }

    /** Sorting needs two devices or more. */
    @Override
    public DeviceDataModuleHelper.ListSortState getListSortState() {
        // Counts a fresh copy of the cache; 0 or 1 devices disable sorting.
        return getDeviceList().size() > 1 ? DeviceDataModuleHelper.ListSortState.SORT_ENABLE : DeviceDataModuleHelper.ListSortState.SORT_DISABLE;
    }

    @Override
    public List<DHDevice> getDeviceList() {
        // Returns a new list so that changes the view makes to it do not touch the cache's list.
        return new ArrayList<>(UnifiedApi.getDeviceCacheManager().getDeviceList());
    }

    @Override
    public void onDeviceItemClick(DataInfo dataInfo) {
        // Needs a live view whose context is an Activity; otherwise the cast or the get fails.
        Activity activity = (Activity) viewRef.get().getContextInfo();
        if (dataInfo instanceof DHDevice) {
            // A device opens with child id "-1" and the CHANNEL type, a channel with its own id,
            // and an accessory with its ap id and the AP type. Any other DataInfo does nothing.
            com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(activity, ((DHDevice) dataInfo).getDeviceId(), "-1",
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
        } else if (dataInfo instanceof DHChannel) {
            com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(activity, ((DHChannel) dataInfo).getDeviceId(), ((DHChannel) dataInfo).getChannelId(),
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
        } else if (dataInfo instanceof DHAp) {
            com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(activity, ((DHAp) dataInfo).getDeviceId(), ((DHAp) dataInfo).getApId(),
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.AP, Constants.DeviceSettingType.DEV_SETTING);
        }
    }

    /** Shows the cache after a load, and ends the refresh either way. */
    private class Reply extends MessageCallback {
        @Override
        protected void handleBusiness(Message msg) {
            T view = viewRef.get();
            if (view == null || !view.isViewActive()) {
                return;
            }
            // Called for both outcomes, before the result is checked.
            view.showExitDialog();
            if (msg.what != 1) {
                // On failure the list is not redrawn and pullDownRefresh stays as it was.
                view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                return;
            }
            pullDownRefresh = false;
            view.onDevicesLoaded(getDeviceList(), UnifiedApi.getDeviceCacheManager().getIotList(), getListSortState());
        }
    }
}
