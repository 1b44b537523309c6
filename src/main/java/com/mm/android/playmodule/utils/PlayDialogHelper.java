package com.mm.android.playmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.helper.DeviceNameHelper;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * What the play screens share: the stream password dialog, error dialogs, the timed hiding of
 * their bars and thumbnails (handler messages 8192 and 8193), per-channel settings, window
 * titles and the talk flags of the windows.
 */
public final class PlayDialogHelper {
    public static final int MSG_HIDE_TOOLBARS = 8192;
    public static final int MSG_HIDE_THUMB = 8193;
    private static final long HIDE_DELAY = 5000;

    private PlayDialogHelper() {
    }

    private static Context appContext() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    /**
     * What the network lets a record play on: Wi-Fi; mobile data, the first time with a tip
     * (onMobileNetwork) and then as allowed; or none.
     */
    public static void checkNetwork(FragmentActivity activity, com.mm.android.playmodule.mvp.NetworkCheckCallback callback) {
        callback.onCheckStart();
        int type = com.mm.android.mobilecommon.utils.NetworkUtils.getNetworkType(activity);
        if (type == com.mm.android.mobilecommon.utils.NetworkUtils.NETWORK_WIFI) {
            callback.onWifi();
        } else if (type == com.mm.android.mobilecommon.utils.NetworkUtils.NETWORK_MOBILE) {
            if (com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags.playMobileTipRequired) {
                callback.onMobileNetwork();
            } else {
                callback.onMobileAllowed();
            }
        } else {
            callback.onNoNetwork();
        }
        callback.onRefreshControls();
        callback.onCheckEnd();
    }

    /** The speed after speed (1, 2, 4, 8, then 1 again; a cloud record goes up to 4). */
    public static int getNextSpeed(int speed, boolean cloud) {
        int next = speed * 2;
        return next > (cloud ? 4 : 8) ? 1 : next;
    }

    // ---- the stream password dialog ----

    public static VideoEncryptInputDialog getEncryptInputDialog(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        return (VideoEncryptInputDialog) activity.getSupportFragmentManager().findFragmentByTag(VideoEncryptInputDialog.TAG);
    }

    public static boolean isEncryptInputDialogShowing(FragmentActivity activity) {
        VideoEncryptInputDialog dialog = getEncryptInputDialog(activity);
        return dialog != null && dialog.isAdded();
    }

    /** Asks the password of winId; error: the last one was wrong. A dialog already up asks again. */
    public static void showEncryptDialog(FragmentActivity activity, VideoEncryptInputDialog.EncryptInputListener listener,
                                         int winId, String tip, boolean error, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        VideoEncryptInputDialog dialog = getEncryptInputDialog(activity);
        if (dialog == null) {
            dialog = VideoEncryptInputDialog.newInstance(winId, tip, error);
            dialog.show(activity.getSupportFragmentManager(), VideoEncryptInputDialog.TAG);
        } else {
            dialog.update(winId, tip, error);
        }
        dialog.setListener(listener);
    }

    public static void showEncryptInputDialog(FragmentActivity activity, VideoEncryptInputDialog.EncryptInputListener listener,
                                              int errorCode, boolean screenshotEnabled, boolean showStatusBarBg, int errorCount) {
        showEncryptDialog(activity, listener, 0, "", errorCode != 0, errorCount);
    }

    public static void refreshEncryptDialog(FragmentActivity activity, int winId, String tip, boolean error) {
        VideoEncryptInputDialog dialog = getEncryptInputDialog(activity);
        if (dialog != null && dialog.getWinId() == winId) {
            dialog.update(winId, tip, error);
        }
    }

