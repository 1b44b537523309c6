package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.List;

/**
 * Every day alike: one list of periods for the whole week.
 */
public interface CommonPeriodContract {
    interface IView extends BasePeriodContract.IView {
        void setPeriods(List<TimeSlice> slices);
    }

    interface IPresenter extends BasePeriodContract.IPresenter {
        /** Opens the picker for a new period: null, or TIME_VALIDITY_MAX when the day is full. */
        String addPeriod();

        void editPeriod(int position);

        void deletePeriod(int position);
    }
}
