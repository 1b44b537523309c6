package com.mm.android.deviceaddmodule.contract;

/**
 * The Wi-Fi an IoT device should join: the phone's own Wi-Fi and its saved password.
 */
public interface WifiChooseContract {
    interface View {
        String getPassword();

        boolean isPwdVisible();
    }

    interface Presenter {
        String getCurrentSsid();

        String getSavedPassword();

        boolean isPasswordSaved();

        void saveWifiInfo();
    }
}
