package com.mm.android.mobilecommon.eventbus.event;

/**
 * A group or device order changed: the lists showing it load again.
 */
public class SortEvent extends BaseEvent {
    public SortEvent() {
        super("sort_changed");
    }
}
