/*
 * Shows one device group's list in a pull-to-refresh grid and reacts to presenter callbacks,
 * event-bus messages, lifecycle changes and clicks. initData reads the group id and builds the
 * adapter through setupListLayout. That step needs listView and listRecyclerView, which initViews
 * looks up. The presenter then calls showDeviceData, which flattens devices and IoT entries into
 * the shared items list through refreshItems, switches between the list and the empty tip, and
 * updates the footer. A panel above the list slides in and out with ValueAnimators; pulling is
 * disabled while it moves, and loadMode holds the mode to restore afterwards. Per-device expand
 * flags live in childExpandStates so they survive every rebuild.
 */
package com.mm.android.devicehomemodule.p_home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lc.lib.dispatch.callback.Callback;
import com.lc.lib.dispatch.util.ActionHelper;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.adpater.home.AdvertiseAdapter;
import com.mm.android.devicehomemodule.adpater.home.BaseHomeListExpandableItemAdapter;
import com.mm.android.devicehomemodule.adpater.home.HomeListExpandableLargeItemAdapter;
import com.mm.android.devicehomemodule.adpater.home.HomeListExpandableSmallItemAdapter;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.constract.group.DeviceGroupPresenter;
import com.mm.android.devicehomemodule.constract.group.DeviceGroupView;
import com.mm.android.devicehomemodule.event.DeviceModeChangeEvent;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.devicehomemodule.p_home.advertise.AdvertiseHelper;
import com.mm.android.devicehomemodule.p_home.item.ApItem;
import com.mm.android.devicehomemodule.p_home.item.BluetoothLockItem;
import com.mm.android.devicehomemodule.p_home.item.BluetoothLockPlaceholderItem;
import com.mm.android.devicehomemodule.p_home.item.ChannelItem;
import com.mm.android.devicehomemodule.p_home.item.DeviceChannelItem;
import com.mm.android.devicehomemodule.p_home.item.DeviceEntity;
import com.mm.android.devicehomemodule.p_home.item.DevicePlaceholderItem;
import com.mm.android.devicehomemodule.p_home.item.EndTipItem;
import com.mm.android.devicehomemodule.p_home.item.GatewayItem;
import com.mm.android.devicehomemodule.p_home.item.IotItem;
import com.mm.android.devicehomemodule.p_home.item.PlaceholderItem;
import com.mm.android.devicehomemodule.p_home.item.SpaceItem;
import com.mm.android.devicehomemodule.presenter.DeviceGroupPresenterImpl;
import com.mm.android.devicehomemodule.views.ItemClickListener;
import com.mm.android.devicehomemodule.views.MoreSettingDialog;
import com.mm.android.devicehomemodule.views.MoreSettingListener;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.devicehomemodule.views.PullToRefreshRecyclerView2;
import com.mm.android.devicemodule.base.popwindow.BasePopWindow;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.advertise.AdvertiseInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDoorLockState;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.mobilecommon.entity.rn.StartRNExtendParam;
import com.mm.android.mobilecommon.entity.rn.StartRNHomeModule;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组列表具体页面
 *
 */
