package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The SOS alarm of a device ("MESSAGE_INFO", pushed at "MESSAGE_NOTIFY_TIME"): watch its live view,
 * ignore the alarm or disarm the device, within the time an SOS stays open.
 */
public interface SosAlarmContract {
    interface View2 extends IBaseView {
        void setTitle(String title);

        void setTimeText(String text);

        void setInfoText(String text);

        /** The SOS is no longer open delay ms from now. */
        void scheduleTimeout(int delay);

        void setPreviewEnabled(boolean enabled);

        void finishPage();
    }

    interface Presenter extends MvpPresenter {
        void parseIntent(Intent intent);

        void start();

        void goPreview();

        /** Ends the device's alarm; showResult = tell the outcome and close the page on success. */
        void ignoreAlarm(boolean showResult);

        /** Puts the device into its disarmed mode, then closes the page. */
        void disarm();

        /** A request is on its way. */
        boolean isProcessing();

        /** The page no longer takes replies. */
        void release();

        /** The alarm message. */
        Object getAlarmData();
    }
}
