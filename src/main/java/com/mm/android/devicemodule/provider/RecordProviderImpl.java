/*
 * Every public query or delete wraps its work in a Task and hands it to submit, which runs it on
 * one static cached thread pool and turns its return value or exception into a Message for the
 * caller's Handler. Cloud queries share query(), which builds the request from a RecordQuery and
 * maps each returned JSON record to a RecordInfo; the month masks reuse it over a whole month. LAN
 * queries go instead through queryOnLan, which converts epoch milliseconds to NetSDK times and
 * back with netTime and millis. The class holds no instance state, but queryRecords changes the
 * count of the RecordQuery it is given.
 */
package com.mm.android.devicemodule.provider;

import android.os.Handler;
import android.os.Message;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.record.RecordProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A channel's recordings through the cloud's "record.*" methods: those kept on the cloud, and
 * those on the device's card (the cloud asks the device, or, logged in on the LAN, the device
 * itself through NetSDK). Replies: what 1 with the result, what 2 with the error code in arg1.
 */
public class RecordProviderImpl implements RecordProvider {
    /**
     * Both page-size getters return this value, and a LAN query with no positive count sizes its
     * result array by it.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Shared by all instances; a cached pool starts a new thread when none is idle, so concurrent
     * requests do not queue behind each other.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /**
     * A unit of work that may fail with a business or JSON error; its return value becomes the
     * success message's obj.
     */
    private interface Task {
        Object run() throws BusinessException, JSONException;
    }

    /**
     * callback may be null: the task still runs, but no reply is sent.
     */
    private static void submit(final Handler callback, final Task task) {
        WORKERS.execute(() -> {
            Message reply;
            try {
                // Success gives what 1 with obj set to the task's result: a list, a RecordInfo, a
                // boolean mask array, a Boolean or a VideoMessageInfo.
                reply = Message.obtain(callback, 1, task.run());
            } catch (BusinessException e) {
                // The exception itself goes in obj, and its errorCode goes in arg1.
                reply = Message.obtain(callback, 2, e.errorCode, 0, e);
            } catch (JSONException e) {
                // A malformed or missing JSON field, such as an absent "startTime" read with
                // getLong, is reported as code -1 wrapped in a new BusinessException.
                reply = Message.obtain(callback, 2, -1, 0, new BusinessException(-1, e.getMessage()));
            } catch (RuntimeException e) {
                // Runtime failures, such as Integer.parseInt on a non-numeric channel id, are
                // reported the same way with code -1.
                reply = Message.obtain(callback, 2, -1, 0, new BusinessException(-1, e.getMessage()));
            }
            if (callback != null) {
                // sendToTarget delivers to the Handler's own thread, so callers handle results
                // there rather than on the worker.
                reply.sendToTarget();
            }
        });
    }

    @Override
    public void queryCloudRecords(RecordQuery query, MessageCallback callback) {
        submit(callback, () -> query("record.cloud.QueryRecords", RecordInfo.RecordType.PublicCloud, query));
    }

    @Override
    public void queryPrivateCloudRecords(RecordQuery query, MessageCallback callback) {
        submit(callback, () -> query("record.private.QueryRecords", RecordInfo.RecordType.PrivateCloud, query));
    }

    @Override
    public void queryDeviceRecords(final RecordQuery query, MessageCallback callback) {
        // A query flagged for NetSDK reads the card directly through the LAN login; otherwise the
        // cloud is asked for the device's records.
        submit(callback, () -> query.isUseNetSdk() ? queryOnLan(query) : query("record.device.QueryRecords", RecordInfo.RecordType.DeviceLocal, query));
    }

    @Override
    public void queryCloudRecord(final String deviceId, final String channelId, final String token, Handler handler) {
        submit(handler, () -> {
            JSONObject json = DeviceCloud.call("record.cloud.AlarmRecord", DeviceCloud.params("deviceId", deviceId, "channelId", channelId, "token", token));
            RecordInfo record = new RecordInfo();
            record.setId(json.getLong("recordId"));
            // Without a "fileName", the string id is the numeric id as text: recordId 57 gives
            // "57".
            record.setStringId(json.optString("fileName", String.valueOf(record.getId())));
            record.setType(RecordInfo.RecordType.PublicCloud);
            record.setEventType(RecordInfo.RecordEventType.CloudAlarmMsg);
            record.setDeviceSnCode(deviceId);
            // A channel id that is not a number throws NumberFormatException, which submit reports
            // as code -1.
            record.setChannelIndex(Integer.parseInt(channelId));
            record.setStartTime(json.getLong("startTime"));
            record.setEndTime(json.getLong("endTime"));
            record.setBackgroudThumbUrl(json.optString("thumbUrl", null));
            return record;
        });
    }

