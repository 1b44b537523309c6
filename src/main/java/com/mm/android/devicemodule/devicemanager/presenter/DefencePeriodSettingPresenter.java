package com.mm.android.devicemodule.devicemanager.presenter;

import com.mm.android.devicemodule.devicemanager.contract.PeriodSettingContract;

/**
 * The channel's alarm (defence) schedule: when its detections raise alarms.
 */
public class DefencePeriodSettingPresenter<T extends PeriodSettingContract.View> extends PeriodSettingPresenter<T> {
    public DefencePeriodSettingPresenter(T view) {
        super(view);
    }

    @Override
    protected String planName() {
        return "alarmPlan";
    }
}
