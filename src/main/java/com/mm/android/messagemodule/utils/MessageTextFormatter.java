package com.mm.android.messagemodule.utils;

import android.content.Context;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;

/**
 * Texts of alarm messages as the message pages show them.
 */
public final class MessageTextFormatter {
    private MessageTextFormatter() {
    }

    /** What the alarm was, by its type: motion, a person, PIR, or an alarm of another kind. */
    public static String formatAlarmTitle(Context context, UniAlarmMessageInfo info) {
        String type = info == null || info.getAlarmMessageType() == null ? "" : info.getAlarmMessageType();
        switch (type) {
            case "videoMotion":
            case "smartVideoMotion":
            case "smartMobileDetect":
                return context.getString(R.string.message_alarm_title_motion);
            case "human":
            case "smartHumanAppear":
                return context.getString(R.string.message_alarm_title_human);
            case "smartPIR":
                return context.getString(R.string.message_alarm_title_pir);
            default:
                return context.getString(R.string.message_alarm_title_other);
        }
    }
}
