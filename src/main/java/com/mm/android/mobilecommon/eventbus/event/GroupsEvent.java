package com.mm.android.mobilecommon.eventbus.event;

/**
 * The group tab is to open its edit page (posted by the device list's title).
 */
public class GroupsEvent extends BaseEvent {
    public GroupsEvent(String code) {
        super(code);
    }
}
