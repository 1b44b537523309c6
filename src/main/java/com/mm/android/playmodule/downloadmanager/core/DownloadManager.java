/*
 * Keeps the list of record downloads, saved in the preferences under one key, and runs at most one
 * at a time through one SDK downloader. Task status codes used here are 0 running, 1 finished, 2
 * waiting and 3 stopped or failed. Adding or starting tasks marks them waiting and calls
 * startNext, which runs the first waiting task. The downloader's callbacks update progress and
 * final state for the running task and start the next one. Per-task callbacks and EventBus events
 * report each change.
 */
package com.mm.android.playmodule.downloadmanager.core;

import android.content.Context;

import com.lorreno.lcsdk.LCSDK_Download;
import com.lorreno.lcsdk.LCSDK_DownloadListener;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.eventbus.event.RecordDownloadStateEvent;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.alarmrecord.event.DownloadStartedEvent;
import com.mm.android.playmodule.utils.PlaybackTimeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.download.DownloadProvider;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download list: records downloaded one at a time through the play SDK's downloader into the
 * app's download folder, kept in the preferences. Each download's callbacks hear of it.
 */
public class DownloadManager extends LCSDK_DownloadListener implements DownloadProvider {
    private static final String KEY = "download_tasks";
    /** The downloader's code for a wrong stream key. */
    private static final int WRONG_KEY = 11;
    private static DownloadManager instance;
    private final Context context;
    /**
     * Copy-on-write, so loops that remove tasks, as in clearAll and clearTasks, walk a snapshot
     * without failing.
     */
    private final List<LocalFileEntity> tasks = new CopyOnWriteArrayList<>();
    private final Map<LocalFileEntity, List<DownloadCallback>> callbacks = new ConcurrentHashMap<>();
    private final List<DownloadEventListener> listeners = new CopyOnWriteArrayList<>();
    private final LCSDK_Download downloader = new LCSDK_Download();
    /**
     * Read by the downloader callbacks without a lock; volatile makes a cleared or newly set value
     * visible to them.
     */
    private volatile LocalFileEntity running;
    /**
     * Incremented at each start and passed to the downloader. Callbacks with another index belong
     * to an earlier download and are ignored.
     */
    private int runningIndex;

