package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.SummerTimeConfig;

/**
 * A device's time zone and summer time.
 */
public interface SummerTimeContract {
    interface Presenter extends MvpPresenter {
        /** Reads device_id. */
        void dispatchIntentData(Intent intent);

        String getDeviceId();

        void loadConfig();

        void saveDayConfig(SummerTimeConfig config);

        void saveWeekConfig(SummerTimeConfig config);

        /** Whether summer time given by week rules ("Mar 2nd Sun 02:00") would last an hour or less. */
        boolean isIntervalTooShort(String from, String to);
    }

    interface View extends IBaseView {
        void showConfig(SummerTimeConfig config);

        void resetConfigView();

        void exitPage();
    }
}
