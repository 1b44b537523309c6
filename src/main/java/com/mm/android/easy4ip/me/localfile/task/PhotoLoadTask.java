package com.mm.android.easy4ip.me.localfile.task;

import android.os.AsyncTask;

import com.mm.android.logic.localfile.LocalFileManager;

/**
 * Reads the local photos (or, for any other type than "photo", the recordings) off the main thread
 * and reports when the manager's lists are current.
 */
public class PhotoLoadTask extends AsyncTask<Integer, Void, Void> {
    private final LocalFileManager manager;
    private final String type;
    private final LoadCallback callback;

    public PhotoLoadTask(LocalFileManager manager, String type, LoadCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        if ("photo".equals(type)) {
            manager.refreshPhotos();
        } else {
            manager.refreshVideos();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onLoaded();
    }

    public interface LoadCallback {
        void onLoaded();
    }
}
