package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;

/**
 * One way of editing a weekly schedule (a mode of the period setting page): its presenter keeps
 * the whole week's slices (TIME_SLICES_LIST of the arguments) as the mode shows them.
 */
public interface BasePeriodContract {
    interface IView extends IBaseView {
        void showPeriodDialog(int beginHour, int beginMinute, int endHour, int endMinute);
    }

    interface IPresenter extends MvpPresenter {
        void parseArguments(Bundle arguments);

        /** The whole week's slices as this mode gives them. */
        ArrayList<TimeSlice> getTimeSlices();

        /**
         * Checks the span picked for the period being added or edited and takes it: null when
         * taken, else TIME_VALIDITY_END_LESS_THAN_START or TIME_VALIDITY_END_TOO_LITTLE.
         */
        String checkPeriod(int beginHour, int beginMinute, int endHour, int endMinute);

        boolean isModified();
    }
}
