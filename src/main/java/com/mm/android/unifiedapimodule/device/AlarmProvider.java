package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * A device's alarm as the home page handles it.
 */
public interface AlarmProvider {
    /** Silences the alarm sound the device is making. */
    void muteAlarmSound(String deviceId, String deviceModel, String imei, MessageCallback callback);

    /** Ends the alarm the device is raising. */
    void cancelAlarm(String deviceId, MessageCallback callback);
}
