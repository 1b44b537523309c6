/*
 * ORMLite entity whose class name differs from its table, GeneralAlarmMessage, so raw queries must
 * use the table name; it has the same columns as ApAlarmMessage, with channelId in place of apId.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A channel's alarm message kept on the phone (table GeneralAlarmMessage).
 */
@DatabaseTable(tableName = "GeneralAlarmMessage")
public class ChannelAlarmMessage {
    /**
     * Generated on insert by ORMLite; callers do not set it.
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
    private int alarmQueryFlag;

    @DatabaseField
    private String remark;

    @DatabaseField
    private String alarmTimeStr;

    @DatabaseField
    private String title;

    @DatabaseField
    private String lRecordStopTime;
}
