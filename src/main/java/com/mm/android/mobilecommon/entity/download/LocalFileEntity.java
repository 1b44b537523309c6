package com.mm.android.mobilecommon.entity.download;

import com.mm.android.mobilecommon.entity.RecordInfo;

import java.io.Serializable;

/**
 * A record's download into the app's folder: its file and how far it got. Status: 0 running,
 * 1 done, 2 waiting, 3 failed (errorCode 11: the record's key is wrong or missing).
 */
public class LocalFileEntity implements Serializable {
    private final RecordInfo record;
    private final String deviceName;
    private String filePath;
    private String name;
    private int status = 2;
    private long size;
    private long downloadedBytes;
    private float progress;
    private int errorCode = -1;
    private String password;

    public LocalFileEntity(RecordInfo record, String deviceName, String filePath) {
        this.record = record;
        this.deviceName = deviceName;
        this.filePath = filePath;
    }

    public RecordInfo getRecord() {
        return record;
    }

    public String getRecordId() {
        return record.getStringId();
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** The file's name (without its folder). */
    public String getName() {
        return name != null ? name : filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /** The name the user gave the file (a rename). */
    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /** 0..1. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The record's key, when it is not the device's. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** One download a record. */
    @Override
    public boolean equals(Object other) {
        return other instanceof LocalFileEntity && ((LocalFileEntity) other).record.getUuid().equals(record.getUuid());
    }

    @Override
    public int hashCode() {
        return record.getUuid().hashCode();
    }
}
