/*
 * Polls on the main thread, once a second, whether the phone's current Wi-Fi name starts with the
 * hotspot name stored in the product's step-two network info, and moves the view to the next step
 * on the first match. After 30 checks without a match it stops silently. Each restart resets the
 * count and drops any queued check.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.deviceaddmodule.contract.IotHotspotConnectContract;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.entity.deviceadd.IotNetworkInfo;

/**
 * Waits (asking each second, up to CHECKS times) for the phone to be on the device's hotspot: a
 * Wi-Fi whose name starts with the product's hotspot name.
 */
public class IotHotspotConnectPresenter implements IotHotspotConnectContract.Presenter {
    private static final int CHECKS = 30;
    private final IotHotspotConnectContract.View2 view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built with a null view because only getCurrentSsid is used here.
     */
    private final IotWifiPresenter wifi = new IotWifiPresenter(null);
    private int checksLeft;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            IotNetworkInfo info = DeviceAddInfoManager.getInstance().getIotNetworkInfo();
            // Missing network info or a missing step two gives no hotspot name, so that check
            // cannot match.
            String hotspot = info == null || info.getStepTwo() == null ? null : info.getStepTwo().getHotspot();
            String ssid = wifi.getCurrentSsid();
            // This is a prefix match: with hotspot "Cam", a Wi-Fi named "Cam_1A2B" passes, while
            // an empty SSID never does.
            if (hotspot != null && !ssid.isEmpty() && ssid.startsWith(hotspot)) {
                view.goToNextStep();
            } else if (--checksLeft > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public IotHotspotConnectPresenter(IotHotspotConnectContract.View2 view) {
        this.view = view;
    }

    @Override
    public void startCheckHotspotConnect() {
        // Removing any queued check first keeps two loops from running at once.
        handler.removeCallbacks(check);
        checksLeft = CHECKS;
        handler.post(check);
    }
}
