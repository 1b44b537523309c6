/*
 * Fourth soft-AP tip step: the next action advances to the following tip, and initData installs a
 * presenter built with step value 3. Unlike the other steps, it has no newInstance factory.
 */
package com.mm.android.deviceaddmodule.p_softap;

import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.presenter.TipSoftApPresenter;

public class TipSoftApStep4Fragment extends BaseTipSoftApFragment {

    @Override
    protected void onNextStep() {
        DeviceAddNavigator.toNextTip(this);
    }

    @Override
    protected void initData() {
        super.initData();
        presenter = new TipSoftApPresenter(this, 3);
    }
}
