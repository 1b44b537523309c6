package com.mm.android.playmodule.utils;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times and file names of records.
 */
public final class PlaybackTimeUtils {
    private PlaybackTimeUtils() {
    }

    /**
     * Where a record is downloaded: its video and its picture (with thumb, the picture first) in
     * the download folder, named <sn>_<yyyyMMdd>_<HHmmss>_<seconds> after its start and length.
     */
    public static String[] getRecordFilePaths(RecordInfo record, boolean thumb) {
        String start = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(record.getStartTime()));
        String name = record.getDeviceSnCode() + "_" + start + "_" + (record.getEndTime() - record.getStartTime()) / 1000;
        String base = new File(UnifiedApi.getAppProvider().getDownloadDirectory(), name).getPath();
        return thumb ? new String[]{base + ".jpg", base + ".mp4"} : new String[]{base + ".mp4", base + ".jpg"};
    }
}
