package com.mm.android.unifiedapimodule.message;

import com.mm.android.mobilecommon.base.MessageCallback;

/**
 * The message centre's cloud calls.
 */
public interface MessageService {
    /** obj = the account's personal messages older than lastId (-1: the newest), at most count. */
    void getUserPushMessages(long lastId, int count, MessageCallback callback);
}
