package com.mm.android.playmodule.alarmrecord.event;

import java.util.Calendar;

/**
 * A record list's event: which (a view id, e.g. the day chosen in another list) and its day.
 */
public class AlarmRecordEvent {
    private final int eventId;
    private final Calendar calendar;

    public AlarmRecordEvent(int eventId, Calendar calendar) {
        this.eventId = eventId;
        this.calendar = calendar;
    }

    public int getEventId() {
        return eventId;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
