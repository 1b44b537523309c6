package com.mm.android.lc.ipDevice.reset;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * Step 3 of a password reset: the code texted to the phone and the new password.
 */
public interface ResetPwdContract {
    interface Presenter extends MvpPresenter {
        void loadData();

        void requestValidCode();

        void resetPassword(String code, String password, String confirmPassword);
    }

    interface View extends IBaseView {
        void showTip(String tip);

        void startValidCountDown();

        void navigateToNext(int requestCode);

        void navigateWithMessage(int requestCode, String message);
    }
}