    public static void dismissEncryptDialog(FragmentActivity activity) {
        VideoEncryptInputDialog dialog = getEncryptInputDialog(activity);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /** Dismisses the dialog when it asks for winId. */
    public static void closeEncryptDialog(FragmentActivity activity, int winId) {
        VideoEncryptInputDialog dialog = getEncryptInputDialog(activity);
        if (dialog != null && dialog.getWinId() == winId) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /** The dialog's line about whose password is asked. */
    public static String getEncryptTip(String deviceId) {
        return appContext().getString(R.string.play_module_encrypt_tip, deviceId);
    }

    // ---- other dialogs ----

    public static void showPasswordErrorDialog(FragmentActivity activity, int remainingTimes, int errorMessage,
                                               boolean openDialogNotSystem, boolean showStatusBarBg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(errorMessage);
        if (remainingTimes > 0) {
            message += "\n" + activity.getString(R.string.play_module_retry_times_left, remainingTimes);
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showErrorDialog(FragmentActivity activity, int errorCode, boolean showStatusBarBg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(ErrorCodeUtils.getErrorMessage(errorCode, activity))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** A tip for a device that cannot play now (offline). */
    public static void showDeviceTips(Activity activity, DHDevice device, DHChannel channel) {
        if (activity != null && device != null && channel != null && !channel.isOnline()) {
            Toast.makeText(activity, R.string.play_module_window_offline, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isFragmentShowing(FragmentActivity activity, String tag) {
        if (activity == null) {
            return false;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    // ---- timed hiding ----

    /** The bars stay up; with delay they go after a while. */
    public static void sendShowToolbars(Handler handler, boolean delay) {
        handler.removeMessages(MSG_HIDE_TOOLBARS);
        if (delay) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBARS, HIDE_DELAY);
        }
    }

    /** Pauses (false) or restarts (true) the bars' timed hiding. */
    public static void setAutoHide(Handler handler, boolean enabled) {
        sendShowToolbars(handler, enabled);
    }

    public static void sendHideTitleMessage(Handler handler, boolean touched) {
        sendShowToolbars(handler, touched);
    }

    public static void scheduleThumbHide(Handler handler) {
        handler.removeMessages(MSG_HIDE_THUMB);
        handler.sendEmptyMessageDelayed(MSG_HIDE_THUMB, HIDE_DELAY);
    }

    // ---- channels ----

    public static void savePreference(String key, String deviceId, String channelId, String value) {
        PreferenceHelper.getInstance(appContext()).putString(key + "_" + deviceId + "_" + channelId, value);
    }

    public static String getPreference(String key, String deviceId, String channelId, String defaultValue) {
        return PreferenceHelper.getInstance(appContext()).getString(key + "_" + deviceId + "_" + channelId, defaultValue);
    }

    /** The title of a window: its channel's name, after its device's for a multi-channel device. */
    public static String getWindowTitle(DHDevice device, PlaybackCamera camera) {
        if (device == null || !(camera instanceof PlayCommandTarget)) {
            return "";
        }
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(device.getDeviceId(),
                String.valueOf(((PlayCommandTarget) camera).getChannelIndex()));
        return DeviceNameHelper.getDisplayName(UnifiedApi.getAppProvider().getAppType() == 1, device, false,
                channel == null ? device.getName() : channel.getChannelName());
    }

    /** The cover picture of a window's channel as the account's device list has it; null for a device not in it. */
    public static String getCover(DHDevice device, PlaybackCamera camera) {
        if (device == null || !(camera instanceof PlayCommandTarget)) {
            return null;
        }
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(device.getDeviceId(),
                String.valueOf(((PlayCommandTarget) camera).getChannelIndex()));
        return channel == null ? null : channel.getPicUrl();
    }

    /** A shared channel without the configure function has no settings. */
    public static boolean isSettingHidden(DHDevice device, DHChannel channel) {
        return channel == null || !channel.hasShareFuncion(DHDevice.Function.configure);
    }

    public static PtzReqParams.Direction toPtzDirection(Direction direction) {
        return PtzReqParams.Direction.valueOf(direction.name());
    }

    public static void reportP2pStatus(String type, int winId, LCVideoView videoView, int code) {
        UnifiedApi.getStatistics().onEvent(type, String.valueOf(code));
    }

    // ---- talk flags of the windows ----

    /** The window's talk runs over the link named key. */
    public static void markTalkStarted(LCVideoView videoView, int winId, String key) {
        videoView.setBooleanProperty(winId, key, true);
    }

    public static void stopTalkStream(LCVideoView videoView, int winId, String key, String protocol) {
        videoView.setBooleanProperty(winId, key, false);
    }

    /** The talk moved from one window to another. */
    public static void switchTalkWindow(String key, int from, LCVideoView videoView, int to) {
        boolean talking = videoView.getBooleanProperty(from, key);
        videoView.setBooleanProperty(from, key, false);
        videoView.setBooleanProperty(to, key, talking);
    }
}
