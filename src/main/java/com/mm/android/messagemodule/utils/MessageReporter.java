package com.mm.android.messagemodule.utils;

import android.content.Context;

import com.mm.android.mobilecommon.utils.PreferenceHelper;

/**
 * Remembers the newest message of each type the user has seen.
 */
public class MessageReporter {
    public static final String KEY_LATEST = "message_latest_";

    public static void recordLatestMessage(String type, long id, Context context) {
        PreferenceHelper.getInstance(context).putLong(KEY_LATEST + type, id);
    }
}
