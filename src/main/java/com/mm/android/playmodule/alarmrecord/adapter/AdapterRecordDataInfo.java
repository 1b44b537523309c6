package com.mm.android.playmodule.alarmrecord.adapter;

import com.mm.android.mobilecommon.entity.RecordInfo;

/**
 * A record in a list, with where it was found.
 */
public class AdapterRecordDataInfo {
    public enum AdapterRecordDataType {
        PublicCloudRecord, PrivateCloudRecord, LocalRecord
    }

    final RecordInfo record;
    final AdapterRecordDataType type;
    boolean selected;

    AdapterRecordDataInfo(RecordInfo record, AdapterRecordDataType type) {
        this.record = record;
        this.type = type;
    }
}
