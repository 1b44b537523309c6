package com.mm.android.devicelogmodule.contract.connect;

/**
 * The page that joins the phone to the device's hotspot.
 */
public interface SoftApConnectView {
    void showConnectFailed(String connectFailedStatus, String scCode);

    /** The phone is on the hotspot: go on to find the device over it. */
    void openHotspotSettings();
}
