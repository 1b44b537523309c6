package com.mm.android.playmodule.media;

import android.app.Activity;

/**
 * The one talk of the app: which screen talks now, from which window. A screen that starts a
 * talk registers; the one that talked before hears that its talk moved away.
 */
public class MediaPlayerManager {
    private static final MediaPlayerManager INSTANCE = new MediaPlayerManager();
    private ControllerListener listener;
    private int winId = -1;

    public static MediaPlayerManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, ControllerListener listener, int winId) {
        if (this.listener != null && this.listener != listener) {
            this.listener.onTalkWindowChanged(this.winId, -1);
        }
        this.listener = listener;
        this.winId = winId;
    }

    public void unregister() {
        listener = null;
        winId = -1;
    }

    public interface ControllerListener {
        /** The talk's result (LCVideoView's VideoViewListener.onTalkResult). */
        void onTalkResult(int winId, String code, int type);

        /** The talk moved from window from to talk (-1: to another screen). */
        default void onTalkWindowChanged(int from, int talk) {
        }

        default void onTalkPrompt(int action, String result) {
        }
    }
}
