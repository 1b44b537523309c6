package com.mm.android.devicehomemodule.constract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHGroup;

import java.util.List;

/** The device home page: its group tabs, message switch and display mode. */
public interface HomeGroupManager {
    interface HomeView extends IBaseView {
        /** "all devices" first, then the account's groups. */
        void showGroups(List<DHGroup> groups);

        void showErrorView();

        void setLoading(boolean loading);

        /** open: alarm messages are received; haveMsg: the switch's text is shown too. */
        void updateMessageStatus(boolean open, boolean haveMsg);

        /** Asks before alarm messages are turned off. */
        void showDisturbDialog();

        void onDeviceModeChanged(DeviceMode deviceMode);
    }

    interface HomePresenter extends MvpPresenter {
        void loadData();

        /** The groups again, and every group page's devices. */
        void refreshAll();

        void refreshDevices();

        long getCurrentGroupId();

        void setCurrentGroupId(long groupId);

        /** The device that an accessory added from here joins (none on the home page). */
        String getCurrentDeviceId();

        boolean checkLinkage(String deviceId, String apId);

        void onMessageSwitchClicked();

        /** Not to ask again before alarm messages are turned off. */
        void setDisturb(boolean neverRemind);

        /** The user agreed: alarm messages are turned off. */
        void closeDisturbTip();

        void playAll(DHGroup group);

        void release();
    }
}