    @Override
    public void queryRecords(final RecordQuery query, final RecordInfo.RecordEventType eventType, MessageCallback callback) {
        submit(callback, () -> {
            // The shared query object carries the count for each leg: first the cloud count, then,
            // if local records are wanted, the local count, which it keeps afterwards.
            query.setQueryCount(query.getCloudCount());
            List<RecordInfo> records = query("record.cloud.QueryRecords", RecordInfo.RecordType.PublicCloud, query);
            if (query.isLocalQueryEnabled()) {
                query.setQueryCount(query.getLocalCount());
                // Device records are appended after the cloud ones, so the returned list has the
                // cloud records first.
                records.addAll(query("record.device.QueryRecords", RecordInfo.RecordType.DeviceLocal, query));
            }
            return records;
        });
    }

    @Override
    public void queryVideoMessage(final RecordQuery query, MessageCallback callback) {
        submit(callback, () -> {
            JSONObject json = DeviceCloud.call("record.cloud.VideoMessage", DeviceCloud.params("deviceId", query.getDeviceId(),
                    "channelId", String.valueOf(query.getChannelIndex()), "recordId", query.getRecordId(), "region", query.getRegion()));
            VideoMessageInfo message = new VideoMessageInfo();
            message.setDeviceSnCode(query.getDeviceId());
            message.setChanneIndex(query.getChannelIndex());
            // Every field here uses an opt read, so a missing value becomes 0, an empty string or
            // null rather than an error.
            message.setTime(json.optLong("time"));
            message.mChannelName = json.optString("channelName");
            message.mPicUrl = json.optString("thumbUrl", null);
            message.mRecordInfo = new RecordInfo();
            message.mRecordInfo.setId(json.optLong("recordId"));
            message.mRecordInfo.setStringId(json.optString("fileName", String.valueOf(message.mRecordInfo.getId())));
            message.mRecordInfo.setStartTime(json.optLong("startTime"));
            message.mRecordInfo.setEndTime(json.optLong("endTime"));
            return message;
        });
    }

    @Override
    public int getCloudPageSize() {
        return PAGE_SIZE;
    }

    @Override
    public int getDevicePageSize() {
        return PAGE_SIZE;
    }

    @Override
    public void deleteRecords(final List<RecordInfo> records, final String deviceId, final String channelIndex,
                              RecordInfo.RecordEventType eventType, MessageCallback callback) {
        submit(callback, () -> {
            JSONArray ids = new JSONArray();
            for (RecordInfo record : records) {
                // Each record is identified by its string id, which is its file name or, without
                // one, its numeric id as text.
                ids.put(record.getStringId());
            }
            // An empty list still sends the request, with an empty "recordIds" array.
            DeviceCloud.call("record.cloud.DeleteRecords", DeviceCloud.params("deviceId", deviceId, "channelId", channelIndex).put("recordIds", ids));
            return true;
        });
    }

    @Override
    public void deleteRecordsByDay(final String deviceId, final String channelIndex, RecordInfo.RecordEventType eventType,
                                   final long startTime, final long endTime, MessageCallback callback) {
        submit(callback, () -> {
            // The time range is passed through unchanged; this method does no alignment to day
            // boundaries.
            DeviceCloud.call("record.cloud.DeleteRecordsByDay", DeviceCloud.params("deviceId", deviceId, "channelId", channelIndex)
                    .put("startTime", startTime).put("endTime", endTime));
            return true;
        });
    }

    @Override
    public void queryCloudRecordMask(String deviceId, String channelIndex, int year, int month, RecordInfo.RecordEventType eventType, Handler handler) {
        mask("record.cloud.QueryRecords", RecordInfo.RecordType.PublicCloud, deviceId, channelIndex, year, month, handler);
    }

    @Override
    public void queryLocalRecordMask(String deviceId, String channelIndex, int year, int month, Handler handler) {
        mask("record.device.QueryRecords", RecordInfo.RecordType.DeviceLocal, deviceId, channelIndex, year, month, handler);
    }

    @Override
    public void queryPrivateCloudRecordMask(String deviceId, int year, int month, Handler handler) {
        // Private-cloud masks are always requested for channel "0".
        mask("record.private.QueryRecords", RecordInfo.RecordType.PrivateCloud, deviceId, "0", year, month, handler);
    }

    /** The days of the month (1-based month) that have records: mask[day - 1]. */
    private void mask(final String method, final RecordInfo.RecordType type, final String deviceId, final String channelIndex,
                      final int year, final int month, Handler handler) {
        submit(handler, () -> {
            Calendar day = Calendar.getInstance();
            // clear() zeroes the time fields, so the start is midnight, local time, on the first
            // of the month.
            day.clear();
            // The month is 1-based here and 0-based in Calendar: month 4 becomes index 3, and the
            // array gets 30 entries because it is sized before the month is advanced.
            day.set(year, month - 1, 1);
            RecordQuery query = new RecordQuery();
            query.setDeviceId(deviceId);
            query.setChannelIndex(Integer.parseInt(channelIndex));
            query.setStartTime(day.getTimeInMillis());
            boolean[] mask = new boolean[day.getActualMaximum(Calendar.DAY_OF_MONTH)];
            day.add(Calendar.MONTH, 1);
            // The end is one millisecond before the next month starts, so the range covers the
            // whole last day; adding a month also rolls December into the next year.
            query.setEndTime(day.getTimeInMillis() - 1);
            for (RecordInfo record : query(method, type, query)) {
                day.setTimeInMillis(record.getStartTime());
                // Each record marks the day its start time falls on in the local time zone; a
                // record starting on day 15 sets mask[14].
                mask[day.get(Calendar.DAY_OF_MONTH) - 1] = true;
            }
            return mask;
        });
    }

