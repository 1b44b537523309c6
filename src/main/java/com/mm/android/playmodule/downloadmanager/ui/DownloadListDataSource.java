package com.mm.android.playmodule.downloadmanager.ui;

import com.mm.android.mobilecommon.entity.download.LocalFileEntity;

import java.util.List;

/**
 * The downloads a list shows.
 */
public interface DownloadListDataSource {
    List<LocalFileEntity> getTasks();

    void setTasks(List<LocalFileEntity> tasks);

    /** Hears a tap on a row. */
    interface ItemClickListener {
        default void onItemClick(int position) {
        }
    }
}
