package com.mm.android.lc.ipDevice.reset;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * Step 2 of a password reset: the user types the device's reserved phone, which gets the code.
 */
public interface ResetInputPhoneContract {
    interface Presenter extends MvpPresenter {
        void loadData();

        void submit();
    }

    interface View extends IBaseView {
        void setTipVisible(boolean show);

        String getPhoneNumber();

        boolean isReserveChecked();

        void navigateWithMessage(int requestCode, String message);

        void navigateWithPhone(String phoneNumber, boolean isVerify, ResetPwdInfo info);
    }
}
