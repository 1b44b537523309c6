/*
 * Step 3 presenter: reads the reset info, the phone and the isResetPhone flag from the fragment
 * arguments, then starts the code countdown, resends the code and sets the new password. Device
 * calls run on new threads, and their results are posted to the main thread before the view is
 * touched.
 */
package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.android.lc.ipDevice.R;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Sets the new password with the code texted to the reserved phone. A wrong code or two
 * different passwords keep the user on this step.
 */
public class ResetPwdPresenter<T extends ResetPwdContract.View> implements ResetPwdContract.Presenter {
    private final T view;
    private final ResetPwdInfo info;
    private final String phone;
    private final boolean isResetPhone;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResetPwdPresenter(T view, Bundle args) {
        this.view = view;
        this.info = (ResetPwdInfo) args.getSerializable("RESET_DEVICE_PWD_INFO_PARAM");
        this.phone = args.getString("RESET_DEVICE_PWD_PHONE_NUMBER_PARAM");
        this.isResetPhone = args.getBoolean("RESET_DEVICE_PWD_IS_RESET_PHONE_PARAM");
    }

    @Override
    public void loadData() {
        view.showTip(info.cellPhone);
    }

    @Override
    public void requestValidCode() {
        // The countdown starts before the resend, whatever the device answers.
        view.startValidCountDown();
        new Thread(() -> INetSDK.SendResetSecurityCode(info.mac, phone, 5000)).start();
    }

    @Override
    public void resetPassword(String code, final String password, String confirmPassword) {
        // Checked first, so a mismatch never reaches the device.
        if (!password.equals(confirmPassword)) {
            view.showToastInfo(R.string.device_pwd_reset_pwd_differ);
            return;
        }
        new Thread(() -> {
            // The phone is passed only when isResetPhone is set; otherwise null goes in its place.
            final boolean done = INetSDK.ResetPassword(info.mac, code, password, isResetPhone ? phone : null, 5000);
            final int error = INetSDK.GetLastError();
            mainHandler.post(() -> {
                if (done) {
                    view.navigateToNext(ResetNavigator.CODE_RESET_DONE);
                } else if (error == INetSDK.NET_ERROR_SECURITY_CODE) {
                    view.showToastInfo(R.string.device_pwd_reset_code_error);
                } else {
                    view.navigateWithMessage(ResetPwdModel.toResetError(error), UnifiedApi.getAppProvider().getAppContext().getString(R.string.mobile_common_bec_common_network_unusual));
                }
            });
        }).start();
    }
}
