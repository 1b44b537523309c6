/*
 * Stores one device record in an ORMLite table of its own, with a bind id, device id, group id and
 * a database-generated row id. Channel and AP ids are kept as comma-separated strings. The list
 * getters split them into cached lists that are rebuilt on every call, and clone copies those
 * lists so the two objects do not share them. getProductId always returns an empty string.
 */
package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = DHShowedDevice.TABLE_NAME)
public class DHShowedDevice extends BaseDeviceLite {

    public static final String TABLE_NAME = "DHShowedDevice";

    public static final String COL_ID = "id";
    public final static String COL_BIND_ID = "bindId";
    public static final String COL_DEVICE_ID = "deviceId";
    public static final String COL_CHANNEL_IDS = "channelIds";
    public static final String COL_AP_IDS = "apIds";
    public static final String COL_GROUP_ID = "groupId";

    /**
     * Generated by the database when the row is inserted.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COL_BIND_ID)
    private long bindId;

    @DatabaseField(columnName = COL_DEVICE_ID)
    private String deviceId;

    @DatabaseField(columnName = COL_CHANNEL_IDS)
    private String channelIds;

    /**
     * Comma-separated AP ids, for example "x,y", which getApIdList parses.
     */
    @DatabaseField(columnName = COL_AP_IDS)
    private String apIds;

    @DatabaseField(columnName = COL_GROUP_ID)
    private long groupId;

    public long getBindId() {
        return bindId;
    }

    public void setBindId(long bindId) {
        this.bindId = bindId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(String channelIds) {
        this.channelIds = channelIds;
    }

    public String getApIds() {
        return apIds;
    }

    public void setApIds(String apIds) {
        this.apIds = apIds;
    }

    /**
     * Replaces only the cached list; apIds keeps its value, and a non-empty apIds overwrites this
     * list on the next getApIdList call.
     */
    public void setApIdList(List<String> apIdList) {
        this.apIdList = apIdList;
    }

    public void setChannelIdList(List<String> channelIdList) {
        this.channelIdList = channelIdList;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    List<String> apIdList;
    List<String> channelIdList;

    @Override
    public List<String> getApIdList() {
        if (apIdList == null) {
            apIdList = new ArrayList<>();
        }
        // Null or empty apIds returns the cached list untouched, which is either empty or set by
        // setApIdList.
        if (apIds == null || apIds.length() == 0) {
            return apIdList;
        }
        // "1,2" gives [1, 2]; a trailing comma adds nothing, but ",1" gives ["", 1].
        String[] apId = apIds.split(",");
        // Clearing the shared list means callers holding an earlier result see the new contents.
        apIdList.clear();
        Collections.addAll(apIdList, apId);
        return apIdList;
    }

    @Override
    public List<String> getChannelIdList() {
        if (channelIdList == null) {
            channelIdList = new ArrayList<>();
        }

        if (channelIds == null || channelIds.length() == 0) {
            return channelIdList;
        }
        String[] channelId = channelIds.split(",");
        channelIdList.clear();
        Collections.addAll(channelIdList, channelId);
        return channelIdList;
    }


    @Override
    public DHShowedDevice clone() {
        DHShowedDevice clone = null;
        try {
            clone = (DHShowedDevice) super.clone();
            // New ArrayLists are made because the getters mutate these caches in place.
            if (apIdList != null) {
                clone.apIdList = new ArrayList<>();
                clone.apIdList.addAll(apIdList);
            }
            if (channelIdList != null) {
                clone.channelIdList = new ArrayList<>();
                clone.channelIdList.addAll(channelIdList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public String getProductId() {
        return "";
    }
}
