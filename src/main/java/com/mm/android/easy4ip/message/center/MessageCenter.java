package com.mm.android.easy4ip.message.center;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;

/**
 * Reads a pushed message's payload (JSON with the message's fields, and "msgType" a
 * UniMessageInfo.MsgType name) into the item a tap on its notification opens.
 */
public class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    /** The item of payload: a personal message for a notice, else an alarm; null when unreadable. */
    public MessageItem parseMessage(boolean isNotice, String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            UniMessageInfo message = new Gson().fromJson(payload, isNotice ? UniUserPushMessageInfo.class : UniAlarmMessageInfo.class);
            return message == null ? null : new MessageItem(isNotice, message);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
