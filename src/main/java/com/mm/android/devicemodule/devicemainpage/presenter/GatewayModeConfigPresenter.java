/*
 * Presenter for a scene mode's accessory settings. dispatchIntentData takes the mode and the
 * device. loadApList fetches the ids the mode arms and groups the device's input accessories by
 * type. Those groups are flattened into aps, whose indexes are the positions setApChecked
 * receives. checkedIds holds the user's choice and savedIds the cloud's, and comparing them drives
 * the save button. saveConfig sends the checked ids, and on success they become the saved ones.
 */
package com.mm.android.devicemodule.devicemainpage.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.GatewayModeConfigContract;
import com.mm.android.devicemodule.devicemainpage.p_detail.entity.ApGroupInfo;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads which input accessories (by type) a scene mode arms, lets the user change the checks and
 * saves them to the cloud.
 */
public class GatewayModeConfigPresenter<T extends GatewayModeConfigContract.IView> implements GatewayModeConfigContract.IPresenter {
    private final T view;
    /**
     * Input accessories in group order. A list position is an index here.
     */
    private final List<DHAp> aps = new ArrayList<>();
    /**
     * Ids the user has checked now.
     */
    private final Set<String> checkedIds = new HashSet<>();
    /**
     * Ids the cloud last reported or accepted.
     */
    private final Set<String> savedIds = new HashSet<>();
    private DHDevice device;
    private String mode;

    public GatewayModeConfigPresenter(T view) {
        this.view = view;
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        mode = intent.getStringExtra("MODE");
        device = (DHDevice) intent.getSerializableExtra("DEVICE_INFO");
        // Only a mode of exactly "Home" (case-sensitive here) gets the home tip. Any other value
        // gets the away tip.
        view.setModeConfigTip(UnifiedApi.getAppProvider().getAppContext().getString(DHDevice.SceneMode.Home.name().equals(mode)
                ? R.string.device_mode_config_home_tip : R.string.device_mode_config_away_tip));
    }

    @Override
    public void loadApList() {
        UnifiedApi.getDeviceProvider().getSceneModeConfig(device.getDeviceId(), mode, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    view.showEmptyView(false);
                    return;
                }
                // The loaded ids start out both saved and checked.
                savedIds.addAll((List<String>) msg.obj);
                checkedIds.addAll(savedIds);
                // Groups keep the order in which each type first appears. For example, types door,
                // motion, door give a door group with the 1st and 3rd accessories, then a motion
                // group. aps becomes door, door, motion.
                Map<String, ApGroupInfo> groups = new LinkedHashMap<>();
                for (DHAp ap : device.getAps()) {
                    // Only input accessories can be chosen.
                    if (DHAp.IoType.in.name().equalsIgnoreCase(ap.getIoType())) {
                        if (!groups.containsKey(ap.getApType())) {
                            groups.put(ap.getApType(), new ApGroupInfo(ap.getApType(), checkedIds));
                        }
                        groups.get(ap.getApType()).getAps().add(ap);
                    }
                }
                for (ApGroupInfo group : groups.values()) {
                    aps.addAll(group.getAps());
                }
                // A failed load shows the empty view with false. A load with no input accessories
                // shows it with true.
                if (aps.isEmpty()) {
                    view.showEmptyView(true);
                } else {
                    view.showApList(new ArrayList<>(groups.values()));
                }
            }
        });
    }

    @Override
    public void setApChecked(int position, boolean checked) {
        if (checked) {
            // position must index aps as flattened above.
            checkedIds.add(aps.get(position).getApId());
        } else {
            checkedIds.remove(aps.get(position).getApId());
        }
        // Compared as sets, so checking and then unchecking the same accessory disables saving
        // again.
        view.setSaveEnabled(!checkedIds.equals(savedIds));
    }

    @Override
    public void saveConfig() {
        final List<String> apIds = new ArrayList<>();
        // Only ids of accessories on this page are sent, in aps order.
        for (DHAp ap : aps) {
            if (checkedIds.contains(ap.getApId())) {
                apIds.add(ap.getApId());
            }
        }
        UnifiedApi.getDeviceProvider().setSceneModeConfig(device.getDeviceId(), mode, apIds, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // The sent ids become the saved state, so the save button stays off until the
                    // next change.
                    savedIds.clear();
                    savedIds.addAll(apIds);
                    view.setSaveEnabled(false);
                    view.showToastInfo(R.string.device_mode_config_saved);
                } else {
                    view.showToastInfo(R.string.device_mode_change_failed);
                }
            }
        });
    }
}
