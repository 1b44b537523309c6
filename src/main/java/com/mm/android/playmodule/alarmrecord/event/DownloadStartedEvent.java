package com.mm.android.playmodule.alarmrecord.event;

import com.mm.android.mobilecommon.entity.download.LocalFileEntity;

/** A record's download started (the player follows its progress). */
public class DownloadStartedEvent {
    private final LocalFileEntity fileEntity;

    public DownloadStartedEvent(LocalFileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public LocalFileEntity getFileEntity() {
        return fileEntity;
    }
}
