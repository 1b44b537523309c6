package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * The "more settings" page of a channel.
 */
public interface ChannelMoreSettingContract {
    interface Presenter extends MvpPresenter {
        /** Reads the channel ("DHCHANNEL_INFO"); false when there is none. */
        boolean parseArguments(Bundle arguments);

        DHChannel getChannel();

        String getDeviceId();
    }

    interface View extends DeviceSettingContract.DeviceSettingView {
        void onBackClick();
    }
}
