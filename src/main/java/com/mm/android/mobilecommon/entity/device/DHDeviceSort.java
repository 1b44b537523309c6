package com.mm.android.mobilecommon.entity.device;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A device's place in the account's device order. */
@DatabaseTable(tableName = "DHDeviceSort")
public class DHDeviceSort {
    @DatabaseField(id = true)
    private String deviceId;
    @DatabaseField
    private int sortIndex;
}
