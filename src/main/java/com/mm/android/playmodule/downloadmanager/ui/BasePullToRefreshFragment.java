/*
 * Hosts a pull-to-refresh list under a title bar and fills it from Message results. onCreateView
 * inflates the layout, sets the header and footer labels, registers this fragment as the refresh
 * listener and applies getMode(). Subclasses supply the title, the empty layout and the adapter,
 * and pass results to handleResult. The first successful result creates the adapter and wires the
 * empty view. Later successful results go to updateAdapter, and failures show a toast for the
 * error code. The adapter is redrawn on resume and when the fragment is shown again.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;

/**
 * use pull to refresh listview as main layout
 */
public abstract class BasePullToRefreshFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    PullToRefreshListView refreshListView;
    CommonTitle title;
    /**
     * Created in initViews, so it posts to the thread that ran onCreateView; initEmptyView uses it
     * to defer the empty-view swap.
     */
    private Handler handler;
    /**
     * Stays null until the first successful result, and updateList uses that null check to choose
     * between createAdapter and updateAdapter.
     */
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.play_module_common_title_pulltorefresh, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View v) {
        handler = new Handler();
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.refresh_layout);
        initTitle((CommonTitle) v.findViewById(R.id.title));
        // The proxy for (true, false) holds the pull-from-start header labels; (false, true) holds
        // the pull-from-end footer labels set below.
        refreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.mobile_common_pull_down_to_refresh));
        refreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.mobile_common_data_loading));
        refreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.mobile_common_release_to_refresh));
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.mobile_common_release_to_load));
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.mobile_common_release_to_load));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.mobile_common_data_loading_more));
        refreshListView.setOnRefreshListener(this);
        refreshListView.setMode(getMode());
        refreshListView.setScrollEmptyView(false);
    }

    /**
     * Needs getView(), so it can only run after onCreateView has returned; updateList calls it
     * once, right after the first adapter is set.
     */
    private void initEmptyView() {
        int emptyLayout = getEmptyLayoutId();
        final ViewStub vs = (ViewStub) getView().findViewById(R.id.empty);
        vs.setLayoutResource(emptyLayout);
        vs.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, final View inflated) {
                // The swap to the inflated layout is posted rather than done inside the inflate
                // callback, so it runs after the current call that triggered inflation has
                // returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.getRefreshableView().setEmptyView(inflated);
                    }
                });

            }
        });
        // The ViewStub is the first empty view, so its layout is only inflated when the list
        // actually needs an empty view.
        refreshListView.getRefreshableView().setEmptyView(vs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress layout stays up until updateList dismisses it on the first result.
        showProgress(R.layout.play_module_common_progressdialog_layout);    //进度对话框布局
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) {
            if (!hidden) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Always replaces content, passing append = false.
     */
    void handleResult(Message msg) {
        updateList(msg, false);
    }


    private void updateList(Message msg, boolean append) {
        // Results may arrive after the fragment has been detached; nothing is touched then.
        if (!isAdded() || getActivity() == null) return;

        dismissProgress();
        refreshListView.onRefreshComplete();
        // Success needs what == 1 and arg1 == 0. For example, what = 1 with arg1 = 0 on the first
        // call creates the adapter, and any other pair shows the error tip for arg1.
        if (msg.what == 1 && msg.arg1 == 0) {
            if (adapter == null) {
                adapter = createAdapter(msg);
                refreshListView.setAdapter(adapter);
                initEmptyView();
            } else {
                updateAdapter(msg, append);
            }
        } else {
            this.showToastRes(ErrorCodeUtils.getErrorTipRes(msg.arg1));
        }

        if (adapter == null || adapter.isEmpty()) {
            refreshListView.getRefreshableView().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Subclasses override this to change or disable the pull gestures.
     */
    Mode getMode() {
        return Mode.PULL_FROM_START;
    }

    protected abstract int getEmptyLayoutId();

    protected abstract BaseAdapter createAdapter(Message msg);

    protected abstract void updateAdapter(Message msg, boolean append);

    protected abstract void initTitle(CommonTitle title);
}
