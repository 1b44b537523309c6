package com.mm.android.lc.ipDevice.play.callback;

/**
 * What the LAN player's window controller (IPVideoController) tells its screen, beside the video
 * view's own events.
 */
public interface PlayerCallback {
    /** The window started loading its stream. */
    void onWindowPrepared(int windowID);

    /** The window stopped, by the user or at the end of its stream. */
    void onWindowStopped(int windowID);

    void onSoundChanged(int windowID);

    void onRecordFailed(int windowID);

    void onCaptureFailed(int windowID);

    void onWindowReset(int windowId);

    /** The user tapped the cover of a window that is not playing. */
    void onWindowPlayRequest(int windowId);

    /** A button on a window's cover: "BTN_TAG_PLAY", "BTN_TAG_REFRESH_PLAY". */
    void onButtonTag(int winId, String tag);

    /** 101 live, other values playback. */
    void onPlaybackModeChanged(int newMode);
}
