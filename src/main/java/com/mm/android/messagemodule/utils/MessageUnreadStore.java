package com.mm.android.messagemodule.utils;

import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Arrays;
import java.util.List;

/**
 * The unread message count that the Message tab's badge shows, kept in the preferences. State
 * notices (a device online or offline, a gateway's mode) are not messages to read.
 */
public class MessageUnreadStore {
    private static final String KEY = "MESSAGE_UNREAD_COUNT";
    private static final List<String> STATE_TYPES = Arrays.asList("online", "offline", "Home", "Away", "Disarm");
    private static int unreadCount;

    public static synchronized void load() {
        unreadCount = prefs().getInt(KEY, 0);
    }

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    public static synchronized void setUnreadCount(int count) {
        unreadCount = count;
        prefs().putInt(KEY, count);
    }

    /** The unread count once a new message of the type has come. */
    public static synchronized int unreadCountForType(String type) {
        return STATE_TYPES.contains(type) ? unreadCount : unreadCount + 1;
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext());
    }
}
