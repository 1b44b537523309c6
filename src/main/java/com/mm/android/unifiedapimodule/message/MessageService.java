package com.mm.android.unifiedapimodule.message;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;

import rx.Subscriber;

/**
 * The account's messages as the main screen follows them, and the message centre's cloud calls.
 */
public interface MessageService {
    /**
     * Gives the subscriber the unread message count now (notify) and keeps it to give it again
     * whenever the main page is ready (subscribe).
     */
    void subscribeDevices(Subscriber<Integer> subscriber, boolean subscribe, boolean notify);

    /** The main page is ready: each kept subscriber gets the unread count. */
    void onMainPageReady();

    /** Opens the page of a message (its video for an alarm); isAp: it comes from an accessory. */
    void openMessage(UniMessageInfo message, boolean isAp);

    /** Forgets the subscribers. */
    void release();

    /** obj = the account's personal messages older than lastId (-1: the newest), at most count. */
    void getUserPushMessages(long lastId, int count, MessageCallback callback);

    /** The cameras' recordings linked to the alarm alarmId of deviceId; obj = List of UniLinkageMessageInfo. */
    void getLinkageMessages(String deviceId, String channelId, long alarmId, MessageCallback callback);

    /** The alarm message of this kind (childType) and id as the service keeps it (the last one opened), or null. */
    com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo getMessage(String childType, long id);

    /** The alarm's pictures from the cloud; obj = ArrayList of their URLs (what 1), else what 2. */
    void queryMessagePictures(com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo message, MessageCallback callback);

    /** The alarm's detail from the cloud (its pictures and thumbnail); obj = a UniAlarmMessageInfo (what 1), else what 2. */
    void requestAlarmDetail(String deviceId, String childId, long id, String alarmType, MessageCallback callback);

    /** These messages of the kind (UniChannelLatestMessageInfo.ChildType ordinal) were read. */
    void markRead(int childType, java.util.List<Long> ids);

    /** Reloads these devices into the device cache; what 1 once all have answered. */
    void loadDevices(java.util.List<String> deviceIds, MessageCallback callback);
}
