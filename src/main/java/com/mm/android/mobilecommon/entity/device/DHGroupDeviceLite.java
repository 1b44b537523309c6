package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = DHGroupDeviceLite.TABLE_NAME)
public class DHGroupDeviceLite extends BaseDeviceLite {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "DHGroupDeviceLite";

    public static final String COL_ID = "id";
    public final static String COL_BIND_ID = "bindId";
    public static final String COL_DEVICE_ID = "deviceId";
    public static final String COL_CHANNEL_IDS = "channelIds";
    public static final String COL_AP_IDS = "apIds";
    public static final String COL_GROUP_ID = "groupId";

    /**
     * Row key assigned by the database on insert, so new records leave it unset.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COL_BIND_ID)
    private long bindId;

    @DatabaseField(columnName = COL_DEVICE_ID)
    private String deviceId;

    /**
     * Comma-separated channel ids, for example "1,2", which getChannelIdList parses.
     */
    @DatabaseField(columnName = COL_CHANNEL_IDS)
    private String channelIds;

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
     * Sets only the cached list and leaves apIds unchanged, so the next getApIdList call
     * overwrites this list whenever apIds is non-empty.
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
        // With no apIds the cached list is returned as it is: empty, or whatever setApIdList
        // stored.
        if (apIds == null || apIds.length() == 0) {
            return apIdList;
        }
        // String.split drops trailing empty entries but keeps inner ones: "a,b," gives [a, b] and
        // "a,,b" gives [a, "", b].
        String[] apId = apIds.split(",");
        // The same list object is cleared and refilled, so a list returned by an earlier call
        // changes too.
        apIdList.clear();
        Collections.addAll(apIdList, apId);
        return apIdList;
    }

    @Override
    public List<String> getChannelIdList() {
        if (channelIdList == null) {
            channelIdList = new ArrayList<>();
        }

        // Same rule as the AP ids: empty or null channelIds leaves the cached list as it is.
        if (channelIds == null || channelIds.length() == 0) {
            return channelIdList;
        }
        String[] channelId = channelIds.split(",");
        channelIdList.clear();
        Collections.addAll(channelIdList, channelId);
        return channelIdList;
    }

    @Override
    public DHGroupDeviceLite clone() {
        DHGroupDeviceLite clone = null;
        try {
            clone = (DHGroupDeviceLite) super.clone();
            // Fresh lists keep the copy's caches separate, because the getters clear and refill
            // them in place.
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
