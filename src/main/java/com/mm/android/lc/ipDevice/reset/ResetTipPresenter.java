package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;

import com.mm.android.lc.ipDevice.R;
import com.mm.android.mobilecommon.common.LCConfiguration;

/**
 * Chooses the tip for the code the page was opened with: a message, the result, or why the reset
 * can't go on. Operate tries the reserved phone again; change phone reads the description again.
 */
public class ResetTipPresenter<T extends ResetTipContract.View> implements ResetTipContract.Presenter {
    private final T view;
    private final int requestCode;
    private final ResetPwdInfo info;
    private final String message;

    public ResetTipPresenter(T view, Bundle args) {
        this.view = view;
        this.requestCode = args.getInt(LCConfiguration.PARAM_STRING_REQUEST_CODE);
        this.info = (ResetPwdInfo) args.getSerializable("RESET_DEVICE_PWD_INFO_PARAM");
        this.message = args.getString("RESET_DEVICE_PWD_MSG_PARAM");
    }

    @Override
    public void loadData() {
        if (message != null) {
            view.showTipMessage(message, null);
        } else if (requestCode == ResetNavigator.CODE_RESET_DONE) {
            view.showTipWithConfirm(R.string.device_pwd_reset_success, 0, null);
        } else if (requestCode == ResetNavigator.CODE_NO_PHONE) {
            view.showTipWithExit(R.string.device_pwd_reset_no_phone, null, false);
        } else {
            view.showTipWithExit(requestCode == 1104 ? R.string.device_pwd_reset_not_support_reset
                    : requestCode == 1105 ? R.string.device_pwd_reset_not_init
                    : R.string.mobile_common_bec_common_network_unusual, null, false);
        }
    }

    @Override
    public void operate() {
        view.navigateWithCode(ResetNavigator.CODE_INPUT_PHONE, info);
    }

    @Override
    public void changePhone() {
        view.navigateToNext(info);
    }
}
