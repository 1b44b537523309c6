package com.mm.android.mobilecommon.eventbus.event;

/**
 * An event named by an id (a resource id), e.g. a local file renamed or deleted.
 */
public class Event {
    private final int eventId;

    public Event(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
