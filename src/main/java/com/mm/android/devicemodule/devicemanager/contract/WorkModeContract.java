package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.List;

/**
 * Workdays and weekend: one list for Monday to Friday, one for Saturday and Sunday (workday true
 * names the first).
 */
public interface WorkModeContract {
    interface WorkModeView extends BasePeriodContract.IView {
        void showWorkdayTimeSlices(List<TimeSlice> timeSlices);

        void showWeekendTimeSlices(List<TimeSlice> timeSlices);
    }

    interface WorkModePresenter extends BasePeriodContract.IPresenter {
        void loadData(Bundle arguments);

        /** Opens the picker for a new period of the list: null, or TIME_VALIDITY_MAX when it is full. */
        String checkValidity(boolean workday);

        void selectPeriod(boolean workday, int position);

        void deletePeriod(boolean workday, int position);
    }
}
