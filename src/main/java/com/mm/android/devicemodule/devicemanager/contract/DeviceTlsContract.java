package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * Whether a device (device_id of the page's intent) takes only encrypted (TLS) connections.
 */
public interface DeviceTlsContract {
    interface Presenter extends MvpPresenter {
        /** Reads device_id and the device's TLS state. */
        void dispatchIntentData(Intent intent);

        boolean isTlsEnabled();

        /** Asks the device for the opposite state. */
        void switchTls();
    }

    interface View2 extends IBaseView {
        void setSwitchChecked(boolean status);

        void showProgress();

        void hideProgress();

        void showError(String message);

        void onFinished();

        void showExitConfirmDialog();
    }
}
