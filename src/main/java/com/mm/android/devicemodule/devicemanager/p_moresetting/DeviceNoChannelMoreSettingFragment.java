/*
 * Builds a device's "more settings" screen by filling view stubs in one layout with setting rows
 * for light, sound-light alarm, time zone, time format, TLS, reboot and login mode. Each row is
 * tied to the device held by the presenter. The presenter is created from the fragment arguments,
 * which newInstance fills with the device, and the hosting activity is finished when parsing them
 * fails. setupRootViews inflates the rows first and then shows or hides three group dividers
 * according to the device. When the view is destroyed, an event carrying the device id is posted
 * on the default EventBus to signal that the page has closed.
 */
package com.mm.android.devicemodule.devicemanager.p_moresetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceMoreSettingPresenter;
import com.mm.android.devicemodule.devicemanager.contract.DeviceMoreSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceHelper;
import com.mm.android.devicemodule.devicemanager.p_loginmode.DeviceLoginModeActivity;
import com.mm.android.devicemodule.devicemanager.p_setting.BaseItemFragment;
import com.mm.android.devicemodule.devicemanager.p_setting.model.AlarmItemBuilder;
import com.mm.android.devicemodule.devicemanager.p_setting.item.SettingItem;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceLightSetting;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.DeviceRebootPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.SoundLightAlarmPresenter;
import com.mm.android.devicemodule.devicemanager.p_setting.p_subpage.TimeFormatActivity;
import com.mm.android.devicemodule.devicemanager.p_timezone.TimeZoneConfigActivity;
import com.mm.android.devicemodule.devicemanager.p_tls.DeviceTlsActivity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

/**
 * The presenter field is typed T, but createPresenter always fills it with a
 * DeviceMoreSettingPresenter cast to T.
 */
public class DeviceNoChannelMoreSettingFragment<T extends DeviceMoreSettingContract.Presenter> extends BaseItemFragment<T> implements DeviceMoreSettingContract.View2 {
    /**
     * Divider views between setting groups; isDivider looks them up and toggles them once, from
     * DeviceHelper checks on the device.
     */
    protected View firstDivider;
    protected View secondDivider;
    protected View thirdDivider;

    /**
     * The device is stored as a Serializable under "DHDEVICE_INFO". createPresenter later hands
     * these same arguments to the presenter's parseArguments.
     */
    public static Fragment newInstance(DHDevice dhDevice) {
        DeviceNoChannelMoreSettingFragment fragment = new DeviceNoChannelMoreSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DHDEVICE_INFO", dhDevice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createAnchorView(View rootView) {
        // The back view does two jobs: it is returned to the base class as the anchor view, and
        // tapping it finishes the hosting activity. The null check covers a fragment that is no
        // longer attached when the tap arrives.
        View view = rootView.findViewById(R.id.title_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    @Override
    protected void showExitConfirmDialog() {
        // The base class's exit-confirm hook shows the guide overlay on this screen.
        showGuideOverlay();
    }

    @Override
    public void createPresenter() {
        // The presenter has to exist before setupRootViews, because every row setup reads the
        // device or its id from it. If parseArguments returns false, the activity is finished, but
        // the presenter stays assigned.
        presenter = (T) new DeviceMoreSettingPresenter(this);
        if (!presenter.parseArguments(getArguments())) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_more_setting, container, false);
    }

    @Override
    protected void setupRootViews(View rootView) {
        // Rows are inflated in this fixed order, one stub each. The dividers are set last, once
        // every row is in place.
        setupLightItem();
        setupSoundLightAlarmItem();
        setupTimeZoneItem();
        setupTimeFormatItem();
        setupTlsItem();
        setupRebootItem();
        setupLoginModeItem();
        isDivider(rootView);

    }

    /**
     * Each divider is VISIBLE only when its DeviceHelper check passes for the device; otherwise it
     * is GONE and takes no space. All three ids must exist in the layout, since findViewById would
     * return null and setVisibility would then throw.
     */
    private void isDivider(View parentView) {
        firstDivider = parentView.findViewById(R.id.device_setting_group_divider);
        firstDivider.setVisibility(DeviceHelper.showGroupDivider(presenter.getDevice()) ? View.VISIBLE : View.GONE);
        secondDivider = parentView.findViewById(R.id.device_setting_group_divider_second);
        secondDivider.setVisibility(DeviceHelper.showSecondGroupDivider(presenter.getDevice()) ? View.VISIBLE : View.GONE);
        thirdDivider = parentView.findViewById(R.id.device_setting_group_divider_third);
        thirdDivider.setVisibility(DeviceHelper.showThirdGroupDivider(presenter.getDevice()) ? View.VISIBLE : View.GONE);

    }

    /**
     * The light row is its own presenter built from the device, and inflateChild places it into
     * the given stub.
     */
    public void setupLightItem() {
        DeviceLightSetting item = new DeviceLightSetting(this, presenter.getDevice());
        inflateChild(R.id.viewstub_device_light, item);
    }

    /**
     * Built the same way as the light row, from the device, into its own stub.
     */
    public void setupSoundLightAlarmItem() {
        SoundLightAlarmPresenter item = new SoundLightAlarmPresenter(this, presenter.getDevice());
        inflateChild(R.id.viewstub_sound_light_alarm, item);
    }

    public void setupTimeZoneItem() {
        // Two settings are passed separately. Support goes to setEnable, and the negated offline
        // flag goes to setClickable. So a supported device that is offline gets an enabled row
        // that cannot be clicked.
        boolean isSupport = DeviceHelper.isSupportTimeZone(presenter.getDevice());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        Bundle bundle = new Bundle();
        // TimeZoneConfigActivity receives the device id under "device_id".
        bundle.putString("device_id", presenter.getDeviceId());
        builder.setTitle(getString(R.string.device_settings_time_zone_setting)).setTargetClass(TimeZoneConfigActivity.class).setEnable(isSupport)
                .setClickable(!presenter.getDevice().isOffline()).setBundle(bundle).setIcon(R.drawable.dsetting_icon_erji_timezone);
        SettingItem item = new SettingItem(this, builder);
        inflateChild(R.id.viewstub_time_zone, item);
    }

    public void setupTimeFormatItem() {
        boolean isSupport = DeviceHelper.isSupportTimeFormat(presenter.getDevice());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDeviceId());
        builder.setTitle(getString(R.string.device_manager_time_format)).setTargetClass(TimeFormatActivity.class).setBundle(bundle)
                .setClickable(!presenter.getDevice().isOffline()).setIcon(R.drawable.dsetting_icon_erji_timegeshi).
                setHint(getString(R.string.date_format_hint)).setEnable(isSupport);
        // Unlike the other SettingItem rows, this one calls prepare() before inflation and also
        // carries a hint text.
        BasePresenter item = new SettingItem(this, builder);
        item.prepare();
        inflateChild(R.id.viewstub_time_format, item);
    }

