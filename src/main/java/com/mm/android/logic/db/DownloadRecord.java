/*
 * ORMLite maps the download table to this class, and each row ties a file path on the phone to a
 * device and a channel index.
 */
package com.mm.android.logic.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A recording downloaded to the phone (table download).
 */
@DatabaseTable(tableName = "download")
public class DownloadRecord {
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String deviceId;

    @DatabaseField
    private int channelIndex;

    @DatabaseField
    private String filePath;
}
