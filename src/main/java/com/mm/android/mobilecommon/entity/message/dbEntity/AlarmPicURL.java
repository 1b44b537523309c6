/*
 * ORMLite row of table AlarmPicURL that ties a picture URL to an alarm through the alarmId string.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A picture URL of an alarm message.
 */
@DatabaseTable(tableName = "AlarmPicURL")
public class AlarmPicURL {
    /**
     * ORMLite assigns this key on insert, so new rows leave it unset.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String alarmId;

    @DatabaseField
    private String url;
}
