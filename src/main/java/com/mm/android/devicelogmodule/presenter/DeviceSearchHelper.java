/*
 * Logs in as admin, on a worker thread, to the device held in DeviceLogManager's params. It tries
 * the given password first and then the SC code if the first attempt is refused and a code is
 * given. On the main thread, a successful handle and the accepted secret are stored in the params,
 * and the callback hears onLoginResult and then onLoginSuccess. After release, a late session is
 * logged out and nothing is reported. The device initialisation step also uses loginDevice.
 */
package com.mm.android.devicelogmodule.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.mm.android.devicelogmodule.R;
import com.mm.android.devicelogmodule.contract.DeviceSearchContract;
import com.mm.android.devicelogmodule.entity.DeviceLogParams;
import com.mm.android.devicelogmodule.manager.DeviceLogManager;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Logs in to the chosen device as admin, with its password or, failing that, its SC code. The
 * session is kept in DeviceLogManager for the log steps.
 */
public class DeviceSearchHelper implements MvpPresenter {
    private final DeviceSearchContract.DeviceSearchCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because release runs on the UI thread while posted work reads the flag; it is never
     * reset.
     */
    private volatile boolean released;

    public DeviceSearchHelper(DeviceSearchContract.DeviceSearchCallback callback) {
        this.callback = callback;
    }

    public void login(String password, boolean notifyFailure) {
        login(password, null, notifyFailure);
    }

    public void loginWithScCode(String scCode, boolean notifyFailure) {
        // The SC code goes in as the password with no second attempt, so a refusal is not retried.
        login(scCode, null, notifyFailure);
    }

    /** notifyFailure: a refused login is also told with a toast. */
    public void login(final String password, final String scCode, final boolean notifyFailure) {
        final DeviceLogParams params = DeviceLogManager.getInstance().getDeviceLogParams();
        new Thread(() -> {
            String used = password;
            long handle = loginDevice(params, password);
            // The second attempt runs only when the first returned 0, and an empty or null code
            // skips it.
            if (handle == 0 && !TextUtils.isEmpty(scCode)) {
                used = scCode;
                handle = loginDevice(params, scCode);
            }
            final long session = handle;
            final String accepted = used;
            mainHandler.post(() -> {
                // A session that arrives after release is logged out, so it is not held open with
                // no one to use it.
                if (released) { if (session != 0) INetSDK.Logout(session); return; }
                if (session != 0) {
                    params.setLoginSuccessHandle(session);
                    params.setDevicePassword(accepted);
                } else if (notifyFailure) {
                    Toast.makeText(UnifiedApi.getAppProvider().getAppContext(), R.string.mobile_common_bec_common_account_error, Toast.LENGTH_SHORT).show();
                }
                // onLoginResult always comes first, and onLoginSuccess follows only for a non-zero
                // session.
                callback.onLoginResult(session != 0);
                if (session != 0) {
                    callback.onLoginSuccess();
                }
            });
        }).start();
    }

    /** The high-security login, and the compatible one for a device that only takes that; 0 when refused. */
    static long loginDevice(DeviceLogParams params, String password) {
        NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY in = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
        byte[] ip = params.getIp() == null ? new byte[0] : params.getIp().getBytes();
        // The IP and password are copied into fixed-size byte fields and cut at their length, and
        // a null IP copies nothing.
        System.arraycopy(ip, 0, in.szIP, 0, Math.min(ip.length, in.szIP.length));
        in.nPort = params.getPort();
        System.arraycopy("admin".getBytes(), 0, in.szUserName, 0, 5);
        byte[] pwd = password.getBytes();
        System.arraycopy(pwd, 0, in.szPassword, 0, Math.min(pwd.length, in.szPassword.length));
        NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY out = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
        long handle = INetSDK.LoginWithHighLevelSecurity(in, out);
        // Only error -1 from the high-security login leads to the compatible LoginEx2 call; any
        // other refusal returns 0.
        if (handle == 0 && out.nError == -1) {
            handle = INetSDK.LoginEx2(params.getIp(), params.getPort(), "admin", password, 0, null, new NET_DEVICEINFO_Ex(), 0);
        }
        return handle;
    }

    public void release() {
        released = true;
    }
}
