package com.mm.android.unifiedapimodule.record;

import android.os.Handler;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;

import java.util.List;

/**
 * A channel's recordings; each query replies with a List of RecordInfo, each mask query with a
 * boolean a day of the month (what 1), each deletion with a Boolean.
 */
public interface RecordProvider {
    void queryCloudRecords(RecordQuery query, MessageCallback callback);

    void queryPrivateCloudRecords(RecordQuery query, MessageCallback callback);

    void queryDeviceRecords(RecordQuery query, MessageCallback callback);

    /** The cloud record of an alarm message (its device, channel and token); replies a RecordInfo. */
    void queryCloudRecord(String deviceId, String channelId, String token, Handler handler);

    /** An alarm's records around its time: up to cloudCount cloud records, then up to localCount of the device's unless turned off (eventType: the cloud records' kind); replies a List of RecordInfo. */
    void queryRecords(RecordQuery query, RecordInfo.RecordEventType eventType, MessageCallback callback);

    /** The video message of query's record id (a VideoMessageInfo, its record id 0 when it left no video). */
    void queryVideoMessage(RecordQuery query, MessageCallback callback);

    int getCloudPageSize();

    int getDevicePageSize();

    void deleteRecords(List<RecordInfo> records, String deviceId, String channelIndex, RecordInfo.RecordEventType eventType, MessageCallback callback);

    default void deleteRecords(List<RecordInfo> records, String deviceId, int channelIndex, RecordInfo.RecordEventType eventType, MessageCallback callback) {
        deleteRecords(records, deviceId, String.valueOf(channelIndex), eventType, callback);
    }

    /** Deletes records of one channel, named by the first. */
    default void deleteRecords(List<RecordInfo> records, MessageCallback callback) {
        deleteRecords(records, records.get(0).getDeviceSnCode(), records.get(0).getChannelIndex(), records.get(0).getEventType(), callback);
    }

    void deleteRecordsByDay(String deviceId, String channelIndex, RecordInfo.RecordEventType eventType, long startTime, long endTime, MessageCallback callback);

    void queryCloudRecordMask(String deviceId, String channelIndex, int year, int month, RecordInfo.RecordEventType eventType, Handler handler);

    void queryLocalRecordMask(String deviceId, String channelIndex, int year, int month, Handler handler);

    void queryPrivateCloudRecordMask(String deviceId, int year, int month, Handler handler);
}
