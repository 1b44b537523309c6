/*
 * Initialises the device in DeviceLogManager's params with a new password and then logs in with
 * it, so the log steps have a session. checkPassword vets the password and toasts on rejection.
 * Init and login run on a worker thread. On the main thread, a failure toasts and calls
 * onOperationFailed, while a success fills the params and calls startLogDownload.
 */
package com.mm.android.devicelogmodule.presenter;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.contract.LogOperationContract;
import com.mm.android.devicelogmodule.contract.init.DeviceInitPresenter;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Initialises the chosen device with a password (the typed one, or the SC code the launch gave)
 * and logs in with it.
 */
public class ScCodeHelper implements DeviceInitPresenter {
    private final LogOperationContract.LogOperationCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public ScCodeHelper(LogOperationContract.LogOperationCallback callback) {
        this.callback = callback;
    }

    /** 8 to 32 characters of at least two kinds: letters, digits, symbols. */
    @Override
    public boolean checkPassword(String password) {
        // Counts the kinds present, each 0 or 1. "abcd1234" has letters and digits, 2 kinds at
        // length 8, so it passes, while "abcdefgh" has 1 kind and fails.
        int kinds = (password.matches(".*[a-zA-Z].*") ? 1 : 0) + (password.matches(".*[0-9].*") ? 1 : 0)
                + (password.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        boolean valid = password.length() >= 8 && password.length() <= 32 && kinds >= 2;
        if (!valid) {
            Toast.makeText(UnifiedApi.getAppProvider().getAppContext(), R.string.device_password_rule_tip, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    @Override
    public void initDevice(final String password) {
        final DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        new Thread(() -> {
            // The device is addressed by MAC with a 5000 ms timeout, and login is tried only after
            // a successful init; otherwise the handle stays 0.
            boolean initialised = INetSDK.InitDevice(params.getMac(), password, null, 5000);
            final long handle = initialised ? DeviceSearchHelper.loginDevice(params, password) : 0;
            mainHandler.post(() -> {
                if (released) {
                    if (handle != 0) INetSDK.Logout(handle);
                    return;
                }
                if (handle == 0) {
                    Toast.makeText(UnifiedApi.getAppProvider().getAppContext(), R.string.device_init_failed_tip, Toast.LENGTH_SHORT).show();
                    callback.onOperationFailed();
                    return;
                }
                // The params are filled before startLogDownload, so the next step finds the new
                // password and session.
                params.setDeviceInitStatus((byte) 2);
                params.setDevicePassword(password);
                params.setLoginSuccessHandle(handle);
                callback.startLogDownload();
            });
        }).start();
    }

    public void release() {
        released = true;
    }
}
