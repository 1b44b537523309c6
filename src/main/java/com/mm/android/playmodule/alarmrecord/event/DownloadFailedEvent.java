/*
 * Carries the failed download's entity, set once at construction and returned as is by the getter.
 */
package com.mm.android.playmodule.alarmrecord.event;

import com.mm.android.mobilecommon.entity.download.LocalFileEntity;

/** A record's download failed. */
public class DownloadFailedEvent {
    private final LocalFileEntity fileEntity;

    public DownloadFailedEvent(LocalFileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public LocalFileEntity getFileEntity() {
        return fileEntity;
    }
}
