package com.mm.android.devicelogmodule.contract;

import androidx.fragment.app.FragmentActivity;

/**
 * Screens of the flow that go on over the device's hotspot.
 */
public interface SoftApContract {
    interface ConnectCallback {
        FragmentActivity getHostActivity();
    }
}
