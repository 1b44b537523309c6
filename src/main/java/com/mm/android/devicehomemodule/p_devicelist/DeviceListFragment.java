/*
 * Shows the user's devices in a pull-to-refresh expandable list and sends clicks, refreshes and
 * add requests to a DeviceListContract presenter. The presenter returns results through
 * onDevicesLoaded, which merges IoT items and devices into the shared dataList, hands it to a
 * lazily created adapter and toggles the list, shop link, tip panel and the host activity's
 * right-hand text. Event-bus messages, resumes after the first one, and pull gestures all end in
 * presenter reload, refresh or load-more calls. The presenter must be created before initData
 * runs, because initData asks it for the first list.
 */
package com.mm.android.devicehomemodule.p_devicelist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.dispatch.util.ActionHelper;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshExpandableListView;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.adpater.adapter.ExpandableDeviceAdapter;
import com.mm.android.devicehomemodule.base.BaseManagerFragment;
import com.mm.android.devicehomemodule.constract.DeviceListContract;
import com.mm.android.devicehomemodule.helper.DeviceMainPageHelper;
import com.mm.android.devicehomemodule.helper.DeviceShopHelper;
import com.mm.android.devicehomemodule.presenter.DeviceListPresenter;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.mobilecommon.entity.rn.StartRNExtendParam;
import com.mm.android.mobilecommon.entity.rn.StartRNSettingModule;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DevicesEvent;
import com.mm.android.mobilecommon.eventbus.event.RefreshEvent;
import com.mm.android.mobilecommon.popwindow.PopWindow;
import com.mm.android.mobilecommon.popwindow.PopWindowListener;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment<T extends DeviceListContract.Presenter> extends BaseManagerFragment<T> implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>, ExpandableDeviceAdapter.ExpandableAdapterListener, DeviceListContract.View {

    /**
     * Set by createPresenter and used by every handler below; a null here at event or click time
     * would throw.
     */
    protected DeviceListContract.Presenter presenter;

    protected PullToRefreshExpandableListView refreshListView;

    /**
     * Lets onResume skip the first resume, when initData has already asked for the initial list.
     */
    private boolean firstResume = true;
    protected ExpandableListView expandableListView;
    protected ExpandableDeviceAdapter adapter;

    protected TextView noDeviceTextView;
    protected TextView shopTextView;

    protected ImageView addImageView;

    protected LinearLayout tipContainer;

    protected boolean firstVisible = true;

    /**
     * The single list that mergeDevices clears and refills in place and that the adapter and the
     * right-text checks read; it is allocated in initData, so merging before that would throw.
     */
    protected List<DataInfo> dataList;
    protected List<DataInfo> pendingList;

    /**
     * Main-thread handler used to delay the refresh-indicator changes in startRefresh and
     * showExitDialog.
     */
    protected Handler handler;

    PermissionHelper permissionHelper;

    PopWindowFactory popWindowFactory2;
    /**
     * Replaced each time camera permission is granted and the add popup is opened; the popup's
     * listeners read this field.
     */
    PopWindow popWindow;

    Animation showAnimation;
    Animation hideAnimation;

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ApPairEvent) {

            String eventFlag = event.getCode();
            if (ApPairEvent.REFRESH_SINGLE_DEVICE.equals(eventFlag)) {
                Bundle bundle = ((ApPairEvent) event).getBundle();
                // The single-device refresh needs a bundle holding "device_id"; an event without a
                // bundle would throw here.
                String deviceId = bundle.getString("device_id");
                presenter.refreshDevice(deviceId);
            } else if (ApPairEvent.REFRESH_DEVICE_LIST.equals(eventFlag)) {
                presenter.reloadDeviceList();
            }
        } else if (event instanceof DevicesEvent) {
            // The sort screen opens only when the presenter reports sorting as enabled; pageSize
            // is passed as the request code, and the list goes as a Serializable ArrayList, so the
            // presenter's list must really be an ArrayList or the cast fails.
            if (DeviceDataModuleHelper.ListSortState.SORT_ENABLE.equals(presenter.getListSortState())) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/DHDeviceModule/activity/DeviceSortActivity")
                        .withSerializable("device_list_param", (ArrayList) presenter.getDeviceList()).navigation(getActivity(), DeviceMainPageHelper.pageSize);
            }
        } else if (event instanceof RefreshEvent) {
            this.startRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        popWindowFactory2 = new PopWindowFactory();

        bindViews(view);

        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.device_add_bg);
        LinearInterpolator interpolator = new LinearInterpolator();
        showAnimation.setInterpolator(interpolator);
        // fillAfter keeps the add icon in its final animated state after the show and hide
        // animations end.
        showAnimation.setFillAfter(true);  // 动画终止时停留在最后一帧，不然会回到没有执行前的状态

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.device_cancel_bg);
        LinearInterpolator innerInterpolator = new LinearInterpolator();
        hideAnimation.setInterpolator(innerInterpolator);
        hideAnimation.setFillAfter(true);
    }

    private void bindViews(View view) {

        refreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.device_list_refresh_list);

        // BOTH turns on pull-down (refresh) and pull-up (load more); the label calls below set the
        // header texts with (true, false) and the footer texts with (false, true).
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setOnRefreshListener(this);

        refreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.mobile_common_pull_down_to_refresh));
        refreshListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.mobile_common_data_loading));
        refreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.mobile_common_release_to_refresh));
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.mobile_common_release_to_load));
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.mobile_common_release_to_load));

        expandableListView = refreshListView.getRefreshableView();
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
        // A null indicator removes the default expand arrow, so group rows draw their own state.
        expandableListView.setGroupIndicator(null);

        noDeviceTextView = (TextView) view.findViewById(R.id.device_list_no_device_find);

        shopTextView = (TextView) view.findViewById(R.id.tv_shop);
        addImageView = (ImageView) view.findViewById(R.id.device_list_add_iv);
        addImageView.setOnClickListener(this);

        tipContainer = (LinearLayout) view.findViewById(R.id.device_tip_container);

        shopTextView.setOnClickListener(this);
        // Shop link visibility follows DeviceShopHelper; when shown it is raised above the list so
        // the list does not cover it.
        shopTextView.setVisibility(DeviceShopHelper.isShopHidden() ? View.GONE : View.VISIBLE);
        if (shopTextView.getVisibility() == View.VISIBLE) {
            shopTextView.bringToFront();
        }
    }

    @Override
    public void createPresenter() {
        presenter = new DeviceListPresenter<>(this);
    }

    @Override
    protected void initData() {
        dataList = new ArrayList<>();
        pendingList = new ArrayList<>();
        handler = new Handler();
        permissionHelper = new PermissionHelper(this);
        // Starts the first load; the result comes back through onDevicesLoaded.
        presenter.initDeviceList();
    }

    public void showDeviceList(List<DataInfo> dataList) {
        // The adapter is built on first use and reused afterward, so its listener and ListView
        // binding are set only once.
        if (adapter == null) {
            adapter = new ExpandableDeviceAdapter(getActivity(), R.layout.device_list_group_item, R.layout.device_list_child_item);
            expandableListView.setAdapter(adapter);
            adapter.setListener(this);
        }
        updateList(dataList);
        // onDevicesLoaded passes this.dataList itself, so this assignment changes nothing there; a
        // caller passing another list replaces the shared reference.
        this.dataList = dataList;
    }

    private void updateList(List<DataInfo> dataInfos) {
        adapter.setData(dataInfos);
        adapter.notifyDataSetChanged();
        // Both branches keep the list visible and hide the no-device text and tip panel; they
        // differ only in hiding the shop link for a non-empty list.
        if (dataInfos.size() > 0) {
            showList();
        } else {
            showEmptyView();
        }
    }

    private void showList() {
        refreshListView.setVisibility(View.VISIBLE);
        setTipContainerVisible(false);
        shopTextView.setVisibility(View.GONE);
        noDeviceTextView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        refreshListView.setVisibility(View.VISIBLE);
        setTipContainerVisible(false);
        shopTextView.setVisibility(DeviceShopHelper.isShopHidden() ? View.GONE : View.VISIBLE);
        noDeviceTextView.setVisibility(View.GONE);
    }

    @SensorsDataInstrumented
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        UnifiedApi.getStatistics().onEvent("E07_device_manage_enter_device_deviceDetail", "E07_device_manage_enter_device_deviceDetail");
        DataInfo dataInfo = adapter.getChild(groupPosition, childPosition);
        presenter.onDeviceItemClick(dataInfo);
        SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(parent, v, groupPosition, childPosition);
        return true;
    }

    @SensorsDataInstrumented
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        UnifiedApi.getStatistics().onEvent("E07_device_manage_enter_device_deviceDetail", "E07_device_manage_enter_device_deviceDetail");
        DataInfo dataInfo = adapter.getGroup(groupPosition);
        // A DHDevice goes to the presenter; a DHIot opens a module keyed by its product id; any
        // other group type is only tracked.
        if (dataInfo instanceof DHDevice) {
            DHDevice device = (DHDevice) dataInfo;
            presenter.onDeviceItemClick(device);
        }
        else if (dataInfo instanceof DHIot) {
            DHIot iotDevice = (DHIot) dataInfo;

            StartRNSettingModule module = new StartRNSettingModule<>();
            // Product id is both the module key and an extend parameter, and device id, language,
            // share status and account are added, so the opened page knows which device and user
            // it serves.
            module.setModuleKey(iotDevice.getProductId());
            StartRNExtendParam extendParam = new StartRNExtendParam();
            extendParam.setDeviceId(iotDevice.getDeviceId());
            extendParam.setProductId(iotDevice.getProductId());
            extendParam.setLanguage(UnifiedApi.getAppProvider().getLanguage());
            extendParam.setShareStatus(iotDevice.getShareStatus());
            extendParam.setAccount(UnifiedApi.getAccountProvider().getAccount());
            module.setExtendParam(extendParam);

            // The progress dialog stays up until the action reports success or failure; each
            // callback dismisses it first.
            showProgress(com.mm.android.mobilecommon.R.layout.mobile_common_progress_dialog);
            // Assumes the fragment's context is an Activity.
            ActionHelper.doAction((Activity)getContext(), module.getUrl(), new Callback<Object>() {

                @Override
                public void onSuccess(Object result) {
                    dismissProgress();
                    LogUtils.debug("29217", "onSuccess(DeviceListFragment.java:344)------->>");
                }
                @Override
                public void onFail(String code, String msg) {
                    dismissProgress();
                    showToastInfo(R.string.device_manager_load_failed);
                    LogUtils.debug("29217", "onFail(DeviceListFragment.java:351)------->>" + "code=" + code + "     message=" + msg);
                }
            });
        }
        SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(parent, v, groupPosition);
        // Returning true stops the ListView from toggling the group itself; expansion changes come
        // only through setGroupExpanded, called by the adapter listener.
        return true;
    }


    @Override
    public void setGroupExpanded(int position, boolean isCollapsed) {
        if (isCollapsed) {
            expandableListView.collapseGroup(position);
        } else {
            expandableListView.expandGroup(position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing is updated while the page is hidden.
        if (isVisibleToUser == false) {
            return;
        }

        if (firstVisible) {
            firstVisible = false;
        }
        if (getActivity() != null) {
            ((DeviceListActivity) getActivity()).setRightTextEnabled(dataList != null && dataList.size() > 1, false);
            LogUtils.info("225650", "DEVICE setUserVisibleHint" + (dataList != null && dataList.size() != 0));
        }
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // The pull-down flag is set before the refresh call so the presenter can tell a user pull
        // from other refreshes.
        presenter.setPullDownRefresh(true);
        presenter.refreshDeviceList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Pull-up asks the presenter for more devices instead of reloading the list.
        presenter.loadMoreDevices();
    }
    @Override
    public void startRefresh() {

        // If a refresh is already showing, it is ended after 200 ms, before the 500 ms restart
        // below fires, so the indicator resets and then shows again.
        if (refreshListView.isRefreshing()) {
            showExitDialog();
        }

        // After 500 ms the list is put back into its refreshing state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    public void showExitDialog() {

        // Only ends the pull-to-refresh indicator after a 200 ms delay; the null check covers a
        // view that was never bound.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                }
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from a detail or add screen, reload the list so changes
        // made elsewhere appear.
        if (!firstResume) {
            presenter.reloadDeviceList();
        }
        firstResume = false;
    }

    @Override
    public void onDevicesLoaded(List<DHDevice> devices, List<DHIot> iots, DeviceDataModuleHelper.ListSortState sortState) {

        // Order matters: merge first, then show, then set the tip panel, because updateList always
        // hides the panel and only the next line shows it again for an empty list.
        mergeDevices(devices, iots);

        showDeviceList(dataList);
        // For example, zero devices and zero IoT items leave dataList empty, so the tip panel
        // shows after showEmptyView hid it.
        setTipContainerVisible(dataList == null || dataList.size() == 0);
        if (getActivity() != null) {
            ((DeviceListActivity) getActivity()).setRightTextEnabled(dataList != null && dataList.size() > 1, false);
            LogUtils.info("225650", "DEVICE setUserVisibleHint" + (dataList != null && dataList.size() > 1));
        }
    }

    private void mergeDevices(List<DHDevice> devices, List<DHIot> iots) {
        // IoT items are put before devices, so the adapter lists them first; both lists must be
        // non-null, as the for-each loops would throw on null.
        List<DataInfo> dataInfoList = new ArrayList<DataInfo>();
        for (DHIot device : iots) {
            dataInfoList.add(device);
        }
        for (DHDevice device : devices) {
            dataInfoList.add(device);
        }
        // Cleared and refilled in place rather than replaced, so anything holding the dataList
        // reference sees the new contents.
        dataList.clear();
        dataList.addAll(dataInfoList);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (R.id.tv_shop == v.getId()) {
            openShop();
        } else if (R.id.device_list_add_iv == v.getId()) {
            // The add popup opens only after camera permission is granted; if it is refused,
            // nothing happens here.
            permissionHelper.requestPermissions(new String[] {"android.permission.CAMERA"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    UnifiedApi.getStatistics().onEvent("J01_device_add", "J01_device_add");
                    popWindow = popWindowFactory2.showAddPopWindow(getActivity(), addImageView);
                    // The show animation runs only when the factory actually displayed the popup.
                    if (popWindow.isShowing()) {//已经显示
                        addImageView.startAnimation(showAnimation);
                    }

                    // Any dismissal, including the dismiss calls in the add handlers, plays the
                    // hide animation.
                    popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//取消
                        @Override
                        public void onDismiss() {
                            addImageView.startAnimation(hideAnimation);
                        }
                    });

                    popWindow.setPopWindowListener(new PopWindowListener() {
                        @Override
                        public void onManualAdd() {
                            // Manual add opens the add screen with the scan flag false; scan add
                            // sends the same route with true, and both then close the popup.
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity").withBoolean("device_add_is_sacn", false).navigation();
                            popWindow.dismiss();
                        }

                        @Override
                        public void onScanAdd() {
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity").withBoolean("device_add_is_sacn", true).navigation();
                            popWindow.dismiss();
                        }
                    });

                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openShop() {
        // The app provider opens the shop screen from this fragment's activity.
        UnifiedApi.getAppProvider().openShop(getActivity());
    }

    public void setTipContainerVisible(boolean enabled) {
        // Hidden views use GONE, so the panel takes no layout space.
        tipContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View bindContentView(View container) {
        return null;
    }
}