    @SuppressWarnings("unchecked")
    private DownloadManager(Context context) {
        // The application context is stored rather than the caller's context.
        this.context = context.getApplicationContext();
        tasks.addAll((List<LocalFileEntity>) PreferenceHelper.getInstance(this.context).get(KEY, new ArrayList<LocalFileEntity>()));
        for (LocalFileEntity task : tasks) {
            // A task saved as running has no download behind it when the list is loaded, so it
            // becomes stopped and must be started again.
            if (task.getStatus() == 0) {
                task.setStatus(3);
            }
        }
        // The listener is static, so this single instance receives every downloader callback.
        LCSDK_Download.setListener(this);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private void save() {
        // A plain copy of the list is what gets stored.
        PreferenceHelper.getInstance(context).put(KEY, new ArrayList<>(tasks));
    }

    // ---- the list ----

    @Override
    public void addDownloadTasks(List<RecordInfo> records, String deviceSnCode, String deviceName) {
        List<LocalFileEntity> added = new ArrayList<>();
        for (RecordInfo record : records) {
            // Records already listed, matched by uuid, are skipped. Listeners may therefore
            // receive an empty list, and the list is saved and the queue checked anyway.
            if (getTask(record) == null) {
                LocalFileEntity task = new LocalFileEntity(record, deviceName, newFilePath(record));
                tasks.add(task);
                added.add(task);
            }
        }
        save();
        for (DownloadEventListener listener : listeners) {
            listener.onTasksAdded(added);
        }
        startNext();
    }

    private String newFilePath(RecordInfo record) {
        // Creates the download folder if it is missing. The task's path is the first path that
        // getRecordFilePaths returns.
        new File(UnifiedApi.getAppProvider().getDownloadDirectory()).mkdirs();
        return PlaybackTimeUtils.getRecordFilePaths(record, false)[0];
    }

    /** The record's download, or null. */
    public LocalFileEntity getTask(RecordInfo record) {
        for (LocalFileEntity task : tasks) {
            if (task.getRecord().getUuid().equals(record.getUuid())) {
                return task;
            }
        }
        return null;
    }

    @Override
    public List<LocalFileEntity> getLocalFiles(List<RecordInfo> records) {
        List<LocalFileEntity> found = new ArrayList<>();
        for (RecordInfo record : records) {
            LocalFileEntity task = getTask(record);
            if (task != null) {
                found.add(task);
            }
        }
        return found;
    }

    @Override
    public LocalFileEntity getLocalFile(String recordId) {
        for (LocalFileEntity task : tasks) {
            // Tasks with no record id never match.
            if (task.getRecordId() != null && task.getRecordId().equals(recordId)) {
                return task;
            }
        }
        return null;
    }

    /** The record's download while it runs or waits, or null. */
    public LocalFileEntity getDownloadingFile(RecordInfo record) {
        LocalFileEntity task = getTask(record);
        // For example, a finished task (status 1) or a stopped one (status 3) gives null here,
        // even though getTask would still find it.
        return task != null && (task.getStatus() == 0 || task.getStatus() == 2) ? task : null;
    }

    @Override
    public boolean isInDownloadList(RecordInfo record) {
        return getTask(record) != null;
    }

    @Override
    public void deleteDownloadFile(LocalFileEntity entity) {
        // The task is stopped and dropped from the list before its file is deleted.
        deleteTask(entity);
        new File(entity.getFilePath()).delete();
    }

    @Override
    public List<LocalFileEntity> getAllTasks() {
        return new ArrayList<>(tasks);
    }

    @Override
    public void updateLocalFile(LocalFileEntity entity) {
        // The argument is not read; only the current list is saved. Changes persist only if they
        // were made on the listed object.
        save();
    }

    @Override
    public void remove(LocalFileEntity entity) {
        // Stopping first clears it as the running task, so no later callback updates a task that
        // is no longer listed.
        stopTask(entity);
        tasks.remove(entity);
        callbacks.remove(entity);
        save();
    }

    @Override
    public void register(DownloadEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregister(DownloadEventListener listener) {
        listeners.remove(listener);
    }

    // ---- downloads ----

    /** Follows the download with callback. */
    public void download(LocalFileEntity task, DownloadCallback callback) {
        List<DownloadCallback> list = callbacks.get(task);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(task, list);
        }
        // A callback is added at most once for each task.
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void removeCallback(LocalFileEntity task, DownloadCallback callback) {
        List<DownloadCallback> list = callbacks.get(task);
        if (list != null) {
            list.remove(callback);
        }
    }

    private List<DownloadCallback> callbacksOf(LocalFileEntity task) {
        List<DownloadCallback> list = callbacks.get(task);
        // Gives an empty list when the task has no callbacks, so the loops need no null check.
        return list == null ? new ArrayList<DownloadCallback>() : list;
    }

    /** Puts the download (again) in the queue. */
    public void startTask(LocalFileEntity task) {
        // The task must equal a listed one, and the listed object is the one changed. Only its
        // password is copied over, and the error code is reset to -1.
        LocalFileEntity listed = tasks.get(tasks.indexOf(task));
        listed.setStatus(2);
        listed.setPassword(task.getPassword());
        listed.setErrorCode(-1);
        save();
        startNext();
    }

    /** Stops the download; it waits to be started again. */
    public void stopTask(LocalFileEntity task) {
        if (task.equals(running)) {
            // Running is cleared before the downloader stops, so a final state callback that
            // arrives later is ignored.
            running = null;
            downloader.stopDownload(runningIndex);
        }
        // A finished task stays finished; any other listed task becomes stopped.
        if (tasks.contains(task) && task.getStatus() != 1) {
            task.setStatus(3);
            save();
        }
        startNext();
    }

    /** Stops and drops the download; its callbacks hear onRemoved. */
    public void deleteTask(LocalFileEntity task) {
        // The callbacks are taken before remove deletes them from the map, so they still hear
        // onRemoved.
        List<DownloadCallback> list = callbacksOf(task);
        remove(task);
        for (DownloadCallback callback : list) {
            callback.onRemoved();
        }
    }

    /** Drops the downloads of one kind of record (a LAN player's, when it closes). */
    public void clearTasks(RecordInfo.RecordType type) {
        for (LocalFileEntity task : tasks) {
            // Tasks with no record are kept.
            if (task.getRecord() != null && task.getRecord().getType() == type) {
                remove(task);
            }
        }
    }

    public void clearAll() {
        for (LocalFileEntity task : tasks) {
            remove(task);
        }
    }

    public boolean isRunning(LocalFileEntity task) {
        return task.equals(running);
    }

    /** Waiting to start. */
    public boolean isStopped(LocalFileEntity task) {
        // True for status 2, which the queue treats as waiting, read from the listed object.
        return tasks.contains(task) && tasks.get(tasks.indexOf(task)).getStatus() == 2;
    }

    public boolean hasRunningTasks() {
        return running != null;
    }

    public List<LocalFileEntity> getRunningTasks() {
        List<LocalFileEntity> list = new ArrayList<>();
        if (running != null) {
            list.add(running);
        }
        return list;
    }

    /**
     * Synchronized so that two callers cannot both start a download. If none is running, the first
     * waiting task in list order starts.
     */
    private synchronized void startNext() {
        if (running != null) {
            return;
        }
        for (LocalFileEntity task : tasks) {
            if (task.getStatus() == 2) {
                start(task);
                return;
            }
        }
    }

    private void start(LocalFileEntity task) {
        running = task;
        // The new index tells this download's callbacks apart from those of any download stopped
        // before it.
        runningIndex++;
        task.setStatus(0);
        task.setProgress(0);
        task.setDownloadedBytes(0);
        EventBus.getDefault().post(new DownloadStartedEvent(task));
        RecordInfo record = task.getRecord();
        // The task's own password comes first, then the device's stored one; if both are null an
        // empty key is sent.
        String key = task.getPassword() != null ? task.getPassword() : UnifiedApi.getDeviceProvider().getPassword(record.getDeviceSnCode());
        key = key == null ? "" : key;
        // Device-local records download over RTSP using their string id; all others go through the
        // cloud download using their numeric id.
        if (record.getType() == RecordInfo.RecordType.DeviceLocal) {
            downloader.startDownLoadRtsp(runningIndex, record.getDeviceSnCode(), record.getChannelIndex(), record.getStringId(),
                    task.getFilePath(), record.getEncryptMode(), key, false, "", "");
        } else {
            downloader.startDownload(runningIndex, record.getDeviceSnCode(), record.getChannelIndex(), record.getId(), "cloud",
                    "", "", 0, task.getFilePath(), record.getEncryptMode(), key, "", "");
        }
    }

    @Override
    public void onDownloadReceiveData(int index, int length) {
        // Running is read once, so a concurrent stop cannot change the task partway through the
        // update.
        LocalFileEntity task = running;
        if (task != null && index == runningIndex) {
            task.setDownloadedBytes(task.getDownloadedBytes() + length);
            // The size is kept at least as large as the bytes received. The chunk length is passed
            // as the third callback argument.
            task.setSize(Math.max(task.getSize(), task.getDownloadedBytes()));
            for (DownloadCallback callback : callbacksOf(task)) {
                callback.onProgress(task.getDownloadedBytes(), task.getSize(), length);
            }
        }
    }

    @Override
    public void onDownloadState(int index, String code, int type) {
        LocalFileEntity task = running;
        // Code "0" is ignored. Any other code ends the current download.
        if (task == null || index != runningIndex || "0".equals(code)) {
            return;
        }
        running = null;
        if ("1".equals(code)) {
            task.setStatus(1);
            task.setProgress(1);
            // On completion the size is taken from the file on disk.
            task.setSize(new File(task.getFilePath()).length());
            for (DownloadCallback callback : callbacksOf(task)) {
                callback.onCompleted();
            }
        } else {
            task.setStatus(3);
            if ("7".equals(code)) {
                task.setErrorCode(WRONG_KEY);
            }
            EventBus.getDefault().post(new DownloadFailedEvent(task));
            for (DownloadCallback callback : callbacksOf(task)) {
                // For a wrong key, each callback hears onError(WRONG_KEY) before onFailed.
                if ("7".equals(code)) {
                    callback.onError(WRONG_KEY);
                }
                callback.onFailed();
            }
        }
        // The new state is saved and announced before the next waiting task starts.
        save();
        EventBus.getDefault().post(new RecordDownloadStateEvent(task));
        startNext();
    }
}
