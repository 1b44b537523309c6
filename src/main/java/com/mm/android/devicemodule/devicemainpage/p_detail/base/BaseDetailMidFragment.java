/*
 * Drives the middle section of a device detail screen: a collapsing header with the device picture
 * and name, a row of operation buttons, network, SIM and power badges, and an expandable list of
 * child items such as channels and access points. The fragment is the view side of a presenter
 * pair; it creates the presenter, gives it the device from the arguments in initData, and then
 * redraws itself when the presenter calls back through the DeviceMidView methods. Subclasses
 * decide which operation controls exist through the abstract has* methods, and those answers gate
 * both visibility and enabling. Clicks on buttons, list children and dialogs are turned into
 * presenter calls, permission requests or navigation. Event-bus messages about the current device
 * trigger refreshes.
 */
package com.mm.android.devicemodule.devicemainpage.p_detail.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;

import com.google.android.material.appbar.AppBarLayout;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.mid.DeviceMidPresenter;
import com.mm.android.devicemodule.devicemainpage.contract.mid.DeviceMidView;
import com.mm.android.devicemodule.devicemainpage.adapter.DeviceMidExpandChildAdapter;
import com.mm.android.devicemodule.devicemainpage.presenter.DeviceMidPresenterImpl;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceChildGroup;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceDetailInfo;
import com.mm.android.devicemodule.devicemainpage.p_mode.GatewayModeChangeActivity;
import com.mm.android.devicemodule.devicemainpage.views.DHLCDeviceDetailInfoDialog;
import com.mm.android.devicemodule.devicemainpage.views.popwindow.PopWindowFactory;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.views.VideoEncryptInputDialog;
import com.mm.android.devicemodule.base.popwindow.BasePopWindow;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.AlphaChangeEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Base fragment for the middle detail page; the type parameter fixes the presenter type, and the
 * class itself listens for button clicks, list child clicks, detail dialog switches and password
 * dialog input.
 */
