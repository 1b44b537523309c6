/*
 * Splits the alarm tone page into a presenter and a view. The presenter reads the intent in
 * initData and answers which items the device supports and which are read-only. It loads four
 * items separately: the device link switch, the accessory link switch, and the device and
 * accessory rings. Each item has its own loading, hide and failed calls on AlarmSoundView. The
 * presenter has setters only for the two switches.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The alarm tone page: whether the device and its accessories sound on an alarm, and with which ring.
 */
public interface AlarmSoundContract {
    interface AlarmSoundPresenter extends MvpPresenter {
        void initData(Intent intent);

        boolean isDeviceLinkSupported();

        boolean isApLinkSupported();

        boolean isRingtoneSupported();

        boolean isSwitchReadOnly();

        boolean isRingtoneReadOnly();

        void loadDeviceLinkState();

        void loadApLinkState();

        void loadDeviceRingtone();

        void loadApRingtone();

        void setDeviceLinkEnable(boolean enable);

        void setApLinkEnable(boolean enable);
    }

    interface AlarmSoundView extends IBaseView {
        void setDeviceLinkChecked(boolean checked);

        void setApLinkChecked(boolean checked);

        void setDeviceRingtoneName(String name);

        void setApRingtoneName(String name);

        void showDeviceLinkLoading();

        void hideDeviceLinkLoading();

        void showDeviceLinkLoadFailed();

        void showApLinkLoading();

        void hideApLinkLoading();

        void showApLinkLoadFailed();

        void showDeviceRingtoneLoading();

        void hideDeviceRingtoneLoading();

        void showDeviceRingtoneLoadFailed();

        void showApRingtoneLoading();

        void hideApRingtoneLoading();

        void showApRingtoneLoadFailed();
    }
}
