package com.mm.android.devicelogmodule.contract;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.DEVICE_NET_INFO_EX;

import java.util.List;

/**
 * What the LAN search and the device login report to the screen that started them.
 */
public interface DeviceSearchContract {
    interface DeviceSearchCallback {
        FragmentActivity getHostActivity();

        void onLoginResult(boolean success);

        default void onLoginSuccess() {
        }

        /** Every second of a search: the seconds left and the devices found so far. */
        default void onDevicesFound(int secondsLeft, List<DEVICE_NET_INFO_EX> devices) {
        }

        default void onSearchFinished() {
        }

        /** The search ran out of time: every device it found. */
        default void onDeviceListReceived(List<DEVICE_NET_INFO_EX> devices) {
        }
    }
}
