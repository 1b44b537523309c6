/*
 * Reuses the generic period setting screen for local storage periods; the only thing it supplies
 * is the presenter, bound to this activity as its view.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import com.mm.android.devicemodule.devicemanager.contract.PeriodSettingContract;
import com.mm.android.devicemodule.devicemanager.period.PeriodSettingActivity;
import com.mm.android.devicemodule.devicemanager.presenter.LocalStoragePeriodSettingPresenter;

public class LocalStoragePeriodSettingActivity<T extends PeriodSettingContract.Presenter> extends PeriodSettingActivity<T> {

    @Override
    public PeriodSettingContract.Presenter buildPresenter() {
        return new LocalStoragePeriodSettingPresenter<>(this);
    }
}
