package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Changing a device's password (contract.devicepassword.DevicePasswordPresenterContract and
 * DevicePasswordView callers point here).
 */
public interface DevicePasswordContract {
    interface Presenter extends MvpPresenter {
        /** Reads device_id. */
        void parseIntent(Intent intent);

        void changePassword(String oldPassword, String newPassword, String confirmPassword);

        /** Whether the device has a safety code to reset a forgotten password with. */
        boolean supportsSCCode();

        void unInit();
    }

    interface View extends IBaseView {
        void onPasswordModified();

        void onBackClick();
    }
}