public class DeviceGroupContentFragment<T extends DeviceGroupPresenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<RecyclerView>,
        DeviceGroupView, ItemClickListener, MoreSettingListener {

    /**
     * Replaced by a new large or small adapter on every setupListLayout call, so any header and
     * footer must be added again each time; it always wraps the same items list.
     */
    protected BaseHomeListExpandableItemAdapter adapter;

    /**
     * Pull-to-refresh wrapper; its mode decides whether pull-down, pull-up, both or neither start
     * a refresh, and it is moved vertically together with refreshLayout.
     */
    protected PullToRefreshRecyclerView2 deviceList;

    /**
     * Inner RecyclerView of deviceList, taken from getRefreshableView; setupListLayout installs
     * its layout manager and adapter.
     */
    protected RecyclerView listView;

    /**
     * Shown in the empty state only when ads are allowed and available; it is kept hidden in Paas
     * mode.
     */
    protected LinearLayout freshContainer;

    /**
     * Empty-state tip, made visible by showDeviceData only when there is nothing to list and the
     * data did not come from a pull refresh.
     */
    protected LinearLayout tipContainer;

    protected TextView tipText;

    protected TextView shopText;

    /**
     * Mode restored on deviceList when a panel animation ends; showDeviceData sets it to BOTH when
     * there is content and PULL_FROM_START when empty, and it stays DISABLED until the first data
     * arrives.
     */
    private Mode loadMode = Mode.DISABLED;

    /**
     * Belongs to the current footer and is reassigned each time addFooterView inflates a new one.
     */
    protected TextView sortButton;

    /**
     * Separate two-column grid that holds the advertise cards shown in the empty state,
     * independent of the main list.
     */
    protected RecyclerView listRecyclerView;

    /**
     * Footer section holding the plugin and sensor links; hidden in Paas mode and toggled by
     * updateFooter and showDeviceData.
     */
    private View familyContainer;

    /**
     * Footer view toggled by the isShowShopping flag in updateFooter.
     */
    protected View endTipView;


    protected View footerView;


    /**
     * Created in onCreate on the main thread, so runnables posted through it run on the UI thread.
     */
    private Handler handler;

    /**
     * Panel above the list, slid in and out by changing its Y; it must be INVISIBLE for showPanel
     * to act and VISIBLE for hidePanel to act.
     */
    private ViewGroup refreshLayout;

    /**
     * Each is created lazily once and reused for every later show or hide.
     */
    private ValueAnimator showAnimator, hideAnimator;

    /**
     * Cached so that a value the presenter sets before the views exist is still applied in
     * initRefreshView.
     */
    private boolean canScrollTop;

    private boolean canScrollBottom;

    /**
     * Lets onResume skip renderList the first time, because onViewCreated has already started the
     * first load.
     */
    private boolean firstResume = true;

    /**
     * Flat list of rows rebuilt by refreshItems; the adapter constructor receives it and
     * replaceData is handed it again after each rebuild.
     */
    private ArrayList<MultiItemEntity> items = new ArrayList<>();

    /**
     * Expand flag per device id; a missing entry counts as expanded, and the CHILD_UNFOLD click
     * flips it.
     */
    private Map<String, Boolean> childExpandStates = new HashMap<>();

    /**
     * Measured height of refreshLayout, set the first time hidePanel builds its animator; before
     * that it is 0, so the show and hide offsets are 0 as well.
     */
    private int panelHeight;

    PopWindowFactory popWindowFactory;

    /**
     * Holds only the power and lock popups; the other popup types are created without being
     * stored.
     */
    BasePopWindow popWindow;

    /**
     * Built once, on the first empty-state render; its data is set only at that moment.
     */
    private AdvertiseAdapter advertiseAdapter;

    /**
     * Non-null only when the presenter reports that this group needs ads; every use is guarded by
     * a null check.
     */
    private AdvertiseHelper advertiseHelper;

    /**
     * Used to check the vibrate permission before the IoT property click vibrates.
     */
    protected PermissionHelper permissionChecker;

    /**
     * The id is stored under "group_id" and read back in initData, which falls back to invalidId
     * when the key is absent.
     */
    public static DeviceGroupContentFragment newInstance(long id) {
        DeviceGroupContentFragment fragment = new DeviceGroupContentFragment();
        Bundle data = new Bundle();
        data.putLong("group_id", id);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Routes bus events: a mode change rebuilds the adapter, and each ApPairEvent code either
     * patches one row in place, asks the presenter to reload, or drives the panel, ads or settings
     * screen.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof DeviceModeChangeEvent) {
            String action = event.getCode();
            if (DeviceModeChangeEvent.MODE_CHANGE_ACTION.equals(action)) {
                final DeviceModeChangeEvent deviceModeChangeEvent = (DeviceModeChangeEvent) event;
                Bundle bundle = deviceModeChangeEvent.getBundle();
                // Compared with the LARGE_DEVICE mode type in setupListLayout; any other value
                // builds the small layout.
                int index = bundle.getInt(DeviceHomeHelper.KEY_DEVICE_MODE);

                // A new adapter has to exist before renderList runs, so that the re-render fills
                // the new layout.
                setupListLayout(index);

                LogUtils.debug("deviceListTag", "渲染列表--模式切换");
                presenter.renderList();
            }
        } else if (event instanceof ApPairEvent) {
            String action = event.getCode();
            // Patches the state of a single channel inside the adapter without rebuilding the
            // rows.
            if (ApPairEvent.CHANNEL_UPDATE_ACTION.equals(action)) {
                final ApPairEvent apPairEvent = (ApPairEvent) event;
                Bundle bundle = apPairEvent.getBundle();
                String deviceId = bundle.getString("device_id");
                String channelId = bundle.getString("channel_id");
                if (adapter != null) {
                    adapter.updateChannelState(deviceId, channelId);
                }
            } else if (ApPairEvent.DEVICE_LIST_UPDATE_ACTION.equals(action)) {
                presenter.updateDeviceList();

            } else if (ApPairEvent.DEVICE_ADDED_ACTION.equals(action)) {
                // Added and modified devices take the same path, a single-device refresh keyed by
                // the bundle's device id.
                final ApPairEvent apPairEvent = (ApPairEvent) event;
                Bundle bundle = apPairEvent.getBundle();
                String deviceId = bundle.getString("device_id");
                presenter.refreshDevice(deviceId);


            } else if (ApPairEvent.DEVICE_MODIFIED_ACTION.equals(action)) {
                final ApPairEvent apPairEvent = (ApPairEvent) event;
                Bundle bundle = apPairEvent.getBundle();
                String deviceId = bundle.getString("device_id");
                presenter.refreshDevice(deviceId);

            } else if (ApPairEvent.REFRESH_ACTION.equals(action)) {
                // Marks the reload as a pull refresh before starting it, the same order showPanel
                // and onPullDownToRefresh use.
                presenter.setPullRefresh(true);
                presenter.refreshData();


            } else if (ApPairEvent.SHOW_REFRESH_PANEL_ACTION.equals(action)) {
                showPanel();
            } else if ("update_lock_state".equalsIgnoreCase(event.getCode())) {
                final ApPairEvent apPairEvent = (ApPairEvent) event;
                Bundle bundle = apPairEvent.getBundle();
                String did = bundle.getString("did");
                String state = bundle.getString("state");
                String objectType = bundle.getString("objectType");

                DHDoorLockState doorLockState = new DHDoorLockState();
                doorLockState.state = state;
                doorLockState.objectType = objectType;
                if (adapter != null) {
                    adapter.updateLockState(did, doorLockState);
                }

            } else if (ApPairEvent.ADV_UPDATE_ACTION.equalsIgnoreCase(event.getCode())) {
                // The ad switch is stored per user name and defaults to true, so ads stay on
                // unless the preference was written as false.
                String key = "AD_PUSH_STATUS" + UnifiedApi.getAccountProvider().getUserName();
                boolean status = PreferenceHelper.getInstance(getActivity()).getBoolean(key, true);

                if (status) {
                    if (advertiseHelper != null) {
                        LogUtils.debug("updateHomePageAdvList", "ADV_UPDATE_ACTION");
                        // Adds the header only when none is present, so repeated ad updates do not
                        // stack headers.
                        if (adapter.getHeaderLayoutCount() == 0) {
                            setHeaderView(advertiseHelper.getHeaderView());
                        }
                    }

                } else {
                    // With ads switched off, every header is removed and the list is redrawn to
                    // close the gap.
                    if (adapter != null) {
                        adapter.removeAllHeaderView();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (ApPairEvent.DEVICE_DISPLAY_SETTINGS_ACTION.equalsIgnoreCase(event.getCode())) {
                if (getActivity() == null) {
                    return;
                }
                openDeviceDisplaySettings();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed by finishRefresh to delay the end of the refresh animation.
        handler = new Handler();
        popWindowFactory = new PopWindowFactory();
        permissionChecker = new PermissionHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot must be false for a fragment view, because the fragment manager attaches it
        // itself.
        return inflater.inflate(R.layout.fragment_device_group_content, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load as soon as the view exists; onResume relies on this and skips its
        // first render.
        presenter.refreshData();
        presenter.setPullRefresh(true);
    }

    /**
     * Acts only when the panel is hidden: it reloads data, makes the panel visible and slides it
     * down from -panelHeight to 0 over 300 ms while the list moves with it.
     */
    private void showPanel() {
        if (refreshLayout.getVisibility() != View.VISIBLE) {
            //刷新数据
            presenter.setPullRefresh(true);
            presenter.refreshData();

            refreshLayout.setVisibility(View.VISIBLE);


            // The update listener is attached only when the animator is first built; it keeps the
            // list's top at panelHeight below the panel's Y.
            if (showAnimator == null) {
                showAnimator = new ValueAnimator();
                showAnimator.setDuration(300);
                showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        refreshLayout.setY(value);
                        LogUtils.debug("DeviceGroupContentFragment", "onAnimationUpdate:" + value);

                        deviceList.setY(panelHeight + value);
                    }
                });
            }

            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils.debug("DeviceGroupContentFragment", "show onAnimationStart");

                    // Pulling is blocked while the panel moves, so a refresh gesture cannot begin
                    // halfway through the slide; onAnimationEnd restores loadMode.
                    deviceList.setMode(Mode.DISABLED);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.debug("DeviceGroupContentFragment",
                            "show onAnimationEnd:" + String.valueOf(loadMode));
                    deviceList.setMode(loadMode);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // With panelHeight 120 the panel's Y goes from -120 to 0 and the list's Y from 0 to
            // 120, so the list ends just below the panel.
            showAnimator.setFloatValues(-panelHeight, 0);
            showAnimator.start();
        }
    }

    /**
     * Acts only when the panel is visible: it slides the panel up by its own height and the list
     * back to 0, then hides the panel.
     */
    private void hidePanel() {
        if (refreshLayout.getVisibility() == View.VISIBLE) {
            if (hideAnimator == null) {
                // The panel may not have been laid out yet, so it is measured explicitly; that
                // height becomes panelHeight for both animators.
                measurePanel(refreshLayout);
                panelHeight = refreshLayout.getMeasuredHeight();

                hideAnimator = new ValueAnimator();
                hideAnimator.setDuration(300);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        refreshLayout.setY(value);
                        LogUtils.debug("DeviceGroupContentFragment",
                                "onAnimationUpdate:" + value + "  " + presenter.getGroupId());
                        // value runs from 0 to -panelHeight, so the list runs from panelHeight to
                        // 0 and stays directly under the panel.
                        deviceList.setY(panelHeight + value);
                    }
                });
            }

            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtils.debug("DeviceGroupContentFragment", "hide onAnimationStart");

                    deviceList.setMode(Mode.DISABLED);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Parking the panel invisible at -panelHeight puts it where showPanel starts
                    // and satisfies showPanel's visibility check.
                    refreshLayout.setVisibility(View.INVISIBLE);
                    refreshLayout.setY(-panelHeight);

                    LogUtils.debug("DeviceGroupContentFragment",
                            "hide onAnimationEnd:" + String.valueOf(loadMode));
                    deviceList.setMode(loadMode);
                    LogUtils.debug("DeviceGroupContentFragment",
                            "onAnimationEnd:" + panelHeight + "  " + presenter.getGroupId());
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled hide still parks the panel, so the next showPanel call is not
                    // skipped.
                    refreshLayout.setY(-panelHeight);
                    refreshLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // With panelHeight 120 the panel moves from Y 0 to -120 while the list moves from 120
            // to 0.
            hideAnimator.setFloatValues(0, -panelHeight);
            hideAnimator.start();
        }
    }

    /**
     * Measures a view outside layout so that its natural height can be read; a missing
     * LayoutParams is treated as MATCH_PARENT width and WRAP_CONTENT height.
     */
    private void measurePanel(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec 0 is UNSPECIFIED with size 0, so a non-negative lp.width is measured
        // exactly and MATCH_PARENT or WRAP_CONTENT leaves the width unconstrained.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int heightSpec;
        // Only a fixed positive height is used as-is; 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // all measure unconstrained, which yields the content height.
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Starts hiding the panel at once but ends the pull animation 200 ms later; the null check
     * covers a view that is gone by the time the delay expires.
     */
    @Override
    public void finishRefresh() {
        hidePanel();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceList != null) {
                    deviceList.onRefreshComplete();
                }
            }
        }, 200);
    }

    @Override
    public void setCanScrollTop(boolean scrollTop) {

        // Kept in a field as well as passed on, because deviceList may not exist yet;
        // initRefreshView applies the cached value later.
        canScrollTop = scrollTop;
        if (deviceList != null) {
            deviceList.setCanScrollTop(scrollTop);
        }

    }

    @Override
    public void setCanScrollBottom(boolean scrollBottom) {
        canScrollBottom = scrollBottom;
        if (deviceList != null) {
            deviceList.setCanScrollBottom(scrollBottom);
        }
    }

    @Override
    protected void initViews(View parent) {
        // The refresh views are looked up first, so deviceList and refreshLayout exist before the
        // tip views are set up.
        initRefreshView(parent);
        initTipViews(parent);
    }

    protected void initRefreshView(View parent) {
        deviceList = (PullToRefreshRecyclerView2) parent.findViewById(R.id.device_list);
        deviceList.setOnRefreshListener(this);
        // In this pull-to-refresh library the first flag selects the start (pull-down) loading
        // layout and the second the end (pull-up) one, so these three calls label the top.
        deviceList.getLoadingLayoutProxy(true, false)
                .setPullLabel(getString(R.string.mobile_common_pull_down_to_refresh));
        deviceList.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel(getString(R.string.mobile_common_data_loading));
        deviceList.getLoadingLayoutProxy(true, false)
                .setReleaseLabel(getString(R.string.mobile_common_release_to_refresh));
        // These three calls label the bottom, load-more layout.
        deviceList.getLoadingLayoutProxy(false, true)
                .setPullLabel(getString(R.string.mobile_common_release_to_load));
        deviceList.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(getString(R.string.mobile_common_release_to_load));
        deviceList.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getString(R.string.mobile_common_data_loading_more));

        // Applies any scroll limits the presenter set before this view existed.
        deviceList.setCanScrollBottom(canScrollBottom);
        deviceList.setCanScrollTop(canScrollTop);

        listView = deviceList.getRefreshableView();
        // Padding is cleared, and with clipToPadding off, rows can draw into any padding added
        // later.
        listView.setClipToPadding(false);
        listView.setPadding(0, 0, 0, 0);
        refreshLayout = parent.findViewById(R.id.refresh_Layout);
        // The panel starts visible; the first hidePanel call measures it and slides it away.
        refreshLayout.setVisibility(View.VISIBLE);

    }

    protected void initTipViews(View parent) {

        tipContainer = (LinearLayout) parent.findViewById(R.id.device_tip_container);
        freshContainer = (LinearLayout) parent.findViewById(R.id.fresh_layout);
        tipText = (TextView) parent.findViewById(R.id.device_tip_txt);
        shopText = (TextView) parent.findViewById(R.id.tv_shop);
        shopText.setOnClickListener(this);

        // The fresh container is hidden outright in Paas mode; otherwise it is brought in front of
        // its siblings so the list does not cover it.
        freshContainer.setVisibility(DeviceDataModuleHelper.isPaasMode() ? View.GONE : View.VISIBLE);

        if (freshContainer.getVisibility() == View.VISIBLE) {
            freshContainer.bringToFront();
        }

        listRecyclerView = (RecyclerView) parent.findViewById(R.id.list_rv);

        // Reads the toolbar from the parent fragment's view, so this fragment must live inside a
        // parent whose layout has device_head_view.
        View toolBar = getParentFragment().getView().findViewById(R.id.device_head_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipContainer.getLayoutParams();
        // Pulls the tip up by the toolbar's measured height; a margin of 200 with a 56 px toolbar
        // gives 144, and an unmeasured toolbar counts as 0.
        params.topMargin = params.topMargin - toolBar.getMeasuredHeight();
        tipContainer.setLayoutParams(params);
    }

    @Override
    public void showEmptyTip(boolean isDevice) {
        // Chooses between the "no device" text and the "no selected channels" text; only the text
        // changes, visibility is left to showDeviceData.
        tipText.setText(isDevice ? R.string.device_list_no_device_tip
                : R.string.home_group_create_selected_channels_none);
    }

    @Override
    public void openDeviceDisplaySettings() {
        if (getActivity() == null) {
            return;
        }
        // Writes false to this user's display-settings guide flag, keyed by user id, before
        // routing to the display screen in guide mode.
        long userId = UnifiedApi.getAccountProvider().getUserId();
        PreferenceHelper.getInstance(getActivity())
                .putBoolean("SP_KEY_IS_SHOW_DEVICE_DISPLAY_SETTINGS_GUILD_" + userId, false);

        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/activity/DeviceDisplayActivity")
                .withBoolean("INTENT_EXTRA_KEY_IS_GUILD_PAGE", true).navigation(getActivity());
    }

    @Override
    public void showGroupSettingsGuide() {
        if (getActivity() == null) {
            return;
        }
        // Writes false to this user's group-settings guide flag, then shows the guide dialog as a
        // child fragment.
        long userId = UnifiedApi.getAccountProvider().getUserId();
        PreferenceHelper.getInstance(getActivity()).putBoolean("SP_KEY_IS_SHOW_GROUP_SETTINGS_GUILD_" + userId,
                false);

        GroupSettingsGuildDialog groupSettingsGuildDialog = new GroupSettingsGuildDialog();
        groupSettingsGuildDialog.show(getChildFragmentManager(), null);
    }

    /**
     * 设置列表布局
     *
     * @param index
     */
    protected void setupListLayout(int index) {

        // Both modes use a six-span grid, so a span size of 6 is a full-width row, 3 is half width
        // and 2 is a third; in large mode only small IoT rows take half width.
        if (DeviceMode.LARGE_DEVICE.getDeviceModeType() == index) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6,
                    GridLayoutManager.VERTICAL, false);
            // A new adapter over the same items list is built on each call, so headers and the
            // footer are added again below.
            adapter = new HomeListExpandableLargeItemAdapter(items);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    if (adapter.getItemViewType(position)
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_SMALL_IOT.ordinal()) {
                        return 3;
                    } else {
                        return 6;
                    }

                }
            });
            if (null != listView) {
                listView.setLayoutManager(layoutManager);
            }

        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6,
                    GridLayoutManager.VERTICAL, false);
            // In small mode, device titles and unknown types span the full width, AP and AP
            // placeholder cells a third, and camera, channel, lock, IoT and placeholder cells
            // half.
            adapter = new HomeListExpandableSmallItemAdapter(items);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = adapter.getItemViewType(position);
                    if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_DEVICE_TITLE.ordinal()) {
                        return 6;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_SMALL_IPC.ordinal()) {
                        return 3;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_CHANNEL.ordinal()) {
                        return 3;
                    } else if (itemViewType == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_AP.ordinal()) {
                        return 2;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_CHANNEL_PLACEHOLDER.ordinal()) {
                        return 3;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_AP_PLACEHOLDER.ordinal()) {
                        return 2;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_NB_DS11.ordinal()) {
                        return 3;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_DEVICE_PLACEHOLDER.ordinal()) {
                        return 3;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_BLUTTOOTH_LOCK_SMALL.ordinal()) {
                        return 3;
                    } else if (itemViewType
                            == DeviceHomeHelper.AdapterItemType.TYPE_LEVEL_SMALL_IOT.ordinal()) {
                        return 3;
                    } else {
                        return 6;
                    }

                }
            });
            listView.setLayoutManager(layoutManager);
        }
        // Clicks on rows come back to onItemClick on this fragment.
        adapter.setItemClickListener(this);
        String key = "AD_PUSH_STATUS" + UnifiedApi.getAccountProvider().getUserName();
        boolean status = PreferenceHelper.getInstance(getActivity()).getBoolean(key, true);
        // The ad header is added only when a helper exists and this user's ad switch is on, the
        // same check used on resume and on ad updates.
        if (advertiseHelper != null && status) {
            setHeaderView(advertiseHelper.getHeaderView());
        }

        // The footer is attached before the adapter is installed, so it is present on the first
        // draw.
        addFooterView(index);
        listView.setAdapter(adapter);
        adapter.bindToRecyclerView(listView);
        // Expands every expandable row so the sub-items that refreshItems added appear under their
        // devices.
        adapter.expandAll();
        // The ad grid always uses two columns, whatever the device mode.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2,
                GridLayoutManager.VERTICAL, false);
        listRecyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Keeps at most one header by clearing the existing ones first; a null view leaves the current
     * header in place.
     */
    private void setHeaderView(View head) {
        if (head != null) {
            adapter.removeAllHeaderView();
            adapter.setHeaderView(head);
        }
    }

    /**
     * Inflates a new footer for the current mode and points sortButton, endTipView and
     * familyContainer at its views, so updateFooter always acts on the footer in use.
     */
    private void addFooterView(int index) {
        int layoutId = 0;
        if (DeviceMode.LARGE_DEVICE.getDeviceModeType() == index) {
            layoutId = R.layout.list_footer_large_item;
        } else {
            layoutId = R.layout.list_footer_small_item;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        footerView = inflater.inflate(layoutId, null);
        endTipView = footerView.findViewById(R.id.end_tip);
        sortButton = (TextView) footerView.findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(this);


        familyContainer = footerView.findViewById(R.id.lc_family_container);
        //判断paas模式下没有插件
        if (!DeviceDataModuleHelper.isPaasMode()) {
            familyContainer.findViewById(R.id.tv_home_plugin).setOnClickListener(this);
            familyContainer.findViewById(R.id.tv_home_sensor).setOnClickListener(this);
        } else {
            familyContainer.setVisibility(View.GONE);
        }

        adapter.addFooterView(footerView);
    }

    @Override
    public void createPresenter() {
        // Always builds DeviceGroupPresenterImpl and casts it unchecked to T.
        presenter = (T) new DeviceGroupPresenterImpl(this);
    }

    @Override
    protected void initData() {
        // Falls back to invalidId when no group id was passed in the arguments.
        long groupId = getArguments().getLong("group_id", DeviceDataModuleHelper.invalidId);
        boolean requiredAdvertise = presenter.isAdvertiseRequired(groupId);
        // The helper must exist before setupListLayout runs, because that is where the ad header
        // is attached; its close click drops the header and redraws.
        if (requiredAdvertise) {
            advertiseHelper = new AdvertiseHelper(getActivity(), new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (advertiseHelper != null) {
                        advertiseHelper.close();
                    }
                    if (adapter != null) {
                        adapter.removeAllHeaderView();
                        adapter.notifyDataSetChanged();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // The layout follows the mode the presenter reports; initGroup comes after, so the adapter
        // is ready when data arrives.
        setupListLayout(presenter.getDeviceMode());
        presenter.initGroup(groupId);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("28140", "onResume ; " + firstResume);
        // Re-renders on every resume except the first, because onViewCreated already loads data at
        // start.
        if (!firstResume) {
            LogUtils.debug("deviceListTag", "渲染列表--页面恢复");
            presenter.renderList();
        }

        firstResume = false;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any refresh still running, so the pull animation and the panel do not stay active
        // once the view is gone.
        cancelRefresh();
    }

    @Override
    public void cancelRefresh() {
        // Does nothing when the view is gone or no refresh is in progress.
        if (deviceList == null || !deviceList.isRefreshing()) {
            return;
        }

        finishRefresh();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // A pull-down reloads the group data and also refreshes the ads when a helper exists.
        presenter.setPullRefresh(true);
        presenter.refreshData();
        if (advertiseHelper != null) {
            advertiseHelper.refresh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Pull-up asks the presenter for the next page; it is reachable only while the mode is
        // BOTH.
        presenter.loadMoreData();
    }

    @Override
    public void showDeviceData(List<DeviceEntity> list, List<DHIot> iotList, boolean isPullRefresh,
            boolean isShowAdvertise, DeviceDataModuleHelper.ListSortState sortState, boolean isShowShopping,
            List<AdvertiseInfo> result) {
        // Rows are rebuilt first, so both branches below hand the new items list to the adapter.
        refreshItems(list, iotList);

        // Content counts as present when the device list or IoT list is non-empty, or when the
        // presenter has devices and this group's id equals invalidId.
        if ((list != null && list.size() != 0) || (presenter.hasDevices()
                && DeviceDataModuleHelper.invalidId == presenter.getGroupId())
                || (iotList != null && iotList.size() != 0)) {
            deviceList.setVisibility(View.VISIBLE);
            loadMode = Mode.BOTH;

            // While the panel is moving, pulling stays disabled; the animator's end listener later
            // applies loadMode, which has just been set.
            if (!isPanelAnimating()) {
                deviceList.setMode(Mode.BOTH);
                LogUtils.debug("DeviceGroupContentFragment", "showDeviceData BOTH");
            } else {
                deviceList.setMode(Mode.DISABLED);
            }
            tipContainer.setVisibility(View.GONE);

            freshContainer.setVisibility(View.GONE);

            if (null != adapter) {
                adapter.replaceData(items);
            }

        } else {

            // After a pull refresh the empty tip stays as it was; otherwise it is shown and the
            // family links are hidden.
            if (!isPullRefresh) {
                tipContainer.setVisibility(View.VISIBLE);
                familyContainer.setVisibility(View.GONE);
            }

            if (null != adapter) {
                adapter.replaceData(items);
            }

            // An empty group may still be pulled down to reload but cannot load more.
            loadMode = Mode.PULL_FROM_START;

            if (!isPanelAnimating()) {
                deviceList.setMode(Mode.PULL_FROM_START);
                LogUtils.debug("DeviceGroupContentFragment", "showDeviceData PULL_FROM_START");
            } else {
                deviceList.setMode(Mode.DISABLED);
            }

            String key = "AD_PUSH_STATUS" + UnifiedApi.getAccountProvider().getUserName();
            boolean status = PreferenceHelper.getInstance(getContext()).getBoolean(key, true);

            // The fresh container needs four things at once: this user's ad switch on, a non-empty
            // ad result, a non-Paas build and the caller's isShowAdvertise flag.
            if (status && null != result && result.size() != 0 && !DeviceDataModuleHelper.isPaasMode()
                    && isShowAdvertise) {
                freshContainer.setVisibility(View.VISIBLE);
            } else {
                freshContainer.setVisibility(View.GONE);

            }

            // The ad adapter and its data are set only on the first empty render; later results do
            // not reach it through this path.
            if (advertiseAdapter == null) {
                advertiseAdapter = new AdvertiseAdapter(listRecyclerView);
                listRecyclerView.setAdapter(advertiseAdapter);
                advertiseAdapter.setData(result);
            }

        }

        // Expands the new entities so their sub-items show after replaceData.
        adapter.expandAll();

        updateFooter(sortState, isPullRefresh, isShowAdvertise, isShowShopping);

    }

    /**
     * True while either panel animator is running; showDeviceData uses it to decide whether to set
     * the pull mode now or leave it to the animator.
     */
    private boolean isPanelAnimating() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return true;
        }

        return showAnimator != null && showAnimator.isRunning();
    }

    /**
     * Turns devices and IoT entries into rows for the current adapter type: the large layout puts
     * each device's parts into expandable sub-items, while the small layout mixes half-width cells
     * and pads with placeholders so that full-width rows start on a new line.
     */
    private void refreshItems(List<DeviceEntity> list, List<DHIot> iotList) {
        items.clear();

        if (adapter instanceof HomeListExpandableLargeItemAdapter) {
            // IoT rows come first in both layouts.
            for (DHIot iot : iotList) {
                IotItem iotItem = new IotItem();
                iotItem.setIot(iot);
                items.add(iotItem);
            }

            //所有设备（网关，多目，单目，ax）
            for (DeviceEntity deviceEntity : list) {

                DHDevice device = deviceEntity.getDevice();
                // A Bluetooth lock becomes one BluetoothLockItem row that carries no device data
                // and gets no sub-items.
                if (TextUtils.equals(DHDevice.DeviceCatalog.BluetoothLock.name(), device.getDeviceModelName())) {
                    BluetoothLockItem bluetoothLockItem = new BluetoothLockItem();
                    items.add(bluetoothLockItem);
                    continue;
                }
                // Devices with no stored flag count as expanded, matching the default used by
                // CHILD_UNFOLD.
                boolean isExpand = true;
                //是否是设备展开
                if (null != device && null != childExpandStates.get(device.getDeviceId())) {
                    isExpand = childExpandStates.get(device.getDeviceId());
                }

                //设置设备展开状态
                deviceEntity.setExpand(isExpand);

                List<MultiItemEntity> apItems = DeviceHomeHelper.getApItems(deviceEntity);

                for (int i = 0; i < apItems.size(); i++) {
                    // When isExpand is true only index 0 is added; when false every entry is
                    // added, so with three AP items that gives 1 or 3 sub-items.
                    if (!isExpand || i <= 0) {
                        deviceEntity.addSubItem(apItems.get(i));
                    } else {
                        break;
                    }

                }

                // The placeholder is added for a multi-channel device with no APs when adding is
                // enabled, in Paas mode or when the device is not shared; the condition reduces to
                // Paas or not shared.
                if (DeviceStateChecker.isMultiChannelDevice(device) && apItems.isEmpty() && presenter.isAddEnabled()) {
                    if (DeviceDataModuleHelper.isPaasMode() || (!DeviceDataModuleHelper.isPaasMode() && !device.isShare())) {

                        DevicePlaceholderItem axPlaceholderItem = new DevicePlaceholderItem();
                        axPlaceholderItem.setDevice(device);
                        deviceEntity.addSubItem(axPlaceholderItem);
                    }

                }

                List<MultiItemEntity> channelItems = DeviceHomeHelper.getChannelItems(deviceEntity);
                for (int i = 0; i < channelItems.size(); i++) {
                    // Channels follow the same rule as APs: only the first when expanded, all when
                    // collapsed.
                    if (!isExpand || i <= 0) {
                        deviceEntity.addSubItem(channelItems.get(i));
                    } else {
                        break;
                    }

                }

                // A gateway or AX device that is not shared, has no channels and may have devices
                // added gets a placeholder.
                if ((DeviceDataModuleHelper.isGatewayDevice(device) || DeviceDataModuleHelper.isAxDevice(device))
                        && channelItems.isEmpty() && !device.isShare() && presenter.isAddEnabled()) {
                    // 网关、器具没有通道时显示没有添加设备

                    DevicePlaceholderItem axPlaceholderItem = new DevicePlaceholderItem();
                    axPlaceholderItem.setDevice(device);
                    deviceEntity.addSubItem(axPlaceholderItem);
                }

                // For an AX device with neither APs nor channels, the last sub-item is dropped
                // when there are at least two, so sub-items [A, B] become [A].
                if (DeviceDataModuleHelper.isAxDevice(device) && apItems.isEmpty() && channelItems.isEmpty()
                        && !device.isShare() && presenter.isAddEnabled()) {
                    List<MultiItemEntity> deviceEntities = deviceEntity.getSubItems();
                    if (null != deviceEntities && deviceEntities.size() >= 2) {
                        deviceEntity.removeSubItem(deviceEntities.size() - 1);
                    }
                }

                // Intelligent gateways and alarm devices also get a status row built from the
                // entity's status info.
                if (DeviceStateChecker.isIhgDevice(device) || DeviceStateChecker.isAlarmDevice(device)) {
                    GatewayItem gatewayItem = new GatewayItem();
                    gatewayItem.setDevice(device);
                    gatewayItem.setStatusInfo(deviceEntity.getStatusInfo());
                    deviceEntity.addSubItem(gatewayItem);
                }

                // A SpaceItem closes every device's sub-items, and the entity itself is the only
                // top-level row added for the device.
                deviceEntity.addSubItem(new SpaceItem());
                items.add(deviceEntity);

            }

        } else {
            for (DHIot iot : iotList) {
                IotItem iotItem = new IotItem();
                iotItem.setIot(iot);
                items.add(iotItem);
            }
            // IoT cells are half width, so an odd count gets one placeholder; three IoT entries
            // give four cells, two full rows.
            if (iotList.size() % 2 != 0) {
                items.add(new PlaceholderItem());
            }
            // Counts half-width cells emitted so far; it is never reset, and the padding below
            // keeps it even, so only its parity matters.
            int num = 0;

            //所有设备（网关，多目，单目，ax）
            for (DeviceEntity deviceEntity : list) {

                DHDevice device = deviceEntity.getDevice();
                // Multi-channel and gateway devices become expandable entities; every other device
                // becomes a single cell in the else branch.
                if (DeviceStateChecker.isMultiChannelDevice(device) || DeviceDataModuleHelper.isGatewayDevice(device)) {
                    // 多目，ax

                    boolean isExpand = true;
                    //是否是设备展开
                    if (null != device && null != childExpandStates.get(device.getDeviceId())) {
                        isExpand = childExpandStates.get(device.getDeviceId());
                    }
                    // 设备展开
                    deviceEntity.setExpand(isExpand);
                    List<MultiItemEntity> apItems = DeviceHomeHelper.getSmallApItems(deviceEntity);

                    for (int i = 0; i < apItems.size(); i++) {
                        // When expanded, the small layout keeps the first three APs (indices 0 to
                        // 2); collapsed keeps them all.
                        if (!isExpand || i <= 2) {
                            deviceEntity.addSubItem(apItems.get(i));
                        } else {
                            break;
                        }

                    }
                    if ((DeviceDataModuleHelper.isGatewayDevice(device) || DeviceDataModuleHelper.isAxDevice(device))
                            && apItems.isEmpty() && !device.isShare() && presenter.isAddEnabled()) {
                        // 网关、器具没有通道时显示没有添加设备

                        DevicePlaceholderItem axPlaceholderItem = new DevicePlaceholderItem();
                        axPlaceholderItem.setDevice(device);
                        deviceEntity.addSubItem(axPlaceholderItem);
                    }

                    // 设备子通道
                    List<MultiItemEntity> channelItems = DeviceHomeHelper.getSmallChannelItems(deviceEntity);
                    for (int i = 0; i < channelItems.size(); i++) {
                        // When expanded, the first two channels (indices 0 and 1) are kept;
                        // collapsed keeps every channel.
                        if (!isExpand || i <= 1) {
                            deviceEntity.addSubItem(channelItems.get(i));
                        } else {
                            break;
                        }

                    }

                    if (DeviceStateChecker.isMultiChannelDevice(device) && channelItems.isEmpty()
                            && presenter.isAddEnabled()) {
                        // The placeholder rule matches the large layout: added in Paas mode, or
                        // for a device that is not shared.
                        if (DeviceDataModuleHelper.isPaasMode() || (!DeviceDataModuleHelper.isPaasMode() && !device.isShare())) {
                            DevicePlaceholderItem axPlaceholderItem = new DevicePlaceholderItem();
                            axPlaceholderItem.setDevice(device);
                            deviceEntity.addSubItem(axPlaceholderItem);
                        }


                    }

                    // Same trimming as in the large layout: with no APs and no channels, the last
                    // of at least two sub-items is removed.
                    if (DeviceDataModuleHelper.isAxDevice(device) && channelItems.isEmpty() && apItems.isEmpty()
                            && !device.isShare() && presenter.isAddEnabled()) {

                        List<MultiItemEntity> deviceEntities = deviceEntity.getSubItems();
                        if (null != deviceEntities && deviceEntities.size() >= 2) {
                            deviceEntity.removeSubItem(deviceEntities.size() - 1);
                        }
                    }

                    // A shared gateway with channels and no APs is shown as one half-width cell
                    // for cached channel "0" instead of an entity; it counts towards num and skips
                    // the padding step.
                    if (device.isShare() && DeviceDataModuleHelper.isGatewayWithChannels(device)
                            && apItems.size() == 0) {
                        num++;
                        DeviceChannelItem channelItem = new DeviceChannelItem();
                        channelItem.setDevice(device);
                        channelItem.setChannel(UnifiedApi.getDeviceCacheManager()
                                .getChannel(device.getDeviceId(), String.valueOf(0)));
                        deviceEntity.addSubItem(new SpaceItem());
                        items.add(channelItem);
                        continue;
                    }

                    // Pads before a full-width entity when an odd number of half cells came before
                    // it; with num 1 a placeholder is added and num becomes 2.
                    if (num % 2 != 0) {
                        items.add(new PlaceholderItem());
                        num++;
                    }

                    deviceEntity.addSubItem(new SpaceItem());
                    items.add(deviceEntity);

                } else {
                    //单目器具
                    if (DeviceStateChecker.isIhgDevice(device) || DeviceStateChecker.isAlarmDevice(device)) {
                        num++;
                        GatewayItem gatewayItem = new GatewayItem();
                        gatewayItem.setDevice(device);
                        gatewayItem.setStatusInfo(deviceEntity.getStatusInfo());
                        deviceEntity.addSubItem(new SpaceItem());
                        items.add(gatewayItem);
                    } else {
                        // A Bluetooth lock becomes one counted placeholder cell without device
                        // data.
                        if (TextUtils.equals(DHDevice.DeviceCatalog.BluetoothLock.name(), device.getDeviceModelName())) {
                            num++;
                            items.add(new BluetoothLockPlaceholderItem());
                            continue;
                        }
                        // Any other single device is shown as a cell for its cached channel "0".
                        num++;
                        DeviceChannelItem channelItem = new DeviceChannelItem();
                        channelItem.setDevice(device);
                        channelItem.setChannel(UnifiedApi.getDeviceCacheManager()
                                .getChannel(device.getDeviceId(), String.valueOf(0)));
                        deviceEntity.addSubItem(new SpaceItem());
                        items.add(channelItem);
                    }

                }
            }

            // Only the small layout ends with an end-tip row.
            items.add(new EndTipItem());
        }


    }

    @SuppressLint("NewApi")
    protected void updateFooter(DeviceDataModuleHelper.ListSortState state, boolean isPullRefresh,
            boolean isShowAdvertise, boolean isShowShopping) {
        // The family links appear only when the data came from a pull refresh and ads are allowed.
        if (isPullRefresh && isShowAdvertise) {
            familyContainer.setVisibility(View.VISIBLE);
        } else {
            familyContainer.setVisibility(View.GONE);
        }

        if (isShowShopping) {
            endTipView.setVisibility(View.VISIBLE);
        } else {
            endTipView.setVisibility(View.GONE);
        }

        // SORT_DISABLE keeps the button visible at half opacity, so a tap still reaches onClick
        // and shows the "sorting disabled" toast.
        switch (state) {
            case SORT_HIDE:
                sortButton.setVisibility(View.GONE);
                break;
            case SORT_ENABLE:
                sortButton.setVisibility(View.VISIBLE);
                sortButton.setAlpha(1.0f);
                break;
            case SORT_DISABLE:
                sortButton.setVisibility(View.VISIBLE);
                sortButton.setAlpha(0.5f);
                break;
            default:
                break;

        }
    }

    @Override
    public void notifyDataChanged() {
        // Redraws the current rows without rebuilding items.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug("DeviceGroupContentFragment", "onHiddenChanged:" + hidden + "  " + presenter.getGroupId()
                + "   " + deviceList.isShown());

        // When the fragment becomes visible again it re-renders, and it refreshes the ads when a
        // helper exists and this user's ad switch is on.
        if (!hidden) {
            if (presenter != null) {
                LogUtils.debug("deviceListTag", "渲染列表--页面显示");
                presenter.renderList();

                String key = "AD_PUSH_STATUS" + UnifiedApi.getAccountProvider().getUserName();
                boolean status = PreferenceHelper.getInstance(getActivity()).getBoolean(key, true);

                if (advertiseHelper != null && status) {
                    advertiseHelper.refresh();

                }

            }
            // Posting the hide onto the panel's queue delays it until pending layout work has run.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    hidePanel();
                }
            });

        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_home_plugin == id) {
            UnifiedApi.getSmartHomeProvider().goPluginPage();
        } else if (R.id.tv_home_sensor == id) {
            UnifiedApi.getSmartHomeProvider().goSensorPage();
        } else if (R.id.sort_btn == id) {
            // The sort screen opens only when sorting is enabled, with the current device list and
            // group id, and returns through REQUEST_CODE_SORT; any other state shows a toast.
            if (DeviceDataModuleHelper.ListSortState.SORT_ENABLE.equals(presenter.getSortState())) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/DHDeviceModule/activity/DeviceSortActivity")
                        .withSerializable("device_list_param", (ArrayList) presenter.getDeviceList())
                        .withLong("group_id", presenter.getGroupId())
                        .navigation(getActivity(), DeviceHomeHelper.REQUEST_CODE_SORT);
            } else {
                showToastInfo(R.string.device_sort_disable_tip);
            }
        } else if (R.id.tv_shop == id) {
            openShop();
        }

        // Every click is reported to tracking, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openShop() {
        UnifiedApi.getAppProvider().openShop(getActivity());
    }

    @Override
    public void onItemClick(int position, DeviceHomeHelper.ClickType result) {
        // Each row type fills a different subset of device, channel, iot and ap, and every action
        // below checks the fields it needs before it acts.
        MultiItemEntity item = adapter.getItem(position);

        DHDevice device = null;
        DHChannel channel = null;
        DHIot iot = null;
        DHAp ap = null;
        if (item instanceof DeviceEntity) {
            DeviceEntity entity = (DeviceEntity) item;
            device = entity.getDevice();

            // Entity rows carry no channel of their own, so the presenter's default channel for
            // the device is used.
            channel = presenter.getDefaultChannel(device);
        } else if (item instanceof DeviceChannelItem) {
            DeviceChannelItem channelItem = (DeviceChannelItem) item;
            device = channelItem.getDevice();

            channel = channelItem.getChannel();

        } else if (item instanceof GatewayItem) {
            GatewayItem gatewayItem = (GatewayItem) item;
            device = gatewayItem.getDevice();
        } else if (item instanceof ChannelItem) {
            ChannelItem channelItem = (ChannelItem) item;
            channel = channelItem.getChannel();

            // Channel and AP rows get their device from the cache by the child's device id.
            device = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
        } else if (item instanceof ApItem) {
            ApItem apItem = (ApItem) item;
            ap = apItem.getAp();

            device = UnifiedApi.getDeviceCacheManager().getDevice(ap.getDeviceId());
        } else if (item instanceof DevicePlaceholderItem) {
            DevicePlaceholderItem axPlaceholderItem = (DevicePlaceholderItem) item;
            device = axPlaceholderItem.getDevice();
        } else if (item instanceof IotItem) {
            IotItem iotItem = (IotItem) item;
            // IoT rows set only iot, so every device-based action does nothing for them.
            iot = iotItem.getIot();
        }

        switch (result) {
            case PREVIEW:
                // Live preview needs both a device and a channel; PLAY_ALL below passes -1 as the
                // channel to open every channel.
                if (device != null && channel != null) {
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openLivePlayer(device, channel.getChannelIdInterValue(), false);
                }

                break;
            case MORE_OPTIONS:
                if (device != null) {
                    showMoreSettings(position, device, channel, presenter.getDeviceMode());
                }

                break;
            case PLAY_ALL:
                if (device != null) {
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openLivePlayer(device, -1, false);
                }

                break;
            case MID_DETAIL:
                if (device != null) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                            .build("/DHDeviceModule/activity/DeviceDetailActivity")
                            .withString("device_id", device.getDeviceId())
                            .navigation();
                }
                break;
            case DEV_SETTINGS:
                if (device != null) {
                    // Uses the first channel's id, or "-1" when the device has no channels.
                    String channelId =
                            device.getChannels() == null || device.getChannels().size() <= 0 ? "-1"
                                    : device.getChannels().get(0).getChannelId();
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(),
                            channelId, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.CHANNEL,
                            Constants.DeviceSettingType.DEV_SETTING);
                }
                break;
            case AP_SETTINGS:
                if (null != ap) {
                    String apId = ap.getApId();
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(),
                            apId, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.AP,
                            Constants.DeviceSettingType.DEV_SETTING);
                }
                break;
            case HELP:

                UnifiedApi.getSmartHomeProvider().goHelp(getActivity());
                break;
            case WIFI_STATE:

                if (device != null) {

                    // With the ability, the popup follows the network access type compared
                    // ignoring case, and an unmatched type shows no popup; without it, the Wi-Fi
                    // popup is always used.
                    if (device.hasAbility("SIMCA")) {

                        if (DHDevice.NetworkAccessType.LAN.name()
                                .equalsIgnoreCase(device.getNetworkAccessType())) {
                            popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.LAN,
                                    device,
                                    channel,
                                    null);
                        } else if (DHDevice.NetworkAccessType.Wifi.name()
                                .equalsIgnoreCase(device.getNetworkAccessType())) {
                            popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.WIFI,
                                    device,
                                    channel,
                                    null);
                        } else if (DHDevice.NetworkAccessType.SIMCard.name()
                                .equalsIgnoreCase(device.getNetworkAccessType())) {
                            popWindowFactory
                                    .createPopWindow(getActivity(), PopWindowFactory.PopWindowType.SIMCARD, device,
                                            channel, null);
                        }
                    } else {
                        popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.WIFI, device,
                                channel, null);
                    }

                }

                break;
            case POWER_STATE:
                if (device != null) {
                    // Only the power and lock popups are kept in popWindow.
                    popWindow = popWindowFactory
                            .createPopWindow(getActivity(), PopWindowFactory.PopWindowType.POWER, device,
                                    channel,
                                    null);
                }
                break;
            case SIGNAL:
                if (device != null) {
                    popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.SIGNAL,
                            device, null,
                            null);
                }
                break;
            case LOCK_STATE:
                if (device != null) {
                    popWindow = popWindowFactory
                            .createPopWindow(getActivity(), PopWindowFactory.PopWindowType.LOCK, device, channel,
                                    null);
                }
                break;
            case CLOUD_STATE:
                if (device != null) {
                    // Cloud storage, SD card and upgrade settings all pass the channel id, or "-1"
                    // when no channel was resolved.
                    String channelId4CloudStorage = channel == null ? "-1" : channel.getChannelId();
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(),
                            channelId4CloudStorage, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.CHANNEL,
                            Constants.DeviceSettingType.DEV_CLOUD_STORAGE);
                }
                break;
            case CHILD_UNFOLD:
                if (device != null) {
                    // An absent flag means expanded, so the first tap stores false; the re-render
                    // lets refreshItems read the new flag when the rows are rebuilt.
                    boolean isExpand = true;
                    if (null != childExpandStates.get(device.getDeviceId())) {
                        isExpand = childExpandStates.get(device.getDeviceId());
                    }
                    childExpandStates.put(device.getDeviceId(), !isExpand);
                    LogUtils.debug("deviceListTag", "渲染列表--通道展开收起");
                    presenter.renderList();
                }
                break;
            case SD_STATE:
                if (device != null) {
                    String channelId4SDCard = channel == null ? "-1" : channel.getChannelId();
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(),
                            channelId4SDCard, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.CHANNEL,
                            Constants.DeviceSettingType.DEV_SDCARD);
                }
                break;
            case UPGRADE_STATE:
                if (device != null) {
                    String channelId4SDCard = channel == null ? "-1" : channel.getChannelId();
                    com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(),
                            channelId4SDCard, com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.CHANNEL,
                            Constants.DeviceSettingType.DEV_CLOUD_UPGRADE);
                }
                break;
            case CANCEL_ALARM:
                if (device != null) {
                    presenter.cancelAlarm(device);
                }
                break;
            case BLUETOOTH_LOCK:
                // 蓝牙锁
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/BleLockModule/activity/LockMainActivity")
                        .navigation();
                break;
            case IOT_SET_PROpPERTIES: {
                // IoT actions end early without an IoT entry; they return instead of breaking,
                // which has the same effect here.
                if (null == iot) {
                    return;
                }
                // Vibrates for 30 ms only when the vibrate permission is granted, then sends the
                // entry's current properties to the presenter.
                if (permissionChecker.hasPermission("android.permission.VIBRATE")) {
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(30);
                }

                presenter.setIotProperties(iot.getDeviceId(), iot.getProductId(), iot.getProperties());

            }

            break;
            case IOT_RN_INFO: {

                if (null == iot) {
                    return;
                }
                // Builds a module keyed by the IoT product id with device, product, language,
                // share status and account parameters, then opens its URL.
                StartRNHomeModule homeModule = new StartRNHomeModule();

                homeModule.setModuleKey(iot.getProductId());

                StartRNExtendParam rnExtendParam = new StartRNExtendParam();
                rnExtendParam.setDeviceId(iot.getDeviceId());
                rnExtendParam.setProductId(iot.getProductId());
                String lang = UnifiedApi.getAppProvider().getLanguage();
                rnExtendParam.setLanguage(lang);

                rnExtendParam.setShareStatus(iot.getShareStatus());
                rnExtendParam.setAccount(UnifiedApi.getAccountProvider().getAccount());


                homeModule.setExtendParam(rnExtendParam);


                // The progress dialog is dismissed in both callbacks, and a failure also shows a
                // load-failed toast.
                showProgressDialog();
                ActionHelper.doAction((Activity) getContext(), homeModule.getUrl(), new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        dismissProgressDialog();
                        LogUtils.debug("29217", "onSuccess(DeviceGroupContentFragment.java:1162)------->>");
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        dismissProgressDialog();
                        showToastInfo(R.string.device_manager_load_failed);
                        LogUtils.debug("29217",
                                "onFail(DeviceGroupContentFragment.java:1168)------->>code=" + code
                                        + "     message=" + msg);
                    }
                });
            }

            break;
            default:
                break;
        }
    }

    /**
     * 打开更多设置
     *
     * @param device
     * @param channel
     */
    private void showMoreSettings(int index, DHDevice device, DHChannel channel,
            int deviceMode) {
        // The row position is handed to the dialog, and this fragment is its listener, so switch
        // changes come back to onSwitchChanged.
        MoreSettingDialog moreSettingDialog = MoreSettingDialog
                .newInstance(device, channel, deviceMode);

        moreSettingDialog.setIndex(index);

        moreSettingDialog.setListener(this);
        moreSettingDialog.setCancelable(true);
        moreSettingDialog.show(getFragmentManager(), moreSettingDialog.getClass().getName());
    }

    @Override
    public void onSwitchChanged(String deviceId, String channelId, boolean isOpen,
            DeviceHomeHelper.ClickType result) {
        // Only the camera switch is handled, passed on with the device id, channel id and new
        // state; other click types are ignored.
        switch (result) {
            case CAMERA_ACTION:
                presenter.switchCamera(deviceId, channelId, isOpen);

                break;
            default:
                break;
        }

    }
}
