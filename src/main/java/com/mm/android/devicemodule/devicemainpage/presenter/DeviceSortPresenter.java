/*
 * Presenter for the device sort page. It takes the device list from the intent and keeps a working
 * copy that each drag reorders, next to the unchanged original. The save button is enabled only
 * while the two orders differ. saveSort sends the device ids in the current order.
 */
package com.mm.android.devicemodule.devicemainpage.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.DeviceSortContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/** Keeps the dragged order and saves it to the cloud; saving is offered once the order changed. */
public class DeviceSortPresenter<T extends DeviceSortContract.View> implements DeviceSortContract.Presenter {
    private final T view;
    /**
     * The order being edited.
     */
    private final List<DHDevice> devices = new ArrayList<>();
    /**
     * The order the page opened with, kept to tell whether anything changed.
     */
    private final List<DHDevice> original = new ArrayList<>();

    public DeviceSortPresenter(T view) {
        this.view = view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void dispatchIntentData(Intent intent) {
        // If the extra is missing, both lists stay empty.
        List<DHDevice> list = (List<DHDevice>) intent.getSerializableExtra("device_list_param");
        if (list != null) {
            devices.addAll(list);
            original.addAll(list);
        }
    }

    @Override
    public void loadDevices() {
        view.showDevices(devices);
    }

    @Override
    public void moveDevice(int from, int to) {
        // For example, moving 0 to 2 in [A, B, C] gives [B, C, A]. Both lists hold the same
        // objects, so moving an item back makes them equal again and disables saving.
        devices.add(to, devices.remove(from));
        view.showDevices(devices);
        view.setSaveEnabled(!devices.equals(original));
    }

    @Override
    public void saveSort() {
        // Ids are sent in the order shown.
        List<String> deviceIds = new ArrayList<>();
        for (DHDevice device : devices) {
            deviceIds.add(device.getDeviceId());
        }
        UnifiedApi.getDeviceProvider().saveDeviceSort(deviceIds, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Only a failure is reported.
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_sort_failed);
                }
            }
        });
    }
}
