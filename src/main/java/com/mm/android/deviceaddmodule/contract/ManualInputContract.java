/*
 * The presenter checks each typed field, packs both into a ScanResult and submits the serial
 * number with a model. The view shows an error by string resource, or moves on to the scan, input,
 * password, next or result pages.
 */
package com.mm.android.deviceaddmodule.contract;

import com.mm.android.deviceaddmodule.input.model.ScanResult;

/**
 * The SN and security code typed by hand: checked, then looked up in the cloud.
 */
public interface ManualInputContract {
    interface View2 {
        void showError(int resId);

        void onVerified();

        void navigatePrevious();

        void navigateForResult();

        void checkAddBoxTip();

        void navigateNext();

        void navigateToScanPage();

        void navigateToInputPage();

        void navigateToPasswordPage();
    }

    interface Presenter {
        boolean isSerialNumberIllegal(String serialNumber);

        boolean isSecurityCodeIllegal(String securityCode);

        ScanResult buildScanResult(String serialNumber, String securityCode);

        void submitDevice(String serialNumber, String model);
    }
}
