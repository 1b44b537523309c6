package com.mm.android.mobilecommon.eventbus.event;

import java.util.Calendar;

/** Records of a day were deleted: the lists showing them load it again. */
public class RemoveCloudRecordCacheEvent {
    private final Calendar calendar;

    public RemoveCloudRecordCacheEvent(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
