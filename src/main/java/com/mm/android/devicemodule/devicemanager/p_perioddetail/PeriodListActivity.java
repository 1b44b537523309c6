/*
 * An activity that shows a per-day summary of time slices and opens a detail activity for the
 * chosen entry. loadData passes the launching intent to the presenter, and loadPeriods runs on a
 * delayed post. The list and the right title button stay disabled until the presenter calls
 * setListLoaded. Detail results return through onActivityResult to the presenter. Leaving through
 * the system back key or the title back button returns the presenter's current slices under
 * TIME_SLICES_LIST with RESULT_OK. Subclasses choose the presenter and the detail activity class.
 */
package com.mm.android.devicemodule.devicemanager.p_perioddetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.PeriodSummaryAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.constract.PeriodListContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.List;
import java.util.Map;

public abstract class PeriodListActivity<T extends PeriodListContract.Presenter> extends BaseManagerFragmentActivity<T> implements PeriodListContract.View, CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    
    protected ListView periodList;
    
    protected PeriodSummaryAdapter periodAdapter;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_period_list);
    }

    @Override
    protected View getAnchorView() {
        // titleBar is assigned here, and initViews and setListLoaded rely on it being non-null.
        titleBar = (CommonTitle)findViewById(R.id.period_list_title);
        titleBar.initView(R.drawable.mobile_common_title_back ,R.drawable.selector_common_title_setting, R.string.device_manager_period_setting);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    public void createPresenter() {
        // An unchecked cast of whatever the subclass's newPresenter returns.
        mPresenter = (T) newPresenter();
    }

    protected abstract PeriodListContract.Presenter newPresenter();

    @Override
    protected void initViews() {
        super.initViews();
        periodList = (ListView) findViewById(R.id.period_list);
        periodAdapter = new PeriodSummaryAdapter(this);
        periodList.setAdapter(periodAdapter);
        // loadPeriods is posted 100 ms later rather than called inline, so it runs after initViews
        // has returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPresenter.loadPeriods();
            }
        }, 100L);
        // Disabled until setListLoaded, so no entry can be opened before the periods have loaded.
        periodList.setEnabled(false);
        periodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                openPeriodSettings(pos);
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, pos);
            }
        });
        // Disables the right title button (index 2) until loading finishes, for the same reason as
        // the list.
        titleBar.setTitleEnabled(false, 2);
    }

    @Override
    protected void loadData() {
        mPresenter.initData(getIntent());
    }

    // 0: back button, 2: right title button
    @Override
    public void onDialogAction(int action) {
        // Case 0 returns the slices and finishes, matching onBackPressed. Case 2 opens the detail
        // screen at position 0. Any other action is ignored.
        switch (action) {
            case 0:
                Intent intent = new Intent();
                intent.putExtra("TIME_SLICES_LIST", mPresenter.getTimeSlices());
                setResult(RESULT_OK,intent);
                finish();
                break;
            case 2:
                openPeriodSettings(0);
                break;
        }
    }

    @Override
    public void finishPage(){
        finish();
    }

    /**
     * Subclasses pick the detail activity and receive the outgoing bundle, so their choice can
     * depend on its extras.
     */
    protected abstract Class<? extends PeriodSettingActivity> getDetailActivityClass(Bundle bundle);

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("TIME_SLICES_LIST", mPresenter.getTimeSlices());
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void showPeriodMap(Map<InterfaceConstant.Period, List<TimeSlice>> periodTimesMap) {
        periodAdapter.setData(periodTimesMap);
        periodAdapter.notifyDataSetChanged();
    }

    public void openPeriodSettings(int selectedPos){
        // The launching intent itself is reused. Its extras gain the current slices and the chosen
        // position, and it is retargeted to the detail class, so extras from the original launch
        // also reach the detail screen. Because the activity's own intent is changed in place,
        // later getIntent calls see those changes.
        Intent intent = getIntent();
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() :  getIntent().getExtras();
        bundle.putSerializable("TIME_SLICES_LIST", mPresenter.getTimeSlices());
        bundle.putInt("PERIOD_POS", selectedPos);
        intent.setClass(this, getDetailActivityClass(bundle));
        intent.putExtras(bundle);
        // Request code 204. onActivityResult forwards every code to the presenter, which decides
        // which results to handle.
        startActivityForResult(intent, 204);
    }

    @Override
    public void setListLoaded() {
        // Called by the presenter once loading is done, and re-enables both controls that
        // initViews disabled.
        titleBar.setTitleEnabled(true, 2);
        periodList.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
