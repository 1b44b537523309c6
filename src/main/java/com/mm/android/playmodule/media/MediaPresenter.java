package com.mm.android.playmodule.media;

import android.os.Bundle;
import android.os.Handler;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlaybackCamera;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.mvp.NetworkCheckCallback;

import java.util.List;

/**
 * What a live screen asks of its presenter: which channels its windows play, when they play,
 * stop and take a stream password, and where the screen's buttons lead.
 */
public interface MediaPresenter {
    /** callMode: a call's single window; singleWindow: one channel, shown alone. */
    void bindVideoView(LCVideoView videoView, PlayerListener listener, boolean callMode, boolean singleWindow);

    /** Puts the channels of the keys (DHChannel.getUuid()) in the windows, from the device cache. */
    void loadChannels(List<String> channelUuids, Bundle arguments);

    /** Puts the cached channel in its window and plays it (a call's window). */
    void loadWindow(DHChannel channel, DHDevice device, LCVideoView videoView);

    void init();

    void resume();

    void pause();

    void play(int winId, PlaybackCamera camera);

    /** The user started (playing) or stopped the window: a stopped one is not replayed by itself. */
    void updatePlayState(PlayerListener listener, int winId, boolean playing);

    /** 258 reconnect, 259 (re)load: the window plays when it may; other actions change nothing. */
    void handleEvent(int action, int winId, boolean fromUser);

    void handleDisconnect(LCVideoView videoView, String reason);

    void reconnect(LCVideoView videoView, boolean all);

    void refreshWindows(LCVideoView videoView);

    void checkNetwork(NetworkCheckCallback callback);

    /** Opens the channel of the key, adding it to the windows when it is not there yet. */
    void switchChannel(List<String> channelUuids, String channelUuid);

    void beforePageChange(int winId, PageChange mode);

    void afterPageChange(int winId, PageChange mode);

    /** Plays the window's stream with the password typed for it. */
    void verifyEncryptKey(LCVideoView videoView, int winId, DHDevice device, DHChannel channel, String password);

    void replayWithPassword(LCVideoView videoView, int winId, DHDevice device, DHChannel channel, String password);

    /** A device went offline ("DEVICE_LIST_CHANGED") or its camera was closed or opened. */
    void handleDeviceEvent(VideoPlayerPresenter controller, String type, String deviceSn, boolean cameraClosed);

    void showTalkPrompt(LCVideoView videoView, int action, Handler handler, Object extra, String result);

    /** Leaves the screen; true when it took the back press. */
    boolean handleBack();

    /** Opens the settings of the selected window's device. */
    void openPlayback();
}
