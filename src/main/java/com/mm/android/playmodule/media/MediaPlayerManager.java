package com.mm.android.playmodule.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.lcsdk.LCSDK_TalkerListener;

/**
 * The one talk of the app: routes the talk engine's results to the screen that opened the talk,
 * for the window it talks from, on the main thread.
 */
public class MediaPlayerManager {
    private static final MediaPlayerManager INSTANCE = new MediaPlayerManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ControllerListener listener;
    private int winId;

    public static MediaPlayerManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity, ControllerListener listener, int winId) {
        this.listener = listener;
        this.winId = winId;
        LCSDK_Talk.setListener(new LCSDK_TalkerListener() {
            @Override
            public void onTalkResult(final String code, final int type) {
                mainHandler.post(() -> {
                    ControllerListener l = MediaPlayerManager.this.listener;
                    if (l != null) {
                        l.onTalkResult(MediaPlayerManager.this.winId, code, type);
                    }
                });
            }
        });
    }

    public void unregister() {
        listener = null;
    }

    public interface ControllerListener {
        /** code/type as LCSDK_TalkerListener gives them ("4"/0, "1000"/5, "0"/3 = open). */
        void onTalkResult(int winId, String code, int type);

        default void onTalkWindowChanged(int from, int talk) {
        }

        default void onTalkPrompt(int action, String result) {
        }
    }
}
