/*
 * Splits the page shown after binding into a View and a Presenter. The presenter reads the page's
 * state through the View's getters (name, summer-time switch, motion-detect tip) and pushes back
 * the device image, time zone, summer-time range, channel and which setting rows show. It asks the
 * page to go on through goToNextStep, and it receives activity results through onActivityResult.
 */
package com.mm.android.deviceaddmodule.contract;

import android.content.Intent;

import java.util.List;

/**
 * After binding: the device's name, time zone and summer time, and the settings offered next.
 */
public interface BindSuccessContract {
    interface View {
        boolean isSummerTimeEnabled();

        /**
         * Takes an int visibility value, unlike the boolean setters further down.
         */
        void setArmSettingVisibility(int visibility);

        boolean isMotionDetectTipChecked();

        void showDevImage(String imageUri);

        void setTimezoneUtc(String timeZoneUtc);

        void setDateTimeFrom(String dateTimeFrom);

        void setDateTimeTo(String dateTimeTo);

        void setChannelIndex(int channelIndex);

        String getDeviceName();

        void setDeviceName(String deviceName);

        void showRenameOptions(List<String> option);

        void goToNextStep(boolean fromPreview);

        void setBottomContainerVisible(boolean visible);

        void setMotionDetectTipVisible(boolean visible);

        void setModifyPwdVisible(boolean visible);

        void setMoreSettingsVisible(boolean visible);
    }

    interface Presenter {
        boolean isCompleted();

        void complete(boolean fromPreview);

        void next(int channelIndex);

        void selectTimeZone();

        void selectSummerTime(int channelIndex);

        void autoSetSummerTime();

        void openArmSetting();

        void showMoreSettings();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
