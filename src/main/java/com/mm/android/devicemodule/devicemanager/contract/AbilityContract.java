package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * A settings page of a device, channel or accessory, as the shared part of the page (title,
 * shortcuts, offline look, delete) sees it.
 */
public interface AbilityContract {
    interface Presenter extends MvpPresenter {
        String getDeviceId();

        /** The channel's id ("" on a page without a channel). */
        String getChannelId();

        boolean isDeviceOffline();

        /** Asks how many the device is shared with; the answer comes as a ShareStateEvent. */
        void queryShareInfo();

        /** Reloads the device from the cloud (after a transfer or a change elsewhere). */
        void refreshDevice(String deviceId, String childId);
    }

    interface AbilityView extends DeviceSettingContract.DeviceSettingView {
        /** The device is gone from this account (deleted, removed or transferred). */
        void closePage();

        /** The text under the share shortcut. */
        void setShortcutFilter(String filter);
    }
}
