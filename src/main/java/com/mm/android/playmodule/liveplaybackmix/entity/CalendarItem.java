package com.mm.android.playmodule.liveplaybackmix.entity;

import java.util.Calendar;

/**
 * A cell of a month's calendar: a day, or (no calendar) a blank before the month's first day.
 */
public class CalendarItem {
    private final Calendar calendar;
    private boolean hasRecord;

    public CalendarItem(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public boolean hasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }
}
