/*
 * Splits the detection page into a view and a presenter. The view is told, row by row, whether
 * each switch or entry is shown, selected, loading or named. The presenter reads the channel from
 * the Intent and takes switch changes and sub-page requests. The view also answers two queries on
 * the motion row, so the presenter can read that row's state back.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;

/**
 * A channel's detections: motion, PIR and human detection, smart track and auto zoom switches,
 * the alarm schedule, sensitivity, detection areas and the interval between alarms.
 */
public interface DefenceSettingContract {
    interface View extends IBaseView {
        void setViewEnable(boolean enable);

        void setMotionDetectSelected(boolean isOn);

        void setMotionDetectVisible(boolean isShow);

        /**
         * These two queries are the only read-back methods on the view; every other view method is
         * a setter the presenter calls.
         */
        boolean isMotionDetectVisible();

        boolean isMotionDetectOpen();

        void setAlarmPirVisible(boolean isShow);

        void setHumanDetectVisible(boolean isShow);

        void setPeriodSettingVisible(boolean isShow);

        void setSensitivityVisible(boolean isShow);

        void setTimeIntervalVisible(boolean isShow);

        void setAreaSettingVisible(boolean isShow);

        void setPirAreaSettingVisible(boolean isShow);

        void setHumanDetectSelected(boolean isOn);

        void setAlarmPirSelected(boolean isOn);

        void setSensitivityLevel(int level);

        void setTimeInterval(int value);

        void setMotionDetectLoading(boolean isLoading);

        void setHumanDetectLoading(boolean isLoading);

        void setAutoZoomLoading(boolean isLoading);

        void setMotionDetectNoArrowName(int resId);

        void setHumanDetectNoArrowName(int resId);

        /**
         * Marks loading by an ability type string, alongside the dedicated motion, human detection
         * and auto zoom loading setters.
         */
        void setSwitchLoading(String abilityType, boolean isLoading);

        void setMotionDetectTitle(int resId);

        void setSensitivityNoArrowName(int resId);

        void setTimeIntervalNoArrowName(int resId);

        void setAutoZoomNoArrowName(int resId);

        void showDefaultPeriodTip();

        void setSmartTrackVisible(boolean isOn);

        void setAutoZoomVisible(boolean isShow);

        void setSmartTrackSelected(boolean isOn);

        void setAutoZoomSelected(boolean isOn);
    }

    interface Presenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        DHChannel getChannel();

        boolean isHumanDetectSupported();

        void setMotionDetectEnable(boolean enable);

        void setAlarmPirEnable(boolean enable);

        void setHumanDetectEnable(boolean enable);

        void setSmartTrackEnable(boolean enable);

        void setAutoZoomEnable(boolean enable);

        /**
         * These are direct setters for sensitivity and interval, beside the goto methods that open
         * their setting pages; they mirror the view's setSensitivityLevel and setTimeInterval.
         */
        void setSensitivityLevel(int level);

        void setTimeInterval(int interval);

        void gotoPeriodSetting();

        void gotoSensitivitySetting();

        void gotoAreaSetting();

        void gotoPirAreaSetting();

        void gotoTimeIntervalSetting();
    }
}
