/*
 * Reuses the generic period setting screen for an accessory. It supplies a presenter whose plan
 * name is apGuardPlan and whose channelId comes from the intent's ap_id extra.
 */
package com.mm.android.devicemodule.devicemanager.p_protectionsetting;

import android.content.Intent;

import com.mm.android.devicemodule.devicemanager.contract.PeriodSettingContract;
import com.mm.android.devicemodule.devicemanager.period.PeriodSettingActivity;
import com.mm.android.devicemodule.devicemanager.presenter.PeriodSettingPresenter;

/**
 * Edits the weekly guard plan of an accessory (device_id + ap_id of the intent).
 */
public class ApPeriodSettingActivity<T extends PeriodSettingContract.Presenter> extends PeriodSettingActivity<T> {

    @Override
    public PeriodSettingContract.Presenter buildPresenter() {
        return new PeriodSettingPresenter<PeriodSettingContract.View>(this) {
            @Override
            protected String planName() {
                return "apGuardPlan";
            }

            @Override
            public void parseIntent(Intent intent) {
                super.parseIntent(intent);
                // Runs after the base parse, so the accessory id overrides any channelId the base
                // parse set from the intent.
                channelId = intent.getStringExtra("ap_id");
            }
        };
    }
}
