package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * The settings page of an accessory.
 */
public interface ApSettingContract {
    interface Presenter extends AbilityContract.Presenter {
        /** Reads device_id and ap_id; false when the cache has no such accessory. */
        boolean parseArguments(Bundle arguments);

        DHAp getDHAp();

        /** Removes the accessory from its gateway. */
        void deleteDevice();

        void removeSharedDevice();
    }

    interface ApSettingView extends AbilityContract.AbilityView {
    }
}
