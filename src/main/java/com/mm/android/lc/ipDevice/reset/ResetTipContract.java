/*
 * Splits the tip page into a presenter and a view: loadData picks one of the show methods by
 * message and request code, operate leads to the phone step, and changePhone hands the info on
 * with navigateToNext.
 */
package com.mm.android.lc.ipDevice.reset;

import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

/**
 * The tip page of a password reset: the result, or why it can't go on and what to do.
 */
public interface ResetTipContract {
    interface Presenter extends MvpPresenter {
        void loadData();

        void operate();

        void changePhone();
    }

    interface View extends IBaseView {
        void showTipWithConfirm(int titleId, int subtitleId, String imageUrl);

        void showTipWithOptions(int titleId, String subTitle, String imageUrl, boolean showChangePhone);

        void showTipWithExit(int titleId, String imageUrl, boolean needAdjustImage);

        void showTipMessage(String message, String imageUrl);

        void showTipWithOperate(int titleId, String imageUrl, int operateId);

        void navigateWithMessage(int requestCode, String message);

        void navigateWithPhone(String phoneNumber, ResetPwdInfo info);

        /**
         * Receives 3004 from operate, which opens the reserved-phone step.
         */
        void navigateWithCode(int requestCode, ResetPwdInfo info);

        void navigateToNext(ResetPwdInfo info);
    }
}
