/*
 * Home-list device that stores only its id in an ORMLite table and holds its channel and accessory
 * ids in memory. getChannelLites and getApLites expand those id lists into lite objects that each
 * carry this device id.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/** A device with the ids of its channels and accessories, as the home list keeps it. */
@DatabaseTable(tableName = "DHDeviceLite")
public class DHDeviceLite extends BaseDeviceLite {
    /**
     * The only field marked for the table; the two id lists carry no annotation, so ORMLite does
     * not store them.
     */
    @DatabaseField(id = true)
    private String deviceId;
    /**
     * Both lists start empty. The setters keep the caller's list as given, and the expanding
     * methods loop over it, so it must not be null.
     */
    private List<String> channelIdList = new ArrayList<>();
    private List<String> apIdList = new ArrayList<>();

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public List<String> getChannelIdList() {
        return channelIdList;
    }

    public void setChannelIdList(List<String> channelIdList) {
        this.channelIdList = channelIdList;
    }

    @Override
    public List<String> getApIdList() {
        return apIdList;
    }

    public void setApIdList(List<String> apIdList) {
        this.apIdList = apIdList;
    }

    @Override
    public String getProductId() {
        return "";
    }

    /**
     * Builds a new list on each call, in the same order: device "D1" with channel ids ["0","1"]
     * gives (D1,0) then (D1,1). Duplicate ids give duplicate entries.
     */
    public List<DHChannelLite> getChannelLites() {
        List<DHChannelLite> lites = new ArrayList<>();
        for (String channelId : channelIdList) {
            lites.add(new DHChannelLite(deviceId, channelId));
        }
        return lites;
    }

    public List<DHApLite> getApLites() {
        List<DHApLite> lites = new ArrayList<>();
        for (String apId : apIdList) {
            lites.add(new DHApLite(deviceId, apId));
        }
        return lites;
    }
}
