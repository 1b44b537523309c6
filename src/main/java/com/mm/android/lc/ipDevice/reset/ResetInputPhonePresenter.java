/*
 * Step 2 presenter: loadData shows or hides the reserved-phone tip, and submit asks the device
 * over NetSDK, on a worker thread, to send a code. The result is posted to the main thread and
 * leads on to step 3 or to the tip page with a message.
 */
package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.android.lc.ipDevice.R;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Asks the device to text a reset code to the phone typed, which must be its reserved phone.
 */
public class ResetInputPhonePresenter<T extends ResetInputPhoneContract.View> implements ResetInputPhoneContract.Presenter {
    private final T view;
    private final ResetPwdInfo info;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResetInputPhonePresenter(T view, Bundle args) {
        this.view = view;
        this.info = (ResetPwdInfo) args.getSerializable("RESET_DEVICE_PWD_INFO_PARAM");
    }

    /** The tip naming the reserved phone shows when the device told one. */
    @Override
    public void loadData() {
        // info may be null here, and the tip then hides.
        view.setTipVisible(info != null && info.cellPhone != null && !info.cellPhone.isEmpty());
    }

    @Override
    public void submit() {
        // The number is read and trimmed on the main thread before the worker starts.
        final String phone = view.getPhoneNumber().trim();
        new Thread(() -> {
            final boolean sent = INetSDK.SendResetSecurityCode(info.mac, phone, 5000);
            // The error is read on the same worker thread right after the call, before anything is
            // posted.
            final int error = INetSDK.GetLastError();
            mainHandler.post(() -> {
                if (sent) {
                    view.navigateWithPhone(phone, view.isReserveChecked(), info);
                } else if (error == INetSDK.NET_ERROR_CONTACT) {
                    view.navigateWithMessage(ResetNavigator.CODE_PHONE_MISMATCH, UnifiedApi.getAppProvider().getAppContext().getString(R.string.device_pwd_reset_phone_mismatch));
                } else {
                    // Other errors go through toResetError, so not supported becomes 1104; since a
                    // message is given, the tip page shows that message.
                    view.navigateWithMessage(ResetPwdModel.toResetError(error), UnifiedApi.getAppProvider().getAppContext().getString(R.string.mobile_common_bec_common_network_unusual));
                }
            });
        }).start();
    }
}
