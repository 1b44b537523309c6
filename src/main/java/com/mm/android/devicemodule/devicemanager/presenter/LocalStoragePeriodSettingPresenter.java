package com.mm.android.devicemodule.devicemanager.presenter;

import com.mm.android.devicemodule.devicemanager.contract.PeriodSettingContract;

/**
 * The channel's local recording schedule: when it records to its SD card.
 */
public class LocalStoragePeriodSettingPresenter<T extends PeriodSettingContract.View> extends PeriodSettingPresenter<T> {
    public LocalStoragePeriodSettingPresenter(T view) {
        super(view);
    }

    @Override
    protected String planName() {
        return "localRecordPlan";
    }
}
