package com.mm.android.mobilecommon.utils;

import com.mm.android.mobilecommon.eventbus.event.RemoveCloudRecordCacheEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/** Tells the record lists that a day's records changed (CalendarUtils.notifyRecordRemoved callers point here). */
public final class RecordRefreshUtils {
    private RecordRefreshUtils() {
    }

    public static void notifyRecordsChanged(Calendar calendar) {
        EventBus.getDefault().post(new RemoveCloudRecordCacheEvent(calendar));
    }
}
