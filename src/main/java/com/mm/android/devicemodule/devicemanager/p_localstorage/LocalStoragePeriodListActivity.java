/*
 * Opens the generic period-list screen for one device channel and adapts it to local recording.
 * start packs the device id, channel id and a flag that disables period editing into the intent
 * extras, where the inherited list screen reads them. Editing a period opens
 * LocalStoragePeriodSettingActivity instead of the base setting screen. The title is replaced with
 * the schedule-setup text, and a plain PeriodListPresenter drives the list.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.LocalStoragePeriodContract;
import com.mm.android.devicemodule.devicemanager.contract.PeriodListContract;
import com.mm.android.devicemodule.devicemanager.period.PeriodListActivity;
import com.mm.android.devicemodule.devicemanager.period.PeriodSettingActivity;
import com.mm.android.devicemodule.devicemanager.presenter.PeriodListPresenter;

public class LocalStoragePeriodListActivity<T extends LocalStoragePeriodContract.Presenter> extends PeriodListActivity<T> implements LocalStoragePeriodContract.View {
    public static void start(Activity activity, String deviceId, String channelId, boolean disablePeriodSetting) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putString("channel_id", channelId);
        bundle.putBoolean("IS_DISABLE_PERIOD_SETTING", disablePeriodSetting);
        Intent intent = new Intent(activity, LocalStoragePeriodListActivity.class);
        intent.putExtras(bundle);
        // The screen is started for a result with request code 204, so the calling activity must
        // match that code in onActivityResult to receive changes.
        activity.startActivityForResult(intent, 204);
    }

    @Override
    protected Class<? extends PeriodSettingActivity> getSettingActivityClass(Bundle bundle) {
        return LocalStoragePeriodSettingActivity.class;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected View initTitle() {
        super.initTitle();
        // The superclass initTitle prepares titleBar, and the null check keeps the title override
        // from failing when no bar was created.
        if (this.titleBar != null) {
            this.titleBar.setTitleTextCenter(R.string.device_manager_time_schedule_setup);
        }
        return this.titleBar;
    }

    @Override
    public PeriodListContract.Presenter buildPresenter() {
        return new PeriodListPresenter<>(this);
    }
}
