/*
 * Polls the LAN, on the main thread, for the device whose serial number is in the current add
 * info. start queues one search at once. Each miss reposts the same runnable two seconds later. A
 * hit hands the found net info to the view and posts nothing more. stop removes any pending
 * search.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.contract.SecurityCheckContract;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;

/**
 * Looks for the device of this add on the phone's LAN, searching again every two seconds until it
 * answers or the page stops the search.
 */
public class SecurityCheckPresenter implements SecurityCheckContract.Presenter {
    private final SecurityCheckContract.View2 view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            DeviceNetInfoManager devices = DeviceNetInfoManager.getInstance();
            devices.searchDevices();
            DEVICE_NET_INFO_EX found = devices.getDeviceNetInfo(DeviceAddInfoManager.getInstance().getDeviceAddInfo().getDeviceSn());
            if (found != null) {
                view.navigateWithDevice(found);
            } else {
                handler.postDelayed(this, 2000);
            }
        }
    };

    public SecurityCheckPresenter(SecurityCheckContract.View2 view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Clearing a queued search first keeps repeated start calls to a single polling chain;
        // removal works because the same runnable instance is always reposted.
        handler.removeCallbacks(search);
        handler.post(search);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(search);
    }
}
