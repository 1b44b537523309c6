package com.mm.android.deviceaddmodule.contract;

/**
 * One step of the SoftAP guide: its tip, and the phone joining the device's hotspot.
 */
public interface SoftApContract {
    interface Callback {
        void openWifiPanel();

        void showTipImage(String imageUrl);

        void showTipText(String tipText);

        void showHelpTip(String helpTip);

        void showWifiList();

        void showSoftApTip();

        void requestLocationPermission();
    }

    interface Presenter {
        boolean is5GSupported();

        void startConnect();

        boolean isConnected();
    }
}
