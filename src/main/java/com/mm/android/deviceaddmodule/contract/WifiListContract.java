package com.mm.android.deviceaddmodule.contract;

import com.mm.android.deviceaddmodule.entity.WlanInfo;

import java.util.List;

/**
 * The WLANs that the device sees, asked of the device over its hotspot.
 */
public interface WifiListContract {
    interface Callback {
        void showWlanList(List<WlanInfo> list);

        void requestLocationPermission();

        void showWifiList();

        void showErrorTip();
    }

    interface Presenter {
        boolean isSupport5G();

        void refreshWlanList();
    }
}
