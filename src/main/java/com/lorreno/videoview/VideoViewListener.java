package com.lorreno.videoview;

/**
 * What an LCVideoView reports to its listeners, each call naming the window by its id. Every
 * method does nothing unless overridden.
 */
public interface VideoViewListener {
    /** The user picked the window (a tap). */
    default void onWindowSelected(int windowIndex) {
    }

    /** A source was put in the window. */
    default void onWindowOpened(int windowIndex) {
    }

    default void onWindowClosed(int windowIndex) {
    }

    default void onZoomChanged(int windowIndex, float centerX, float centerY) {
    }

    default void onFrameChanged(int windowIndex, int width, int height) {
    }

    default void onPageSelected(int windowIndex, int pageIndex, int totalCount, PageChange change) {
    }

    default void onPageScrolled(int windowIndex, int pageIndex, int totalCount, PageChange change) {
    }

    /** The time (s) of the frame now shown. */
    default void onTimeChanged(int windowIndex, long time) {
    }

    default void onProgressChanged(int windowIndex, long playProgress, long totalProgress) {
    }

    default void onInfoChanged(int windowIndex, String tag) {
    }

    /** A play result of the window's stream: the code and the stream kind (see LCSDK_PlayListener). */
    default void onStringResult(int cellWindowIndex, String info, int agr) {
    }

    default void onBooleanChanged(int cellWindowIndex, boolean isOpen) {
    }

    default void onStateToggled(int cellWindowIndex, boolean enabled) {
    }

    /** The window's PlayState changed; status is its name. */
    default void onWindowStatusChanged(int windowIndex, String status) {
    }

    /** A local recording started or stopped (LCVideoView.isRecording tells which). */
    default void onRecordStatusChanged(int cellWindowIndex) {
    }

    /** A snapshot was taken; its path is the window's PROPERTY_PLAYER_SNAP_IMAGE_PATH, empty when it failed. */
    default void onSnapshotResult(int cellWindowIndex) {
    }

    default void onSpeedChanged(int speed) {
    }

    default void handleVideoEvent(EventID eventId, int cellWindowIndex, int eventCode, Object data) {
    }

    default void reportPlayStatus(int cellWindowIndex, int code) {
    }

    default void onFullScreenChanged(int isFullScreen) {
    }

    default void onLoadingChanged(int loadingCode) {
    }

    default void onBufferChanged(int show) {
    }

    default void onChannelChanged(int channel) {
    }

    default void onPlayStateChanged(int playState) {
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
