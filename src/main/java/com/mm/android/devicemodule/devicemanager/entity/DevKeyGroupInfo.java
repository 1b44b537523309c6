/*
 * Groups a door lock's keys of one KeyType under a display name. Name and type are fixed when it
 * is built, while the list starts empty and is filled by the caller.
 */
package com.mm.android.devicemodule.devicemanager.entity;

import com.mm.android.mobilecommon.entity.things.DevKeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of one kind of a door lock, under the kind's name.
 */
public class DevKeyGroupInfo {
    private final String groupName;
    private final DevKeyInfo.KeyType groupType;
    private final List<DevKeyInfo> devKeyInfos = new ArrayList<>();

    public DevKeyGroupInfo(String groupName, DevKeyInfo.KeyType groupType) {
        this.groupName = groupName;
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public DevKeyInfo.KeyType getGroupType() {
        return groupType;
    }

    /**
     * Returns the field itself, so adding to or clearing this list changes the group's contents.
     */
    public List<DevKeyInfo> getDevKeyInfos() {
        return devKeyInfos;
    }
}
