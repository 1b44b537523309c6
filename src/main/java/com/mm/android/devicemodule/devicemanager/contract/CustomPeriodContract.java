package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.List;

/**
 * Day by day: the periods of the day picked on the week view.
 */
public interface CustomPeriodContract {
    interface IView extends BasePeriodContract.IView {
        void setPeriodSchedule(InterfaceConstant.Period period, List<TimeSlice> slices);

        void setSelectedDays(List<InterfaceConstant.Period> periods);
    }

    interface IPresenter extends CommonPeriodContract.IPresenter {
        void switchPeriod(InterfaceConstant.Period period);
    }
}
