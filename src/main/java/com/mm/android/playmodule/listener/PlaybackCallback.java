package com.mm.android.playmodule.listener;

import com.mm.android.mobilecommon.entity.RecordInfo;

/**
 * What the day's record manager (RecordManager) tells its screen: the record to play, from
 * seekTimeStamp (ms; 0 for its start), or null when the day has none.
 */
public interface PlaybackCallback {
    void onRecordSelected(RecordInfo record, long seekTimeStamp);
}
