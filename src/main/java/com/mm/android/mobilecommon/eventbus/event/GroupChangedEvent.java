package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.device.DHGroup;

/**
 * One device group was added or renamed: the home page shows it and selects it.
 */
public class GroupChangedEvent extends BaseEvent {
    private final DHGroup group;

    public GroupChangedEvent(DHGroup group) {
        super("group_changed");
        this.group = group;
    }

    public DHGroup getGroup() {
        return group;
    }
}
