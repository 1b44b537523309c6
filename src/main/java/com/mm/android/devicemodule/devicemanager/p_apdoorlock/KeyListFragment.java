/*
 * Shows an accessory lock's keys as expandable groups, one per kind of key, using the base class's
 * load-then-show flow.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.view.View;
import android.widget.ExpandableListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.ApKeyExpandableAdapter;
import com.mm.android.devicemodule.devicemanager.entity.ApKeyGroupInfo;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of an accessory lock, by kind (passwords, cards, fingerprints).
 */
public class KeyListFragment extends ApLockListFragment<ApKeyGroupInfo> {

    @Override
    protected int titleRes() {
        return R.string.device_manager_keys_manager;
    }

    @Override
    protected int layoutRes() {
        return R.layout.fragment_ap_key_list;
    }

    @Override
    protected void load(String deviceId, String apId, MessageCallback callback) {
        // The titles go in password, card, fingerprint order, which the model pairs with the key
        // kinds in their own order, so reordering them mislabels the groups.
        model.getApKeys(deviceId, apId, new String[]{getString(R.string.device_manager_key_type_password),
                getString(R.string.device_manager_key_type_card), getString(R.string.device_manager_key_type_fingerprint)}, callback);
    }

    @Override
    protected void show(View root, List<ApKeyGroupInfo> groups) {
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.data_list_lv);
        list.setAdapter(new ApKeyExpandableAdapter(getActivity(), new ArrayList<>(groups)));
        // Every group is expanded so all keys show at once; an empty list expands nothing and the
        // base shows the empty text.
        for (int i = 0; i < groups.size(); i++) {
            list.expandGroup(i);
        }
    }
}
