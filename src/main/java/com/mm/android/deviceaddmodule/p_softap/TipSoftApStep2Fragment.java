/*
 * Second soft-AP tip step: the next action moves on to the following tip, and initData installs a
 * presenter built with step value 1 after the base setup.
 */
package com.mm.android.deviceaddmodule.p_softap;

import android.os.Bundle;

import com.mm.android.deviceaddmodule.helper.DeviceAddNavigator;
import com.mm.android.deviceaddmodule.presenter.TipSoftApPresenter;

public class TipSoftApStep2Fragment extends BaseTipSoftApFragment {

    @Override
    protected void onNextStep() {
        DeviceAddNavigator.toNextTip(this);
    }

    public static TipSoftApStep2Fragment newInstance() {
        TipSoftApStep2Fragment fragment = new TipSoftApStep2Fragment();
        // Arguments are an empty Bundle, and nothing here reads from them.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        presenter = new TipSoftApPresenter(this, 1);
    }
}
