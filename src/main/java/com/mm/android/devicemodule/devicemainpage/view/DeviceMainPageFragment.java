/*
 * Shows the user's devices in a pull-to-refresh list and turns list, title-bar and footer taps
 * into presenter calls or new screens. The presenter answers through the DisplayView methods
 * (refreshDeviceList, updateListMode, showShareMenu and the others), so this class mostly holds
 * the widgets and the state between those calls. onCreate builds the handler, pop-window factory
 * and permission helper. initViews builds the title, list and tip container, and onViewCreated
 * then starts the first load. The pull-to-refresh refreshing flag is shared state: it decides
 * whether the play-all title icon is enabled and whether the refresh tip is shown.
 * releaseResources, run from onDestroyView, dismisses open windows and drops the adapter so that a
 * new view starts over.
 */
package com.mm.android.devicemodule.devicemainpage.view;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.lorreno.pulltorefreshlistview.PullToRefreshListView;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.base.popwindow.BasePopWindow;
import com.mm.android.devicemodule.devicemainpage.adapter.DeviceAdapter;
import com.mm.android.devicemodule.devicemainpage.contract.DeviceMainPageContract;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ClickType;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListMode;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListSortState;
import com.mm.android.devicemodule.devicemainpage.presenter.DeviceMainPagePresenter;
import com.mm.android.devicemodule.devicemainpage.views.EndTimeDialog;
import com.mm.android.devicemodule.devicemainpage.views.LCSharePopupWindow;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.TabListInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHChannelExtra;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.ProviderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * T types the presenter field; createPresenter casts a DeviceMainPagePresenter to T unchecked, so
 * a subclass that binds T to another presenter type has to override createPresenter as well.
 */
public class DeviceMainPageFragment<T extends DeviceMainPageContract.Presenter> extends BaseMvpFragment<T> implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        DeviceMainPageContract.DisplayView, DeviceAdapter.OnDeviceClickListener, CommonTitle.TitleClickListener {
    /**
     * Its isRefreshing flag is read by setPlayAllIcon, updatePlayAllIcon, the scroll listener and
     * finishRefreshing to keep the title icon and refresh tip in step with loading.
     */
    protected PullToRefreshListView pullListView;
    /**
     * The refreshable view inside pullListView; the footer (sort button, family shortcuts) and the
     * advertisement header are attached to it.
     */
    protected ListView listView;
    protected TextView sortButton;
    /**
     * Made visible only when refreshDeviceList gets an empty list with a false nomore flag, and
     * hidden when a non-empty list arrives.
     */
    protected LinearLayout tipContainer;
    /**
     * Slides in while a refresh is running and the list is scrolled away from its first item; see
     * showRefreshTip.
     */
    protected TextView refreshTip;
    protected View footerView;
    protected CommonTitle titleBar;
    /**
     * Stays null until the first refreshDeviceList call, and releaseResources sets it back to
     * null, so refreshAdapter and the channel-changed event check for null first.
     */
    protected DeviceAdapter adapter;
    protected PermissionHelper permissionHelper;
    PopWindowFactory popWindowFactory;
    /**
     * The most recent device-options window, kept so releaseResources can dismiss it.
     */
    BasePopWindow devOptionsPopWindow;
    /**
     * Shared by the power and lock pop windows; opening one replaces the reference to the other.
     */
    BasePopWindow statePopWindow;
    /**
     * Created in onCreate with no Looper argument, so it posts to the thread that ran onCreate,
     * and the delayed refresh runnables run there.
     */
    Handler handler;
    /**
     * Holds the most recent end-time dialog; showEndTimeDialog and openLiveEndTimeDialog both
     * overwrite it, and dismissEndTimeDialog acts on whichever was last.
     */
    EndTimeDialog endTimeDialog;
    /**
     * Created on the first showSharePopup call and reused afterwards, with only its title and
     * content replaced.
     */
    private LCSharePopupWindow sharePopupWindow;
    /**
     * Inflated only outside the overseas build; showAdvertisement does nothing while it is null.
     */
    private View headerView;
    /**
     * Lives in the list footer; it is hidden for overseas in initList, and its visibility is later
     * driven by refreshDeviceList and updateSortState.
     */
    private View familyContainer;

    /**
     * onViewCreated already asks for a refresh, so the first onResume skips refreshPageState and
     * only later resumes trigger it.
     */
    private boolean firstResume = true;

    @SuppressWarnings("unchecked")
    @Override
    public void createPresenter() {
        // The cast is unchecked, so a wrong T fails at the point where the presenter is used, not
        // here.
        presenter = (T) new DeviceMainPagePresenter<>(this);
    }

    @Override
    protected void initData() {
        // The advertisement is shown only outside the overseas build, and only if
        // showAdvertisement also finds headerView and an advertisement from the presenter.
        presenter.initData();
        if (!DeviceCapabilityUtils.isOverseas())
            showAdvertisement();
    }

