/*
 * Builds the settings page for one accessory (a DHAp) that belongs to a device. createPresenter
 * parses the fragment arguments and finishes the host activity when parsing fails. initCustomViews
 * binds two data-binding headers and then a series of optional rows. Each row decides from the
 * accessory's type, IO type and abilities, the parent device's abilities and the lite-mode flag
 * whether to inflate its own view stub. A stub gets either a SettingItem built from an
 * AlarmItemBuilder or a dedicated item presenter. The delete button's label and visibility follow
 * share status, online state and device limits. A click on it opens a confirmation menu that calls
 * either delete or remove on the presenter.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.DeviceInfoBinding;
import com.mm.android.devicemodule.databinding.ApStatusBinding;
import com.mm.android.devicemodule.devicemanager.presenter.ApSettingPresenter;
import com.mm.android.devicemodule.devicemanager.contract.ApSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.p_apdoorlock.ApKeyListActivity;
import com.mm.android.devicemodule.devicemanager.p_apdoorlock.ApSnapKeyListActivity;
import com.mm.android.devicemodule.devicemanager.p_apdoorlock.ApUnLockRecordActivity;
import com.mm.android.devicemodule.devicemanager.p_linkagevideo.LinkageListActivity;
import com.mm.android.devicemodule.devicemanager.p_protectionsetting.ApPeriodListActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.item.SettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ElectricItemPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ApInfoViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceSharePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.ApStatusInfoViewModel;
import com.mm.android.devicemodule.devicemanager.p_setting.item.DoorDetectorPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.item.LidDetectorPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SignalStrengthPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.CommonSubPageActivity;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class ApSettingFragment<T extends ApSettingContract.Presenter> extends BaseSettingFragment<T>
        implements ApSettingContract.ApSettingView {

    @Override
    public void createPresenter() {
        presenter = (T) new ApSettingPresenter<>(this);
        // The presenter stays assigned even when parsing fails. The activity is finished only if
        // the fragment is still attached to one.
        if (!presenter.parseArguments(getArguments())) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void initCustomViews() {
        // Every bind method below dereferences getDHAp() without a null check, so all of them rely
        // on this guard.
        if (!isFragmentValid() || presenter.getDHAp() == null) {
            return;
        }

        // Each bind call targets a different view stub id.
        bindDeviceInfo();

        bindDeviceStatus();

        bindProtectionSetting();

        bindSignalStrength();

        bindLidDetector();

        bindDoorDetector();

        bindElectric();

        bindApProtectionStatus();

        bindKeysManage();

        bindUnlockRecord();

        bindSnapKey();
        bindDeviceShare();

        bindLinkageSiren();
        bindLinkCamera();
    }

    @Override
    protected void setupTransferButton(View view) {
        // This screen never offers device transfer.
        view.setVisibility(View.GONE);
    }

    @Override
    protected void setupDeleteButton(View deleteView) {
        // With no accessory the button keeps whatever label, visibility and listener it already
        // had.
        if (presenter.getDHAp() == null) {
            return;
        }

        // Share status is a string compared case-insensitively with the enum names. When it is
        // share, the button reads remove and is enabled, but it stays invisible in lite mode.
        if (DHAp.ShareStatus.share.name().equalsIgnoreCase(presenter.getDHAp().getShareStatus())) {
            ((TextView) deleteView).setText(R.string.device_manager_remove);
            ClickUtils.setEnabled(true, new View[]{deleteView});
            if (DeviceHelper.isLiteMode()) {
                deleteView.setVisibility(View.INVISIBLE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        } else if (DHAp.ShareStatus.auth
                .name().equalsIgnoreCase(presenter.getDHAp().getShareStatus())
                || DHAp.ShareStatus.shareAndAuth.name().equalsIgnoreCase(presenter.getDHAp()
                .getShareStatus())) {
            // For auth or shareAndAuth the button is hidden. INVISIBLE keeps its layout space,
            // unlike GONE. Any other status leaves visibility untouched here.
            deleteView.setVisibility(View.INVISIBLE);
        }

        // This check runs after the status branch and can only hide the button. An offline parent
        // device hides it for every status. A limited device hides it unless the status is share.
        // For example, an online, limited, shared accessory outside lite mode stays visible. A
        // null parent device skips this check.
        if (presenter.getDHAp().getDhDevice() != null
                && ("offline".equalsIgnoreCase(presenter.getDHAp().getDhDevice().getStatus())
                || (!DHAp.ShareStatus.share.name().equalsIgnoreCase(presenter.getDHAp().getShareStatus())
                && DeviceStateChecker.isLimitedDevice(presenter.getDHAp().getDhDevice())))) {
            deleteView.setVisibility(View.INVISIBLE);
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedApi.getStatistics().onEvent("E16_device_deviceDetail_deleteDevice", "E16_device_deviceDetail_deleteDevice");
                // The menu choice uses isShared(), not the share status string checked above.
                if (presenter.getDHAp().isShared()) {
                    showRemoveDeviceMenu();
                } else {
                    showDeleteDeviceMenu();
                }
            }
        });
    }

    public void bindDeviceInfo() {
        ApInfoViewModel viewModel = new ApInfoViewModel(getActivity(), presenter.getDHAp());
        // The binding is null-checked before use, so a failed bind leaves the section without a
        // view model.
        DeviceInfoBinding bind = DataBindingUtil.bind(rootView.findViewById(R.id.include_device_info));

        if (bind != null) {
            bind.setViewModel(viewModel);
        }
    }

    public void bindDeviceStatus() {
        ApStatusInfoViewModel viewModel = new ApStatusInfoViewModel(getActivity(), presenter.getDHAp());
        ApStatusBinding bind = DataBindingUtil.bind(rootView.findViewById(R.id.include_device_status_info));

        if (bind != null) {
            bind.setViewModel(viewModel);
        }
    }

    public void bindProtectionSetting() {
        // The first gate requires an input-type accessory without the NoAccessories or OnlyArmed
        // abilities. The type must not be lock, bell, water, smoke, urgency button or gas sensor.
        boolean isShowProtectionSetting =
                !presenter.getDHAp().hasAbility("NoAccessories")
                        && !presenter.getDHAp().hasAbility("OnlyArmed")
                        && !DHAp.ApType.SmartLock.name().equalsIgnoreCase(presenter.getDHAp().getApType())
                        && !DHAp.ApType.AlarmBell.name().equalsIgnoreCase(presenter.getDHAp().getApType())
                        && !DHAp.ApType.WaterDetector.name().equalsIgnoreCase(presenter.getDHAp().getApType())
                        && !DHAp.ApType.SmokeDetector.name().equalsIgnoreCase(presenter.getDHAp().getApType())
                        && !DHAp.ApType.UrgencyButton.name().equalsIgnoreCase(presenter.getDHAp().getApType())
                        && !DHAp.ApType.GasSensor.name().equalsIgnoreCase(presenter.getDHAp().getApType())
                        && DHAp.IoType.in.name().equalsIgnoreCase(presenter.getDHAp().getIoType());
        // The parent device also gates the row: if it is present, it must lack SceneMode and must
        // not be limited. An input accessory on a SceneMode device fails here, and
        // bindApProtectionStatus may show a status row instead in lite mode.
        if (isShowProtectionSetting
                && (presenter.getDHAp().getDhDevice() == null
                || !presenter.getDHAp().getDhDevice().hasAbility("SceneMode"))
                && (presenter.getDHAp().getDhDevice() == null
                || !DeviceStateChecker.isLimitedDevice(presenter.getDHAp().getDhDevice()))) {

            Bundle arguments = new Bundle();
            arguments.putString("device_id", presenter.getDHAp().getDeviceId());
            arguments.putString("ap_id", presenter.getDHAp().getApId());
            // The period-setting disable flag carries the accessory's shared state into
            // ApPeriodListActivity.
            arguments.putBoolean("IS_DISABLE_PERIOD_SETTING", presenter.getDHAp().isShared());

            AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

            // The row is built for every accessory that passes the gates, but it is disabled while
            // the accessory is offline. The same rule applies to every optional row below.
            alarmItemBuilder.setTitle(getString(R.string.mode))
                    .setTargetClass(ApPeriodListActivity.class)
                    .setBundle(arguments)
                    .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                    .setIcon(R.drawable.dsetting_icon_alarm_proectsetting);

            SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

            inflateChild(R.id.viewstub_protection_setting, settingItem);
        }

    }

    public void bindDeviceShare() {

        // The share item, like the signal, lid, door and electric items, is inflated with no
        // condition checked in this class.
        DeviceSharePresenter deviceShareItem = new DeviceSharePresenter<>(this, presenter.getDHAp());

        inflateChild(R.id.viewstub_device_share, deviceShareItem);
    }

    public void bindElectric() {
        ElectricItemPresenter electricItemPresenter = new ElectricItemPresenter<>(this,
                presenter.getDHAp());

        inflateChild(R.id.viewstub_electric, electricItemPresenter);
    }

    public void bindKeysManage() {

        // Keys management exists only for SmartLock accessories. The whole accessory is passed
        // serialized under DHAP_INFO.
        if (!DHAp.ApType.SmartLock.name().equalsIgnoreCase(presenter.getDHAp().getApType())) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("DHAP_INFO", presenter.getDHAp());
        AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

        alarmItemBuilder.setTitle(getHostContext().getString(R.string.device_manager_keys_manager))
                .setTargetClass(ApKeyListActivity.class)
                .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                .setBundle(arguments);
        // Keys management and snap key both pass the shared flag, while unlock record does not.
        alarmItemBuilder.setShared(presenter.getDHAp().isShared());
        SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

        inflateChild(R.id.viewstub_keys_manage, settingItem);
    }

    public void bindUnlockRecord() {

        // Unlock record requires a SmartLock and is hidden in lite mode.
        boolean isShowUnlockRecord =
                DHAp.ApType.SmartLock.name().equalsIgnoreCase(presenter.getDHAp().getApType()) && !DeviceHelper.isLiteMode();

        if (!isShowUnlockRecord) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("DHAP_INFO", presenter.getDHAp());
        AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

        alarmItemBuilder.setTitle(getHostContext().getString(R.string.device_manager_unlock_record))
                .setTargetClass(ApUnLockRecordActivity.class)
                .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                .setBundle(arguments);

        SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

        inflateChild(R.id.viewstub_unlock_record, settingItem);
    }

    public void bindSnapKey() {

        if (!DHAp.ApType.SmartLock.name().equalsIgnoreCase(presenter.getDHAp().getApType())) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable("DHAP_INFO", presenter.getDHAp());
        AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

        alarmItemBuilder.setTitle(getHostContext().getString(R.string.device_manager_snap_key))
                .setTargetClass(ApSnapKeyListActivity.class)
                .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                .setBundle(arguments);
        alarmItemBuilder.setShared(presenter.getDHAp().isShared());
        SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

        inflateChild(R.id.viewstub_snap_key, settingItem);
    }

    public void bindLinkCamera() {
        boolean isShowLinkCamera =
                !presenter.getDHAp().getApType().equalsIgnoreCase(DHAp.ApType.AlarmBell.name())
                        && DHAp.IoType.in.name().equalsIgnoreCase(presenter.getDHAp().getIoType());

        if (!isShowLinkCamera) {
            return;
        }

        // The shared flag goes to setShared on the builder below.
        boolean isLinkCameraAllowed = presenter.getDHAp().isShared();
        Bundle arguments = new Bundle();
        // Only the device and accessory ids are passed, not the serialized accessory.
        arguments.putString("device_id", presenter.getDHAp().getDeviceId());
        arguments.putString("ap_id", presenter.getDHAp().getApId());

        AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

        alarmItemBuilder.setTitle(getString(R.string.link_camera))
                .setShared(isLinkCameraAllowed)
                .setTargetClass(LinkageListActivity.class)
                .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                .setBundle(arguments)
                .setIcon(R.drawable.dsetting_icon_ds_linkcamera);

        SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

        inflateChild(R.id.viewstub_link_camera, settingItem);
    }

    public void bindSignalStrength() {
        // The signal item gets the accessory and decides its own content inside its presenter.
        SignalStrengthPresenter signalStrengthPresenter = new SignalStrengthPresenter<>(this,
                presenter.getDHAp());
        inflateChild(R.id.viewstub_signal_strength, signalStrengthPresenter);
    }

    public void bindLidDetector() {
        LidDetectorPresenter lidPresenter = new LidDetectorPresenter<>(this, presenter.getDHAp());
        inflateChild(R.id.viewstub_lid_detector, lidPresenter);
    }

    public void bindDoorDetector() {
        DoorDetectorPresenter doorDetectorPresenter = new DoorDetectorPresenter<>(this,
                presenter.getDHAp());
        inflateChild(R.id.viewstub_door_detector, doorDetectorPresenter);
    }

    public void bindApProtectionStatus() {
        // The status row needs all of the following: a type that is neither alarm bell nor remote
        // control, an input IO type, a parent device with SceneMode, and lite mode. This is the
        // case that bindProtectionSetting excludes through SceneMode.
        boolean isShowApProtectionStatus =
                !presenter.getDHAp().getApType().equalsIgnoreCase(DHAp.ApType.AlarmBell.name())
                && !presenter.getDHAp().getApType().equalsIgnoreCase(DHAp.ApType.RemoteControl.name())
                        && DHAp.IoType.in.name().equalsIgnoreCase(presenter.getDHAp().getIoType())
                && presenter.getDHAp().getDhDevice() != null
                && presenter.getDHAp().getDhDevice().hasAbility("SceneMode")
                && DeviceHelper.isLiteMode();
        if (!isShowApProtectionStatus) {
            return;
        }

        String defenceType;
        // OnlyArmed wins over the enable flag. An OnlyArmed accessory whose apEnable is off still
        // reads armed. Otherwise off means defend-off, and any other value, including null, means
        // defend-on.
        if (presenter.getDHAp().hasAbility("OnlyArmed")) {
            defenceType = getString(R.string.mobile_common_armed);
        } else if (DHAp.ApEnable.off.name().equalsIgnoreCase(presenter.getDHAp().getApEnable())) {
            defenceType = getString(R.string.device_list_ap_child_defend_off);
        } else {
            defenceType = getString(R.string.device_list_ap_child_defend_on);
        }

        AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

        // No target class or bundle is set, unlike the other rows, so this row carries only its
        // text content.
        alarmItemBuilder.setTitle(getString(R.string.status))
                .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                .setContent(defenceType)
                .setIcon(R.drawable.dsetting_icon_ds_fanghuzhuangt);

        SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

        inflateChild(R.id.viewstub_ap_protection_status, settingItem);
    }

    public void bindLinkageSiren() {
        // Linkage siren needs the LinkageSiren ability on an input accessory.
        boolean isShowLinkageSiren = presenter.getDHAp().hasAbility("LinkageSiren")
                && DHAp.IoType.in.name().equalsIgnoreCase(presenter.getDHAp().getIoType());

        if (!isShowLinkageSiren) {
            return;
        }

        boolean isLinkSirenAllowed = presenter.getDHAp().isShared();

        Bundle arguments = new Bundle();
        arguments.putSerializable("DHAP_INFO", presenter.getDHAp());
        // The fixed sub-page type is passed with the serialized accessory to
        // CommonSubPageActivity.
        arguments.putString("DEVICE_SETTING_SUB_PAGE_TYPE",
                "SUB_PAGE_LINKAGE_SCOUT_SIREN");

        AlarmItemBuilder alarmItemBuilder = new AlarmItemBuilder();

        alarmItemBuilder.setTitle(getString(R.string.link_siren))
                .setShared(isLinkSirenAllowed)
                .setEnable(!DeviceStateChecker.isApOffline(presenter.getDHAp()))
                .setTargetClass(CommonSubPageActivity.class)
                .setBundle(arguments)
                .setIcon(R.drawable.dsetting_icon_ds_liandongjinhao);
        SettingItem settingItem = new SettingItem<>(this, alarmItemBuilder);

        inflateChild(R.id.viewstub_linkage_scout_siren, settingItem);
    }

    /**
     * The menu has a single red entry. The listener acts only when the clicked item's string id is
     * the delete entry's id.
     */
    private void showDeleteDeviceMenu() {
        int title = R.string.device_manager_is_delete_device;
        int caption = R.string.device_manager_delete_device_no_use;
        ArrayList<CommonMenu4Lc> menuList = new ArrayList<>();
        CommonMenu4Lc commonMenu4Lc = new CommonMenu4Lc();
        commonMenu4Lc.setStringId(R.string.device_manager_delete_device);
        commonMenu4Lc.setTextAppearance(R.style.TextAppearance_17sp_lc_red);
        commonMenu4Lc.setDrawId(R.drawable.device_manager_grey_line_btn);
        menuList.add(commonMenu4Lc);
        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();
        bottomMenuDialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc item) {
                if (item.getStringId() == R.string.device_manager_delete_device) {
                    presenter.deleteDevice();
                }
            }
        });
        DeviceHelper.showBottomMenu(title, getString(caption), -1, menuList, bottomMenuDialog,
                getActivity());
    }

    /**
     * The menu mirrors the delete menu, but its entry and listener call removeSharedDevice for
     * shared accessories.
     */
    private void showRemoveDeviceMenu() {
        int title = R.string.device_manager_is_remove_device;
        int caption = R.string.device_manager_remove_device_no_use;
        ArrayList<CommonMenu4Lc> menuList = new ArrayList<>();
        CommonMenu4Lc commonMenu4Lc = new CommonMenu4Lc();
        commonMenu4Lc.setStringId(R.string.device_manager_remove_device);
        commonMenu4Lc.setTextAppearance(R.style.TextAppearance_17sp_lc_red);
        commonMenu4Lc.setDrawId(R.drawable.device_manager_grey_line_btn);
        menuList.add(commonMenu4Lc);
        BottomMenuDialog bottomMenuDialog = new BottomMenuDialog();
        bottomMenuDialog.setMenuListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(CommonMenu4Lc item) {
                if (item.getStringId() == R.string.device_manager_remove_device) {
                    presenter.removeSharedDevice();
                }
            }
        });
        DeviceHelper.showBottomMenu(title, getString(caption), -1, menuList, bottomMenuDialog,
                getActivity());
    }

    @Override
    protected List<Integer> getShortcutIds() {
        // Returns null rather than an empty list, so this page offers no shortcuts.
        return null;
    }

}
