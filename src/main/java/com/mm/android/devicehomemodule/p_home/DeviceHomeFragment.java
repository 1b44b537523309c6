/*
 * Drives the device home screen: a row of group tabs (groupIndicator) kept in step with a
 * ViewPager whose pages come from GroupPagerAdapter, inside a StickyNavLayout, with a LoadSir
 * layout wrapped around the pager to switch between a refresh tip, an error view and the content.
 * The presenter made in createPresenter starts loading in onViewCreated and reports back through
 * showGroups, showErrorView, setLoading and updateMessageStatus. showGroups rebuilds both the tabs
 * and the pager, then selects the entry whose group id equals the presenter's current group id.
 * EventBus events reaching onMessageEvent change that current id, or re-read the provider's groups
 * with an "all" entry added first, and then redisplay the list. initData needs the loadService
 * that initLoadSir creates as the last step of initViews.
 */
package com.mm.android.devicehomemodule.p_home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.adpater.GroupAdapterCallbacks;
import com.mm.android.devicehomemodule.adpater.GroupPagerAdapter;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.constract.HomeGroupManager;
import com.mm.android.devicehomemodule.event.DeviceModeChangeEvent;
import com.mm.android.devicehomemodule.helper.DeviceHomeDialogHelper;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.devicehomemodule.presenter.DeviceHomePresenter;
import com.mm.android.devicehomemodule.views.MsgSwitchLayout;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.devicehomemodule.views.StickyNavLayout;
import com.mm.android.devicehomemodule.views.ViewPagerIndicator;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.GroupChangedEvent;
import com.mm.android.mobilecommon.eventbus.event.GroupSelectEvent;
import com.mm.android.mobilecommon.eventbus.event.GroupsLoadedEvent;
import com.mm.android.mobilecommon.eventbus.event.device.MessageSwitchEvent;
import com.mm.android.mobilecommon.eventbus.event.RefreshEvent;
import com.mm.android.mobilecommon.popwindow.PopWindow;
import com.mm.android.mobilecommon.popwindow.PopWindowListener;
import com.mm.android.mobilecommon.loadsir.HomeErrorCallback;
import com.mm.android.mobilecommon.loadsir.RefreshTipCallback;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceHomeFragment<T extends HomeGroupManager.HomePresenter> extends BaseMvpFragment<T> implements View
        .OnClickListener, GroupAdapterCallbacks.GroupItemClickListener,
        HomeGroupManager.HomeView, PopWindowListener {

    private ViewPagerIndicator groupIndicator;
    private MsgSwitchLayout messageSwitchLayout;
    private ImageView addDeviceImage;
    private LinearLayout searchLayout;

    /**
     * Assigned on each click of the add-device icon; onManualAdd and onScanAdd dismiss this
     * instance.
     */
    PopWindow popWindow;

    private DeviceHomeDialogHelper dialogHelper;

    private StickyNavLayout stickyNavLayout;
    private ViewPager groupViewPager;
    private GroupPagerAdapter groupAdapter;
    private LinearLayout headView;//headview

    /**
     * Created in initLoadSir around groupViewPager; it shows RefreshTipCallback while loading,
     * HomeErrorCallback on failure, and the pager itself after showSuccess.
     */
    private LoadService loadService;

    PopWindowFactory popWindowFactory;

    /**
     * Runs the base handling first, then acts by event type: AP pairing results, group selection,
     * group edits, the message switch, a full refresh, or a finished group load.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ApPairEvent) {
            String action = event.getCode();
            //过直通车一键配对成功后弹出提示是否进行联动设置
            if (ApPairEvent.ACTION_PAIR_SUCCESS.equals(action)) {
                // The linkage prompt appears only in PaaS mode and only when the presenter's
                // checkLinkage accepts this device and AP pair; in every other case the event is
                // ignored.
                if (DeviceDataModuleHelper.isPaasMode() == false) {
                    return;
                }
                // The paired device and AP ids arrive in the event bundle under the keys
                // "device_id" and "ap_id".
                Bundle bundle = ((ApPairEvent) event).getBundle();
                String deviceId = bundle.getString("device_id");
                String apId = bundle.getString("ap_id");
                if (((HomeGroupManager.HomePresenter) presenter).checkLinkage(deviceId, apId) == false) {
                    return;
                }

                showLinkageDialog(deviceId, apId);
            }
            //刷新设备列表
            else if (ApPairEvent.ACTION_PAIR_REFRESH.equals(action)) {
                ((HomeGroupManager.HomePresenter) presenter).refreshDevices();
            }
        } else if (event instanceof GroupSelectEvent) {//查询分组
            List<Long> selectedIds = ((GroupSelectEvent) event).getGroupIds();
            // The tab matching the event's id list becomes the current group before the rebuild,
            // so the search in showGroups lands on it.
            DHGroup selectedGroup = groupIndicator.getGroupByIds(selectedIds);
            ((HomeGroupManager.HomePresenter) presenter).setCurrentGroupId(selectedGroup.getGroupId());
            // A synthetic "all" group with invalidId is put at index 0 of the provider's list, so
            // the first tab is always "all"; for example, provider groups [A, B] become [All, A,
            // B], and if B is current, showGroups selects position 2.
            List<DHGroup> groupList = UnifiedApi.getDeviceGroupProvider().getDeviceGroups();
            DHGroup allDevice = new DHGroup();
            allDevice.setGroupId(DeviceDataModuleHelper.invalidId);
            allDevice.setGroupName(getResources().getString(R.string.play_module_event_type_all));
            groupList.add(0, allDevice);

            showGroups(groupList);
        } else if (event instanceof GroupChangedEvent) {//分组变更
            DHGroup selectedGroup = ((GroupChangedEvent) event).getGroup();
            // The changed group is added to the tabs or replaced there in place, then becomes the
            // current group; the pager is rebuilt from the tab list rather than from the provider.
            groupIndicator.addOrUpdateGroup(selectedGroup);
            ((HomeGroupManager.HomePresenter) presenter).setCurrentGroupId(selectedGroup.getGroupId());

            final List<DHGroup> groups = groupIndicator.getGroupList();
            // With no tab list there is nothing to search or rebuild, so nothing is selected or
            // refreshed.
            if (groups == null) {
                return;
            }
            // Falls back to position 0 (the "all" tab) when no tab carries the current id.
            int selectedPosition = 0;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupId() == ((HomeGroupManager.HomePresenter) presenter).getCurrentGroupId()) {
                    selectedPosition = i;
                    break;
                }
            }
            groupIndicator.selectPosition(selectedPosition);
            refreshGroups(groups, selectedPosition);
        }else if (event instanceof MessageSwitchEvent) {
            ((HomeGroupManager.HomePresenter) presenter).setCurrentGroupId(DeviceDataModuleHelper.invalidId);
        }else if (event instanceof RefreshEvent){
            ((HomeGroupManager.HomePresenter) presenter).refreshAll();
        }else if (event instanceof GroupsLoadedEvent){
            // Same "all"-first list as for GroupSelectEvent; the tabs are cleared and refilled
            // here before showGroups displays the list.
            List<DHGroup> grouplistTeampleList = UnifiedApi.getDeviceGroupProvider().getDeviceGroups();
            DHGroup _allDevice = new DHGroup();
            _allDevice.setGroupId(DeviceDataModuleHelper.invalidId);
            _allDevice.setGroupName(getResources().getString(R.string.play_module_event_type_all));
            grouplistTeampleList.add(0, _allDevice);
            groupIndicator.clearGroups();
            groupIndicator.addGroups(grouplistTeampleList);
            showGroups(grouplistTeampleList);
        }
    }

    /**
     * The dialog helper and the pop-window factory belong to the fragment instance, not its view,
     * so they outlive view re-creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DeviceHomeDialogHelper(this);
        popWindowFactory = new PopWindowFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
    savedInstanceState) {
         LogUtils.log("DeviceHomeFragment","onCreateView:  savedInstanceState null " + this.isAdded());
        return inflater.inflate(R.layout.device_home_fragment, container, false);
    }


    /**
     * Loading starts only after the base view setup; the presenter answers through showGroups or
     * showErrorView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HomeGroupManager.HomePresenter) presenter).loadData();
        LogUtils.log("DeviceHomeFragment","onViewCreated: ddddd "  + this.isAdded());
    }

    /**
     * When the fragment is shown again, everything is refreshed. The hidden state is then passed
     * to each child fragment (the group pages), because Android calls onHiddenChanged only on the
     * fragment that was shown or hidden, not on its children. Any exception here is logged and
     * swallowed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if(!hidden){
                ((HomeGroupManager.HomePresenter) presenter).refreshAll();
            }
            
            View view = getView();
            if (null != view) {
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                LogUtils.log("DeviceHomeFragment","onHiddenChanged ---home" + hidden + " fragments : " + fragments );
                for (Fragment fragment : fragments) {
                    fragment.onHiddenChanged(hidden);
                }
            }else{
                LogUtils.log("DeviceHomeFragment","onHiddenChanged ---home" + hidden +" getView() is null " );
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("DeviceHomeFragment","onHiddenChanged ---home Exception:" + e.getMessage());
        }
    }

    /**
     * LoadSir wraps groupViewPager in its own load layout, so the sticky layout must be given that
     * load layout rather than the bare pager. On reload, the refresh tip shows again before
     * loadData runs. groupViewPager and stickyNavLayout must be assigned before this runs.
     */
    private void initLoadSir() {
        //创建loadSir
        loadService = new LoadSir.Builder()
                .addCallback(new HomeErrorCallback())
                .addCallback(new RefreshTipCallback())
                .build()
                .register(groupViewPager, new Callback.OnReloadListener() {
                    @Override
                    public void onReload(View v) {
                        loadService.showCallback(RefreshTipCallback.class);
                        ((HomeGroupManager.HomePresenter) presenter).loadData();
                    }
                });
        stickyNavLayout.setViewPagerView(loadService.getLoadLayout());
    }

    @Override
    protected void initViews(View view) {
        groupIndicator = view.findViewById(R.id.channel_group_indicator);
        headView = view.findViewById(R.id.device_head_view);
        groupIndicator.setGroupItemClickListener(this);
        messageSwitchLayout = (MsgSwitchLayout) view.findViewById(R.id.message_switch_layout);
        addDeviceImage = (ImageView) view.findViewById(R.id.add_device_image);
        searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        addDeviceImage.setOnClickListener(this);
        // The add-device icon stays disabled for 1500 ms after setup; a posted runnable enables it
        // again.
        ClickUtils.setViewEnabled(addDeviceImage,false);
        addDeviceImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClickUtils.setViewEnabled(addDeviceImage,true);
            }
        },1500);

        // The tabs start with only the "all" entry so the indicator is not empty before loading;
        // search stays INVISIBLE, keeping its space, until showGroups shows it.
        List<DHGroup> groups = new ArrayList<>();
        DHGroup allDevice = new DHGroup();
        allDevice.setGroupId(DeviceDataModuleHelper.invalidId);
        allDevice.setGroupName(getResources().getString(R.string.play_module_event_type_all));
        groups.add(0, allDevice);
        groupIndicator.addGroups(groups);
        searchLayout.setOnClickListener(this);
        searchLayout.setVisibility(View.INVISIBLE);
        messageSwitchLayout.setOnClickListener(this);

        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.sticky_nav_layout);
        // When the header is pinned it gets the shadowed background; when it scrolls freely it
        // gets the plain one.
        stickyNavLayout.setScrollChangedListener(new StickyNavLayout.ScrollChangedListener() {
            @Override
            public void onPinnedChanged(boolean canScroll) {
                LogUtils.log("updateScrollerChangedListener","canScroll:" + canScroll);
                if (canScroll) {
                    headView.setBackgroundResource(R.drawable.shape_home_top_bg_shadow);
                } else {
                    headView.setBackgroundResource(R.drawable.shape_home_top_bg);
                }
            }

            @Override
            public void onScrollChanged(boolean isTop, boolean isScrollTop) {
                LogUtils.log("onScrollChangedListener","isTop:" + isTop);
            }
        });
        groupViewPager = (ViewPager) view.findViewById(R.id.group_channel_viewpager);
        // The adapter starts with no groups; refreshGroups fills it.
        groupAdapter = new GroupPagerAdapter(new ArrayList<DHGroup>(), stickyNavLayout, getChildFragmentManager());
        groupViewPager.setAdapter(groupAdapter);
        groupViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page whose group is already current does nothing. This check also
                // ends the second call that selectGroup's own setCurrentItem triggers, because by
                // then the presenter already holds that id.
                DHGroup selectedGroup = groupAdapter.getGroups().get(position);
                if (selectedGroup.getGroupId() == ((HomeGroupManager.HomePresenter) presenter).getCurrentGroupId()) {
                    return;
                }
                selectGroup(selectedGroup, position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        view.findViewById(R.id.img_home_accessories).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the web view route with the home URL and an empty title; the page's HTML
                // supplies the title.
                ARouter.getInstance()
                        .build("/app/activity/MyCloudWebViewActivity")
                        .withString("WEBTITLE","")
                        .withString("url", UnifiedApi.getUrlProvider().getHomeUrl())
                        .withBoolean("isTitleFollowHTML", true)
                        .navigation();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initLoadSir();
    }

    /**
     * The refresh tip covers the pager until showGroups or showErrorView replaces it.
     */
    @Override
    protected void initData() {
        loadService.showCallback(RefreshTipCallback.class);
    }

    /**
     * The unchecked cast assumes T is a type that DeviceHomePresenter satisfies.
     */
    @Override
    public void createPresenter() {
        super.createPresenter();
        presenter = (T) new DeviceHomePresenter(this);
    }


    @Override
    public void onGroupItemClick(View view, DHGroup group, int groupPosition) {
        selectGroup(group, groupPosition);
    }

    /**
     * The presenter id is set before the pager moves, so the onPageSelected that setCurrentItem
     * triggers sees a match and returns without selecting again.
     */
    private void selectGroup(DHGroup group, int index) {
        ((HomeGroupManager.HomePresenter) presenter).setCurrentGroupId(group.getGroupId());
        groupIndicator.selectPosition(index);
        groupViewPager.setCurrentItem(index);
    }

    /**
     * Each click is tracked exactly once: the early-return branch tracks before returning, and
     * every other branch reaches the tracking call at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.message_switch_layout) {
            // While the switch's tip text is ready, the click does not reach the presenter.
            if (messageSwitchLayout.isTipTextReady()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ((HomeGroupManager.HomePresenter) presenter).onMessageSwitchClicked();
        } else if (v.getId() == R.id.add_device_image) {
             popWindow = popWindowFactory.showAddPopWindow(getActivity(), addDeviceImage);
            popWindow.setPopWindowListener(this);
        } else if (v.getId() == R.id.play_all_image) {
            ((HomeGroupManager.HomePresenter) presenter).playAll(groupIndicator.getCurrentGroupInfo());
        } else if (v.getId() == R.id.search_layout) {
            // getActivity is null once the fragment is detached, so no search screen is started
            // then.
            if (getActivity() != null) {
                getActivity().startActivity(new Intent(getActivity(), DeviceSearchActivity.class));
            }
        } else if (v.getId() == R.id.error_button) {
            ((HomeGroupManager.HomePresenter) presenter).loadData();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置通知窗口
     */
    @Override
    public void showDisturbDialog() {
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.common_hint)
                .setMessage(R.string.device_disturb_tip)
                .setCheckBoxText(R.string.mobile_common_not_remind_tip)
                .setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {

                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {

                    }
                })
                .setRightButton(R.string.geofence_enable_btn, new LCAlertDialog.ButtonClickListener() {

                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {
                        // setDisturb(true) runs only when the check box is ticked; closeDisturbTip
                        // runs in both cases, and the cancel button does nothing.
                        if (isCheck) {
                            ((HomeGroupManager.HomePresenter) presenter).setDisturb(true);
                        }
                        ((HomeGroupManager.HomePresenter) presenter).closeDisturbTip();
                    }
                }).build();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    /**
     *设备或者分组信息变更
     */
    @Override
    public void onDeviceModeChanged(DeviceMode deviceMode) {
        // The mode is sent as its int type under KEY_DEVICE_MODE in the event bundle, for EventBus
        // subscribers elsewhere.
        Bundle bundle = new Bundle();
        bundle.putInt(DeviceHomeHelper.KEY_DEVICE_MODE, deviceMode.getDeviceModeType());
        DeviceModeChangeEvent event = new DeviceModeChangeEvent(DeviceModeChangeEvent.MODE_CHANGE_ACTION);
        event.setBundle(bundle);
        EventBus.getDefault().post(event);
    }

    @Override
    public void setLoading(boolean loading) {
        messageSwitchLayout.setLoading(loading);
    }

    @Override
    public void updateMessageStatus(boolean open, boolean haveMsg) {
        messageSwitchLayout.updateMessageStatus(open, haveMsg);
    }


    /**
     * Switches the load layout to the content, shows search, replaces all tabs, then selects the
     * first index whose id equals the current one, or 0 if none does. For example, with ids
     * [invalidId, 5, 9] and current id 9, position 2 is selected in both the tabs and the pager.
     */
    @Override
    public void showGroups(List<DHGroup> groups) {
        loadService.showSuccess();

        groupIndicator.setListener(this);
        searchLayout.setVisibility(View.VISIBLE);

        groupIndicator.clearGroups();
        groupIndicator.addGroups(groups);

        int selectedPosition = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId() == ((HomeGroupManager.HomePresenter) presenter).getCurrentGroupId()) {
                selectedPosition = i;
                break;
            }
        }
        groupIndicator.selectPosition(selectedPosition);
        refreshGroups(groups, selectedPosition);
    }

    @Override
    public void showErrorView() {
        // Shows the error callback in place of the pager; tapping error_button or the LoadSir
        // reload calls loadData again.
        loadService.showCallback(HomeErrorCallback.class);
    }

    /**
     * "No" has no listener and only closes the dialog; "yes" opens the AP's device settings on the
     * linkage page.
     */
    private void showLinkageDialog(final String deviceId, final String apId) {
        //直通车配对成功后是否需要进行联动设置
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.device_ap_pair_succeed_goto_linkage_tip)
                .setLeftButton(R.string.device_manager_no, null)
                .setRightButton(R.string.device_manager_yes, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isCheck) {
                        com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.openDeviceSettings(getActivity(), deviceId, apId,
                                com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ChildType.AP, Constants.DeviceSettingType.DEV_LINKAGE);
                    }
                })
                .build();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    private void refreshGroups(List<DHGroup> dhGroups, int position) {
        groupAdapter.setGroups(dhGroups);
        // The adapter is notified before setCurrentItem, so the target index is checked against
        // the new page count.
        groupAdapter.notifyDataSetChanged();
        groupViewPager.setCurrentItem(position);
    }

    @Override
    public void onDestroyView() {
        // The presenter is released together with the view; a recreated view loads again through
        // onViewCreated.
        super.onDestroyView();
        ((HomeGroupManager.HomePresenter) presenter).release();
    }


    /**
     * PopWindowListener callbacks: both open the add dialog for the presenter's current device id
     * and differ only in the scan flag (false here, true in onScanAdd).
     */
    @Override
    public void onManualAdd() {
        dialogHelper.showAddDialog(null,
                ((HomeGroupManager.HomePresenter) presenter).getCurrentDeviceId(), false);
        popWindow.dismiss();
    }

    @Override
    public void onScanAdd() {
        dialogHelper.showAddDialog(null,
                ((HomeGroupManager.HomePresenter) presenter).getCurrentDeviceId(), true);
        popWindow.dismiss();
    }
}
