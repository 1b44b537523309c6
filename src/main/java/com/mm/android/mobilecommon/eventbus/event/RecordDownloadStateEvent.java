package com.mm.android.mobilecommon.eventbus.event;

import com.mm.android.mobilecommon.entity.download.LocalFileEntity;

/** A record's download changed its state (posted by the download list). */
public class RecordDownloadStateEvent {
    private final LocalFileEntity fileEntity;

    public RecordDownloadStateEvent(LocalFileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public LocalFileEntity getFileEntity() {
        return fileEntity;
    }
}