    public void setupTlsItem() {
        boolean isSupport = DeviceHelper.isSupportTls(presenter.getDevice());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setEnable(isSupport).setTitle(getString(R.string.device_manager_tls_enable)).setTargetClass(DeviceTlsActivity.class)
                .setClickable(!presenter.getDevice().isOffline()).setIcon(R.drawable.dsetting_icon_erji_tls).setBundle(bundle);
        SettingItem item = new SettingItem(this, builder);
        inflateChild(R.id.viewstub_tls_status, item);
    }

    public void setupLoginModeItem() {
        // Support is checked from the device id here, while the other rows check the device
        // object.
        boolean isSupport = DeviceHelper.isSupportLoginMode(presenter.getDeviceId());
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDeviceId());
        AlarmItemBuilder builder = new AlarmItemBuilder();
        builder.setEnable(isSupport).setTitle(getString(R.string.device_access_mode)).setIcon(R.drawable.dsetting_icon_erji_devicelogin)
                .setTargetClass(DeviceLoginModeActivity.class).setClickable(!presenter.getDevice().isOffline()).setBundle(bundle);
        SettingItem item = new SettingItem(this, builder);
        inflateChild(R.id.viewstub_device_login_mode, item);
    }

    public void setupRebootItem() {
        // The reboot row is its own presenter built from the device, like the light row.
        DeviceRebootPresenter item = new DeviceRebootPresenter(this, presenter.getDevice());
        inflateChild(R.id.viewstub_device_reboot, item);
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first, and only then is the close event built and posted.
        super.onDestroyView();
        // The event has type MORE_SETTING_CLOSED, and its bundle carries the device id under
        // "device_id", so subscribers can tell which device's page closed.
        ApPairEvent event = new ApPairEvent(ApPairEvent.MORE_SETTING_CLOSED);
        Bundle bundle = new Bundle();
        bundle.putString("device_id", presenter.getDeviceId());
        event.setBundle(bundle);
        EventBus.getDefault().post(event);
    }

    @Override
    public void closePage() {
        // Same null-guarded finish as the back button, in case the fragment is no longer attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Messages passed in are not displayed on this screen.
     */
    @Override
    public void showMessage(String msg) {

    }
}
