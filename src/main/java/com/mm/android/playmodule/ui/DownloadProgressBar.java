/*
 * Drives a one-button download control through five states kept in state: default, downloading,
 * failed, password error and finished. Each show method sets that state along with the button's
 * label, and onButton chooses the listener call from it. From default or failed, a tap first makes
 * sure of the storage write permission when a PermissionHelper is set, then calls onDownloadClick
 * or onDownloadStartClick. Progress arrives separately through setProgress, which fills the bar
 * and a downloaded/total MB text. The constructor ends in showDefault, so a new bar starts in the
 * default state.
 */
package com.mm.android.playmodule.ui;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.playmodule.R;

import java.util.Locale;

/**
 * The playback's download of its record: a progress bar and one button whose action follows the
 * download's state (download, cancel, retry, enter the key).
 */
public class DownloadProgressBar extends LinearLayout {
    /** The button's actions. */
    public interface DownloadProgressListener {
        void onDownloadStartClick();

        void onDownloadClick();

        void onDownloadPasswordClick();

        void onDownloadCancelClick();
    }

    private static final int DEFAULT = 0, DOWNLOADING = 1, FAILED = 2, PASSWORD_ERROR = 3, FINISHED = 4;
    private final ProgressBar progressBar;
    private final TextView sizeText;
    private final TextView button;
    private DownloadProgressListener listener;
    private PermissionHelper permissionHelper;
    private int state;
    private long totalSize;

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sizeText = new TextView(context);
        addView(sizeText);
        button = new TextView(context);
        button.setId(R.id.tv_download_action);
        // setPadding takes pixels, so this is 24 px, not dp.
        button.setPadding(24, 0, 24, 0);
        button.setOnClickListener(v -> onButton());
        addView(button);
        showDefault();
    }

    public void setDownloadProgressBarListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

    /** Downloads ask the storage permission through it first. */
    public void setPermissionHelper(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

    private void onButton() {
        // Without a listener a tap does nothing, whatever the state.
        if (listener == null) {
            return;
        }
        if (state == DOWNLOADING) {
            listener.onDownloadCancelClick();
        } else if (state == PASSWORD_ERROR) {
            listener.onDownloadPasswordClick();
        } else if (state != FINISHED) {
            String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // A null helper means no permission check at all, and the download starts at once.
            if (permissionHelper == null || permissionHelper.hasPermission(storage)) {
                download();
            } else {
                permissionHelper.requestPermissions(new String[]{storage}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // This runs only if the user grants the permission. download then reads
                        // state at that later moment, not at the time of the tap.
                        download();
                    }
                });
            }
        }
    }

    private void download() {
        // A retry after a failure calls onDownloadStartClick, while a first or resumed download
        // calls onDownloadClick.
        if (state == FAILED) {
            listener.onDownloadStartClick();
        } else {
            listener.onDownloadClick();
        }
    }

    private void show(int state, int text) {
        this.state = state;
        button.setText(text);
        // The button is disabled only in FINISHED; every other show re-enables it.
        button.setEnabled(state != FINISHED);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** downloaded of total bytes, percent the share done (0..1). */
    public void setProgress(long downloaded, float percent, long total) {
        totalSize = total;
        // The cast truncates to a whole percent: 0.456 becomes 45.
        progressBar.setProgress((int) (percent * 100));
        // Dividing bytes by 1048576 gives MB with one decimal, e.g. 5242880 of 10485760 shows
        // 5.0/10.0 MB. Locale.US keeps the decimal point a dot.
        sizeText.setText(String.format(Locale.US, "%.1f/%.1f MB", downloaded / 1048576f, total / 1048576f));
    }

    public void updateProgress(long downloaded, float percent, long total) {
        setProgress(downloaded, percent, total);
    }

    public void showDefault() {
        progressBar.setProgress(0);
        sizeText.setText("");
        show(DEFAULT, R.string.play_module_record_download);
    }

    public void showDownloading() {
        show(DOWNLOADING, R.string.common_cancel);
    }

    public void showPaused() {
        // Unlike showDefault, it keeps the bar and the size text, so a paused download still shows
        // how far it got.
        show(DEFAULT, R.string.play_module_record_download);
    }

    public void showCancelled() {
        showDefault();
    }

    public void showFailed() {
        show(FAILED, R.string.play_module_download_retry);
    }

    public void showPasswordError() {
        show(PASSWORD_ERROR, R.string.play_module_window_password);
    }

    public void showFinished() {
        progressBar.setProgress(100);
        show(FINISHED, R.string.play_module_downloaded);
    }
}
