package com.mm.android.playmodule.utils;

import android.text.TextUtils;

import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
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

    /** Where an alarm's device playback starts (ms): the camera's start, or the alarm itself when none is set. */
    public static long getStartTime(long alarmTime, DevRecordCamera camera) {
        return camera.getStartTime() > 0 ? camera.getStartTime() : alarmTime;
    }

    /**
     * Where it ends (ms): the alarm's record stop time (ms, or "yyyy-MM-dd HH:mm:ss"), else the
     * record's end, else a minute after the alarm.
     */
    public static long getEndTime(long alarmTime, String stopTime, RecordInfo record) {
        if (!TextUtils.isEmpty(stopTime)) {
            try {
                return stopTime.matches("\\d+") ? Long.parseLong(stopTime)
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stopTime).getTime();
            } catch (java.text.ParseException e) {
                // falls back to the record below
            }
        }
        return record != null && record.getEndTime() > alarmTime ? record.getEndTime() : alarmTime + 60 * 1000;
    }

    /** The alarm left pictures and no video. */
    public static boolean isPictureMessage(UniAlarmMessageInfo message) {
        return message != null && TextUtils.isEmpty(message.getRecordId()) && message.getPicurlArray() != null && !message.getPicurlArray().isEmpty();
    }
}
