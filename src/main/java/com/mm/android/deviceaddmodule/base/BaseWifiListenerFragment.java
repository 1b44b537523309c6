/*
 * Reacts to Wi-Fi network state broadcasts during device add. A disconnect is reported to
 * DeviceAddHelper. A connect is reported as a reconnect only when the current SSID matches the
 * SSID stored in the shared DeviceAddInfo. The Wi-Fi helper is created in onCreate, and the action
 * receiver is unregistered in onDestroyView.
 */
package com.mm.android.deviceaddmodule.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.dahua.mobile.utility.network.DHWifiUtil;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;

/**
 * @function 站点状态广播监听
 **/

public abstract class BaseWifiListenerFragment extends BaseDevAddFragment {

    protected DHWifiUtil wifiUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built from the application context rather than the activity.
        wifiUtil = new DHWifiUtil(getContext().getApplicationContext());
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Broadcasts without network info are ignored, as are states other than DISCONNECTED
            // and CONNECTED.
            if (extra != null) {
                NetworkInfo.State state = ((NetworkInfo) extra).getState();
                if (state == NetworkInfo.State.DISCONNECTED) {
                    DeviceAddHelper.onWifiDisconnected();
                }
                else if (state == NetworkInfo.State.CONNECTED) {
                    // 需要先判断当前连接站点是否与之前站点一致时才广播
                    String oldSSID = DeviceAddInfoManager.getInstance().getDeviceAddInfo().getSsid();
                    String newSSID = getConnectedSsid();
                    if (newSSID != null) {
                        // WifiInfo.getSSID returns a UTF-8 name wrapped in quotes, so an unquoted
                        // name is wrapped here too. The stored name is compared in quoted form:
                        // stored Home against current "Home" matches.
                        if (!newSSID.startsWith("\"")) {
                            newSSID = "\"" + newSSID + "\"";
                        }
                        if (newSSID.equals("\"" + oldSSID + "\"")) {
                            // No callback is passed for the reconnect notice.
                            DeviceAddHelper.onWifiReconnected((DeviceAddHelper.Callback) null);
                        }
                    }
                }
            }
        }
    }

    public String getConnectedSsid() {
        WifiInfo wifiInfo = wifiUtil.getCurrentWifiInfo();
        // Returns null when no current Wi-Fi info is available, and the caller then skips the
        // comparison.
        return wifiInfo != null ? wifiInfo.getSSID() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterActionReceiver();
    }
}
