/*
 * Shows one temporary key of an accessory lock by loading all of them and picking the one whose
 * number equals the AP_SNAP_KEY argument.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.view.View;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.entity.IApSnapKeyItem;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.List;

/**
 * One temporary key (AP_SNAP_KEY of the arguments) of an accessory lock: its number and when it is
 * valid, as the lock keeps it.
 */
public class SnapKeyDetailFragment extends ApLockListFragment<IApSnapKeyItem> {

    @Override
    protected int titleRes() {
        return R.string.device_manager_snap_key;
    }

    @Override
    protected int layoutRes() {
        return R.layout.fragment_ap_snap_key_detail;
    }

    @Override
    protected void load(String deviceId, String apId, MessageCallback callback) {
        model.getApSnapKeys(deviceId, apId, callback);
    }

    @Override
    protected void show(View root, List<IApSnapKeyItem> keys) {
        String snapKey = getArguments().getString("AP_SNAP_KEY");
        for (IApSnapKeyItem key : keys) {
            // On a match the number and validity are filled in and the list is left as it is, so
            // the base hides the empty text.
            if (key.getSnapKey().equals(snapKey)) {
                ((TextView) root.findViewById(R.id.ap_snap_key_number)).setText(key.getSnapKey());
                ((TextView) root.findViewById(R.id.ap_snap_key_time)).setText(key.getTimeStr(true));
                return;
            }
        }
        // No key matches, so the list is cleared; the base checks for emptiness after show and
        // therefore shows the empty text instead.
        keys.clear();
    }
}
