package com.mm.android.unifiedapimodule.download;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.playmodule.downloadmanager.core.DownloadEventListener;

import java.util.List;

/**
 * The download list: records downloaded into the app's folder, one at a time.
 */
public interface DownloadProvider {
    /** Adds the records not yet in the list, as the device's (deviceName shows in the list). */
    void addDownloadTasks(List<RecordInfo> records, String deviceSnCode, String deviceName);

    /** The list's downloads of these records. */
    List<LocalFileEntity> getLocalFiles(List<RecordInfo> records);

    boolean isInDownloadList(RecordInfo record);

    /** The download of the record named recordId (its getStringId()), or null. */
    LocalFileEntity getLocalFile(String recordId);

    /** Removes the download from the list and its file. */
    void deleteDownloadFile(LocalFileEntity entity);

    List<LocalFileEntity> getAllTasks();

    /** Keeps the download's changed file path and name (after a rename). */
    void updateLocalFile(LocalFileEntity entity);

    /** Drops the download from the list (its file stays). */
    void remove(LocalFileEntity entity);

    void register(DownloadEventListener listener);

    void unregister(DownloadEventListener listener);
}
