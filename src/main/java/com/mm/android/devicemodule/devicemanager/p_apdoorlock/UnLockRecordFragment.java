/*
 * Supplies the accessory-lock unlock record page to ApLockListFragment. It gives a title, a plain
 * list layout, the model call that fetches records for one device and accessory, and how the
 * fetched records fill the list. Each override fills one hook of the base class.
 */
package com.mm.android.devicemodule.devicemanager.p_apdoorlock;

import android.view.View;
import android.widget.ListView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.ApUnlockRecordAdapter;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.civil.ag.ApUnlockRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The openings of an accessory lock, latest first: whose key, its kind, and when.
 */
public class UnLockRecordFragment extends ApLockListFragment<ApUnlockRecordInfo> {

    @Override
    protected int titleRes() {
        return R.string.device_manager_unlock_record;
    }

    @Override
    protected int layoutRes() {
        return R.layout.common_list_view;
    }

    @Override
    protected void load(String deviceId, String apId, MessageCallback callback) {
        // The callback is passed straight through and its reply is handled by the base class, not
        // here. The model field is inherited.
        model.getApUnlockRecords(deviceId, apId, callback);
    }

    @Override
    protected void show(View root, List<ApUnlockRecordInfo> records) {
        ((ListView) root.findViewById(R.id.data_list_lv)).setAdapter(new ApUnlockRecordAdapter(new ArrayList<>(records), getActivity()));
    }
}
