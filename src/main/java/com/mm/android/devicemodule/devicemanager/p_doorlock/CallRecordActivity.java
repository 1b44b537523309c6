/*
 * Shows a pull-to-refresh list of call records that a presenter loads. Pulling down calls
 * presenter.refresh and pulling up calls presenter.loadMore. The presenter answers through
 * showCallRecords, showEmptyView, stopRefresh and exitPage. mIsRefresh records which pull happened
 * last and so decides whether a result replaces the rows or is appended to them. initData creates
 * the first empty adapter and initViews binds it to the list, so initViews depends on initData
 * having run first.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.CallRecordAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.devicemodule.devicemanager.contract.CallRecordContract;
import com.mm.android.devicemodule.devicemanager.presenter.CallRecordPresenter;
import com.mm.android.mobilecommon.entity.things.CallRecordInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class CallRecordActivity<T extends CallRecordContract.Presenter> extends BaseDeviceActivity<T> implements PullToRefreshBase.OnRefreshListener2<ListView>, CallRecordContract.View2, CommonTitle.TitleClickListener {

    protected PullToRefreshListView pullRefreshListView;
    protected ListView listView;
    protected CallRecordAdapter adapter;
    /**
     * Carries only the delayed task that starts the refreshing indicator. stopRefresh drops
     * everything queued here.
     */
    private final Handler mHandler = new Handler();
    /**
     * True for the first load and for pull-down, false after a pull-up. showCallRecords reads it
     * to choose between replacing and appending.
     */
    private boolean mIsRefresh = true;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_call_record);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The flag is set before the request so that the coming result replaces the current rows.
        mIsRefresh = true;
        presenter.refresh();
    }

    @Override
    public void showCallRecords(List<CallRecordInfo> infoList) {
        // A refresh result replaces the rows already in the adapter. A null or empty result only
        // shows the empty view, and nothing is added.
        if(mIsRefresh){
            adapter = new CallRecordAdapter(new ArrayList<CallRecordInfo>(), this);
            listView.setAdapter(adapter);
        }
        if(infoList==null || infoList.isEmpty()){
            findViewById(R.id.call_record_empty).setVisibility(View.VISIBLE);
        }else{
            // On a load-more the adapter is the existing one, so the new rows go after the ones
            // already shown.
            adapter.addData(infoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmptyView(boolean show) {
        if(show) {
            findViewById(R.id.call_record_empty).setVisibility(View.VISIBLE);
            // Only an empty refresh shows the empty view, so the old rows go.
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }else{
            findViewById(R.id.call_record_empty).setVisibility(View.GONE);
            // Both pull directions, and so pull-up load-more, turn on only once the presenter
            // hides the empty view. If the delayed task from initViews runs after this, it
            // switches the mode back to pull-from-start.
            pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.call_record_list);
        pullRefreshListView.setOnRefreshListener(this);
        // The (true, false) proxy labels the header used when pulling down. The (false, true)
        // proxy below labels the footer used when pulling up.
        pullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.mobile_common_pull_down_to_refresh));
        pullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.mobile_common_data_loading));
        pullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.mobile_common_release_to_refresh));

        pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.mobile_common_release_to_load));
        pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.mobile_common_release_to_load));
        pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.mobile_common_data_loading_more));

        listView = pullRefreshListView.getRefreshableView();
        // This binds the empty adapter built in initData.
        listView.setAdapter(adapter);

        // Clears anything still queued on mHandler and ends any refreshing state before a new
        // delayed task is queued.
        stopRefresh();

        // The refreshing indicator starts 200 ms later on the main thread unless stopRefresh comes
        // first, while the first load is requested at once below.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                pullRefreshListView.setRefreshing(true);
            }
        },200);
        // The request goes out at once, while the indicator waits 200 ms.
        presenter.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Cleared so that the result is appended to the rows already shown.
        mIsRefresh = false;
        presenter.loadMore();
    }

    @Override
    public void createPresenter() {
        // An unchecked cast. The presenter receives this activity as its view.
        presenter = (T) new CallRecordPresenter<>(this);
    }

    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    protected void initData() {
        // The presenter gets the launching intent before initViews issues the first refresh.
        presenter.dispatchIntentData(getIntent());
        adapter = new CallRecordAdapter(new ArrayList<CallRecordInfo>(), this);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:{
                finish();
            }break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        CommonTitle mTitle = (CommonTitle) findViewById(R.id.call_record_title);
        mTitle.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_call_record);
        mTitle.setOnTitleClickListener(this);
        return mTitle;
    }

    @Override
    public void stopRefresh() {
        // A null token removes every pending callback and message on this handler, so a pending
        // indicator task never runs after the result has arrived.
        mHandler.removeCallbacksAndMessages(null);
        pullRefreshListView.onRefreshComplete();
    }

    @Override
    public void exitPage() {
        finish();
    }
}
