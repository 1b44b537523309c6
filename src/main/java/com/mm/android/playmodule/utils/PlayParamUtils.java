package com.mm.android.playmodule.utils;

import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The play sources of records: a cloud record by its id, a device record by its time span or by
 * its file, from an offset; with the device's stream key.
 */
public final class PlayParamUtils {
    private PlayParamUtils() {
    }

    public static PlaybackCamera createRecordParam(RecordInfo record) {
        return createRecordParam(record, record.getStartTime(), 0);
    }

    /** From absTime (ms, a device record's) or relativeTime (seconds into a cloud record). */
    public static PlaybackCamera createRecordParam(RecordInfo record, long absTime, int relativeTime) {
        if (record.getType() != RecordInfo.RecordType.DeviceLocal) {
            CloudRecordCamera camera = new CloudRecordCamera(record.getDeviceSnCode(), record.getChannelIndex(), record.getId(),
                    "cloud", "", "");
            camera.setEncrypt(record.getEncryptMode() != 0);
            camera.setPassword(UnifiedApi.getDeviceProvider().getPassword(record.getDeviceSnCode()));
            camera.setStartTime(relativeTime);
            return camera;
        }
        DevRecordCamera camera = deviceCamera(record);
        camera.setStartTime(Math.max(record.getStartTime(), absTime));
        return camera;
    }

    public static DevRecordCamera createFileParam(RecordInfo record) {
        return createFileParam(record, record.getStartTime(), 0);
    }

    /** The device record's file, from offset seconds. */
    public static DevRecordCamera createFileParam(RecordInfo record, long absOffset, int offset) {
        DevRecordCamera camera = deviceCamera(record);
        camera.setFileName(record.getStringId());
        camera.setStartTime(record.getStartTime());
        camera.setOffsetTime(offset);
        return camera;
    }

    private static DevRecordCamera deviceCamera(RecordInfo record) {
        DevRecordCamera camera = new DevRecordCamera();
        camera.setDeviceSn(record.getDeviceSnCode());
        camera.setChannelId(record.getChannelIndex());
        camera.setRecordStartTime(record.getStartTime());
        camera.setRecordEndTime(record.getEndTime());
        camera.setEndTime(record.getEndTime());
        camera.setEncrypt(record.getEncryptMode() != 0);
        camera.setPassword(UnifiedApi.getDeviceProvider().getPassword(record.getDeviceSnCode()));
        return camera;
    }
}
