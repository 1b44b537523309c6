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

    /**
     * Tells the cloud whether an alarm message's recognition was right: each detect's type and
     * whether it was right ("0") or wrong ("1"); labelType and remark: the user's own words.
     */
    void submitAlarmFeedback(com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo message, String labelType, String remark,
                             java.util.List<com.mm.android.mobilecommon.entity.message.RecommendDetect> detects, MessageCallback callback);
}