public abstract class BaseDetailMidFragment<T extends DeviceMidPresenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, DeviceMidView, DeviceMidExpandChildAdapter.ChildClickListener,
        DHLCDeviceDetailInfoDialog.SwitchListener, VideoEncryptInputDialog.EncryptInputListener {
    /**
     * Created lazily on the first showEncryptDialog call and reused afterwards, so its title and
     * message stay those of that first call.
     */
    private VideoEncryptInputDialog encryptDialog;
    /**
     * Read by the detail dialog callbacks below, which check it for null only in
     * showDetailLoadFailed.
     */
    private DHLCDeviceDetailInfoDialog deviceDetailDialog;
    /**
     * Holds the last power or Wi-Fi popup from onChildClick so onDestroyView can dismiss it along
     * with the view.
     */
    BasePopWindow loadingDialog;
    /**
     * Built in initViews with this fragment as owner; the camera and microphone checks go through
     * it before adding devices or starting talk.
     */
    PermissionHelper permissionRequester;
    /**
     * Builds the power and Wi-Fi popups for list children.
     */
    PopWindowFactory popWindowFactory;
    /**
     * Created in initChildAdapter; receives the grouped child items and reports child clicks back
     * to this fragment.
     */
    protected DeviceMidExpandChildAdapter childAdapter;
    protected AppBarLayout appBarLayout;
    protected TextView deviceNameView;
    protected ExpandableListView expandableListView;
    protected LinearLayout operationContainer;
    protected TextView ignoreAlarmSoundButton;
    /**
     * Lets onResume skip the first resume, because initData has just loaded the device at that
     * point.
     */
    private boolean isFirstResume = true;
    protected TextView modeButton;
    /**
     * Image options for the header picture: cached in memory and on disk, EXIF orientation
     * applied, no downscaling, full ARGB_8888 colour.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.NONE).build();
    protected ImageView headerImage;
    protected TextView offlineText;
    protected ProgressBar progressBar;
    protected ImageView settingImage;
    protected View stateLayout;
    protected TextView talkButton;
    protected LinearLayout sirenCountdownContainer;
    protected TextView sirenCountdownText;
    protected RelativeLayout sirenContainer;
    protected TextView sirenButton;
    protected TextView electricStateButton;
    protected TextView netAccessStateButton;
    protected TextView simStateButton;
    protected Toolbar toolbar;
    protected TextView titleView;

    /**
     * Whether the subclass shows the ignore-alarm-sound button; read by updateViewVisibility and
     * again on every setControlsEnabled call, so it should keep returning the same value.
     */
    public abstract boolean hasIgnoreAlarm();

    /**
     * Whether the mode button is shown; when false, updateViewVisibility leaves its visibility
     * unchanged.
     */
    public abstract boolean hasMode();

    /**
     * Whether the siren block is shown; when true, updateViewVisibility also asks the presenter
     * for the current siren state.
     */
    public abstract boolean hasSiren();

    /**
     * Whether the network and power state row is shown; when false, updateViewVisibility leaves
     * its visibility unchanged.
     */
    public abstract boolean hasStateLayout();

    /**
     * Whether the talk button is shown; a selected talk button is also acted on in onPause.
     */
    public abstract boolean hasTalk();

    /**
     * Routes bus events to the presenter. Most device-specific events only act when their
     * "device_id" bundle entry names the device this page shows, so events about other devices are
     * ignored.
     */
    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        String eventName = baseEvent.getCode();
        // Only the refresh code is compared without regard to case; the other pairing codes must
        // match exactly.
        if (baseEvent instanceof ApPairEvent) {
            if (ApPairEvent.EVENT_REFRESH.equalsIgnoreCase(eventName)) {
                ((DeviceMidPresenter) this.presenter).refreshData();
            } else if (ApPairEvent.EVENT_DEVICE_CHANGED.equals(eventName)) {
                // A change to this device reloads all data, while a state event below only updates
                // the device record by id.
                String deviceId = ((ApPairEvent) baseEvent).getBundle().getString("device_id");
                if (((DeviceMidPresenter) this.presenter).isCurrentDevice(deviceId)) {
                    ((DeviceMidPresenter) this.presenter).refreshData();
                }
            } else if (ApPairEvent.EVENT_DEVICE_STATE.equals(eventName)) {
                String deviceId = ((ApPairEvent) baseEvent).getBundle().getString("device_id");
                if (((DeviceMidPresenter) this.presenter).isCurrentDevice(deviceId)) {
                    ((DeviceMidPresenter) this.presenter).updateDevice(deviceId);
                }
            } else if (ApPairEvent.EVENT_AP_PAIR.equals(eventName) && DeviceHelper.hasPermission()) {
                // A pairing event needs both the user permission check and the presenter's
                // confirmation that this access point is paired to this device before the linkage
                // prompt appears.
                Bundle bundle = ((ApPairEvent) baseEvent).getBundle();
                String deviceId = bundle.getString("device_id");
                String apId = bundle.getString("ap_id");
                if (((DeviceMidPresenter) this.presenter).isCurrentDevice(deviceId) && ((DeviceMidPresenter) this.presenter).checkApPaired(deviceId, apId)) {
                    showLinkageDialog(deviceId, apId);
                }
            }
        } else if (baseEvent instanceof RenameSuccessEvent) {
            // Rename events are matched by code against the Disarm, Away and Home arming names,
            // ignoring case; any of them for this device reloads the data.
            if (UniAlarmMessageType.Disarm.name().equalsIgnoreCase(eventName) || UniAlarmMessageType.Away.name().equalsIgnoreCase(eventName) || UniAlarmMessageType.Home.name().equalsIgnoreCase(eventName)) {
                String deviceId = ((RenameSuccessEvent) baseEvent).getBundle().getString("device_id");
                if (((DeviceMidPresenter) this.presenter).isCurrentDevice(deviceId)) {
                    ((DeviceMidPresenter) this.presenter).refreshData();
                }
            }
        } else if (baseEvent instanceof AlphaChangeEvent) {
            // Fades the toolbar title as the header scrolls.
            setTitleAlpha(((AlphaChangeEvent) baseEvent).getAlpha());
        }
    }

    /**
     * Writes the device name into the toolbar title and sets its alpha; it does nothing while the
     * presenter has no device, so early scroll events are ignored.
     */
    public void setTitleAlpha(float alpha) {
        if (((DeviceMidPresenter) this.presenter).getDevice() != null) {
            this.titleView.setText(((DeviceMidPresenter) this.presenter).getDevice().getName());
            this.titleView.setAlpha(alpha);
        }
    }

    /**
     * Asks whether to set up linkage after a successful pairing; "yes" opens the linkage settings
     * for that access point of that device, and "no" has no listener.
     */
    private void showLinkageDialog(final String deviceId, final String apId) {
        CommonDialog create = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.device_ap_pair_succeed_goto_linkage_tip).setNegativeButton(R.string.device_manager_no, null).setPositiveButton(R.string.device_manager_yes, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                DeviceMainPageHelper.openDeviceSettings(BaseDetailMidFragment.this.getActivity(), deviceId, apId, DeviceMainPageHelper.ChildType.AP, Constants.DeviceSettingType.DEV_LINKAGE);
            }
        }).create();
        create.show(getFragmentManager(), create.getClass().getName());
    }

    /**
     * Inflates without attaching to the container because the fragment manager attaches the
     * returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_detail_mid, viewGroup, false);
    }

    /**
     * Looks up every view the other methods use; the list and its adapter are set up first, and
     * each later method assumes these fields are set.
     */
    @Override
    protected void initViews(View view) {
        this.popWindowFactory = new PopWindowFactory();
        this.permissionRequester = new PermissionHelper(this);
        initExpandableList(view);
        this.appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        this.toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        this.settingImage = (ImageView) view.findViewById(R.id.setting_img);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.operationContainer = (LinearLayout) view.findViewById(R.id.operation_container);
        this.headerImage = (ImageView) view.findViewById(R.id.dev_header_bg);
        this.offlineText = (TextView) view.findViewById(R.id.offlineTxt);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.deviceNameView = (TextView) view.findViewById(R.id.device_name_tv);
        this.stateLayout = view.findViewById(R.id.state_ll);
        this.simStateButton = (TextView) view.findViewById(R.id.sim_state_btn);
        this.netAccessStateButton = (TextView) view.findViewById(R.id.netaccess_state_btn);
        this.electricStateButton = (TextView) view.findViewById(R.id.electric_state_btn);
        this.ignoreAlarmSoundButton = (TextView) view.findViewById(R.id.ignore_alarm_sound_btn);
        this.talkButton = (TextView) view.findViewById(R.id.talk_btn);
        this.sirenButton = (TextView) view.findViewById(R.id.siren_btn);
        this.sirenContainer = (RelativeLayout) view.findViewById(R.id.siren_container);
        this.sirenCountdownText = (TextView) view.findViewById(R.id.siren_countdown_txt);
        this.sirenCountdownContainer = (LinearLayout) view.findViewById(R.id.siren_countdown_container);
        this.modeButton = (TextView) view.findViewById(R.id.mode_btn);
        this.settingImage.setOnClickListener(this);
        // The toolbar's back arrow closes the whole host activity, not just this fragment, and
        // then reports the click to the analytics tracker.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                BaseDetailMidFragment.this.getActivity().finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Hides the default group arrow; protected so subclasses can change the list setup, which must
     * still end by creating the adapter.
     */
    protected void initExpandableList(View view) {
        this.expandableListView = (ExpandableListView) view.findViewById(R.id.child_list);
        this.expandableListView.setGroupIndicator(null);
        initChildAdapter();
    }

    /**
     * Subclasses may override this to install another adapter, but childAdapter and its click
     * listener must still be set because the view callbacks use them.
     */
    protected void initChildAdapter() {
        this.childAdapter = new DeviceMidExpandChildAdapter(getActivity());
        this.childAdapter.setChildClickListener(this);
        this.expandableListView.setAdapter(this.childAdapter);
    }

    /**
     * The presenter is created as the shared implementation and cast to T without a runtime check,
     * so a subclass that binds T to a different presenter type has to override this.
     */
    @Override
    public void createPresenter() {
        this.presenter = (T) new DeviceMidPresenterImpl<>(this);
    }

    /**
     * Loads the device from the "DEVICE_INFO" argument, then sets control visibility, which needs
     * the device because some steps query the presenter.
     */
    @Override
    protected void initData() {
        if (getArguments() != null) {
            ((DeviceMidPresenter) this.presenter).setDevice((DHDevice) getArguments().getSerializable("DEVICE_INFO"));
        }
        // Visibility is set before any data arrives so hidden controls never get click listeners.
        updateViewVisibility();
        String hDImage = ((DeviceMidPresenter) this.presenter).getDevice().getHDImage();
        // The device-type placeholder goes in first, so the header still shows an icon when the HD
        // image URL is empty or while the image is loading.
        updateHeaderImage();
        if (!TextUtils.isEmpty(hDImage)) {
            LogUtils.record("225650", hDImage);
            ImageLoader.getInstance().displayImage(hDImage, this.headerImage, this.displayImageOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, such as returning from settings, the presenter re-fetches the device
        // by the id stored in the arguments, so changes made elsewhere show up.
        if (!this.isFirstResume && getArguments() != null && getArguments().getSerializable("DEVICE_INFO") != null) {
            ((DeviceMidPresenter) this.presenter).updateDevice(((DHDevice) getArguments().getSerializable("DEVICE_INFO")).getDeviceId());
        }
        this.isFirstResume = false;
    }

    /**
     * Shows the operation controls the subclass asks for and sets whether the settings icon can be
     * pressed.
     */
    private void updateViewVisibility() {
        // Each control is either shown and wired to onClick or hidden, so onClick only ever sees
        // ids of visible controls.
        if (hasIgnoreAlarm()) {
            // Click listeners are attached only to the controls that are shown.
            this.ignoreAlarmSoundButton.setVisibility(View.VISIBLE);
            this.ignoreAlarmSoundButton.setOnClickListener(this);
        } else {
            this.ignoreAlarmSoundButton.setVisibility(View.GONE);
        }
        if (hasTalk()) {
            this.talkButton.setVisibility(View.VISIBLE);
            this.talkButton.setOnClickListener(this);
        } else {
            this.talkButton.setVisibility(View.GONE);
        }
        if (hasSiren()) {
            this.sirenContainer.setVisibility(View.VISIBLE);
            this.sirenContainer.setOnClickListener(this);
            ((DeviceMidPresenter) this.presenter).updateSirenState();
        } else {
            this.sirenContainer.setVisibility(View.GONE);
        }
        // Mode and state layout are only switched on here, never hidden, so their starting
        // visibility comes from the layout.
        if (hasMode()) {
            this.modeButton.setVisibility(View.VISIBLE);
            this.modeButton.setOnClickListener(this);
        }
        if (hasStateLayout()) {
            this.stateLayout.setVisibility(View.VISIBLE);
        }
        // The operation row is hidden only when none of the four buttons is used; the state layout
        // does not count here.
        if (hasIgnoreAlarm() || hasTalk() || hasSiren() || hasMode()) {
            this.operationContainer.setVisibility(View.VISIBLE);
        } else {
            this.operationContainer.setVisibility(View.GONE);
        }
        // Settings stay reachable for a user with the permission even when the device is disabled;
        // otherwise only while the device is not disabled.
        this.settingImage.setEnabled(DeviceHelper.hasPermission() || !((DeviceMidPresenter) this.presenter).isDeviceDisabled());
    }

    @Override
    public void onDataLoaded() {
    }

    /**
     * The device goes to the adapter before the items, so items can be drawn against the current
     * device when refreshItems rebuilds the list.
     */
    @Override
    public void showDetailItems(List<DeviceChildGroup> list) {
        this.childAdapter.setDevice(((DeviceMidPresenter) this.presenter).getDevice());
        this.childAdapter.setItems(list);
        this.childAdapter.refreshItems();
    }

    @Override
    public void notifyItemsChanged() {
        this.childAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItems() {
        this.childAdapter.refreshItems();
    }

    @Override
    public void expandAllGroups() {
        // Expands every group the adapter reports, for example groups 0 to 2 when there are three;
        // groups added later need another call.
        int groupCount = this.childAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            this.expandableListView.expandGroup(i);
        }
    }

    /**
     * Null-checked because the presenter may call this before initViews has found the view.
     */
    @Override
    public void setDeviceName(String name) {
        if (this.deviceNameView != null) {
            this.deviceNameView.setText(name);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateModeButton(String mode) {
        // The mode argument is not used; the label always comes from the device's current scene
        // mode, and the button is active only when the device is online and has the configure
        // function.
        DeviceMainPageHelper.showModeButton(this.modeButton, ((DeviceMidPresenter) this.presenter).getDevice().isOnline() && DeviceStateChecker.hasFunction(((DeviceMidPresenter) this.presenter).getDevice(), DHDevice.Function.configure.name()), ((DeviceMidPresenter) this.presenter).getDevice().getSceneMode(), getContext());
    }

    @Override
    public void updateNetworkStates() {
        // Refreshes the state badges for the abilities the device reports and shows the offline
        // banner when the device is not online.
        DHDevice device = ((DeviceMidPresenter) this.presenter).getDevice();
        // The SIM badge is only updated for devices with the "SIMCA" ability; a missing signal
        // record is shown the same way as having no SIM.
        if (device.hasAbility("SIMCA")) {
            if (device.getNetworkSignal() == null) {
                DeviceMainPageHelper.updateSimState(this.simStateButton, false, "", device.getStatus(), getContext());
            } else {
                String type = device.getNetworkSignal().getType();
                boolean hasSim = true;
                // An empty signal type or the NOSIM type both mean "no SIM"; for example type
                // "NOSIM" with intensity "3" still draws the no-SIM state.
                if (TextUtils.isEmpty(type) || DHDevice.SignalType.NOSIM.getSignalTypeStr().equalsIgnoreCase(type)) {
                    hasSim = false;
                }
                DeviceMainPageHelper.updateSimState(this.simStateButton, hasSim, device.getNetworkSignal().getIntensity(), device.getStatus(), getContext());
            }
        }
        // The network access badge is updated for devices with either Wi-Fi or SIM ability.
        if (device.hasAbility("WIFI") || device.hasAbility("SIMCA")) {
            updateNetworkAccessState(this.netAccessStateButton, device.getNetworkAccessType(), device.getWifiLinkEnable(), device.getWifiIntensity(), device.getStatus(), getContext());
        }
        // The battery icon is picked from the minimum charge level, while the badge text is the
        // separate electric value from the same electric info.
        if (device.hasAbility("Electric")) {
            updateElectricState(this.electricStateButton, device.getElectricType(), device.getElectricInfo().getMinElectric(), device.getStatus(), getContext());
            this.electricStateButton.setText(device.getElectricInfo().getElectric());
        }
        this.offlineText.setVisibility(device.isOnline() ? View.GONE : View.VISIBLE);
    }

    /**
     * Static so other screens can draw the same access badge. It always shows the view, dims and
     * disables it when the status is "offline" (any case), and then picks icon and text from the
     * access type.
     */
    public static void updateNetworkAccessState(TextView textView, String accessType, String wifiLinkEnable, String wifiIntensity, String status, Context context) {
        textView.setVisibility(View.VISIBLE);
        boolean isOffline = "offline".equalsIgnoreCase(status);
        textView.setEnabled(!isOffline);
        textView.setAlpha(isOffline ? 0.5f : 1.0f);
        if (isOffline) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon's
            // bounds are set to its own size first.
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage__icon_wifi_warning);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setText(context.getString(R.string.mobile_common_no_network));
            return;
        }
        // With no access type the badge gets the warning icon and is disabled; there is no return,
        // but none of the type checks below match an empty value, so this state stays.
        if (TextUtils.isEmpty(accessType)) {
            textView.setEnabled(false);
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage__icon_wifi_warning);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setText(context.getString(R.string.mobile_common_no_network));
        }
        // Type names are compared ignoring case; a type matching none of LAN, Wifi or SIMCard
        // keeps the icon and text the view already had.
        if (DHDevice.NetworkAccessType.LAN.name().equalsIgnoreCase(accessType)) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_icona_youxian);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setText(context.getString(R.string.mobile_common_wired));
        } else if (DHDevice.NetworkAccessType.Wifi.name().equalsIgnoreCase(accessType)) {
            // Wi-Fi devices get the signal-strength badge from the link and intensity values.
            updateWifiState(textView, wifiLinkEnable, wifiIntensity, status, context);
        } else if (DHDevice.NetworkAccessType.SIMCard.name().equalsIgnoreCase(accessType)) {
            // SIM-card access shows the SIM icon with "--" as its text.
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_memorycard);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setText("--");
        }
    }

    /**
     * Static helper for the Wi-Fi badge: the link counts only when its value matches "exist"
     * ignoring case, and the badge is dimmed to half alpha when offline.
     */
    public static void updateWifiState(TextView textView, String linkEnable, String intensity, String status, Context context) {
        textView.setVisibility(View.VISIBLE);
        boolean isOffline = "offline".equalsIgnoreCase(status);
        boolean isLinked = DHDevice.LinkEnable.exist.name().equalsIgnoreCase(linkEnable);
        textView.setEnabled(!isOffline);
        textView.setAlpha(isOffline ? 0.5f : 1.0f);
        // No link or offline both give the no-network icon and stop here. Past this point
        // intensity must not be null, because a String switch on null throws NullPointerException.
        if (!isLinked || isOffline) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_wifi_5);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setText(context.getString(R.string.mobile_common_no_network));
            return;
        }
        // Intensity 2-3 is normal, 4-5 strong, anything else weak.
        switch (intensity) {
            // For example intensity "3" gives the normal label and "5" the strong label.
            case "2":
            case "3": {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_wifi_2);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
                textView.setText(context.getString(R.string.mobile_common_normal));
                break;
            }
            case "4":
            case "5": {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_wifi_1);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
                textView.setText(context.getString(R.string.mobile_common_strong));
                break;
            }
            default: {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_wifi_3);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
                textView.setText(context.getString(R.string.mobile_common_weak));
                break;
            }
        }
    }

    /**
     * Static helper for the power badge. Checks run in order: offline status, then a level of -1,
     * then the power source type, and the first match sets the icon.
     */
    public static void updateElectricState(TextView textView, String electricType, int electric, String status, Context context) {
        textView.setVisibility(View.VISIBLE);
        boolean isOffline = "offline".equalsIgnoreCase(status);
        textView.setEnabled(!isOffline);
        textView.setAlpha(isOffline ? 0.5f : 1.0f);
        // Offline always gets the unusual battery icon, whatever the level or type.
        if (isOffline) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_unusual);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if (electric == -1) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_offline);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if (TextUtils.isEmpty(electricType) || "battery".equals(electricType)) {
            // With battery power or no type: 40 and above is full, 21 to 39 normal, and 20 or
            // below low; for example 40 is full, 30 normal, and 20 or a negative value other than
            // -1 low.
            if (electric >= 40) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_full);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            } else if (electric > 20 && electric < 40) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_nor);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }
            if (electric <= 20) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_s);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }
        } else if ("adapter".equals(electricType)) {
            // Mains adapter power always shows the full icon, whatever the level.
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_full);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if ("batteryAdapter".equals(electricType)) {
            // Battery-with-adapter shows full at 100 or more and returns; anything below, for
            // example 99, shows the charging icon.
            if (electric >= 100) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_full);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
                return;
            }
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_charging);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        } else {
            // Any other power type string gets the unusual icon.
            Drawable drawable = context.getResources().getDrawable(R.drawable.middlepage_iconb_battery_unusual);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    public void setTalkSelected(boolean selected) {
        this.talkButton.setSelected(selected);
    }

    /**
     * A positive countdown replaces the siren button with the counter; zero or a negative value
     * brings the button back.
     */
    @Override
    public void setSirenCountdown(int countdown) {
        if (countdown > 0) {
            // The number is joined to an empty string only to turn it into text, so 5 shows as
            // "5".
            this.sirenCountdownText.setText("" + countdown);
            this.sirenCountdownContainer.setVisibility(View.VISIBLE);
            this.sirenButton.setVisibility(View.GONE);
            return;
        }
        this.sirenCountdownContainer.setVisibility(View.GONE);
        this.sirenButton.setVisibility(View.VISIBLE);
    }

    // When offline is true every operation is greyed out; otherwise each one follows the device's functions.
    @Override
    public void setControlsEnabled(boolean offline) {
        // The offline branch ignores the device's functions and greys each control out; mode is
        // skipped when there is no device.
        if (offline) {
            if (hasSiren()) {
                this.sirenButton.setEnabled(false);
                this.sirenButton.setAlpha(0.5f);
            }
            if (hasIgnoreAlarm()) {
                this.ignoreAlarmSoundButton.setEnabled(false);
                this.ignoreAlarmSoundButton.setAlpha(0.5f);
            }
            if (hasTalk()) {
                this.talkButton.setEnabled(false);
                this.talkButton.setAlpha(0.5f);
            }
            if (hasMode() && ((DeviceMidPresenter) this.presenter).getDevice() != null) {
                DeviceMainPageHelper.showModeButton(this.modeButton, false, ((DeviceMidPresenter) this.presenter).getDevice().getSceneMode(), getContext());
            }
            if (hasStateLayout()) {
                this.stateLayout.setEnabled(false);
                this.stateLayout.setAlpha(0.5f);
            }
        } else {
            // Online, the siren needs the videoMonitor function, while ignore-alarm, talk and mode
            // need the configure function.
            if (hasSiren()) {
                if (DeviceStateChecker.hasFunction(((DeviceMidPresenter) this.presenter).getDevice(), DHDevice.Function.videoMonitor.name())) {
                    this.sirenButton.setEnabled(true);
                    this.sirenButton.setAlpha(1.0f);
                } else {
                    this.sirenButton.setEnabled(false);
                    this.sirenButton.setAlpha(0.5f);
                }
            }
            if (hasIgnoreAlarm()) {
                if (DeviceStateChecker.hasFunction(((DeviceMidPresenter) this.presenter).getDevice(), DHDevice.Function.configure.name())) {
                    this.ignoreAlarmSoundButton.setEnabled(true);
                    this.ignoreAlarmSoundButton.setAlpha(1.0f);
                } else {
                    this.ignoreAlarmSoundButton.setEnabled(false);
                    this.ignoreAlarmSoundButton.setAlpha(0.5f);
                }
            }
            if (hasTalk()) {
                if (DeviceStateChecker.hasFunction(((DeviceMidPresenter) this.presenter).getDevice(), DHDevice.Function.configure.name())) {
                    this.talkButton.setEnabled(true);
                    this.talkButton.setAlpha(1.0f);
                } else {
                    this.talkButton.setEnabled(false);
                    this.talkButton.setAlpha(0.5f);
                }
            }
            if (hasMode() && ((DeviceMidPresenter) this.presenter).getDevice() != null) {
                DeviceMainPageHelper.showModeButton(this.modeButton, DeviceStateChecker.hasFunction(((DeviceMidPresenter) this.presenter).getDevice(), DHDevice.Function.configure.name()), ((DeviceMidPresenter) this.presenter).getDevice().getSceneMode(), getContext());
            }
            if (hasStateLayout()) {
                this.stateLayout.setEnabled(true);
                this.stateLayout.setAlpha(1.0f);
            }
        }
        // The header and operation row are faded as a whole in addition to the per-control states
        // above.
        updateOfflineStyle(offline);
    }

    /**
     * Handles a tap on a list child. The click type picks the action, and child type and position
     * say which channel or access point is meant.
     */
    @Override
    public void onChildClick(int position, final DeviceDetailInfo deviceDetailChildItem, final DeviceMainPageHelper.ChildType childType, DeviceMidExpandChildAdapter.ChildClickType childClickType) {
        // Stays null and is passed as the access point whenever the child is not of the AP type.
        DHAp ap = null;
        switch (childClickType) {
            // Add with a null item does nothing. A non-channel child asks for the camera
            // permission and then opens the add flow for this device with hub pairing off.
            case ADD:
                if (deviceDetailChildItem != null) {
                    if (childType != DeviceMainPageHelper.ChildType.CHANNEL) {
                        this.permissionRequester.requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity").withString("device_param", deviceDetailChildItem.getDeviceId()).withBoolean("is_device_detail_param", true).withBoolean("hub_pair_param", false).navigation();
                            }
                        });
                        return;
                    } else if (deviceDetailChildItem.getType() == 6) {
                        showHubMaxDialog();
                        return;
                    } else {
                        // Other channel children open the add flow with hub pairing on and pass
                        // the item's hub type.
                        ARouter.getInstance().build("/DeviceAddModule/activity/DeviceAddActivity").withBoolean("hub_pair_param", true).withString("device_param", deviceDetailChildItem.getDeviceId()).withString("hub_type_param", deviceDetailChildItem.getHubType()).navigation();
                        return;
                    }
                } else {
                    return;
                }
            case DELETE:
                if (deviceDetailChildItem == null) {
                    return;
                }
                // App type 1 goes through onDeleteItem, which subclasses can override; any other
                // type shows the delete confirmation directly.
                if (UnifiedApi.getAppProvider().getAppType() == 1) {
                    onDeleteItem(position, deviceDetailChildItem);
                    return;
                } else {
                    showDeleteDialog(position, deviceDetailChildItem);
                    return;
                }
            // Opens notification settings for this device, using the item id as the channel id; a
            // null item does nothing.
            case ALARM_STATE:
                if (deviceDetailChildItem != null) {
                    ARouter.getInstance().build("/DHDeviceModule/activity/NotificationsSettingActivity").withString("device_id", ((DeviceMidPresenter) this.presenter).getDevice().getDeviceId()).withString("channel_id", deviceDetailChildItem.getItemId()).navigation();
                    return;
                }
                return;
            case CLEAR:
                showClearDialog(childType);
                return;
            case POWER_STATE:
                // The popup gets the channel or access point at position from the device's lists,
                // so position must be a valid index into that list. Keeping the popup in
                // loadingDialog lets onDestroyView close it.
                this.loadingDialog = this.popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.POWER, ((DeviceMidPresenter) this.presenter).getDevice(), childType == DeviceMainPageHelper.ChildType.CHANNEL ? ((DeviceMidPresenter) this.presenter).getDevice().getChannels().get(position) : null, childType == DeviceMainPageHelper.ChildType.AP ? ((DeviceMidPresenter) this.presenter).getDevice().getAps().get(position) : ap);
                return;
            case ITEM_CLICK:
                if (deviceDetailChildItem == null) {
                    return;
                }
                // Taps in quick succession are logged and dropped, and disabled items ignore taps.
                if (ClickUtils.isFastDoubleClick()) {
                    LogUtils.record("225650", "当前点击Item两次事件太短");
                    return;
                } else if (!deviceDetailChildItem.isItemDisabled()) {
                    if (childType == DeviceMainPageHelper.ChildType.CHANNEL) {
                        // Channel items open live video; the item id is parsed as the channel
                        // number and must be a decimal integer, or parseInt throws.
                        DeviceMainPageHelper.openLivePlayer(((DeviceMidPresenter) this.presenter).getDevice(), Integer.parseInt(deviceDetailChildItem.getItemId()), false);
                        return;
                    } else {
                        // Non-channel items always open device settings as an access point,
                        // whatever their child type.
                        DeviceMainPageHelper.openDeviceSettings(getActivity(), ((DeviceMidPresenter) this.presenter).getDevice().getDeviceId(), deviceDetailChildItem.getItemId(), DeviceMainPageHelper.ChildType.AP, Constants.DeviceSettingType.DEV_SETTING);
                        return;
                    }
                } else {
                    return;
                }
            case WIFI_STATE:
                // Same lookup as the power popup, but for the Wi-Fi popup.
                this.loadingDialog = this.popWindowFactory.createPopWindow(getActivity(), PopWindowFactory.PopWindowType.WIFI, ((DeviceMidPresenter) this.presenter).getDevice(), childType == DeviceMainPageHelper.ChildType.CHANNEL ? ((DeviceMidPresenter) this.presenter).getDevice().getChannels().get(position) : null, childType == DeviceMainPageHelper.ChildType.AP ? ((DeviceMidPresenter) this.presenter).getDevice().getAps().get(position) : ap);
                return;
            default:
                return;
        }
    }

    /**
     * Click handler for the controls wired in initViews and updateViewVisibility; every click,
     * handled or not, is reported to the analytics tracker at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        // The device is read once here; if the presenter has none, the mode and settings branches
        // have none to pass.
        DHDevice device = ((DeviceMidPresenter) this.presenter).getDevice();
        if (id == R.id.ignore_alarm_sound_btn) {
            ((DeviceMidPresenter) this.presenter).ignoreAlarmSound();
        } else if (id == R.id.talk_btn) {
            // Talk needs the microphone permission; once granted, the presenter gets an empty
            // input, the same call onPause makes while talk is selected.
            this.permissionRequester.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).submitInput("");
                }
            });
        } else if (id == R.id.siren_container) {
            // A running siren is toggled straight away; starting one needs the confirmation dialog
            // first.
            if (((DeviceMidPresenter) this.presenter).isSirenRunning()) {
                ((DeviceMidPresenter) this.presenter).toggleSiren();
            } else {
                showSirenDialog();
            }
        } else if (id == R.id.mode_btn) {
            GatewayModeChangeActivity.start(getActivity(), device);
        } else if (id == R.id.setting_img) {
            // Settings open on channel "0" when the device has exactly one channel and on "-1" for
            // any other channel count.
            DeviceMainPageHelper.openDeviceSettings(getActivity(), device.getDeviceId(), ((DeviceMidPresenter) this.presenter).getDevice().getChannelNum() == 1 ? "0" : "-1", DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_SETTING);
        } else if (id != R.id.sim_state_btn && id != R.id.netaccess_state_btn) {
            int electricStateButtonId = R.id.electric_state_btn;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Tells the user the hub cannot take another camera; it is shown without a fragment tag, and
     * its only button closes it.
     */
    private void showHubMaxDialog() {
        new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.mobile_common_hub_max_ipc).setMessage(R.string.mobile_common_hub_add_new_ipc_tip).setPositiveButton(R.string.common_confirm, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                dialog.dismiss();
            }
        }).create().show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * The flag picks RTSP-password or video-encryption wording, but only when the dialog is first
     * built; the dialog cannot be cancelled by tapping outside or going back.
     */
    @Override
    public void showEncryptDialog(boolean isRtspAuth) {
        if (this.encryptDialog == null) {
            this.encryptDialog = new VideoEncryptInputDialog(this, isRtspAuth ? R.string.play_module_dev_rtsp_auth_password_title : R.string.mobile_common_custom_video_encryption, isRtspAuth ? R.string.play_module_dev_rtsp_auth_password_content : R.string.mobile_common_input_video_password_tip);
            this.encryptDialog.setCancelable(false);
        }
        // The added, visible and removing checks stop a second show of the same dialog instance
        // while one is still attached or closing.
        if (!this.encryptDialog.isAdded() && !this.encryptDialog.isVisible() && !this.encryptDialog.isRemoving()) {
            this.encryptDialog.show(getActivity().getSupportFragmentManager(), this.encryptDialog.getClass().getName());
        }
    }

    @Override
    public void onEncryptCancel() {
        dismissEncryptDialog();
    }

    /**
     * Input is cleared before dismissing, so a password typed earlier does not show up the next
     * time the dialog opens.
     */
    @Override
    public void dismissEncryptDialog() {
        if (this.encryptDialog != null) {
            this.encryptDialog.clearInput();
            this.encryptDialog.dismiss();
        }
    }

    /**
     * The input type is not used; only the password goes to the presenter.
     */
    @Override
    public void onEncryptInput(int type, String password) {
        ((DeviceMidPresenter) this.presenter).submitInput(password);
    }

    /**
     * Passes the presenter's status result to the password dialog, if one has been created, so it
     * can show the outcome.
     */
    @Override
    public void onEncryptStatus(int status) {
        if (this.encryptDialog != null) {
            this.encryptDialog.showStatus(status);
        }
    }

    /**
     * Confirms deleting one child; the message depends on whether the child is a camera channel or
     * an access point, and confirming asks the presenter to delete that item from its device.
     */
    public void showDeleteDialog(final int position, final DeviceDetailInfo deviceDetailChildItem) {
        CommonDialog.CommonDialogBuilder positiveButton = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.device_mid_delete_dialog_title).setMessage((deviceDetailChildItem.getChildType() == DeviceMainPageHelper.ChildType.CHANNEL ? R.string.device_mid_delete_camera_dialog_content : R.string.device_mid_delete_ap_dialog_content)).setNegativeButton(R.string.common_cancel, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.common_delete, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).deleteItem(position, deviceDetailChildItem.getItemId(), deviceDetailChildItem.getDeviceId(), false, deviceDetailChildItem.getChildType());
            }
        });
        CommonDialog create = positiveButton.create();
        create.show(getFragmentManager(), create.getClass().getName());
    }

    /**
     * Hook for the app-type-1 delete path; this base version shows the same dialog as the other
     * path.
     */
    public void onDeleteItem(int position, DeviceDetailInfo deviceDetailChildItem) {
        showDeleteDialog(position, deviceDetailChildItem);
    }

    /**
     * Confirms clearing all children of the given type. Instead of one item's values, the
     * presenter gets position -1 and an empty item id with this device's id.
     */
    public void showClearDialog(final DeviceMainPageHelper.ChildType childType) {
        CommonDialog create = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.device_mid_clear_dialog_title).setMessage(R.string.device_mid_clear_aps_dialog_content).setNegativeButton(R.string.common_cancel, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.common_delete, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).deleteItem(-1, "", ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice().getDeviceId(), false, childType);
            }
        }).create();
        create.show(getFragmentManager(), create.getClass().getName());
    }

    /**
     * Asks before starting the siren; confirming toggles it through the presenter, and cancelling
     * only closes the dialog.
     */
    public void showSirenDialog() {
        CommonDialog create = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.common_hint).setMessage(R.string.play_module_start_siren_tips).setNegativeButton(R.string.common_cancel, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.common_confirm, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean checked) {
                ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).toggleSiren();
            }
        }).create();
        create.show(getFragmentManager(), create.getClass().getName());
    }

    /**
     * When the page is paused with talk still selected, the presenter gets the same empty input as
     * the talk button sends. When the activity is finishing, a state event is posted so other
     * screens can update this device.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.talkButton.isSelected()) {
            ((DeviceMidPresenter) this.presenter).submitInput("");
        }
        if (getActivity() != null && getActivity().isFinishing()) {
            sendDeviceUpdateEvent();
        }
    }

    /**
     * Posts the same state event that onMessageEvent handles, carrying this device's id under
     * "device_id", so listening pages update their copy of the device.
     */
    private void sendDeviceUpdateEvent() {
        ApPairEvent apPairEvent = new ApPairEvent(ApPairEvent.EVENT_DEVICE_STATE);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", ((DeviceMidPresenter) this.presenter).getDevice().getDeviceId());
        apPairEvent.setBundle(bundle);
        EventBus.getDefault().post(apPairEvent);
    }

    /**
     * Offers a firmware upgrade for the given version; nothing is shown once the fragment has no
     * activity.
     */
    @Override
    public void showFirmwareUpdateDialog(String message, final String version) {
        if (getActivity() != null) {
            CommonDialog create = new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.mobile_common_firmware_update).setMessage(message).setCheckBoxText(R.string.mobile_common_not_remind_tip).setNegativeButton(R.string.mobile_common_later, new CommonDialog.ClickListener() {
                @Override
                public void onClick(CommonDialog dialog, int which, boolean checked) {
                    // With the "don't remind" box ticked, the version is stored under a key made
                    // of the prefix plus the device id, for example the prefix followed by
                    // "ABC123", so reminders can be skipped for that version.
                    if (checked && ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice() != null) {
                        PreferenceHelper.getInstance(BaseDetailMidFragment.this.getActivity()).putString("FIRMWARE_UPDATE_NEVER_REMIND_" + ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice().getDeviceId(), version);
                    }
                }
            }).setPositiveButton(R.string.mobile_common_upgrade, new CommonDialog.ClickListener() {
                @Override
                public void onClick(CommonDialog dialog, int which, boolean checked) {
                    // Upgrade stores the same skip value when ticked, then opens the cloud upgrade
                    // page for the device with channel "-1".
                    if (checked && ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice() != null) {
                        PreferenceHelper.getInstance(BaseDetailMidFragment.this.getActivity()).putString("FIRMWARE_UPDATE_NEVER_REMIND_" + ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice().getDeviceId(), version);
                    }
                    if (((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice() != null) {
                        DeviceMainPageHelper.openDeviceSettings(BaseDetailMidFragment.this.getActivity(), ((DeviceMidPresenter) BaseDetailMidFragment.this.presenter).getDevice().getDeviceId(), "-1", DeviceMainPageHelper.ChildType.CHANNEL, Constants.DeviceSettingType.DEV_CLOUD_UPGRADE);
                    }
                }
            }).create();
            create.show(getFragmentManager(), create.getClass().getName());
        }
    }

    /**
     * Closes any open power or Wi-Fi popup when the view goes away and clears the field so the
     * view is not held.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Switching the alarm on is always sent to the presenter; switching it off is sent only when
     * the presenter allows it, and otherwise nothing is sent.
     */
    @Override
    public void onAlarmSwitchChanged(String id, boolean checked) {
        if (checked || ((DeviceMidPresenter) this.presenter).isAlarmSwitchAllowed()) {
            ((DeviceMidPresenter) this.presenter).setAlarmSwitch(checked, id);
        }
    }

    /**
     * Forwards the large-picture switch state for the given id without any check.
     */
    @Override
    public void onLargeDiagramSwitchChanged(String id, boolean checked) {
        ((DeviceMidPresenter) this.presenter).setLargeDiagramSwitch(checked, id);
    }

    /**
     * Asks the presenter to reload the alarm state for the given id.
     */
    @Override
    public void onAlarmStateRefresh(String id) {
        ((DeviceMidPresenter) this.presenter).loadAlarmState(id);
    }

    /**
     * Asks the presenter to reload the large-picture state for the given id.
     */
    @Override
    public void onLargeDiagramStateRefresh(String id) {
        ((DeviceMidPresenter) this.presenter).loadLargeDiagramState(id);
    }

    /**
     * Type 0 marks the alarm row as failed to load and type 3 the large-picture row; other types
     * are ignored, and nothing changes unless the detail dialog exists and is visible.
     */
    @Override
    public void showDetailLoadFailed(int type) {
        if (this.deviceDetailDialog != null && this.deviceDetailDialog.isVisible()) {
            if (type != 0) {
                if (type == 3) {
                    this.deviceDetailDialog.setLargeDiagramNoArrowName(R.string.device_manager_load_failed);
                }
            } else {
                this.deviceDetailDialog.setAlarmNoArrowName(R.string.device_manager_load_failed);
            }
        }
    }

    /**
     * Sets the alarm switch in the detail dialog; unlike showDetailLoadFailed, the dialog is not
     * checked for null first.
     */
    @Override
    public void setDetailAlarmSwitch(boolean selected) {
        this.deviceDetailDialog.setAlarmSwitchSelected(selected);
    }

    @Override
    public void setDetailLargeDiagramSwitch(boolean selected) {
        this.deviceDetailDialog.setLargeDiagramSwitchSelected(selected);
    }

    /**
     * Uses the same type codes as showDetailLoadFailed: 0 for the alarm row and 3 for the
     * large-picture row, with other values ignored.
     */
    @Override
    public void setDetailLoading(int type, boolean loading) {
        if (type == 0) {
            this.deviceDetailDialog.setAlarmLoadingVisible(loading);
        } else if (3 == type) {
            this.deviceDetailDialog.setLargeDiagramLoadingVisible(loading);
        }
    }

    /**
     * Offline fades the app bar and operation row to half alpha and shows the offline text; online
     * restores full alpha and hides it.
     */
    public void updateOfflineStyle(boolean offline) {
        if (!offline) {
            this.appBarLayout.setAlpha(1.0f);
            this.operationContainer.setAlpha(1.0f);
            this.offlineText.setVisibility(View.GONE);
            return;
        }
        this.appBarLayout.setAlpha(0.5f);
        this.operationContainer.setAlpha(0.5f);
        this.offlineText.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the default header icon by device kind, checked in order NVR-like, gateway, doorbell,
     * chime, then base station; the first match wins, so a device matching several kinds gets the
     * earliest one.
     */
    public void updateHeaderImage() {
        if (DeviceStateChecker.isNvrLikeDevice(((DeviceMidPresenter) this.presenter).getDevice())) {
            this.headerImage.setImageResource(R.drawable.devicedetail_icon_default_nvr);
        } else if (DeviceHelper.isGateway(((DeviceMidPresenter) this.presenter).getDevice())) {
            this.headerImage.setImageResource(R.drawable.devicedetail_icon_defaultdevice_gateway);
        } else if (DeviceStateChecker.isDoorbellCatalog(((DeviceMidPresenter) this.presenter).getDevice())) {
            this.headerImage.setImageResource(R.drawable.devicedetail_icon_defaultdevice_doorbell);
        } else if (DeviceStateChecker.isChimeDevice(((DeviceMidPresenter) this.presenter).getDevice())) {
            this.headerImage.setImageResource(R.drawable.devicedetail_icon_defaultdevice_chime);
        } else if (DeviceStateChecker.isBaseStation(((DeviceMidPresenter) this.presenter).getDevice())) {
            this.headerImage.setImageResource(R.drawable.devicedetail_icon_defaultdevice_hub);
        } else {
            this.headerImage.setImageResource(R.drawable.devicedetail_icon_defaultdevice);
        }
    }
}
