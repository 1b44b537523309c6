package com.mm.android.mobilecommon.eventbus.event;

/**
 * What the screens remember about the phone's network changes while the app runs.
 */
public class NetworkSwitchFlags {
    /** The phone left Wi-Fi; each of the three play windows clears its own flag once handled. */
    public static boolean leftWifiPrimary;
    public static boolean leftWifiSecondary;
    public static boolean leftWifiTertiary;
    /** Ask once before downloading over mobile data (NetworkTipEvent/NetworkStateEvent callers point here). */
    public static boolean mobileTipRequired = true;
    /** Ask once before playing a record over mobile data. */
    public static boolean playMobileTipRequired = true;
}
