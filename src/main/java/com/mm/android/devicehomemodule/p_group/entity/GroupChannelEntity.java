/*
 * Holds one channel or accessory of a device for the group member lists. Name and channel id are
 * fixed at creation; device id, group name and type are filled in later through setters.
 */
package com.mm.android.devicehomemodule.p_group.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A channel (type 0) or accessory (type 1) row under its device in the group member lists.
 */
public class GroupChannelEntity implements MultiItemEntity {
    private final String name;
    private final String channelId;
    private String deviceId;
    private String groupName;
    private int type;

    public GroupChannelEntity(String name, String channelId) {
        this.name = name;
        this.channelId = channelId;
    }

    /**
     * Returns 1 for every instance, whatever type holds, while device rows return 0, so a
     * multi-type list tells the two levels apart by this value and not by type.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public String getName() {
        return name;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
