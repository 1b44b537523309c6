/*
 * ORMLite entity mapped to table ChannelMessage, naming a channel by deviceId plus channelId and
 * its alarm by alarmId, with no time or query-flag columns.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The latest alarm message of each channel (table ChannelMessage).
 */
@DatabaseTable(tableName = "ChannelMessage")
public class ChannelLatestMessage {
    /**
     * ORMLite assigns this on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String deviceId;

    @DatabaseField
    private String channelId;

    @DatabaseField
    private String alarmId;

    @DatabaseField
    private String remark;

    @DatabaseField
    private String title;
}
