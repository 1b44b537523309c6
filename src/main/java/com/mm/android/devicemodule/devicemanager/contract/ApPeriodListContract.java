package com.mm.android.devicemodule.devicemanager.contract;

import com.mm.android.mobilecommon.entity.TimeSlice;

import java.util.ArrayList;

/**
 * The guard plan of an accessory (device_id + ap_id of the intent): whether it is armed, and when
 * (its weekly schedule).
 */
public interface ApPeriodListContract {
    interface Presenter extends PeriodListContract.Presenter {
        /** The accessory's plan mode: "NoPlan" (armed or not, no schedule) or "TimePlan". */
        boolean isPlanMode(String mode);

        boolean isEnable();

        /** Arms (or disarms) the accessory on its gateway. */
        void setEnable(boolean enable);

        /** Reads the accessory's armed state again from the cloud. */
        void loadData();

        /** The schedule, for the setting page. */
        ArrayList<TimeSlice> getGuardPlanInfo();
    }

    interface View extends PeriodListContract.View {
        void setEnableButtonSelected(boolean enabled);
    }
}
