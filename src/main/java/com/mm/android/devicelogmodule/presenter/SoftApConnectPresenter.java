package com.mm.android.devicelogmodule.presenter;

import android.content.Context;

import com.mm.android.devicelogmodule.contract.connect.SoftApConnectView;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.helper.DeviceLogActions;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.utils.ConnectionHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Joins the phone to the device's hotspot, named after the device type and the end of its serial
 * number, with the SC code as its password. Joined by itself, the flow goes on at once; joined by
 * the user, the page waits for Next.
 */
public class SoftApConnectPresenter implements MvpPresenter {
    private final SoftApConnectView view;
    private boolean manual;

    public SoftApConnectPresenter(SoftApConnectView view) {
        this.view = view;
    }

    public static String hotspotSsid(DeviceLogParams params) {
        String id = params.getDeviceId() == null ? "" : params.getDeviceId();
        return params.getDeviceType() + "-" + id.substring(Math.max(0, id.length() - 4));
    }

    public void loadConnectFailedInfo() {
        view.showConnectFailed(DeviceLogActions.getNetworkState(context()), DeviceLogManager.getInstance().getDeviceLogParams().getScCode());
    }

    public void autoConnectHotspot() {
        manual = false;
        DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        DeviceLogManager.getInstance().hotspotSsid = hotspotSsid(params);
        if (!ConnectionHelper.getInstance(context()).connect(hotspotSsid(params), params.getScCode())) {
            loadConnectFailedInfo();
        }
    }

    public void showManualConnect(boolean show) {
        manual = show;
        DeviceLogManager.getInstance().hotspotSsid = hotspotSsid(DeviceLogManager.getInstance().getDeviceLogParams());
    }

    /** Goes on by itself once the phone is on the hotspot, unless the user joins it by hand. */
    public void checkConnection() {
        if (!manual && DeviceLogActions.isConnectedDeviceHotspot(context())) {
            DeviceLogManager.getInstance().autoConnected = true;
            view.openHotspotSettings();
        }
    }

    private static Context context() {
        return UnifiedApi.getAppProvider().getAppContext();
    }
}
