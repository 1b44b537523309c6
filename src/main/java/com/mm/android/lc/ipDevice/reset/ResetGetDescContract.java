package com.mm.android.lc.ipDevice.reset;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * Step 1 of a password reset: the device's reset description is read again while a countdown runs.
 */
public interface ResetGetDescContract {
    interface Presenter extends MvpPresenter {
        void loadData();

        void resend();

        void release();
    }

    interface View extends IBaseView {
        void navigateToNext(ResetPwdInfo info);

        void navigateWithDefaultCode();

        void stopCountDown();
    }
}
