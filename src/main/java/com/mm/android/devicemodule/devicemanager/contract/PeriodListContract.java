/*
 * The presenter reads the Intent, loads the schedule and passes it to the view as a map from day
 * to slices. getTimeSlices gives a flat list, and results of the setting page come back through
 * onActivityResult.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A weekly schedule of the device shown day by day; the setting page edits it (request 204).
 */
public interface PeriodListContract {
    interface View extends IBaseView {
        void onPeriodsLoaded(Map<InterfaceConstant.Period, List<TimeSlice>> result);

        void closeScreen();

        void enableList();
    }

    interface Presenter extends MvpPresenter {
        void parseIntent(Intent intent);

        void loadPeriods();

        ArrayList<TimeSlice> getTimeSlices();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
