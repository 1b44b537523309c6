package com.mm.android.lc.ipDevice.reset;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.MvpView;

/**
 * Step 1 of a password reset: the device's reset description is read again while a countdown runs.
 */
public interface ResetGetDescContract {
    interface Presenter extends MvpPresenter {
        void loadData();

        void resend();

        void release();
    }

    interface View extends MvpView {
        void navigateToNext(ResetPwdInfo info);

        void navigateWithDefaultCode();

        void stopCountDown();
    }
}
