/*
 * Shows the saved period schedule as a list and opens a settings screen chosen by the subclass to
 * edit it. Shortly after the views are built, the presenter loads the periods and delivers them to
 * onPeriodsLoaded as a map from period to slices. The list and the right title button stay
 * disabled until enableList is called. Settings results go to the presenter through
 * onActivityResult, and leaving by back or by the left title button returns the presenter's
 * current slices under TIME_SLICES_LIST.
 */
package com.mm.android.devicemodule.devicemanager.period;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.PeriodAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.PeriodListContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.List;
import java.util.Map;

public abstract class PeriodListActivity<T extends PeriodListContract.Presenter>
        extends BaseDeviceActivity<T> implements PeriodListContract.View, CommonTitle.TitleClickListener {

    protected ListView periodListView;
    protected PeriodAdapter adapter;
    protected CommonTitle titleBar;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_period_list);
    }

    @Override
    public void onPeriodsLoaded(Map<InterfaceConstant.Period, List<TimeSlice>> result) {
        adapter.setSlices(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        // titleBar must already be set by initTitle when this runs, because it is used at the end
        // of this method.
        super.initViews();
        periodListView = (ListView) findViewById(R.id.period_list);
        adapter = new PeriodAdapter(this);
        periodListView.setAdapter(adapter);
        // The load is posted on a Handler with a 100 ms delay, so it starts only after this method
        // and the rest of setup have returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadPeriods();
            }
        }, 100);
        // The list is disabled until enableList, so rows can't open the settings screen before the
        // data is there.
        periodListView.setEnabled(false);
        periodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same settings screen; the tapped position isn't used.
                openPeriodSetting();
            }
        });
        // the right title button stays disabled until the periods are loaded
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
    }

    @Override
    public void createPresenter() {
        presenter = (T) buildPresenter();
    }

    @Override
    protected void initData() {
        presenter.parseIntent(getIntent());
    }

    @Override
    public void onTitleClick(int whichTitle) {
        switch (whichTitle) {
            case CommonTitle.ID_LEFT:
                // Returns RESULT_OK with the presenter's slices even when nothing changed, the
                // same as onBackPressed.
                Intent intent = new Intent();
                intent.putExtra("TIME_SLICES_LIST", presenter.getTimeSlices());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case CommonTitle.ID_RIGHT:
                openPeriodSetting();
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.period_list_title);
        titleBar.initView(R.drawable.mobile_common_title_back,
                R.drawable.common_title_setting_selector,
                R.string.device_manager_period_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void enableList() {
        titleBar.setTitleEnabled(true, CommonTitle.ID_RIGHT);
        periodListView.setEnabled(true);
    }

    /**
     * Subclasses choose the concrete presenter; createPresenter casts it to T.
     */
    protected abstract PeriodListContract.Presenter buildPresenter();

    public void openPeriodSetting() {
        // Reuses this activity's own Intent and only changes its target class, so every extra this
        // screen was started with also reaches the settings screen.
        Intent intent = getIntent();
        // When the intent carries no extras, a fresh bundle is used instead.
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        bundle.putSerializable("TIME_SLICES_LIST", presenter.getTimeSlices());
        // The subclass picks the settings activity from a bundle that by then already holds the
        // current slices.
        intent.setClass(this, getSettingActivityClass(bundle));
        intent.putExtras(bundle);
        // The presenter sees request code 204 in onActivityResult.
        startActivityForResult(intent, 204);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the presenter, which decides what to do with it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract Class<? extends PeriodSettingActivity> getSettingActivityClass(Bundle bundle);

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the slices.
        Intent intent = new Intent();
        intent.putExtra("TIME_SLICES_LIST", presenter.getTimeSlices());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