    @Override
    public void releaseResources() {
        // The presenter is released first. Each window and dialog is then dismissed and nulled, so
        // the lazy creators build new ones for a later view.
        presenter.release();
        if (devOptionsPopWindow != null) {
            devOptionsPopWindow.dismiss();
            devOptionsPopWindow = null;
        }
        if (statePopWindow != null) {
            statePopWindow.dismiss();
            statePopWindow = null;
        }
        if (endTimeDialog != null) {
            endTimeDialog.dismiss();
            endTimeDialog = null;
        }
        if (sharePopupWindow != null) {
            sharePopupWindow.dismiss();
            sharePopupWindow = null;
        }
        // If pullListView.isRefreshing() is true the delayed stop is still posted, and its runnable checks
        // pullListView again when it runs.
        if (pullListView != null && pullListView.isRefreshing()) {
            stopRefreshing();
        }
        if (adapter != null) {
            // Once the adapter is null, the next refreshDeviceList creates a new one and sets it
            // on the list again.
            adapter.clearData();
            adapter = null;
        }
    }

    @Override
    public void stopRefreshing() {
        // Completion waits 200 ms. Inside the runnable, setPlayAllIcon reads isRefreshing after
        // onRefreshComplete, so the play-all icon is restored and re-enabled in one step. The null
        // check covers a runnable that runs after the view is released.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pullListView != null) {
                    pullListView.onRefreshComplete();
                    showRefreshTip(false);
                    setPlayAllIcon(R.drawable.home_icon_playall);
                }
            }
        }, 200);
    }

    @Override
    public void onDeviceClick(int position, int childIndex, ClickType clickType) {
        // The clicked row's DataInfo is resolved into a device and a channel by the presenter.
        // channelInfo can be null: the MORE_OPTIONS branch tests for it.
        DataInfo item = adapter.getDataInfo(position);
        DHDevice deviceInfo = presenter.getDevice(item);
        DHChannel channelInfo = presenter.getChannel(item);

        String deviceId = deviceInfo.getDeviceId();
        switch (clickType) {
            case ADD_ARC:
                // The device id is passed on to checkCameraPermission, which ends in openAddDevice
                // with the same id once the camera permission is granted.
                checkCameraPermission(deviceId);
                break;
            case MORE_OPTIONS:
                // MORE_OPTIONS becomes a different action depending on the device. An online arc
                // device gets the options window, and an offline one is re-dispatched as
                // ARC_MID_DETAIL, which opens the detail activity. A multi-channel device in
                // DEVICE list mode goes to DEV_MID_DETAIL. A single-channel device with no channel
                // goes to DEV_SETTINGS.
                if (DeviceCapabilityUtils.isArcDevice(deviceInfo)) {
                    if (DeviceCapabilityUtils.isArcOnline(deviceInfo)) {
                        // Stored in devOptionsPopWindow so releaseResources can dismiss it.
                        devOptionsPopWindow = popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.DEVOPTIONS, deviceInfo, channelInfo, null);
                    } else {
                        onDeviceClick(position, childIndex, ClickType.ARC_MID_DETAIL);
                    }
                } else if (DeviceStateChecker.isMultiChannelDevice(deviceInfo)) {
                    // In DEVICE mode a multi-channel row stands for the whole device, so the
                    // detail page opens; in the other list mode the row has a channel and the
                    // options window is shown.
                    if (adapter.getListMode().equals(ListMode.DEVICE)) {
                        onDeviceClick(position, childIndex, ClickType.DEV_MID_DETAIL);
                    } else {
                        devOptionsPopWindow = popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.DEVOPTIONS, deviceInfo, channelInfo, null);
                    }
                } else {
                    if (channelInfo == null) {
                        onDeviceClick(position, childIndex, ClickType.DEV_SETTINGS);
                    } else {
                        devOptionsPopWindow = popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.DEVOPTIONS, deviceInfo, channelInfo, null);
                    }
                }
                break;
            case PLAY_ALL:
                // -1 is passed as the channel index here, where PREVIEW passes the tapped
                // childIndex.
                DeviceMainPageHelper.openLivePlayer(deviceInfo, -1, false);
                break;
            case ARC_MID_DETAIL:
            case DEV_MID_DETAIL:
                // ARC_MID_DETAIL and DEV_MID_DETAIL share this route and pass the whole device
                // under "DEVICE_INFO".
                ARouter.getInstance().build("/DHDeviceModule/activity/DeviceDetailActivity").withSerializable("DEVICE_INFO",deviceInfo).navigation();
                break;
            case PREVIEW:
                DeviceMainPageHelper.openLivePlayer(deviceInfo, childIndex, false);
                break;
            case DEV_SETTINGS:
                // Uses the first channel's id, or "-1" when the channel list is null or empty.
                String channelId = (deviceInfo.getChannels() != null && deviceInfo.getChannels().size() > 0)
                        ? deviceInfo.getChannels().get(0).getChannelId() : "-1";
                DeviceMainPageHelper.openDeviceSettings(getActivity(), deviceInfo.getDeviceId(),
                        channelId, DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
                break;
            case AP_SETTINGS:
                // A childIndex at or past the AP count does nothing, so a stale row cannot index
                // past the list.
                if (childIndex < deviceInfo.getAps().size()) {
                    String apId = deviceInfo.getAps().get(childIndex).getApId();
                    DeviceMainPageHelper.openDeviceSettings(getActivity(), deviceInfo.getDeviceId(),
                            apId, DeviceMainPageHelper.ChildType.AP, Constants.DeviceSettingType.DEV_SETTING);
                }
                break;
            case HELP:
                ProviderManager.getSmartHomeProvider().goHelp(getActivity());
                break;
            case WIFI_STATE:
                // With the SIMCA ability, the window follows the network access type, compared
                // case-insensitively to the enum names; a type matching none of LAN, Wifi or
                // SIMCard shows nothing. Without the ability the Wi-Fi window is always used.
                if (deviceInfo.hasAbility("SIMCA")) {
                    if (DHDevice.NetworkAccessType.LAN.name().equalsIgnoreCase(deviceInfo.getNetworkAccessType())) {
                        popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.LAN, deviceInfo, channelInfo, null);
                    } else if (DHDevice.NetworkAccessType.Wifi.name().equalsIgnoreCase(deviceInfo.getNetworkAccessType())) {
                        popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.WIFI, deviceInfo, channelInfo, null);
                    } else if (DHDevice.NetworkAccessType.SIMCard.name().equalsIgnoreCase(deviceInfo.getNetworkAccessType())) {
                        popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.SIMCARD, deviceInfo, channelInfo, null);
                    }
                } else {
                    popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.WIFI, deviceInfo, channelInfo, null);
                }
                break;
            case POWER_STATE:
                statePopWindow = popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.POWER, deviceInfo, channelInfo, null);
                break;
            case LOCK_STATE:
                statePopWindow = popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.LOCK, deviceInfo, channelInfo, null);
                break;
            case CLOUD_STATE:
                // This case relies on the row having a channel and opens that channel's
                // cloud-storage settings page.
                String channelId2 = channelInfo.getChannelId();
                DeviceMainPageHelper.openDeviceSettings(getActivity(), deviceInfo.getDeviceId(), channelId2, DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_CLOUD_STORAGE);
                break;
        }
    }

    @Override
    protected void initViews(View rootView) {
        // initList must run before anything that touches listView, footerView or familyContainer;
        // initTitle sets up titleBar, which setPlayAllIcon and updatePlayAllIcon need.
        initTitle(rootView);
        initList(rootView);
        initTipContainer(rootView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && presenter != null) {
            presenter.onPageVisible();
            refreshAdapter();
            presenter.refreshPageState();
        }
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        presenter.refreshDevices();
        // The icon stays in its disabled form until stopRefreshing's delayed runnable restores it.
        setPlayAllIcon(R.drawable.home_icon_playall_disable);
    }

    @Override
    public void updateListMode(ListMode listMode, boolean isMore) {
        // isMore false removes the second left icon (resource 0). Otherwise DEVICE mode shows the
        // normal-mode icon and any other mode shows the big-picture icon.
        if (isMore) {
            titleBar.setIconLeft2(listMode == ListMode.DEVICE ?
                    R.drawable.common_icon_normalmode : R.drawable.common_icon_bigpicturemode);
        } else {
            titleBar.setIconLeft2(0);
        }
    }

    /**
     * isMore also controls familyContainer, so a true value shows it even when initList hid it for
     * overseas. SORT_DISABLE leaves the button visible and clickable at half opacity, and onClick
     * then shows a toast instead of opening the sort screen.
     */
    protected void updateSortState(ListSortState sortState, boolean isMore) {
        if (isMore) {
            familyContainer.setVisibility(View.VISIBLE);
        } else {
            familyContainer.setVisibility(View.GONE);
        }
        switch (sortState) {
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
        }
    }

    @Override
    public void showShareMenu(final DHChannel channelInfo) {
        // Three entries share one text style; Cancel gets the bottom-row background and a
        // different colour.
        ArrayList<CommonMenu4Lc> list = new ArrayList<>();
        CommonMenu4Lc item = new CommonMenu4Lc();
        item.setStringId(R.string.device_live_share_set_live_time_menu);
        item.setTextAppearance(R.style.mobile_common_TextAppearance_17sp_lc_2c2c2c);
        item.setDrawId(R.drawable.device_greyline_btn);
        item.setColorId(R.color.c32);
        list.add(item);

        item = new CommonMenu4Lc();
        item.setStringId(R.string.device_live_share_close_live_share_menu);
        item.setTextAppearance(R.style.mobile_common_TextAppearance_17sp_lc_2c2c2c);
        item.setDrawId(R.drawable.device_greyline_btn);
        item.setColorId(R.color.c32);
        list.add(item);

        item = new CommonMenu4Lc();
        item.setStringId(R.string.common_cancel);
        item.setTextAppearance(R.style.mobile_common_TextAppearance_17sp_lc_2c2c2c);
        item.setDrawId(R.drawable.device_greyline_bottom_btn);
        item.setColorId(R.color.c50);
        list.add(item);

        BottomMenuDialog dialog = new BottomMenuDialog();
        // The tip shows the current share expiry. getLivePublicExpire is treated as seconds and
        // multiplied by 1000: an expiry of 1000 becomes 1,000,000 ms. With no cached extra, 0 is
        // formatted.
        DHChannelExtra channelExtra = ProviderManager.getDeviceCacheManager().getChannelExtra(channelInfo.getDeviceId(), channelInfo.getChannelId());
        long oldEndTime = 0;
        if (null != channelExtra) {
            oldEndTime = channelExtra.getLivePublicExpire();
        }

        dialog.setTip(R.layout.device_live_dialog_title_layout, DateUtils.formatTime(
                oldEndTime * 1000L));
        dialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc item) {
                // Items are matched by string resource id; Cancel has no action of its own here.
                if (item.getStringId() == R.string.device_live_share_set_live_time_menu) {
                    openLiveEndTimeDialog(channelInfo);
                } else if (item.getStringId() == R.string.device_live_share_close_live_share_menu) {
                    confirmCloseLiveShare(channelInfo);
                } else if (item.getStringId() == R.string.common_cancel) {
                }
            }
        });

        Bundle bundle = new Bundle();
        // The menu items reach the dialog only through its arguments under "BUTTON_KEY_LIST", so
        // they must be set before show.
        bundle.putParcelableArrayList("BUTTON_KEY_LIST", list);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getSimpleName());
        dialog.setCancelOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    public void checkCameraPermission(final String deviceId) {
        // An account that needs email binding cannot add a device. The overseas build shows the
        // bind-email dialog and the other build shows the phone-binding dialog, and no permission
        // is requested in either case. deviceId is null when the title-bar add icon is the caller.
        if (ProviderManager.getAccountProvider().needBindEmail()) {
            if (DeviceCapabilityUtils.isOverseas()){
                showBindEmailDialog();
            }else{
                showWeixinAddDeviceDialog();
            }
        } else {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    DeviceMainPageHelper.openAddDevice(deviceId);
                }
            });
        }
    }

    /**
     * A null channel is ignored; otherwise the chosen end time goes to the presenter as a change
     * to an existing share.
     */
    private void setLiveDeadline(DHChannel channelInfo, long endTime) {
        if (channelInfo != null) {
            presenter.modifyLiveShareTime(channelInfo, endTime);
        }
    }

    @Override
    public void showSharePopup(String title, String content, long longtimeStamp) {
        // The window is reused, so only title and content are replaced here and the share type is
        // set again on every call.
        if (sharePopupWindow == null) {
            sharePopupWindow = new LCSharePopupWindow(getActivity(), 0, title, content);
        } else {
            sharePopupWindow.setTitle(title);
            sharePopupWindow.setContent(content);
        }

        // longtimeStamp is in seconds and a positive value is shown as an end time in ms. For
        // example, 60 is passed as 60000 with the full-title layout. Zero or less uses the
        // sub-title layout and sets no end time.
        if (longtimeStamp > 0) {
            sharePopupWindow.setEndTime(longtimeStamp * 1000);
            sharePopupWindow.setShareType(LCSharePopupWindow.SHARE_WEIXIN_TYPE.FULL_TITLE);
            sharePopupWindow.show(getActivity().findViewById(R.id.main));
        } else {
            sharePopupWindow.setShareType(LCSharePopupWindow.SHARE_WEIXIN_TYPE.SUB_TITLE);
            sharePopupWindow.show(getActivity().findViewById(R.id.main));
        }
    }

    @Override
    public void onChannelAction(String deviceId, String channelId, boolean connectStatus, ClickType type) {
        // Only CAMERA_ACTION is handled; other types are ignored.
        switch (type) {
            case CAMERA_ACTION:
                presenter.doCameraAction(deviceId, channelId, connectStatus);
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshDeviceList(List<DataInfo> list, boolean nomore, ListSortState sortState, boolean onlyHasIPC) {
        if (list == null || list.size() == 0) {
            if (!nomore) {
                tipContainer.setVisibility(View.VISIBLE);
                familyContainer.setVisibility(View.GONE);
            }
            if (adapter == null) {
                // With a null list the new adapter is given that null list, because this branch is
                // also taken for null.
                initAdapter();
                adapter.setData(list);
                listView.setAdapter(adapter);
            } else {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            // PULL_FROM_START turns off pull-up loading, so an empty page cannot ask for more.
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            tipContainer.setVisibility(View.GONE);
            if (adapter == null) {
                initAdapter();
                adapter.setData(list);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        }
        // nomore is passed on as updateSortState's isMore flag, and onlyHasIPC decides whether the
        // play-all icon is shown.
        updateSortState(sortState, nomore);
        updatePlayAllIcon(onlyHasIPC);
    }

    @Override
    public void updateMessageIcon(boolean msg) {
        titleBar.setIconRight2(msg ? R.drawable.common_icon_message_on : R.drawable.common_icon_message_off);
    }

    @Override
    public void showDisturbDialog() {
        // Cancel does nothing. Confirm stores the never-remind choice first, and only when the box
        // is ticked, then calls confirmDisturb.
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.common_hint)
                .setMessage(R.string.device_disturb_tip)
                .setCheckBoxText(R.string.device_disturb_not_remind_tip)
                .setNegativeButton(R.string.common_cancel, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean ischeck) {
                    }
                }).setPositiveButton(R.string.device_disturb_ok, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean ischeck) {
                if (ischeck) {
                    presenter.setDisturbNeverRemind(true);
                }
                presenter.confirmDisturb();
            }
        }).create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    protected void initTitle(View rootView) {
        titleBar = (CommonTitle) rootView.findViewById(R.id.common_title);
        // The overseas build uses the generic device title and the other build uses its own title
        // string.
        int resid = DeviceCapabilityUtils.isOverseas() ? R.string.mobile_common_device :
                R.string.device_lorreno_title;
        titleBar.initView(0, R.drawable.common_nav_add_n, resid);
        int tab_main = ProviderManager.getAppProvider().getDefaultTabIndex();
        // When the default tab index is 0, the centre title is replaced with the first cached
        // tab's icon name.
        if (tab_main == 0)
            titleBar.setTitleTextCenter(TabListInfo.getTabListFormCache(getActivity()).get(0).getIconName());
        // These are starting states; updateMessageIcon and updateListMode replace them once the
        // presenter reports.
        titleBar.setIconRight2(R.drawable.common_icon_message_off);
        titleBar.setIconLeft2(R.drawable.common_icon_normalmode);
        titleBar.setOnTitleClickListener(this);
    }

    // 上拉加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // false is passed to loadMoreDevices, and the play-all icon is disabled until
        // stopRefreshing restores it.
        presenter.loadMoreDevices(false);
        setPlayAllIcon(R.drawable.home_icon_playall_disable);
    }

    @Override
    public void showLiveShareDeadline(final DHChannel channelInfo) {
        // Once the never-remind flag is stored, the hint is skipped and the end-time dialog opens
        // directly.
        final PreferenceHelper sp = PreferenceHelper.getInstance(getActivity());
        boolean remind = sp.getBoolean("media_play_is_never_remind_live_share_deadline", false);
        if (!remind) {
            CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                    .setTitle(R.string.common_hint)
                    .setCancelable(true)
                    .setCheckBoxText(R.string.device_live_share_share_never_remind)
                    .setMessage(R.string.device_live_share_set_valid_period_first)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.common_confirm, new CommonDialog.ClickListener() {
                        @Override
                        public void onClick(CommonDialog commonDialog, int which, boolean isChecked) {
                            showEndTimeDialog(channelInfo);
                            // The flag is saved only when the user confirms with the box ticked;
                            // cancelling stores nothing.
                            if (isChecked) {
                                sp.putBoolean("media_play_is_never_remind_live_share_deadline", true);
                            }
                        }
                    }).create();
            dialog.show(getFragmentManager(), dialog.getClass().getName());
        } else {
            showEndTimeDialog(channelInfo);
        }

    }

    private void showEndTimeDialog(final DHChannel channelInfo) {
        // A positive end time from this dialog goes through clearLiveDeadline to
        // presenter.openLiveShare; zero or less is ignored. The dialog is shown through
        // getFragmentManager under the same tag openLiveEndTimeDialog uses.
        endTimeDialog = new EndTimeDialog();
        endTimeDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long endTime = endTimeDialog.getEndTime();
                if (endTime > 0) {
                    clearLiveDeadline(channelInfo, endTime);
                }
            }
        });

        Bundle bundle = new Bundle();
        endTimeDialog.setArguments(bundle);
        endTimeDialog.show(getFragmentManager(), "EndTimeSettingDialog1");
    }

    public void openLiveEndTimeDialog(final DHChannel channelInfo) {
        // Same dialog as showEndTimeDialog, but a positive end time goes through setLiveDeadline
        // to modifyLiveShareTime, and it is shown through the activity's support fragment manager.
        endTimeDialog = new EndTimeDialog();
        endTimeDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long endTime = 0;
                endTime = endTimeDialog.getEndTime();
                if (endTime > 0) {
                    setLiveDeadline(channelInfo, endTime);
                }
            }
        });
        Bundle bundle = new Bundle();
        endTimeDialog.setArguments(bundle);
        endTimeDialog.show(getActivity().getSupportFragmentManager(), "EndTimeSettingDialog1");
    }

    private void clearLiveDeadline(DHChannel channelInfo, long endTime) {
        // A null channel is ignored; otherwise the end time is handed to presenter.openLiveShare.
        if (channelInfo != null) {
            presenter.openLiveShare(channelInfo, endTime);
        }
    }

    /**
     * The icon is changed only while the left icon is visible, and its enabled state is the
     * negation of pullListView.isRefreshing().
     */
    private void setPlayAllIcon(int resId) {
        // Callers pass the disabled drawable when a pull starts, and the normal one from
        // stopRefreshing's delayed runnable.
        if (titleBar.isIconLeftVisible()) {
            titleBar.setIconLeft(resId);
            titleBar.setTitleEnabled(!pullListView.isRefreshing(), CommonTitle.ID_LEFT);
        }
    }

    protected void updatePlayAllIcon(boolean enable) {
        // The drawable and the enabled flag both follow the refreshing state, and enable false
        // clears the icon (resource 0). For example, enable true while refreshing gives the
        // disabled drawable and a disabled left button.
        int resId = pullListView.isRefreshing() ? R.drawable.home_icon_playall_disable : R.drawable.home_icon_playall;
        titleBar.setTitleEnabled(!pullListView.isRefreshing(), CommonTitle.ID_LEFT);
        titleBar.setIconLeft(enable ? resId : 0);
    }

    @Override
    public void refreshAdapter() {
        // Redraws with the data already held; does nothing before the first list arrives or after
        // release.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void initList(View rootView) {
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.device_list);
        pullListView.setOnRefreshListener(this);
        // getLoadingLayoutProxy(true, false) sets the pull-down header texts and (false, true)
        // sets the pull-up footer texts.
        pullListView.getLoadingLayoutProxy(true, false).setPullLabel
                (getString(R.string.mobile_common_pull_down_to_refresh));
        pullListView.getLoadingLayoutProxy(true, false).setRefreshingLabel
                (getString(R.string.mobile_common_data_loading));
        pullListView.getLoadingLayoutProxy(true, false).setReleaseLabel
                (getString(R.string.mobile_common_release_to_refresh));
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.mobile_common_release_to_load));
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.mobile_common_release_to_load));
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.mobile_common_data_loading_more));
        listView = pullListView.getRefreshableView();
        refreshTip = (TextView) rootView.findViewById(R.id.refresh_tip);
        // The footer is inflated with no parent and added here, before refreshDeviceList sets the
        // adapter; on platform versions before KitKat, ListView accepts footers only before
        // setAdapter.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_item, null);
        listView.addFooterView(footerView, null, true);
        listView.setFooterDividersEnabled(false);
        sortButton = (TextView) footerView.findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(this);
        familyContainer = footerView.findViewById(R.id.lc_family_container);
        // Outside the overseas build the advertisement header is prepared and both family
        // shortcuts go to onClick; overseas hides the shortcuts.
        if (!DeviceCapabilityUtils.isOverseas()) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_item, null);
            familyContainer.findViewById(R.id.tv_home_plugin).setOnClickListener(this);
            familyContainer.findViewById(R.id.tv_home_sensor).setOnClickListener(this);
        } else {
            familyContainer.setVisibility(View.GONE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean showRefreshTip = false;
                // The tip is wanted only while a refresh is running and the first visible item is
                // not position 0, that is, when the pull header cannot be seen.
                if (firstVisibleItem != 0 && pullListView.isRefreshing()) {
                    showRefreshTip = true;
                } else {
                    showRefreshTip = false;
                }
                showRefreshTip(showRefreshTip);
            }
        });
    }

    public void showRefreshTip(boolean show){
        // Acts only on a change of visibility, so the slide animation and the presenter callback
        // fire once per change even though onScroll calls this many times.
        if (show) {
            if (refreshTip.getVisibility() == View.GONE) {
                TranslateAnimation anim = DeviceMainPageHelper.createSlideDownAnimation();
                refreshTip.setAnimation(anim);
                refreshTip.setVisibility(View.VISIBLE);
                presenter.onRefreshTipChanged(true, true);
            }
        } else {
            if (refreshTip.getVisibility() == View.VISIBLE) {
                TranslateAnimation anim = DeviceMainPageHelper.createSlideUpAnimation();
                refreshTip.setAnimation(anim);
                refreshTip.setVisibility(View.GONE);
                presenter.onRefreshTipChanged(false, false);
            }
        }
    }

    @Override
    public void dismissEndTimeDialog() {
        // Dismisses only the last dialog stored in endTimeDialog; the reference is kept.
        if (endTimeDialog != null) {
            endTimeDialog.dismiss();
        }
    }

    protected void initTipContainer(View rootView) {
        tipContainer = (LinearLayout) rootView.findViewById(R.id.device_tip_container);
    }

    public void confirmCloseLiveShare(final DHChannel channelInfo) {
        // Cancel has no listener; confirm asks the presenter to close this channel's share.
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.common_hint)
                .setMessage(R.string.device_live_close_seed_share_msg)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                        presenter.closeLiveShare(channelInfo);
                    }
                })
                .create();
        dialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    private void showEncryptionShareDialog(final DHChannel channel) {
        // A null channel shows nothing. Confirm opens the encryption settings page with the
        // channel's device_id and channel_id.
        if(channel != null){
            CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                    .setMessage(R.string.device_live_encryption_share_message)
                    .setTitle(R.string.device_live_encryption_share_title)
                    .setPositiveButton(R.string.device_live_encryption_ok, new CommonDialog.ClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int which, boolean isChecked) {
                            Bundle args = new Bundle();
                            args.putString("device_id", channel.getDeviceId());
                            args.putString("channel_id", channel.getChannelId());
                            ProviderManager.getAppProvider().goEncryptionSetting(getActivity(), args);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .create();
            dialog.show(getFragmentManager(), dialog.getClass().getName());
        }
    }

    private void showLinkageDialog(final String deviceId, final String apId) {
        // Yes opens the AP's settings on the linkage page; no does nothing.
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.device_ap_pair_succeed_goto_linkage_tip)
                .setNegativeButton(R.string.device_ap_pair_succeed_goto_linkage_no, null)
                .setPositiveButton(R.string.device_ap_pair_succeed_goto_linkage_yes, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {

                        DeviceMainPageHelper.openDeviceSettings(getActivity(), deviceId, apId, DeviceMainPageHelper.ChildType.AP, Constants.DeviceSettingType.DEV_LINKAGE);
                    }
                }).create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    @Override
    public void onTitleClick(int position) {
        // ID_LEFT is play-all, ID_LEFT_2 toggles list mode, ID_RIGHT starts adding a device with a
        // null id, and ID_RIGHT_2 opens messages.
        switch (position) {
            case CommonTitle.ID_LEFT:
                presenter.playAll();
                break;
            case CommonTitle.ID_LEFT_2:
                presenter.switchListMode();
                break;
            case CommonTitle.ID_RIGHT:
                checkCameraPermission((String) null);
                break;
            case CommonTitle.ID_RIGHT_2:
                presenter.openMessageCenter();
                break;
            default:
                break;
        }
    }

    protected void initAdapter() {
        // Registers this fragment as the listener, so row taps reach onDeviceClick and
        // onChannelAction.
        adapter = new DeviceAdapter(getActivity());
        adapter.setOnDeviceClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id decides the action. It covers the footer (family shortcuts, sort button) and
        // the advertisement header (image, close button).
        int id = v.getId();
        if (R.id.tv_home_plugin == id) {
            ProviderManager.getSmartHomeProvider().goPluginPage();
        } else if (R.id.tv_home_sensor == id) {
            ProviderManager.getSmartHomeProvider().goSensorPage();
        } else if (R.id.sort_btn == id) {
            if (ListSortState.SORT_ENABLE.equals(presenter.getSortState())) {
                // Sorting opens only in SORT_ENABLE. The device list is passed as a serializable
                // ArrayList, so getDeviceList must return an ArrayList at runtime. The request
                // code lets the activity route the result.
                ARouter.getInstance().build("/DHDeviceModule/activity/DeviceSortActivity").withSerializable("device_list_param",(ArrayList)presenter.getDeviceList()).navigation(getActivity(), DeviceMainPageHelper.REQUEST_CODE_DEVICE_SORT);
            } else {
                showToastInfo(R.string.device_sort_disable_tip);
            }
        } else if (R.id.close_btn == id) {
            hideAdvertisement(false);
        } else if (R.id.adv_img == id) {
            Bundle data = new Bundle();
            data.putString("url", presenter.getAdvertisementUrl());
            data.putBoolean("IS_SUPORT_SHARE", true);
            ProviderManager.getAppProvider().goWebView(getActivity(), data);
            // After the web view opens, the header is removed one second later with isScroll true;
            // the close button removes it with false.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAdvertisement(true);
                }
            }, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are built before any view exists, because finishRefreshing and stopRefreshing use
        // handler from onViewCreated onward.
        handler = new Handler();
        popWindowFactory = new PopWindowFactory();
        permissionHelper = new PermissionHelper(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_device_main, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super; firstResume is not reset, so a recreated view's first resume still
        // calls refreshPageState.
        releaseResources();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Only DeviceShareEvent is handled, and each code reads its own bundle keys.
        if (event instanceof DeviceShareEvent) {
            String eventCode = event.getCode();
            if (DeviceShareEvent.CHANNEL_INFO_CHANGED.equals(eventCode)) {
                Bundle bundle = ((DeviceShareEvent) event).getBundle();
                String deviceId = bundle.getString("device_id");
                String channelId = bundle.getString("channel_id");
                // Only the single row is refreshed, and only when an adapter already exists.
                if (adapter != null)
                    adapter.refreshChannel(deviceId, channelId);
            } else if (DeviceShareEvent.DEVICE_LIST_CHANGED.equals(eventCode)) {
                presenter.reloadDeviceList();
            } else if (DeviceShareEvent.DEVICE_INFO_CHANGED.equals(eventCode)) {
                Bundle bundle = ((DeviceShareEvent) event).getBundle();
                String deviceId = bundle.getString("device_id");
                presenter.updateDevice(deviceId);
            } else if (DeviceShareEvent.SHOW_ADVERTISEMENT.equals(eventCode)) {
                showAdvertisement();
            } else if (DeviceShareEvent.LIVE_SHARE.equals(eventCode)) {
                Bundle bundle = ((DeviceShareEvent) event).getBundle();
                boolean needEncry = bundle.getBoolean("deviceEncryptParam", false);
                DHChannel channel = (DHChannel) bundle.getSerializable("DATA_CHANNEL");
                if (channel != null) {
                    // An encrypted share goes to the encryption dialog, so requestLiveShare is
                    // only reached with needEncry false.
                    if (needEncry) {
                        showEncryptionShareDialog(channel);
                    } else {
                        presenter.requestLiveShare(needEncry, channel);
                    }
                }
            } else if (DeviceShareEvent.REFRESH_DEVICE_LIST.equals(eventCode)) {
                presenter.refreshDevices();
            } else if (DeviceShareEvent.AP_PAIR_SUCCEED.equals(eventCode)) {
                // Only the overseas build handles this, and the presenter decides whether the
                // linkage hint is still due.
                if (DeviceCapabilityUtils.isOverseas()) {
                    Bundle bundle = ((DeviceShareEvent) event).getBundle();
                    String deviceId = bundle.getString("device_id");
                    String apId = bundle.getString("ap_id");
                    if (presenter.needShowLinkageTip(deviceId, apId)) {
                        showLinkageDialog(deviceId, apId);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume, since onViewCreated has just asked for devices.
        if (!firstResume) {
            presenter.refreshPageState();
        }
        firstResume = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts at once with refreshDevices, while finishRefreshing shows the refreshing
        // header 500 ms later.
        finishRefreshing();
        presenter.refreshDevices();
    }

    public void finishRefreshing() {
        // A refresh still running is first completed by stopRefreshing, 200 ms from now. The
        // runnable below, 500 ms from now, completes anything still refreshing and then puts the
        // list into its refreshing state.
        if (pullListView.isRefreshing()) {
            stopRefreshing();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pullListView.isRefreshing()) {
                    pullListView.onRefreshComplete();
                }
                pullListView.setRefreshing(true);
            }
        }, 500);
    }


    private void showWeixinAddDeviceDialog() {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.device_login_weixin_add_device_content)
                .setNegativeButton(R.string.device_login_weixin_add_device_cancel, null)
                .setPositiveButton(R.string.device_login_weixin_bind_phone_tip, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {

                        // Opens the account page with 3000; showBindEmailDialog passes 3001.
                        ProviderManager.getAccountProvider().openUserChangeActivity(getActivity(), 3000);
                    }
                }).create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());

    }

    private void showBindEmailDialog() {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_need_bind_email)
                .setNegativeButton(R.string.device_login_weixin_add_device_cancel, null)
                .setPositiveButton(R.string.device_login_weixin_bind_phone_tip, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean isChecked) {

                        ProviderManager.getAccountProvider().openUserChangeActivity(getActivity(), 3001);
                    }
                }).create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only for overseas; the null check skips calls made before the presenter exists.
        if (isVisibleToUser && presenter != null && DeviceCapabilityUtils.isOverseas()) {
            presenter.onPageVisible();
            refreshAdapter();
            presenter.refreshPageState();
        }
    }

    private void showAdvertisement() {
        // Needs both a headerView and an advertisement. Each passing call adds the header again,
        // and the image and close button then go to onClick.
        if (headerView != null && presenter.hasAdvertisement()) {
            listView.addHeaderView(headerView, null, true);
            listView.setHeaderDividersEnabled(false);
            ImageView img = (ImageView) headerView.findViewById(R.id.adv_img);
            ImageView close = (ImageView) headerView.findViewById(R.id.close_btn);
            img.setOnClickListener(this);
            close.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(presenter.getAdvertisementImageUrl(),
                    img, DeviceMainPageHelper.createAdImageOptions());
        }
    }

    /**
     * 隐藏广告,当点击关闭广告或者进入广告所引导的界面时调用
     */
    private void hideAdvertisement(boolean isScroll) {
        // The count covers every header view in listView, not only headerView; the presenter is
        // told of the close whether or not a header was removed.
        if (headerView != null && listView.getHeaderViewsCount() != 0)
            listView.removeHeaderView(headerView);
        presenter.closeAdvertisement(isScroll);
    }
}
