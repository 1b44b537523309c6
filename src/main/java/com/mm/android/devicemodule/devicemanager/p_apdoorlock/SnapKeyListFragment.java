/*
 * Lists all temporary keys of an accessory lock through the base class's flow: load asks the model
 * for them and show binds them to a list view.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.view.View;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.ApSnapKeyAdapter;
import com.mm.android.devicemodule.devicemanager.entity.IApSnapKeyItem;
import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The temporary keys of an accessory lock, with when each is valid.
 */
public class SnapKeyListFragment extends ApLockListFragment<IApSnapKeyItem> {

    @Override
    protected int titleRes() {
        return R.string.device_manager_snap_key;
    }

    @Override
    protected int layoutRes() {
        return R.layout.common_list_view;
    }

    @Override
    protected void load(String deviceId, String apId, MessageCallback callback) {
        model.getApSnapKeys(deviceId, apId, callback);
    }

    /**
     * The adapter gets its own copy of the list; an empty list leaves the view blank and the base
     * shows the empty text.
     */
    @Override
    protected void show(View root, List<IApSnapKeyItem> keys) {
        ((ListView) root.findViewById(R.id.data_list_lv)).setAdapter(new ApSnapKeyAdapter(new ArrayList<>(keys), getActivity()));
    }
}
