/*
 * Takes a LAN device record and reads its MAC in loadDeviceInfo. On submit it calls the SDK's
 * InitDevice with that MAC and the typed password on a new thread. Success stores the password in
 * the shared DeviceAddInfo and calls navigateNext, while failure calls navigateForResult.
 * setDeviceInfo and loadDeviceInfo must run before submit, or an empty MAC is sent.
 */
package com.mm.android.deviceaddmodule.presenter;

import android.os.Message;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.deviceaddmodule.DeviceNetInfoManager;
import com.mm.android.deviceaddmodule.contract.PasswordInitContract;
import com.mm.android.deviceaddmodule.model.DeviceAddInfoManager;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.utils.TextCheckUtils;

/**
 * Gives a device found on the LAN without a password its first one (by its MAC); the add then
 * logs in with it.
 */
public class PasswordInitPresenter implements PasswordInitContract.Presenter {
    private final PasswordInitContract.View2 view;
    private DEVICE_NET_INFO_EX deviceInfo;
    private String mac = "";
    private MessageCallback callback;

    public PasswordInitPresenter(PasswordInitContract.View2 view) {
        this.view = view;
    }

    @Override
    public void setDeviceInfo(DEVICE_NET_INFO_EX deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void loadDeviceInfo() {
        // With no record the MAC stays empty; otherwise the SDK's MAC field is turned into text
        // through DeviceNetInfoManager.
        mac = deviceInfo == null ? "" : DeviceNetInfoManager.text(deviceInfo.szMac);
    }

    @Override
    public void start() {
        // start only forgets the last callback and does not cancel it.
        callback = null;
    }

    @Override
    public void stop() {
        // Only the callback of the most recent submit is cancelled.
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public boolean isPasswordValid() {
        return TextCheckUtils.isPasswordValid(view.getPassword());
    }

    @Override
    public void submit() {
        // The password is read once here, so the value sent and the value stored on success are
        // the same.
        final String password = view.getPassword();
        callback = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    DeviceAddInfoManager.getInstance().getDeviceAddInfo().setDevicePwd(password);
                    view.navigateNext();
                } else {
                    view.navigateForResult();
                }
            }
        };
        // A final copy for the thread, so that a later submit replacing callback does not redirect
        // this reply.
        final MessageCallback reply = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // InitDevice's boolean result becomes what 1 or 0 for the callback.
                reply.obtainMessage(INetSDK.InitDevice(mac, password, "", 5000) ? 1 : 0).sendToTarget();
            }
        }).start();
    }
}
