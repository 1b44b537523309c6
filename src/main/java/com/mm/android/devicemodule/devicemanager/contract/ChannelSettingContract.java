package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * The settings page of a channel.
 */
public interface ChannelSettingContract {
    interface IPresenter extends AbilityContract.Presenter {
        /** Reads device_id and channel_id; false when the cache has no such channel. */
        boolean parseArguments(Bundle arguments);

        DHChannel getChannel();

        /** The channel has cloud storage in use. */
        boolean hasStorageService();

        /** The channel has another paid service (cloud storage expired, human detection, ...). */
        boolean hasExtraService();

        /** Deletes the device from the account, with its cloud records when clearData. */
        void deleteDevice(boolean clearData);

        void removeSharedDevice();

        /** Reads the channel again from the cache (back from a sub page). */
        void refreshData();
    }

    interface IView extends AbilityContract.AbilityView {
        /** The device changed (reloaded from the cloud). */
        void handleDevice(DHDevice device);
    }
}
