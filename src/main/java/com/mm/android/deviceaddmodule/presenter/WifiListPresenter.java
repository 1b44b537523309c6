/*
 * Fetches the WLANs a device sees through its hotspot. The constructor starts the first fetch.
 * Each refresh logs in on a new thread at the hotspot device IP, queries the list and logs out. It
 * then posts the result back through a MessageCallback, which hands it to the view if the view is
 * still held. The view is held weakly, so a presenter that outlives its page neither keeps the
 * page alive nor calls it.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;
import android.text.TextUtils;

import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.contract.WifiListContract;
import com.mm.android.deviceaddmodule.entity.WlanInfo;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Asks the device, over its hotspot, which WLANs it sees. The device is logged in to with its
 * password, or its security code while it has none of its own.
 */
public class WifiListPresenter implements WifiListContract.Presenter {
    private final WeakReference<WifiListContract.Callback> viewRef;

    public WifiListPresenter(WifiListContract.Callback view, boolean notNeedLogin) {
        viewRef = new WeakReference<>(view);
        refreshWlanList();
    }

    @Override
    public boolean isSupport5G() {
        return DeviceAddInfoManager.getInstance().getDeviceAddInfo().isSupport5G();
    }

    @Override
    public void refreshWlanList() {
        // what is 1 when a list came back, and 0 when login failed (handle 0) or the query
        // returned null; a page that has been collected drops the result.
        final MessageCallback callback = new MessageCallback() {
            @Override
            @SuppressWarnings("unchecked")
            protected void handleBusiness(Message msg) {
                WifiListContract.Callback view = viewRef.get();
                if (view == null) {
                    return;
                }
                if (msg.what == 1) {
                    view.showWifiList();
                    view.showWlanList((List<WlanInfo>) msg.obj);
                } else {
                    view.showErrorTip();
                }
            }
        };
        final String ip = DeviceNetInfoManager.hotspotDeviceIp(UnifiedApi.getAppProvider().getAppContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceNetInfoManager device = DeviceNetInfoManager.getInstance();
                long login = device.login(ip, loginPassword());
                List<WlanInfo> wlans = login == 0 ? null : device.queryWlans(login);
                // Logout is called only for a nonzero login handle, so a failed login leaves
                // nothing to close.
                if (login != 0) {
                    device.logout(login);
                }
                callback.obtainMessage(wlans == null ? 0 : 1, wlans).sendToTarget();
            }
        }).start();
    }

    /**
     * Example: a device with an empty stored password logs in with its security code; once a
     * password is set, that password is used instead.
     */
    public static String loginPassword() {
        DeviceAddInfo info = DeviceAddInfoManager.getInstance().getDeviceAddInfo();
        return TextUtils.isEmpty(info.getDevicePwd()) ? info.getSc() : info.getDevicePwd();
    }
}
