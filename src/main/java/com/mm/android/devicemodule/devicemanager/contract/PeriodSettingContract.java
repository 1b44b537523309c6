package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.List;

/**
 * Edits a weekly schedule in one of the modes and writes it to the device.
 */
public interface PeriodSettingContract {
    interface View extends IBaseView {
        void onPeriodsSaved(List<TimeSlice> result);

        void closeScreen();
    }

    interface Presenter extends MvpPresenter {
        void parseIntent(Intent intent);

        /** The mode that shows the slices as they are. */
        DeviceConstant.PeriodSettingMode getPeriodSettingMode(List<TimeSlice> slices);

        void savePeriods(List<TimeSlice> slices);
    }
}
