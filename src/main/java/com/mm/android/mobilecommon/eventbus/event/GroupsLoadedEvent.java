package com.mm.android.mobilecommon.eventbus.event;

/**
 * The device groups changed (added, renamed, deleted, reordered): pages showing them read them again.
 */
public class GroupsLoadedEvent extends BaseEvent {
    public GroupsLoadedEvent() {
        super("groups_loaded");
    }
}