    private List<RecordInfo> query(String method, RecordInfo.RecordType type, RecordQuery query) throws BusinessException, JSONException {
        JSONObject params = DeviceCloud.params("deviceId", query.getDeviceId(), "type", query.getEventType())
                .put("channelId", String.valueOf(query.getChannelIndex())).put("startTime", query.getStartTime())
                .put("endTime", query.getEndTime());
        // A count of 0 or less leaves "count" out of the request.
        if (query.getQueryCount() > 0) {
            params.put("count", query.getQueryCount());
        }
        // Event types are sent only when the query has a list of them.
        if (query.getEventTypes() != null) {
            params.put("eventTypes", new JSONArray(query.getEventTypes()));
        }
        JSONArray list = DeviceCloud.call(method, params).optJSONArray("records");
        List<RecordInfo> records = new ArrayList<>();
        // A reply without a "records" array yields an empty list instead of failing.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            RecordInfo record = new RecordInfo();
            record.setId(json.getLong("recordId"));
            record.setStringId(json.optString("fileName", String.valueOf(record.getId())));
            record.setType(type);
            // The event type comes from the record type alone: DeviceAll for card records, and
            // CloudAll for public or private cloud ones.
            record.setEventType(type == RecordInfo.RecordType.DeviceLocal ? RecordInfo.RecordEventType.DeviceAll : RecordInfo.RecordEventType.CloudAll);
            record.setDeviceSnCode(query.getDeviceId());
            record.setChannelIndex(query.getChannelIndex());
            record.setStartTime(json.getLong("startTime"));
            record.setEndTime(json.getLong("endTime"));
            record.setBackgroudThumbUrl(json.optString("thumbUrl", null));
            records.add(record);
        }
        return records;
    }

    /** The device's own records of the stream (1 main, 2 sub), through the LAN login. */
    private List<RecordInfo> queryOnLan(RecordQuery query) throws BusinessException {
        // The array bounds how many files one query can return: the query's count if positive,
        // otherwise 30.
        NET_RECORDFILE_INFO[] found = new NET_RECORDFILE_INFO[query.getQueryCount() > 0 ? query.getQueryCount() : PAGE_SIZE];
        // The loop below treats the returned count as the number of filled entries in found.
        int count = INetSDK.QueryRecordFile(query.getLoginHandle(), query.getChannelIndex(), query.getStreamType(),
                netTime(query.getStartTime()), netTime(query.getEndTime()), found, 10000);
        if (count < 0) {
            // A negative count means the call failed, and the SDK's last error becomes the error
            // code.
            throw new BusinessException(INetSDK.GetLastError());
        }
        List<RecordInfo> records = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecordInfo record = new RecordInfo();
            record.setType(RecordInfo.RecordType.DeviceLocal);
            // File type 1 maps to DeviceEvent, and any other value maps to DeviceNormal.
            record.setEventType(found[i].nRecordFileType == 1 ? RecordInfo.RecordEventType.DeviceEvent : RecordInfo.RecordEventType.DeviceNormal);
            // trim strips leading and trailing characters up to U+0020, NUL included.
            record.setStringId(new String(found[i].filename).trim());
            record.setDeviceSnCode(query.getDeviceId());
            // The channel comes from the file entry, not from the query.
            record.setChannelIndex(found[i].ch);
            record.setStartTime(millis(found[i].starttime));
            record.setEndTime(millis(found[i].endtime));
            // Marks the record for playback by IP, matching the LAN path it was found through.
            record.setPlaybackByIp(true);
            records.add(record);
        }
        return records;
    }

    private static NET_TIME netTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        NET_TIME time = new NET_TIME();
        time.dwYear = c.get(Calendar.YEAR);
        // Calendar months run 0 to 11 and NET_TIME months run 1 to 12, so the value is shifted by
        // one here and shifted back in millis.
        time.dwMonth = c.get(Calendar.MONTH) + 1;
        time.dwDay = c.get(Calendar.DAY_OF_MONTH);
        time.dwHour = c.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = c.get(Calendar.MINUTE);
        time.dwSecond = c.get(Calendar.SECOND);
        return time;
    }

    private static long millis(NET_TIME time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calling clear() first leaves milliseconds at zero, so a round trip through netTime drops
        // the sub-second part: 10:00:05.750 comes back as 10:00:05.000.
        c.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
        return c.getTimeInMillis();
    }
}
