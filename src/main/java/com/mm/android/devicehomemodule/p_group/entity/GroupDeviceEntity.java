/*
 * Holds one device as a parent row of the group member lists, with the expandable base class
 * keeping its channel and accessory entities as children. Name and device id are set at creation,
 * the rest is filled in by setters, and every instance reports item type 0.
 */
package com.mm.android.devicehomemodule.p_group.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A device row of the group member lists; its channels and accessories are its sub-items.
 */
public class GroupDeviceEntity extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {
    /**
     * Public and writable, unlike the other fields, so callers can read or change name and device
     * id directly without accessors.
     */
    public String name;
    public String deviceId;
    private String deviceModel;
    private String iotId;
    private String groupName;
    private String catalog;
    private String ability;
    private boolean gateway;

    public GroupDeviceEntity(String name, String deviceId) {
        this.name = name;
        this.deviceId = deviceId;
    }

    /**
     * 0 sits beside GroupChannelEntity's constant 1, so a multi-type list can tell the device
     * level from the channel level.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public boolean isGateway() {
        return gateway;
    }

    public void setGateway(boolean gateway) {
        this.gateway = gateway;
    }
}
