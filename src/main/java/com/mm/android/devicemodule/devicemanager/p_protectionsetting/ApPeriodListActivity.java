/*
 * Lists protection periods for an AP device on top of the generic period list screen, using an
 * ApPeriodListPresenter. initViews checks the presenter's plan mode: with a plan it builds the
 * full list, and without one it shows only the title. It then wires the enable button, seeds its
 * selection from the presenter and starts loadData. Opening a period passes the presenter's guard
 * plan info to ApPeriodSettingActivity. An intent flag can disable the enable button.
 */
package com.mm.android.devicemodule.devicemanager.p_protectionsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.mm.android.services.AppServices;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.PeriodListContract;
import com.mm.android.devicemodule.devicemanager.contract.ApPeriodListContract;
import com.mm.android.devicemodule.devicemanager.period.PeriodListActivity;
import com.mm.android.devicemodule.devicemanager.period.PeriodSettingActivity;
import com.mm.android.devicemodule.devicemanager.presenter.ApPeriodListPresenter;
import com.mm.android.mobilecommon.utils.ClickUtils;

public class ApPeriodListActivity<T extends ApPeriodListContract.Presenter> extends PeriodListActivity<T> implements ApPeriodListContract.View {
    /**
     * Its selected state stands for enabled and is changed through setEnableButtonSelected.
     */
    protected ImageButton enableButton;

    @Override
    public void setEnableButtonSelected(boolean enabled) {
        this.enableButton.setSelected(enabled);
    }

    @Override
    protected View initTitle() {
        // The base class sets up titleBar, and the centre text is then replaced with the
        // protection setting title.
        super.initTitle();
        if (this.titleBar != null) {
            this.titleBar.setTitleTextCenter(R.string.device_manager_protection_setting);
        }
        return this.titleBar;
    }

    @Override
    protected void initViews() {
        // Without a plan only the title is shown, with its right item hidden.
        if (!((ApPeriodListContract.Presenter) this.presenter).isPlanMode("NoPlan")) {
            // The base list setup runs only when a plan exists, and the period list is then made
            // visible.
            super.initViews();
            this.periodListView.setVisibility(View.VISIBLE);
        } else {
            // Without the base setup the title is built here directly so the screen still has a
            // working title bar.
            initTitle();
            this.titleBar.setVisibleRight(View.GONE);
        }
        this.enableButton = (ImageButton) findViewById(R.id.ap_enable_btn);
        // A click asks the presenter for the opposite of the current selection; the button's look
        // changes only when setEnableButtonSelected is called.
        this.enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ApPeriodListContract.Presenter) ApPeriodListActivity.this.presenter).setEnable(!ApPeriodListActivity.this.enableButton.isSelected());
            }
        });
        // Shows the presenter's current enable state before loadData fetches fresh data.
        setEnableButtonSelected(((ApPeriodListContract.Presenter) this.presenter).isEnable());
        ((ApPeriodListContract.Presenter) this.presenter).loadData();
        // The flag defaults to false; when true the button is disabled after its listener was set,
        // so clicks no longer reach the presenter.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("IS_DISABLE_PERIOD_SETTING", false)) {
            ClickUtils.setEnabled(false, new View[]{this.enableButton});
        }
    }

    @Override
    public PeriodListContract.Presenter buildPresenter() {
        return new ApPeriodListPresenter<>(this);
    }

    @Override
    protected void initLayout() {
        // The statistics event is sent each time the layout is set up, before the content view
        // exists.
        AppServices.getStatistics().onEvent("device_fittings_setDefence", "device_fittings_setDefence");
        setContentView(R.layout.activity_ap_period_list);
    }

    @Override
    protected Class<? extends PeriodSettingActivity> getSettingActivityClass(Bundle bundle) {
        // The bundle is filled as a side effect, and the returned class is the setting screen the
        // base class launches with it.
        bundle.putSerializable("AP_GUARD_PLAN_INFO", ((ApPeriodListContract.Presenter) this.presenter).getGuardPlanInfo());
        return ApPeriodSettingActivity.class;
    }
}
