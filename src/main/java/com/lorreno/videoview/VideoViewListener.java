package com.lorreno.videoview;

/**
 * What LCVideoView reports, on the main thread, each naming the window. Every method does
 * nothing unless overridden.
 */
public interface VideoViewListener {
    /** The window is about to play its source (its key and settings may still change). */
    default void beforePlay(int windowIndex) {
    }

    default void onWindowSelected(int windowIndex) {
    }

    /** The window's PlayState changed (read it with getPlayState). */
    default void onPlayStateChanged(int windowIndex) {
    }

    /** The window's stream began. */
    default void onPlaySuccess(int windowIndex) {
    }

    /**
     * The window's stream failed: code is the engine's or the cloud's error code, type the
     * stream's kind (99 for the address lookup). Also reported as handleVideoEvent.
     */
    default void onPlayError(int windowIndex, String code, int type) {
    }

    default void handleVideoEvent(EventID eventId, int windowIndex, int eventCode, Object data) {
    }

    /** Each result of the window's stream, before the state changes that follow it. */
    default void reportPlayStatus(int windowIndex, int code) {
    }

    /**
     * The stream needs its password: keyMissing when none was given, else the one given is
     * wrong. Set it with setPassword and play again.
     */
    default void onPasswordError(int windowIndex, boolean keyMissing) {
    }

    /** A recording reached its end. */
    default void onPlayFinished(int windowIndex) {
    }

    /** A local file's time range (s from its start), known once it began playing. */
    default void onPlayTimeRange(int windowIndex, long startTime, long endTime) {
    }

    /** The time (s) of the picture the window shows. */
    default void onTimeChanged(int windowIndex, long time) {
    }

    default void onFrameChanged(int windowIndex, int width, int height) {
    }

    /** A local recording of the window started or stopped (see isRecording). */
    default void onRecordStatusChanged(int windowIndex) {
    }

    /** A snapshot of the window was written. */
    default void onSnapshotResult(int windowIndex) {
    }

    /** Talk on the window: code "4" type 0, "1000" type 5 or "0" type 3 when open. */
    default void onTalkResult(int windowIndex, String code, int type) {
    }

    /** A source was put in the window (setCamera, setChannels). */
    default void onWindowOpened(int windowIndex) {
    }

    default void onWindowClosed(int windowIndex) {
    }

    default void onZoomChanged(int windowIndex, float centerX, float centerY) {
    }

    default void onPageSelected(int windowIndex, int pageIndex, int totalCount, PageChange change) {
    }

    default void onPageScrolled(int windowIndex, int pageIndex, int totalCount, PageChange change) {
    }

    default void onProgressChanged(int windowIndex, long playProgress, long totalProgress) {
    }

    default void onInfoChanged(int windowIndex, String tag) {
    }

    default void onStringResult(int cellWindowIndex, String info, int agr) {
    }

    default void onBooleanChanged(int cellWindowIndex, boolean isOpen) {
    }

    default void onStateToggled(int cellWindowIndex, boolean enabled) {
    }

    default void onWindowStatusChanged(int windowIndex, String status) {
    }

    default void onSpeedChanged(int speed) {
    }

    default void onFullScreenChanged(int isFullScreen) {
    }

    default void onLoadingChanged(int loadingCode) {
    }

    default void onBufferChanged(int show) {
    }

    default void onChannelChanged(int channel) {
    }

    default void onStreamTypeChanged(int channelIndex) {
    }

    default void onVolumeChanged(int volume) {
    }

    default void onDecodeChanged(int isHard) {
    }

    default void onRecordStart(int status) {
    }

    default void onRecordStop(int status) {
    }

    default void onCaptureChanged(int throughput) {
    }

    default void onTalkChanged(int isOpen) {
    }

    default void onZoomLevelChanged(int level) {
    }

    default void onMotionChanged(int regionChannel) {
    }

    default void onAudioChanged(int isOpen) {
    }

    default void onDeviceChanged(int regionChannel) {
    }

    default void onLinkChanged(int linkStatus) {
    }

    default void onModeChanged(int mode) {
    }

    default void onNetworkChanged(int bps) {
    }

    default void onExtraEvent(int windowIndex) {
    }

    default void onCustomEvent(int windowIndex) {
    }

    default void finish() {
    }
}
