/*
 * Builds the settings screen for a device that has no channels, one row per setting, each placed
 * into its own view stub. The presenter created in createPresenter supplies the device, and every
 * add method reads its abilities, status and type to set the row's text, whether it is enabled or
 * clickable, the page it opens and that page's bundle. Most rows go through AlarmItemBuilder and
 * SettingItem, while specialised items such as LocalStorageItem or DeviceSharePresenter build
 * their own rows from the device. Button hooks from the base class set up transfer and delete,
 * which open bottom menus whose choices call back into the presenter or the device manager
 * service.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.ApStatusBinding;
import com.mm.android.devicemodule.databinding.DeviceInfoBinding;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.p_doorbell.RelateDoorbellActivity;
import com.mm.android.devicemodule.devicemanager.p_linkagevideo.LinkageListActivity;
import com.mm.android.devicemodule.devicemanager.p_notifications.NotificationsSettingActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ApInfoViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ApStatusInfoViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.item.CarrierSettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.DeviceMoreSettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceSharePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ElectricItemPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.InstantDisarmItem;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.LocalStorageItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.NetworkConfigItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.SettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.VideoEncryptionPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.AlarmDurationConfigActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.VolumeConfigActivity;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceSettingPresenter;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class DeviceNoChannelSettingFragment<T extends DeviceSettingContract.Presenter> extends BaseSettingFragment<T> implements DeviceSettingContract.View {

    @Override
    protected void initCustomViews() {
        // Every add method below dereferences presenter.getDevice() without its own null check, so
        // this guard is what keeps a missing device or a detached fragment from building any rows.
        // Each call fills a separate stub, so the calls do not depend on one another.
        if (isFragmentAlive() && presenter.getDevice() != null) {
            addDeviceInfoView();
            addDeviceStatusView();
            addNotificationView();
            addInstantDisarmView();
            addSceneModeView();
            addLocalStorageView();
            addLocalAlarmView();
            addPowerSourceView();
            addElectricView();
            addVolumeView();
            addAlarmDurationView();
            addCarrierView();
            addNetworkTypeView();
            addWifiSignalView();
            addRelateDoorbellView();
            addVideoEncryptionView();
            addDeviceShareView();
            addNetworkConfigView();
            addDeviceMoreView();
            addLinkCameraView();
        }
    }

    /**
     * Unlike most rows, this one is not inflated at all when hidden: a limited device, or one that
     * is not a network-signal device, returns early and its stub is left untouched, whereas other
     * rows are inflated with setEnable(false).
     */
    public void addLinkCameraView(){
        boolean show = !DeviceStateChecker.isLimitedDevice(presenter.getDevice())&&DeviceStateChecker.isNetworkSignalDevice(presenter.getDevice());
        if(!show){
            return;
        }

        // The shared flag goes to the builder so the row can treat a shared device differently;
        // the linkage list gets only the device id.
        boolean share = presenter.getDevice().isShare();

        Bundle bundle = new Bundle();
        bundle.putString("device_id",presenter.getDevice().getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_link_camera)).
                setShared(share).
                setTargetClass(LinkageListActivity.class).setBundle(bundle);
        BasePresenter item = new SettingItem(this, builder);
        inflateChild(R.id.viewstub_link_camera, item);
    }

    @Override
    public void createPresenter() {
        // The cast to T is unchecked; it assumes every subclass uses DeviceSettingPresenter or a
        // type it satisfies.
        presenter = (T) new DeviceSettingPresenter(this);
        // When the arguments do not parse into a device, the host activity is finished if the
        // fragment is still attached; a detached fragment has no activity to close.
        if(!presenter.parseArguments(getArguments())){
            if(getActivity() != null){
                getActivity().finish();
            }
        }
        // DeviceHelper decides whether the device's current state needs handling; onDeviceUpdated
        // later calls the same handler unconditionally when the presenter reports a new device.
        if (DeviceHelper.needHandleDeviceState(presenter.getDevice())) {
            DeviceHelper.handleDeviceState(getActivity(), presenter.getDevice());
        }
    }

    @Override
    protected List<Integer> getShortcutIds() {
        // Returns null, not an empty list, for a doorbell-related or share-excluded device, so
        // callers must handle null.
        DHDevice device = presenter.getDevice();
        if (DeviceStateChecker.isDoorbellRelated(device) || DeviceHelper.isShareExcluded(device)) {
            return null;
        }

        List<Integer> shortcutIds = new ArrayList<Integer>();

        // Exactly one shortcut is returned, a string resource id picked by share state: a shared
        // device gets shared_device, an owned one gets mobile_common_device_share.
        int shareIcon = device.isShare() ? R.string.shared_device : R.string.mobile_common_device_share;
        shortcutIds.add(shareIcon);

        return shortcutIds;
    }

   /**
    * Binds ApInfoViewModel to the layout included as include_device_info; the null check skips
    * setting the view model when DataBindingUtil produces no binding for that view.
    */
   public void addDeviceInfoView() {
        ApInfoViewModel  apInfoViewModel = new ApInfoViewModel(getActivity(), presenter.getDevice());
        DeviceInfoBinding binding = (DeviceInfoBinding) DataBindingUtil.bind(rootView.findViewById(R.id.include_device_info));
        if (binding != null) {
            binding.setViewModel(apInfoViewModel);
        }
    }

    /**
     * Same pattern as addDeviceInfoView, binding ApStatusInfoViewModel to the
     * include_device_status_info layout.
     */
    public void addDeviceStatusView(){
        ApStatusInfoViewModel  apInfoViewModel = new ApStatusInfoViewModel(getActivity(), presenter.getDevice());
        ApStatusBinding binding = (ApStatusBinding) DataBindingUtil.bind(rootView.findViewById(R.id.include_device_status_info));
        if (binding != null) {
            binding.setViewModel(apInfoViewModel);
        }
    }

    public void addLocalStorageView() {
        // The storage progress bar already lives in the root layout and is handed to
        // LocalStorageItem to update, while the item's own row goes into the local-storage stub.
        View view = rootView.findViewById(R.id.include_storage_progressbar);
        LocalStorageItem local = new LocalStorageItem(this, presenter.getDevice(),view);
        inflateChild(R.id.viewstub_local_storage, local);
    }

    public void addVideoEncryptionView() {
        VideoEncryptionPresenter view = new VideoEncryptionPresenter(this, presenter.getDevice());
        inflateChild(R.id.viewstub_video_encryption, view);
    }

    public void addNotificationView() {
        // Despite its name, show is true when the row must be disabled: any one of limited device,
        // no seniorConfigure function, not extended mode, non-PaaS device, notification-excluded
        // or no-push device disables it. For example a limited device gives show true, so
        // setEnable(!show) passes false.
        boolean show = DeviceStateChecker.isLimitedDevice(presenter.getDevice())||!DeviceStateChecker.hasFunction(presenter.getDevice(), DHDevice.Function.seniorConfigure.name()) || !DeviceHelper.isExtendedMode() ||
                presenter.getDevice().isNonPaasDevice() || DeviceHelper.isNotificationExcluded(presenter.getDevice()) || DeviceStateChecker.isNoPushDevice(presenter.getDevice());

        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDevice().getDeviceId());
        // An empty channel id is passed because this device has no channels; the notifications
        // page receives the device id alone.
        bundle.putString("channel_id", "");

        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_notifications)).setTargetClass(NotificationsSettingActivity.class).
                setEnable(!show).
                setBundle(bundle).
                setHint(getString(R.string.notifications_hint)).
                setIcon(R.drawable.dsetting_icon_alarm_notification);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_notification, item);
    }

    public void addNetworkConfigView() {
        NetworkConfigItem view = new NetworkConfigItem(this, presenter.getDevice());
        inflateChild(R.id.viewstub_network_config, view);
    }
    public void addVolumeView(){
        // Enabled when the device has any doorbell or volume ability, or any of the three
        // alarm-sound abilities, and also is not offline and not an intercom device. An online
        // device with only RingAlarmSound is enabled; the same device offline is not. The status
        // check ignores case.
        boolean show = (DeviceStateChecker.isDoorbellRelated(presenter.getDevice()) 
        			|| DeviceHelper.hasVolumeAbility(presenter.getDevice())
        			||presenter.getDevice().hasAbility("AccessoryAlarmSound") 
        			||presenter.getDevice().hasAbility("DeviceAlarmSound")
        			|| presenter.getDevice().hasAbility("RingAlarmSound"))
                	&&!"offline".equalsIgnoreCase(presenter.getDevice().getStatus())
                	&&!(DeviceStateChecker.isIntercomDevice(presenter.getDevice()));

        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDevice().getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.mobile_common_volume)).setTargetClass(VolumeConfigActivity.class).
                setBundle(bundle).setEnable(show).
                setIcon(R.drawable.dsetting_icon_ds_dvolum);

        BasePresenter item = new SettingItem(this, builder);
        // prepare() runs before inflateChild, the same order used for the alarm-duration and
        // more-settings rows.
        item.prepare();

        inflateChild(R.id.viewstub_volume_setting, item);
    }

    public void addRelateDoorbellView() {
        // Enabled only for a doorbell-related device that is not offline, in extended mode, and
        // not an intercom device; all four conditions must hold.
        boolean show = (presenter.getDevice() != null && DeviceStateChecker.isDoorbellRelated(presenter.getDevice())) &&
                !("offline".equalsIgnoreCase(presenter.getDevice().getStatus())) &&
                DeviceHelper.isExtendedMode() && !(DeviceStateChecker.isIntercomDevice(presenter.getDevice()));
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDevice().getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.link_doorbell)).setTargetClass(RelateDoorbellActivity.class).
                setBundle(bundle).setEnable(show).
                setHint(getString(R.string.link_doorbell_hint)).
                setIcon(R.drawable.dsetting_icon_ds_linkdoorbell);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_relate_doorbell, item);
    }

    public void addDeviceShareView() {
        DeviceSharePresenter view = new DeviceSharePresenter(this, presenter.getDevice());
        inflateChild(R.id.viewstub_device_share, view);
    }

    public void addInstantDisarmView() {
        InstantDisarmItem view = new InstantDisarmItem(this, presenter.getDevice());
        inflateChild(R.id.viewstub_instant_dis_alarm_setting, view);
    }

    public void addSceneModeView(){
        // Enabled when the device is not limited and has the SceneMode ability. The whole device
        // object goes into the bundle as a Serializable, and the sub-page type string tells
        // CommonSubPageActivity which page to show.
        boolean show = !DeviceStateChecker.isLimitedDevice(presenter.getDevice())&&presenter.getDevice().hasAbility("SceneMode");

        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", presenter.getDevice());
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_SCENE_MODE_SETTING");

        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.hub_mode)).setTargetClass(CommonSubPageActivity.class).
                setEnable(show).setBundle(bundle).
                setIcon(R.drawable.dsetting_icon_alarm_smartdetection);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_gateway_mode_setting, item);
    }

    public void addPowerSourceView(){
        // Enabled when the device is not limited and has the Electric ability; the row sets no
        // target class, so it only displays the power type.
        boolean show = !DeviceStateChecker.isLimitedDevice(presenter.getDevice())&&presenter.getDevice().hasAbility("Electric");

        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_power_adapter)).
                setContent(getString((!"batteryAdapter".equals(presenter.getDevice().getElectricType())
                        && !"adapter".equals(presenter.getDevice().getElectricType()))?
                		R.string.mobile_common_battery:R.string.device_manager_power_type_adapter)).
                setEnable(show).setIcon(R.drawable.dsetting_icon_ds_powersupply);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_power_source, item);
    }

    public void addElectricView() {
        ElectricItemPresenter  electricPresenter = new ElectricItemPresenter(this, presenter.getDevice());
        inflateChild(R.id.viewstub_electric, electricPresenter);
    }
    public void addAlarmDurationView(){
        // Whether the row is enabled depends only on the ACT ability; being limited affects only
        // clickability, so a limited device with ACT shows an enabled but unclickable row.
        boolean showFocus = presenter.getDevice().hasAbility("ACT");

        Bundle bundle = new Bundle();
        // Reads the device id through presenter.getDeviceId() rather than from the device object
        // as the other rows do.
        bundle.putString("device_id", presenter.getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_alarm_duration)).setTargetClass(AlarmDurationConfigActivity.class)
                .setBundle(bundle).setEnable(showFocus)
                .setClickable(!DeviceStateChecker.isLimitedDevice(presenter.getDevice()))
                .setIcon(R.drawable.dsetting_icon_ds_alarmduration)
                .setHint(getString(R.string.alarm_duration_hint));
        BasePresenter item = new SettingItem(this, builder);
        item.prepare();

        inflateChild(R.id.viewstub_alarm_duration, item);
    }

    public void addCarrierView() {
        CarrierSettingItem item = new CarrierSettingItem(this, presenter.getDevice());
        inflateChild(R.id.viewstub_carrier, item);
    }

    public void addNetworkTypeView(){
        // Enabled only when the device has the SIMCA ability; the content text comes from
        // getNetworkTypeText, and limited devices get a row that cannot be clicked.
        boolean show = presenter.getDevice().hasAbility("SIMCA");

        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.add_doorbell_wifidetail_network_name)).setContent(getNetworkTypeText()).
                setEnable(show).setClickable(!DeviceStateChecker.isLimitedDevice(presenter.getDevice())).
                setIcon(R.drawable.dsetting_icon_ds_network);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_network_type, item);
    }

    public void addWifiSignalView(){
        // Enabled when the device has the WIFI ability and its access type matches the Wifi
        // constant name, ignoring case, so "wifi" and "WIFI" both qualify.
        boolean show = presenter.getDevice().hasAbility("WIFI") &&
                DHDevice.NetworkAccessType.Wifi.name().equalsIgnoreCase(presenter.getDevice().getNetworkAccessType());

        AlarmItemBuilder builder = new AlarmItemBuilder();
        // The network-signal check picks both the title and the content source: such devices show
        // their signal type text, others show a weak/normal/strong level from
        // getWifiIntensityText.
        boolean latch = DeviceStateChecker.isNetworkSignalDevice(presenter.getDevice());
        builder.setTitle(getString(latch ? R.string.device_manager_signal_strength : R.string.signal_strength)).
                setContent(latch?getWifiSignalText():getWifiIntensityText()).
                setEnable(show).setClickable(!DeviceStateChecker.isLimitedDevice(presenter.getDevice())).
                setIcon(R.drawable.dsetting_icon_ds_wifi);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_wifi_signal, item);
    }

    private String getWifiSignalText() {
        // Uses the signal type as the shown text only when it equals the access type ignoring
        // case; a null, empty or different type gives the error string. For example type "wifi"
        // with access type "Wifi" returns "wifi", while a null access type always gives the error,
        // since equalsIgnoreCase(null) is false.
        String sigStrength = presenter.getDevice().getNetworkSignal().getType();
        if(sigStrength == null || sigStrength.equals("") || !sigStrength.equalsIgnoreCase(presenter.getDevice().getNetworkAccessType())){
            sigStrength = getString(R.string.device_manager_wifi_signal_error);
        }
        return sigStrength;
    }

    public void addLocalAlarmView() {
        // Enabled only in extended mode, for a device the user owns rather than one shared with
        // them, that has at least one alarm input channel; zero channels disables it.
        boolean show = DeviceHelper.isExtendedMode() && !presenter.getDevice().isShare()
                && presenter.getDevice().getAlarmInChannels() > 0;

        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", presenter.getDevice());
        bundle.putString("DEVICE_SETTING_SUB_PAGE_TYPE", "SUB_PAGE_LOCAL_ALARM");

        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setTitle(getString(R.string.device_manager_local_alarm)).setTargetClass(CommonSubPageActivity.class).
                setEnable(show).setClickable(!DeviceStateChecker.isLimitedDevice(presenter.getDevice())).setBundle(bundle).
                setIcon(R.drawable.dsetting_icon_alarm_localarm);
        SettingItem item = new SettingItem(this, builder);

        inflateChild(R.id.viewstub_local_alarm, item);
    }

    public void addDeviceMoreView() {
        DeviceMoreSettingItem item = new DeviceMoreSettingItem(this, presenter.getDevice());
        // prepare() runs before the item is inflated into its stub, matching the volume and
        // alarm-duration rows.
        item.prepare();
        inflateChild(R.id.viewstub_device_more_setting, item);
    }

    @Override
    public void onDeviceUpdated(DHDevice dhDevice) {
        DeviceHelper.handleDeviceState(getActivity(), dhDevice);
    }

    protected String getNetworkTypeText() {
        // Compares the access type with the enum constant names ignoring case, checking SIMCard,
        // LAN and Wifi in that order; null or any other value falls through to the no-network
        // text.
        String type = presenter.getDevice().getNetworkAccessType();
        if (DHDevice.NetworkAccessType.SIMCard.name().equalsIgnoreCase(type)) {
            return getString(R.string.mobile_common_cellular);
        } else if (DHDevice.NetworkAccessType.LAN.name().equalsIgnoreCase(type)) {
            return getString(R.string.mobile_common_wired);
        } else if (DHDevice.NetworkAccessType.Wifi.name().equalsIgnoreCase(type)) {
            return getString(R.string.mobile_common_wifi);
        } else {
            return getString(R.string.mobile_common_no_network);
        }
    }
    protected String getWifiIntensityText(){
        String wifiSignalStrengthStr;
        // An empty or null intensity counts as 0, so it reads as weak.
        int wifiIntentSity = TextUtils.isEmpty(presenter.getDevice().getWifiIntensity())?0:Integer.parseInt(presenter.getDevice().getWifiIntensity());
        // Levels 0 and 1 are weak, 2 and 3 normal, 4 and 5 strong; any other number, negative or
        // above 5, falls to normal. For example "3" gives normal and "7" also gives normal.
        switch (wifiIntentSity) {
            case 0:
            case 1:
                wifiSignalStrengthStr = getString(R.string.mobile_common_weak);
                break;
            case 2:
            case 3:
                    wifiSignalStrengthStr = getString(R.string.mobile_common_normal);
                break;
            case 4:
            case 5:
                wifiSignalStrengthStr = getString(R.string.mobile_common_strong);
                break;
            default:
                wifiSignalStrengthStr = getString(R.string.mobile_common_normal);
                break;
        }
        return wifiSignalStrengthStr;
    }
    @Override
    protected void setupTransferButton(View divider) {
        // Hides the transfer control for an intercom device, an offline device or in extended
        // mode, and shows it otherwise; the click listener below is attached either way.
        if ((DeviceStateChecker.isIntercomDevice(presenter.getDevice()))
          ||(presenter.getDevice() != null && "offline".equalsIgnoreCase(presenter.getDevice().getStatus()))
          ||(DeviceHelper.isExtendedMode())) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        divider.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                showTransferDialog();

                // The tracking helper is called after the dialog is opened, once per click.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showTransferDialog() {
        int content;
        int resource;
        ArrayList<CommonMenu4Lc> list = new ArrayList<>();
        // Without a storage service the menu has one option, plain transfer; with one it offers
        // two, transfer and clear data, or transfer only, and the prompt text changes to match.
        if (!presenter.hasStorageService()) {
            content = R.string.device_manager_is_transfer_device;
            resource = R.string.device_manager_transfer_device_no_use;

            CommonMenu4Lc menu = new CommonMenu4Lc();
            menu.setStringId(R.string.device_manager_transfer_device);
            // The text size is converted from 16 dp to pixels for the current activity.
            menu.setTextSize(ClickUtils.dp2px(getActivity(), 16.f));
            menu.setColorId(R.color.c32);
            menu.setDrawId(R.drawable.device_manager_grey_line_btn);
            list.add(menu);
        } else {
            content = R.string.device_manager_is_transfer_storage_device;
            resource = R.string.device_manager_transfer_device_and_service_close;

            CommonMenu4Lc menu = new CommonMenu4Lc();
            menu.setStringId(R.string.device_manager_transfer_device_and_clear_data);
            menu.setTextSize(ClickUtils.dp2px(getActivity(), 16.f));
            menu.setColorId(R.color.c32);
            menu.setDrawId(R.drawable.device_manager_grey_line_btn);
            list.add(menu);

            CommonMenu4Lc menu2 = new CommonMenu4Lc();
            menu2.setStringId(R.string.device_manager_transfer_device_only);
            menu2.setTextSize(ClickUtils.dp2px(getActivity(), 16.f));
            menu2.setColorId(R.color.c32);
            menu2.setDrawId(R.drawable.device_manager_grey_line_btn);
            list.add(menu2);
        }
        BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc item) {
                // Menu items are told apart by their string resource id, so these ids must match
                // the ones set on the menu entries above. Only the clear-data option passes true;
                // both plain-transfer options pass false.
                if (item.getStringId() == R.string.device_manager_transfer_device_and_clear_data) {
                    transferDevice(true);
                } else if (item.getStringId() == R.string.device_manager_transfer_device_only || item.getStringId() == R.string.device_manager_transfer_device) {
                    transferDevice(false);
                }
            }
        });
        // The -1 argument is passed to showBottomMenu along with the prompt text, the menu list
        // and the dialog.
        DeviceHelper.showBottomMenu(content, getString(resource), -1, list, dialog, getActivity());

    }
    @Override
    protected void setupDeleteButton(View deleteButton) {
        // With no device the button keeps its default text, visibility and click behaviour.
        if(presenter.getDevice() == null){
            return;
        }
        // A shared device gets the remove label and is made visible; for an owned device the label
        // and visibility are left as the layout sets them.
        if(presenter.getDevice().isShare()){
            ((TextView)deleteButton).setText(R.string.device_manager_remove);
            deleteButton.setVisibility(View.VISIBLE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                UnifiedApi.getStatistics().onEvent("E16_device_deviceDetail_deleteDevice",
                        "E16_device_deviceDetail_deleteDevice");
                // The share state is read again at click time, so a shared device opens the remove
                // dialog while an owned one opens the delete dialog, which receives
                // storage-service status; its callback passes the user's choice on to
                // presenter.deleteDevice.
                if(presenter.getDevice().isShare()){
                    showRemoveDialog();
                }else {
                    DeviceHelper.showDeleteDeviceDialog(presenter.getDevice(), presenter.hasStorageService(), presenter.getServiceStatus(),
                            true, new DeviceHelper.OnDeleteListener() {
                                @Override
                                public void onDelete(boolean delete) {
                                    presenter.deleteDevice(delete);
                                }
                            }, getActivity());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void showRemoveDialog() {
        int content = R.string.device_manager_is_remove_device;
        int resource = R.string.device_manager_remove_device_no_use;
        ArrayList<CommonMenu4Lc> list = new ArrayList<>();
        // The remove dialog has a single entry with red 17sp text; choosing it is the only way
        // removeSharedDevice is reached from here.
        CommonMenu4Lc clearDatamenu = new CommonMenu4Lc();
        clearDatamenu.setStringId(R.string.device_manager_remove_device);
        clearDatamenu.setTextAppearance(R.style.TextAppearance_17sp_lc_red);
        clearDatamenu.setDrawId(R.drawable.device_manager_grey_line_btn);
        list.add(clearDatamenu);
        BottomMenuDialog dialog = new BottomMenuDialog();
        dialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc item) {
                if (item.getStringId() == R.string.device_manager_remove_device) {
                    presenter.removeSharedDevice();
                }
            }
        });
        DeviceHelper.showBottomMenu(content, getString(resource), -1, list, dialog, getActivity());

    }


    private void transferDevice(boolean clearData) {
        // The service needs a live activity, so a click that arrives after the fragment is
        // detached does nothing.
        if(getActivity() == null){
            return;
        }
        DeviceStateChecker.isIntercomDevice(presenter.getDevice());
        // The device id, its catalog and the clear-data choice from the menu go to the device
        // manager service, which starts the transfer from the current activity.
        UnifiedApi.getDeviceManagerService()
                .startTransferDevice(getActivity(), 212, presenter.getDevice().getDeviceId(), presenter.getDevice().getCatalog(), clearData);
    }
}
