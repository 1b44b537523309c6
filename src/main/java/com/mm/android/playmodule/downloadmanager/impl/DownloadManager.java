package com.mm.android.playmodule.downloadmanager.impl;

import android.content.Context;

import com.mm.android.mobilecommon.entity.RecordInfo;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The record downloads the player screens start, kept by the kind of record they come from.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private final Map<RecordInfo.RecordType, List<RecordInfo>> tasks = new EnumMap<>(RecordInfo.RecordType.class);

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Drops the downloads of one kind, as when the screen that started them goes. */
    public synchronized void clearTasks(RecordInfo.RecordType type) {
        List<RecordInfo> list = tasks.get(type);
        if (list != null) {
            list.clear();
        }
    }
}
