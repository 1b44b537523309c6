/*
 * Handles two sides of alarm-tone state, the device itself and its accessory ("ap"). Each side has
 * a link switch and a ringtone name. The private helpers loadLink, setLink and loadRingtone do the
 * work, taking a flag that picks which side's view methods to call. The public methods only choose
 * the config key or the RelateType. Ability checks use the cached device found in initData. When
 * the view is an Activity, the constructor reads its intent; otherwise initData must come before
 * any request.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.devicemodule.devicemanager.contract.AlarmSoundContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The alarm tone page: the device's "alarmSoundDevice" / "alarmSoundAccessory" switches and the
 * ring in use of each ("device" / "accessory" rings), read from and written to the device.
 */
public class AlarmSoundPresenterImpl<T extends AlarmSoundContract.AlarmSoundView> extends BasePresenter<T> implements AlarmSoundContract.AlarmSoundPresenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    private DHDevice device;

    public AlarmSoundPresenterImpl(T view) {
        super(view);
        if (view instanceof Activity) {
            initData(((Activity) view).getIntent());
        }
    }

    @Override
    public void initData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }

    private boolean has(String ability) {
        // Answers false for any ability when the cache had no device, so every isXxxSupported
        // check is false in that case.
        return device != null && device.hasAbility(ability);
    }

    @Override
    public boolean isDeviceLinkSupported() {
        // Either of the two abilities is enough to show the device link.
        return has("AlarmSound") || has("DeviceAlarmSound");
    }

    @Override
    public boolean isApLinkSupported() {
        return has("AccessoryAlarmSound");
    }

    @Override
    public boolean isRingtoneSupported() {
        return has("CustomAlarmSound");
    }

    @Override
    public boolean isSwitchReadOnly() {
        // ViewReply decides read-only from the cached device, which may be null.
        return ViewReply.isReadOnly(device);
    }

    @Override
    public boolean isRingtoneReadOnly() {
        // The ringtone rows follow the same read-only rule as the switches.
        return isSwitchReadOnly();
    }

    private void loadLink(final String name, final boolean ap) {
        final T view = viewRef.get();
        // ap is false for the device side, so each call pairs a show with the matching hide in the
        // reply.
        if (ap) view.showApLinkLoading(); else view.showDeviceLinkLoading();
        model.getDeviceConfig(deviceId, name, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                if (ap) view.hideApLinkLoading(); else view.hideDeviceLinkLoading();
                // A value that is not "true", ignoring case, shows the switch unchecked.
                if (ap) view.setApLinkChecked(Boolean.parseBoolean((String) result)); else view.setDeviceLinkChecked(Boolean.parseBoolean((String) result));
            }

            @Override
            void onFailure(int code) {
                if (ap) view.hideApLinkLoading(); else view.hideDeviceLinkLoading();
                if (ap) view.showApLinkLoadFailed(); else view.showDeviceLinkLoadFailed();
            }
        });
    }

    @Override
    public void loadDeviceLinkState() {
        loadLink("alarmSoundDevice", false);
    }

    @Override
    public void loadApLinkState() {
        loadLink("alarmSoundAccessory", true);
    }

    private void setLink(final String name, final boolean ap, final boolean enable) {
        final T view = viewRef.get();
        view.showProgressDialog();
        // Sends "true" or "false" as text, the form that loadLink parses.
        model.setDeviceConfig(deviceId, name, String.valueOf(enable), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // The switch shows the value that was sent rather than one read back from the
                // device.
                if (ap) view.setApLinkChecked(enable); else view.setDeviceLinkChecked(enable);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(com.mm.android.devicemodule.R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void setDeviceLinkEnable(boolean enable) {
        setLink("alarmSoundDevice", false, enable);
    }

    @Override
    public void setApLinkEnable(boolean enable) {
        setLink("alarmSoundAccessory", true, enable);
    }

    private void loadRingtone(final DHDevice.RelateType type) {
        final T view = viewRef.get();
        // ap is true only for accessory, so any other RelateType uses the device-side view
        // methods.
        final boolean ap = type == DHDevice.RelateType.accessory;
        if (ap) view.showApRingtoneLoading(); else view.showDeviceRingtoneLoading();
        // type.name() sends the enum constant's name, "device" or "accessory".
        model.getRings(deviceId, type.name(), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                if (ap) view.hideApRingtoneLoading(); else view.hideDeviceRingtoneLoading();
                // The name stays empty if no ring has the in-use index. For example, rings with
                // indexes 0, 1 and 2 and a ringIndex of 1 give ring 1's name. If several rings
                // share that index, the last one wins because the loop does not stop early.
                String name = "";
                for (RingstoneConfig.RingBean ring : ((RingstoneConfig) result).getList()) {
                    if (ring.getIndex() == ((RingstoneConfig) result).getRingIndex()) {
                        name = ring.getName();
                    }
                }
                // An empty name is passed on unchanged.
                if (ap) view.setApRingtoneName(name); else view.setDeviceRingtoneName(name);
            }

            @Override
            void onFailure(int code) {
                if (ap) view.hideApRingtoneLoading(); else view.hideDeviceRingtoneLoading();
                if (ap) view.showApRingtoneLoadFailed(); else view.showDeviceRingtoneLoadFailed();
            }
        });
    }

    @Override
    public void loadDeviceRingtone() {
        loadRingtone(DHDevice.RelateType.device);
    }

    @Override
    public void loadApRingtone() {
        loadRingtone(DHDevice.RelateType.accessory);
    }

    @Override
    public void destroy() {
        // Releases the model shared by all the load and set requests above.
        model.release();
    }
}
