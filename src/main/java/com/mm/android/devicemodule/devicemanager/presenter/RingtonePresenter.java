/*
 * Loads and changes two settings of a doorbell: its ring (ring type doorbell) and its ring volume
 * (config key ringVolume). It keeps the last loaded values so the picker lists can be built from
 * them. Loading each setting drives its own section's loading state. Changing one shows a progress
 * dialog and, on success, updates both the cached value and the name shown. The constructor reads
 * the Activity's intent when the view is one; otherwise initData must run first.
 * getSelectedRingIndex and setRingtone read the cached ring config, so they belong after a
 * successful loadRingtoneConfig.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.constract.RingtoneContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A doorbell's ring ("doorbell" rings, with the Ring ability) and its ring volume ("ringVolume",
 * one of VOLUMES, with the DeviceVolume ability).
 */
public class RingtonePresenter<T extends RingtoneContract.RingtoneView> extends BasePresenter<T> implements RingtoneContract.Presenter {
    /**
     * The six volume levels as text. A picker position maps through get to the value written.
     */
    private static final List<String> VOLUMES = Arrays.asList("0", "1", "2", "3", "4", "5");
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    private DHDevice device;
    /**
     * Set by a successful loadRingtoneConfig; getRingList returns null until then.
     */
    private RingstoneConfig rings;
    /**
     * The last volume text read or written; null until then.
     */
    private String volume;

    public RingtonePresenter(T view) {
        super(view);
        if (view instanceof Activity) {
            initData(((Activity) view).getIntent());
        }
    }

    @Override
    public void initData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        // The ability checks below treat a null device as having neither ability.
        device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
    }

    @Override
    public boolean hasRingtoneAbility() {
        return device != null && device.hasAbility("Ring");
    }

    @Override
    public boolean hasVolumeAbility() {
        return device != null && device.hasAbility("DeviceVolume");
    }

    @Override
    public boolean isReadOnly() {
        return ViewReply.isReadOnly(device);
    }

    private String ringName() {
        // The config holds both the list and the selected ring's index value, so the name is found
        // by matching that value, not by position. When no entry matches, an empty name is
        // returned, e.g. ring index 7 with entries 0 to 3.
        for (RingstoneConfig.RingBean ring : rings.getList()) {
            if (ring.getIndex() == rings.getRingIndex()) {
                return ring.getName();
            }
        }
        return "";
    }

    @Override
    public void loadRingtoneConfig() {
        final T view = viewRef.get();
        view.showConfigLoading();
        model.getRings(deviceId, "doorbell", new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.hideConfigLoading();
                rings = (RingstoneConfig) result;
                view.setConfigName(ringName());
            }

            @Override
            void onFailure(int code) {
                view.hideConfigLoading();
                view.showConfigLoadFailed();
            }
        });
    }

    @Override
    public void loadRingtoneVolume() {
        final T view = viewRef.get();
        view.showVolumeLoading();
        model.getDeviceConfig(deviceId, "ringVolume", new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.hideVolumeLoading();
                volume = (String) result;
                view.setVolumeName(volume);
            }

            @Override
            void onFailure(int code) {
                view.hideVolumeLoading();
                view.showVolumeLoadFailed();
            }
        });
    }

    @Override
    public List<RingstoneConfig.RingBean> getRingList() {
        return rings == null ? null : rings.getList();
    }

    @Override
    public int getSelectedRingIndex() {
        // Converts the selected ring's index value to its list position. Example: entries with
        // indexes 3, 5 and 8 and ring index 5 give position 1. No match falls back to position 0.
        for (int i = 0; i < rings.getList().size(); i++) {
            if (rings.getList().get(i).getIndex() == rings.getRingIndex()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void setRingtone(int position) {
        final T view = viewRef.get();
        // position is a list position, but the ring's own index value is what gets sent. In the
        // example above, position 1 sends 5.
        final RingstoneConfig.RingBean ring = rings.getList().get(position);
        view.showProgressDialog();
        model.setRing(deviceId, "doorbell", ring.getIndex(), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // Updates the cached selection, so the next picker highlights the new ring without
                // a reload.
                rings.setRingIndex(ring.getIndex());
                view.setConfigName(ring.getName());
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public ArrayList<String> getVolumeNames() {
        return new ArrayList<>(VOLUMES);
    }

    @Override
    public int getSelectedVolumeIndex() {
        // A volume not in VOLUMES, or null before loading, gives an indexOf of -1, which is
        // clamped to 0. Example: "3" gives 3, and "9" gives 0.
        return Math.max(0, VOLUMES.indexOf(volume));
    }

    @Override
    public void setVolume(int position) {
        final T view = viewRef.get();
        // The position is both the list slot and the level, e.g. position 4 sends "4".
        final String value = VOLUMES.get(position);
        view.showProgressDialog();
        model.setDeviceConfig(deviceId, "ringVolume", value, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // The cache changes only on success, so after a failed write
                // getSelectedVolumeIndex still points at the old level.
                volume = value;
                view.setVolumeName(value);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
