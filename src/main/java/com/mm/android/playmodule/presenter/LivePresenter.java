/*
 * Drives the live screens' video view: bindVideoView chooses one window or the grid and hooks up
 * the screen, and it must come before any other call that uses the view. loadChannels turns cached
 * channels into LCChannels and hands them to the view on the main thread. Whether a window starts
 * rests on three things: the view's CAN_PLAY and STOP_BY_USER flags, the window being STOPPED, and
 * the resumed flag that resume and pause toggle. Device events, password entry and page turns
 * change those flags and then restart windows through playAll or a direct play.
 */
package com.mm.android.playmodule.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoViewListener;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.playmodule.contract.view.MediaPlayView;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.media.MediaPresenter;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.mvp.NetworkCheckCallback;
import com.mm.android.playmodule.utils.ChannelConverter;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter of the live screens (live preview and a doorbell's call): puts the cached
 * channels in the windows and plays each window that may play (CAN_PLAY) and that the user did
 * not stop, while the screen is in front.
 */
public class LivePresenter extends BasePlaybackPresenter implements MediaPresenter, ChannelPresenter {
    /**
     * Used when loadChannels runs off the main thread; release drops its pending posts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LCVideoView videoView;
    private PlayerListener listener;
    /**
     * True between resume and pause or release; while false, playAll does nothing, so channels
     * loaded before resume wait for it.
     */
    private boolean resumed;

    public LivePresenter(MediaPlayView view, String tag) {
        super(view, tag);
    }

    @Override
    public void bindVideoView(LCVideoView videoView, PlayerListener listener, boolean callMode, boolean singleWindow) {
        this.videoView = videoView;
        this.listener = listener;
        // A call or a single-channel screen gets one window; otherwise the multi-window grid.
        if (callMode || singleWindow) {
            videoView.initSingleWindow();
        } else {
            videoView.initWindows();
        }
        // The screen hears the view's own events only if it also implements VideoViewListener.
        if (listener instanceof VideoViewListener) {
            videoView.addListener((VideoViewListener) listener);
        }
    }

    @Override
    public void loadChannels(List<String> channelUuids, Bundle arguments) {
        DeviceCacheManager cache = UnifiedApi.getDeviceCacheManager();
        final List<LCChannel> channels = new ArrayList<>();
        LCDevice lcDevice = null;
        // Keys whose channel or device is not in the cache are skipped, e.g. keys A, B, C with B
        // uncached give setChannels the list [A, C].
        for (String uuid : channelUuids) {
            DHChannel channel = cache.getChannel(ChannelUuidUtils.getDeviceSn(uuid), ChannelUuidUtils.getChannelId(uuid));
            DHDevice device = channel == null ? null : cache.getDevice(channel.getDeviceId());
            if (device == null) {
                continue;
            }
            // Consecutive keys of one device share one LCDevice, whose encryption flag comes from
            // the first channel of that run; a key of another device in between starts a new one.
            if (lcDevice == null || !lcDevice.getDeviceId().equals(device.getDeviceId())) {
                lcDevice = new LCDevice(device.getDeviceId(), channel.isStreamEncrypt(), null, device.getSalt());
            }
            channels.add(ChannelConverter.toLCChannel(lcDevice, channel, device));
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                videoView.setChannels(channels);
                playAll();
            }
        };
        // setChannels and playAll touch views, so they run at once on the main thread or are
        // posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    @Override
    public void loadWindow(DHChannel channel, DHDevice device, LCVideoView videoView) {
        // Every window whose camera has this channel's device serial and channel index gets the
        // cached channel and device, is allowed to play and starts, whether or not the screen is
        // resumed.
        for (int winId = 0; winId < videoView.getCellWindowSize(); winId++) {
            PlaybackCamera camera = videoView.getCamera(winId);
            if (camera instanceof PlayCommandTarget && ((PlayCommandTarget) camera).getDeviceSn().equals(channel.getDeviceId())
                    && ((PlayCommandTarget) camera).getChannelIndex() == channel.getChannelIdInterValue()) {
                videoView.setObjectProperty(winId, "channelInfo", channel);
                videoView.setObjectProperty(winId, "deviceInfo", device);
                videoView.setBooleanProperty(winId, LCVideoView.CAN_PLAY, true);
                videoView.play(winId);
            }
        }
    }

    /** A call's window comes with its channel: there is nothing to prepare. */
    @Override
    public void init() {
    }

    @Override
    public void resume() {
        // Set before playAll, which returns early while it is false.
        resumed = true;
        playAll();
    }

    @Override
    public void pause() {
        resumed = false;
        if (videoView != null) {
            // Stopping here does not set STOP_BY_USER, so the next resume restarts these windows.
            videoView.stopAll();
        }
    }

    /** Plays each window that may play, is stopped and was not stopped by the user. */
    private void playAll() {
        if (!resumed || videoView == null) {
            return;
        }
        for (int winId = 0; winId < videoView.getCellWindowSize(); winId++) {
            // Only STOPPED windows start, so loading or playing ones are not restarted; a window
            // the user stopped stays so until updatePlayState clears the flag.
            if (videoView.canPlay(winId) && !videoView.getBooleanProperty(winId, LCVideoView.STOP_BY_USER)
                    && videoView.getPlayState(winId) == PlayState.STOPPED) {
                videoView.play(winId);
            }
        }
    }

    @Override
    public void play(int winId, PlaybackCamera camera) {
        // The camera is only checked for null; the window plays whatever source it already holds.
        if (camera != null) {
            videoView.play(winId);
        }
    }

    @Override
    public void updatePlayState(PlayerListener listener, int winId, boolean playing) {
        // This only records the flag that playAll checks; it neither starts nor stops the stream.
        videoView.setBooleanProperty(winId, LCVideoView.STOP_BY_USER, !playing);
    }

    @Override
    public void handleEvent(int action, int winId, boolean fromUser) {
        // Both actions just play the window when CAN_PLAY allows; fromUser makes no difference.
        if ((action == 258 || action == 259) && videoView.canPlay(winId)) {
            videoView.play(winId);
        }
    }

    @Override
    public void handleDisconnect(LCVideoView videoView, String reason) {
        // Windows are stopped without the user-stop flag, so a later reconnect can start them
        // again; reason is not used.
        videoView.stopAll();
    }

    @Override
    public void reconnect(LCVideoView videoView, boolean all) {
        // Both arguments are ignored: eligible windows of the bound view restart, and only while
        // resumed.
        playAll();
    }

    @Override
    public void refreshWindows(LCVideoView videoView) {
        videoView.refresh();
    }

    @Override
    public void checkNetwork(NetworkCheckCallback callback) {
        callback.onCheckStart();
        // The callbacks come in the interface's order: start, one network kind, refresh, end.
        int type = NetworkUtils.getNetworkType(view.getFragmentActivity());
        if (type == NetworkUtils.NETWORK_WIFI) {
            callback.onWifi();
        } else if (type == NetworkUtils.NETWORK_MOBILE) {
            // The static tipShowing flag makes only the first check on mobile data report
            // onMobileNetwork; later checks report onMobileAllowed while the flag stays set.
            if (MobileNetworkEvent.tipShowing) {
                callback.onMobileAllowed();
            } else {
                MobileNetworkEvent.tipShowing = true;
                callback.onMobileNetwork();
            }
        } else {
            callback.onNoNetwork();
        }
        callback.onRefreshControls();
        callback.onCheckEnd();
    }

    @Override
    public void switchChannel(List<String> channelUuids, String channelUuid) {
        // An absent key is appended to the caller's own list and every channel is reloaded; then
        // the key's index picks the window, e.g. a fourth key added to three selects window 3.
        if (!channelUuids.contains(channelUuid)) {
            channelUuids.add(channelUuid);
            loadChannels(channelUuids, null);
        }
        videoView.setSelectedWinID(channelUuids.indexOf(channelUuid));
    }

    /** The windows keep playing while the page turns. */
    @Override
    public void beforePageChange(int winId, PageChange mode) {
    }

    @Override
    public void afterPageChange(int winId, PageChange mode) {
        // After a page turn, the windows that may play and are stopped start.
        playAll();
    }

    @Override
    public void verifyEncryptKey(LCVideoView videoView, int winId, DHDevice device, DHChannel channel, String password) {
        // With an empty password nothing plays; the screen is told the window still waits for one,
        // with failed code 0.
        if (TextUtils.isEmpty(password)) {
            listener.onWindowAuthState(winId, 0, false);
            return;
        }
        ((ChannelCapabilities) videoView.getCamera(winId)).setPassword(password);
        // With the new password on the camera, both auth-failure flags are cleared and the window
        // is made playable and not user-stopped, so neither this play nor a later playAll is
        // blocked.
        videoView.setBooleanProperty(winId, LCVideoView.VIDEO_KEY_ERROR, false);
        videoView.setBooleanProperty(winId, LCVideoView.RTSP_AUTH_FAILED, false);
        videoView.setBooleanProperty(winId, LCVideoView.CAN_PLAY, true);
        videoView.setBooleanProperty(winId, LCVideoView.STOP_BY_USER, false);
        videoView.play(winId);
    }

    @Override
    public void replayWithPassword(LCVideoView videoView, int winId, DHDevice device, DHChannel channel, String password) {
        // Replaying with a password takes the same path as verifying the key.
        verifyEncryptKey(videoView, winId, device, channel, password);
    }

    @Override
    public void handleDeviceEvent(VideoPlayerPresenter controller, String type, String deviceSn, boolean cameraClosed) {
        // Every window showing the device's serial is changed, so all of a device's channels on
        // screen follow the event.
        for (int winId = 0; winId < videoView.getCellWindowSize(); winId++) {
            PlaybackCamera camera = videoView.getCamera(winId);
            if (!(camera instanceof PlayCommandTarget) || !((PlayCommandTarget) camera).getDeviceSn().equals(deviceSn)) {
                continue;
            }
            // A device list change stops the window and marks it offline and unplayable; otherwise
            // cameraClosed picks between closing and reopening, and only reopening plays.
            if ("DEVICE_LIST_CHANGED".equals(type)) {
                videoView.stop(winId);
                videoView.setBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE", false);
                videoView.setBooleanProperty(winId, LCVideoView.CAN_PLAY, false);
                controller.showOffline(winId);
            } else if (cameraClosed) {
                videoView.stop(winId);
                videoView.setBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE", true);
                videoView.setBooleanProperty(winId, LCVideoView.CAN_PLAY, false);
                controller.showCameraClosed(winId, true);
            } else {
                videoView.setBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE", false);
                videoView.setBooleanProperty(winId, LCVideoView.CAN_PLAY, true);
                controller.showPlayView(winId);
                videoView.play(winId);
            }
        }
    }

    @Override
    public void showTalkPrompt(LCVideoView videoView, int action, Handler handler, Object extra, String result) {
        // Only a non-empty result shows, as a short toast; action, handler and extra are not used.
        if (!TextUtils.isEmpty(result)) {
            Toast.makeText(videoView.getContext(), result, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean handleBack() {
        // The back press counts as taken even when there is no activity to finish.
        if (view.getFragmentActivity() != null) {
            view.getFragmentActivity().finish();
        }
        return true;
    }

    @Override
    public void openPlayback() {
        // The device comes from the selected window's deviceInfo property, which loadWindow sets;
        // without one nothing opens.
        DHDevice device = (DHDevice) videoView.getObjectProperty(videoView.getSelectedWinID(), "deviceInfo");
        if (device != null) {
            ARouter.getInstance().build("/DHDeviceModule/activity/DeviceDetailActivity")
                    .withString("device_id", device.getDeviceId()).navigation(view.getFragmentActivity());
        }
    }

    @Override
    public void initChannel(LCChannel channel, DHDevice device) {
        // Only the device's TLS setting is copied onto the channel.
        channel.setTlsEnable(device.isTlsEnable());
    }

    @Override
    public void release() {
        // Drops a pending channel post and keeps playAll idle until the next resume; the video
        // view itself is not stopped here.
        mainHandler.removeCallbacksAndMessages(null);
        resumed = false;
    }
}
