package com.mm.android.playmodule.downloadmanager.core;

import com.mm.android.mobilecommon.entity.download.LocalFileEntity;

import java.util.List;

/**
 * Hears of downloads added to the list.
 */
public interface DownloadEventListener {
    void onTasksAdded(List<LocalFileEntity> added);
}
