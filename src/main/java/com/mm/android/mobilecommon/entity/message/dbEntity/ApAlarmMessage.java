/*
 * ORMLite entity for table ApAlarmMessage, keyed by a generated id and tied to its accessory by
 * deviceId plus apId; the alarm time and record stop time are kept as strings.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An accessory's alarm message kept on the phone.
 */
@DatabaseTable(tableName = "ApAlarmMessage")
public class ApAlarmMessage {
    /**
     * ORMLite fills this key on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String deviceId;

    @DatabaseField
    private String apId;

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
