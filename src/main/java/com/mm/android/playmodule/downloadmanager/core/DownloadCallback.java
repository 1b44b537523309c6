package com.mm.android.playmodule.downloadmanager.core;

/**
 * What one download reports (on the download's thread).
 */
public interface DownloadCallback {
    void onCompleted();

    void onProgress(long downloaded, long total, int bitRate);

    void onError(int errorCode);

    void onFailed();

    void onRemoved();

    void onResumed();
}
