package com.mm.android.playmodule.media;

import android.view.View;

import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.RecordSource;
import com.mm.android.mobilecommon.entity.device.DHChannel;

import java.util.Calendar;

/**
 * What a play screen hears about its windows from its presenters: a window loaded, selected,
 * playing, stopped or failed, asking for its stream password, recording or snapshotting. Every
 * method does nothing unless the screen overrides it.
 */
public interface PlayerListener {
    /** A source was put in the window: the screen looks up its channel and device. */
    default void loadWindowChannel(int winId) {
    }

    /** The window was tapped (selected). */
    default void onWindowZoom(int winId, float scale, float start) {
    }

    default void onDeviceSelected(int winId) {
    }

    default void onWindowStateChanged(int winId) {
    }

    default void onWindowLoading(int winId) {
    }

    /** The window's stream is ready. */
    default void onWindowPlaying(int winId) {
    }

    /** The window's stream began showing frames. */
    default void onStreamStarted(int winId) {
    }

    default void onPlayError(int winId, String errorCode, int type) {
    }

    default void onWindowError(int winId) {
    }

    default void onWindowRestart(int winId) {
    }

    default void onPlayStopped(int winId) {
    }

    default void onPreviewStopped(int winId) {
    }

    default void onWindowReset(int winId) {
    }

    /**
     * The window's stream refused its password: pwdError true for the device's RTSP login, false
     * for the video key.
     */
    default void onAuthRequired(int winId, boolean pwdError) {
    }

    /** The window waits for a stream password (forcedOriginalStream: after a wrong one). */
    default void onWindowAuthState(int winId, int failedCode, boolean forcedOriginalStream) {
    }

    default void onEncryptKeyEmpty(int winId) {
    }

    default void dismissPasswordDialog() {
    }

    default void onRecordToggled(int winId) {
    }

    default void onRecordFailed(int winId) {
    }

    default void onWindowRecordFailed(int winId) {
    }

    default void onSnapshotTaken(int winId) {
    }

    default void onCaptureFailed(int winId) {
    }

    default void onSoundChanged(int winId) {
    }

    default void onSoundStateChanged(int winId) {
    }

    default void setToolbarEnabled(boolean enabled) {
    }

    default void refreshPtzButton(int winId) {
    }

    default void onZoomRequested(int winId, String direction) {
    }

    default void onPageChangeRequested(int winId, int index, int pages, PageChange mode) {
    }

    default void onPageChanged(int winId, int index, int pages, PageChange mode) {
    }

    default void onWindowConnectedRetry(int winId) {
    }

    default void hideDeleteBar(int winId) {
    }

    default void setDeleteHover(int winId, boolean selected) {
    }

    default void updatePopupChannelWithState(boolean activity, boolean updateState, DHChannel channel) {
    }

    default void showPopupForOrientation(int winId) {
    }

    default View findContentViewById(int id) {
        return null;
    }

    default RecordSource getRecordSource() {
        return null;
    }

    default Calendar getRecordCalendar(int winId) {
        return null;
    }

    /** A playback window's button: "BTN_TAG_STOP_PLAY" (play/pause), "BTN_TAG_LAST_RECORD", "BTN_TAG_NEXT_RECORD". */
    default void onPlayButtonClick(int winId, String tag) {
    }

    /** The window's record paused. */
    default void onPlayPaused(int winId) {
    }
}
