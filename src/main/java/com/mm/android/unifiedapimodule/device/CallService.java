package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * A doorbell's call: answer, refuse or hang up, and the quick replies it can play.
 */
public interface CallService {
    /** action "answer", "refuse" or "hangup"; the reply carries true when the device took it. */
    void sendCallCommand(String deviceId, String action, MessageCallback callback);

    /** Replies with the device's RingstoneConfig. */
    void queryRingtoneConfig(String deviceId, MessageCallback callback);

    void replyRingtone(String deviceId, int index, MessageCallback callback);
}
