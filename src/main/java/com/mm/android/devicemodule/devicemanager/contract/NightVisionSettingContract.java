/*
 * The view is a settings page (DeviceSettingView) that is told when loading ends, which rows show,
 * their values and their load errors. The presenter reads the channel from the arguments, loads
 * both values, opens each sub page and updates the fill light level or night mode.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * A channel's night vision: the fill light's level, the night mode and the infrared light row.
 */
public interface NightVisionSettingContract {
    interface IView extends DeviceSettingContract.DeviceSettingView {
        void onLoadingFinished();

        void setFillLightVisible(boolean visible);

        void setNightLightVisible(boolean visible);

        void setFillLightLevel(int level);

        void setNightLightMode(String mode);

        void showFillLightError(int resId);

        void showNightLightError(int resId);

        /**
         * The night mode is passed as a String, as in NightModeChangeConstract's returnModeResult.
         */
        void onNightModeSaved(String mode);
    }

    interface IPresenter extends MvpPresenter {
        void dispatchArguments(Bundle arguments);

        /**
         * Returns a DHChannel, not a device.
         */
        DHChannel getDeviceInfo();

        void loadFillLight();

        void loadNightMode();

        void openFillLightSetting();

        void openNightModeSetting();

        void updateFillLightLevel(int level);

        void updateNightMode(String mode);
    }
}
