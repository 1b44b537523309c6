package com.mm.android.mobilecommon.eventbus.event;

import java.util.List;

/**
 * The home page is to show one of these groups (the first it holds).
 */
public class GroupSelectEvent extends BaseEvent {
    private final List<Long> groupIds;

    public GroupSelectEvent(List<Long> groupIds) {
        super("group_select");
        this.groupIds = groupIds;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }
}
