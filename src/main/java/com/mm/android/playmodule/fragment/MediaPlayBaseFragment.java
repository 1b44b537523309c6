/*
 * Provides an abstract base for video playback screens: it builds the screen through subclass
 * factory hooks, wires a video view, player controller and title bar together, and manages the
 * wake lock, orientation detector, shade dialog, sound player and network monitor over the
 * fragment lifecycle. onCreate sets up the message handler and registers the playback presenter as
 * a PlayTask. onCreateView then asks subclasses for the content view, title bar, video view and
 * controller, in that order. Network and device-status events become reconnect, disconnect or
 * online/offline refreshes, and recording, local playback and password or error dialogs act on the
 * selected video window.
 */
package com.mm.android.playmodule.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorreno.videoview.EventID;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.LocalFileCommand;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.PlayerControl;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.VideoViewListener;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.lorreno.videoview.command.RecordCommand;
import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.NetworkChangeEvent;
import com.mm.android.mobilecommon.session.SessionManager;
import com.mm.android.mobilecommon.thread.ThreadPool;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.ErrorToastUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.FragmentTracker;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.SDCardUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.contract.view.MediaPlayView;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.handler.ActivityHandler;
import com.mm.android.playmodule.helper.NetStateMonitor;
import com.mm.android.playmodule.helper.OrientationDetector;
import com.mm.android.playmodule.helper.PlayControlView;
import com.mm.android.playmodule.helper.PlayTask;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlayerTimeHelper;
import com.mm.android.playmodule.utils.SoundPlayer;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.auth.DeviceAuthInfo;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the views, the controller and the presenter through the abstract factory
 * methods. Many VideoViewListener and PlayControlView callbacks are left empty, so a subclass
 * overrides only the ones it needs.
 */
public abstract class MediaPlayBaseFragment<T extends MvpPresenter> extends BaseFragment implements VideoViewListener, IBaseView, CommonTitle.TitleClickListener,
        MediaPlayView, PlayControlView, NetStateMonitor.Listener {
    /**
     * Message code that showShadeDialog posts to dismiss the shade dialog later. Every message,
     * this one included, is also forwarded to the subclass handleMessage, so subclass codes should
     * not reuse it.
     */
    private static final int OPERATION_TIMEOUT = 257;
    /**
     * Subclass-assigned presenter, destroyed in onDestroyView. It is separate from playPresenter,
     * which comes from createPresenter and is released as a task in onDestroy.
     */
    protected T presenter;
    /**
     * Chooses between the fullscreen and the no-title dialog style when the shade dialog is built.
     */
    protected boolean fullScreen;
    protected LCVideoView videoView;
    protected VideoPlayer videoController;
    protected PermissionHelper commonHelper2;
    /**
     * Set at the start of onDestroyView, so isViewActive turns false while the player is still
     * being torn down.
     */
    protected boolean viewDestroyed = false;
    private View contentView;
    /**
     * The single shade dialog. showShadeDialog replaces it, the timeout message dismisses it, and
     * onDestroy dismisses it and clears it.
     */
    private Dialog progressDialog2;
    /**
     * When true, setScreenOrientation ignores requests. The sensor detector is not affected; only
     * orientationBlocked gates it.
     */
    private boolean orientationLocked;
    /**
     * Acquired fresh in each onResume and released in onPause, so the screen stays bright only
     * while the fragment is resumed.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Tasks are refreshed whenever one is added and released in onDestroy. The list is then set to
     * null, so later addTask calls do nothing.
     */
    private ArrayList<PlayTask> taskList;
    private CommonTitle titleBar;
    private SoundPlayer soundPlayer;
    private BasePlaybackPresenter playPresenter;
    private NetStateMonitor netStateMonitor;
    private Handler handler;
    private OrientationDetector orientationDetector;
    /**
     * Set by blockOrientation. Unlike orientationLocked, it also stops enableOrientationDetection
     * and disableOrientationDetection from doing anything.
     */
    private boolean orientationBlocked = false;

    /**
     * The list must exist before onCreate, because onCreate adds the presenter to it.
     */
    public MediaPlayBaseFragment() {
        taskList = new ArrayList<>();
    }

    @Override
    public Context getContextInfo() {
        return getActivity();
    }

    @Override
    public boolean isViewActive() {
        // Stricter than isActive: it also reports false once onDestroyView has begun.
        return !viewDestroyed && getActivity() != null && isAdded();
    }

    @Override
    public void showToastInfo(String sText) {
        showToastText(sText);
    }

    @Override
    public void showToastInfo(int resId) {
        showToastRes(resId);
    }

    @Override
    public void showProgressDialog() {
        showProgress(R.layout.mobile_common_progress_dialog);
    }

    @Override
    public void dismissProgressDialog() {
        dismissProgress();
    }


    protected BasePlaybackPresenter getPlayPresenter() {
        return playPresenter;
    }

    protected void bindTitleListener(CommonTitle commonTitle) {
        if (commonTitle != null)
            commonTitle.setOnTitleClickListener(this);
    }

    public LCVideoView getVideoView() {
        return videoView;
    }

    protected VideoPlayer getVideoController() {
        return videoController;
    }

    protected CommonTitle getTitleBar() {
        return titleBar;
    }

    public View getContentView() {
        return contentView;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The requested orientation is dropped in any of these cases: the fragment is not active,
     * orientation is blocked, there is no video view yet, or orientation is locked.
     */
    protected void setScreenOrientation(int orientation) {
        if (!isActive() || isOrientationBlocked()) {
            return;
        }

        if (null == videoView) {
            return;
        }

        if (orientationLocked) {
            return;
        }

        // Any exception from the request is printed and swallowed, leaving the current orientation
        // unchanged.
        try {
            getActivity().setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * colorBg is a color resource id, and it and alpha are used only when showBg is true. timeOut
     * is the delay in milliseconds before the handler dismisses the dialog.
     */
    private void showShadeDialog(boolean showBg, float alpha, int colorBg, long timeOut) {
        if (!isAdded())
            return;

        // A previous dialog that is still showing is dismissed first, so only one shade is on
        // screen at a time.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }

        if (fullScreen) {
            progressDialog2 = new Dialog(getActivity(), com.mm.android.playmodule.R.style.mobile_common_Dialog_Fullscreen);
        } else {
            progressDialog2 = new Dialog(getActivity(), com.mm.android.playmodule.R.style.mobile_common_Dialog_No_Title);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(com.mm.android.playmodule.R.layout.play_module_dialog_layout, null, false);
        if (showBg) {
            // getColor resolves colorBg as a resource id, so it must be a valid color resource,
            // not a raw ARGB value.
            contentView.setBackgroundColor(getResources().getColor(colorBg));
            contentView.setAlpha(alpha);
        }

        progressDialog2.setContentView(contentView);
        if (progressDialog2.getWindow() != null)
            progressDialog2.getWindow().setWindowAnimations(com.mm.android.playmodule.R.style.mobile_common_shade_alpha);
        progressDialog2.show();

        // Any pending timeout is cancelled, so the newest shade gets its full time. For example,
        // if showDefaultShade is called twice 300 ms apart, the second shade closes 500 ms after
        // it was shown, which is 800 ms after the first call.
        handler.removeMessages(OPERATION_TIMEOUT);
        handler.sendEmptyMessageDelayed(OPERATION_TIMEOUT, timeOut);
    }

    /**
     * Shade with no tinted background, dismissed automatically after 500 ms.
     */
    protected void showDefaultShade() {
        showShadeDialog(false, 0f, 0, 500);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate and initViews, so code run from them finds a non-null
        // handler through getHandler.
        handler = new ActivityHandler(getActivity()) {

            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case OPERATION_TIMEOUT:
                        // The dialog is only dismissed here, not cleared. The next showShadeDialog
                        // sees it is no longer showing and simply replaces it.
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                        }
                        break;
                }

                // Runs for every message after the timeout case, so subclasses see
                // OPERATION_TIMEOUT as well.
                MediaPlayBaseFragment.this.handleMessage(msg);
            }
        };

        super.onCreate(savedInstanceState);

        commonHelper2 = new PermissionHelper(this);

        // Runs before onCreateView, so at this point contentView, videoView and videoController
        // are still null.
        initViews();

        playPresenter = createPresenter();

        // addTask refreshes every registered task, including this new presenter.
        addTask(playPresenter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetworkChangeEvent event) {
        // Returns only when the fragment is neither active nor visible; either one being true lets
        // the event through.
        if(!isActive() && !isVisible())
            return;
        if (event.isConnected) {
            // A Wi-Fi connection is reported to NetworkUtils before the availability check, so it
            // happens even if the reconnect is then skipped.
            if (TextUtils.equals(event.networkType, "WIFI"))
                NetworkUtils.onWifiConnected(getActivity());
            // A connect event alone is not enough: the reconnect runs only if the app context also
            // reports a usable network.
            if(!NetworkUtils.isNetworkAvailable(UnifiedApi.getAppProvider().getAppContext()))
                return;
            // The event's network name is passed as the cuid and its network type as the tag.
            reconnectDevice(event.networkName, event.networkType);
        }else
            handleDisconnect(event.networkName);
    }

    /**
     * Does nothing after onDestroy has nulled the list. Each addition refreshes all tasks, so with
     * two tasks added one after the other, the first is refreshed twice.
     */
    private void addTask(PlayTask task) {
        if (taskList == null)
            return;

        taskList.add(task);
        for (PlayTask t : taskList) {
            if (t != null)
                t.refresh();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Each step uses the previous result. The title listener is bound once the title bar exists,
     * the controller is built from the video view, and bindVideoView runs only after both exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createView(inflater, container, savedInstanceState);

        titleBar = createTitleBar(contentView);

        bindTitleListener(titleBar);

        videoView = createVideoView(contentView);

        videoController = createVideoController(videoView);

        bindVideoView(videoView);

        initSubViews(contentView);

        // A recreated view releases the old sound player before a new one replaces it.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = new SoundPlayer(getActivity());

        // Loads the capture sound under id 0.
        soundPlayer.load(0, com.mm.android.playmodule.R.raw.play_capture);

        setProgressCancelable(false);
        // Any monitor from an earlier view is stopped before it is replaced. The new one is
        // started in onResume.
        if (netStateMonitor != null)
            netStateMonitor.stop();
        netStateMonitor = new NetStateMonitor(new Handler(), getContext());
        netStateMonitor.setListener(this);
        return contentView;
    }

    /**
     * Returns the system auto-rotate setting, which is 1 when rotation is on. It falls back to 0
     * when the setting is missing.
     */
    private int getAutoRotation(Context context) {
        int status = 0;
        try {
            status = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.info("225650", "status" + status);
        return status;
    }

    @Override
    public void onResume() {
        // A new wake lock is made on every resume and released in onPause. ON_AFTER_RELEASE keeps
        // the screen lit a little longer after that release.
        if (getActivity() != null) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VideoApp.MediaPlayBaseFragment");
            wakeLock.acquire();
        }
        super.onResume();
        UnifiedApi.getStatistics().onPageResume(getClass().getSimpleName());
        // Relies on onCreateView having created the monitor. It is not stopped in onPause, only
        // when it is replaced or in onDestroy.
        netStateMonitor.start();
    }

    @Override
    public void onPause() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
        UnifiedApi.getStatistics().onPagePause(getClass().getSimpleName());
    }

    /**
     * Acts only when the screen is currently portrait, and the request still passes through the
     * guards in setScreenOrientation.
     */
    public void switchToLandscape() {
        if (!isAdded()) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Mirror of switchToLandscape: acts only from landscape, with the same guards.
     */
    public void switchToPortrait() {
        if (!isAdded()) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The lock affects only setScreenOrientation, so event-driven orientation changes are ignored
     * as well while it is set.
     */
    public void setOrientationLocked(boolean orientationLocked) {
        this.orientationLocked = orientationLocked;
    }

    public boolean isOrientationLocked() {
        return orientationLocked;
    }

    /**
     * True while the fragment is attached to an activity and added.
     */
    @Override
    public boolean isActive() {
        if (getActivity() == null) {
            return false;
        }
        if (!isAdded()) {
            return false;
        }
        return true;
    }

    @Override
    public PlayerControl getPlayerControl() {
        return getVideoController();
    }

    /**
     * Turns the sensor detector on or off according to the system setting; it does nothing when
     * inactive or blocked.
     */
    @Override
    public void enableOrientationDetection() {
        if (!isActive() || isOrientationBlocked()) {
            return;
        }

        updateOrientationDetector();
    }

    private boolean isOrientationBlocked() {
        return orientationBlocked;
    }

    @Override
    public void disableOrientationDetection() {
        if (!isActive() || isOrientationBlocked()) {
            return;
        }

        stopOrientationDetector();
    }

    /**
     * Created lazily with the application context. onDestroyView sets it to null, so a later call
     * creates a new one.
     */
    private void updateOrientationDetector() {
        if (null == orientationDetector) {
            orientationDetector = new OrientationDetector(UnifiedApi.getAppProvider().getAppContext(), SensorManager.SENSOR_DELAY_NORMAL);
        }

        // only follow the sensor while the system auto-rotation setting is on
        if (orientationDetector.canDetectOrientation() && getAutoRotation(getContext()) == 1) {
            orientationDetector.enable();
        } else {
            orientationDetector.disable();
        }
    }

    /**
     * Disables the detector but keeps the instance for reuse; it does nothing if the detector was
     * never created.
     */
    protected void stopOrientationDetector() {
        if (null != orientationDetector) {
            orientationDetector.disable();
        }
    }

    /**
     * Fast double clicks are ignored. Only tag 0 finishes the host activity, and every other tag
     * does nothing.
     */
    @Override
    public void onConfirmClick(int tag) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (tag == 0) {
            if (getActivity() == null)
                return;
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered by class name on attach and removed on detach.
        FragmentTracker.add(getClass().getName());
    }

    @Override
    public void onDetach() {
        FragmentTracker.remove(getClass().getName());
        super.onDetach();
    }

    /**
     * Requires the host to be a BaseFragmentActivity, or the cast throws ClassCastException. Only
     * visible dialogs are dismissed, allowing state loss so this still works after state has been
     * saved.
     */
    @Override
    public void dismissDialogFragments() {
        if (getActivity() == null)
            return;
        List<BaseDialogFragment> fragments = ((BaseFragmentActivity) getActivity()).getDialogFragments();
        if (fragments != null) {
            for (BaseDialogFragment fragment : fragments) {
                if (fragment.isVisible()) {
                    fragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * viewDestroyed is set first, so callbacks arriving during teardown see an inactive view. The
     * detector is nulled so that the next view gets a new one. The video view is destroyed before
     * the controller is released, and the timing marks bracket the whole teardown.
     */
    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        if (presenter != null) {
            presenter.destroy();
        }

        PlayerTimeHelper.mark("fragment_on_destroy_view_begin_time");
        dismissDialogFragments();
        stopOrientationDetector();
        orientationDetector = null;

        videoView.destroy();
        videoController.release();
        super.onDestroyView();
        PlayerTimeHelper.mark("fragment_on_destroy_view_end_time");
    }

    /**
     * Stays in effect until unblockOrientation is called.
     */
    @Override
    public void blockOrientation() {
        orientationBlocked = true;
    }

    void unblockOrientation() {
        orientationBlocked = false;
    }

    /**
     * Each task is released, then the list is nulled. Pending handler messages are removed so a
     * late timeout cannot touch the dialog after destruction.
     */
    @Override
    public void onDestroy() {
        if (taskList != null) {
            for (PlayTask task : taskList) {
                if (task != null)
                    task.release();
            }
            taskList.clear();
            taskList = null;
        }

        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }

        if (soundPlayer != null) {
            soundPlayer.release();
        }

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (netStateMonitor != null)
            netStateMonitor.stop();
        super.onDestroy();
    }

    // videoview 相关回调
    @Override
    public void handleVideoEvent(final EventID eventId, int cellWindowIndexR, int eventCode, Object data) {
        // Only player-error events with event code 99 are handled here; data then carries the
        // error code as a numeric string. Known codes show a toast, and of the unknown ones only
        // "-2" triggers the background re-registration.
        if (eventId == EventID.PLAYER_ERROR_CALL_BACK) {
            switch (eventCode) {
                case 99:
                    String errorCode = (String) data;
                    if (ErrorCodeUtils.isKnownError(Integer.parseInt(errorCode))) {
                        ErrorToastUtils.show(errorCode);
                    } else {
                        if (TextUtils.equals(errorCode, "-2")) {
                            // Runs off the main thread: it refreshes the session token from the
                            // stored auth info, then re-registers with the current user id and the
                            // stored user name and password.
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceAuthInfo deviceInfo = UnifiedApi.getDeviceAuthInfo();
                                    SessionManager.getInstance().setToken(deviceInfo.getToken());
                                    UnifiedApi.getAppProvider().reRegister(UnifiedApi.getAccountProvider().getUserId(),
                                            deviceInfo.getUserName(), deviceInfo.getPassword());
                                }
                            });
                        }
                    }
            }
        }
    }

    /**
     * With no thread mode given, EventBus delivers this on the thread that posted the event.
     */
    @Subscribe
    public void OnOrientationChangedEvent(com.mm.android.playmodule.liveplaybackmix.event.OrientationChangedEvent event) {
        setScreenOrientation(event.getOrientation());
    }

    /**
     * Live channels report as "p2pLive" and device record cameras as "p2pRecord". Any other or
     * missing camera reports nothing.
     */
    @Override
    public void reportPlayStatus(int cellWindowIndex, int code) {

        PlaybackCamera camera = videoView.getCamera(cellWindowIndex);

        boolean isP2pRecord = camera != null && camera instanceof DevRecordCamera;
        boolean isP2pLive = camera != null && camera instanceof LCChannel;
        if (isP2pLive) {
            PlayDialogHelper.reportP2pStatus("p2pLive", cellWindowIndex, videoView, code);
        } else if (isP2pRecord) {
            PlayDialogHelper.reportP2pStatus("p2pRecord", cellWindowIndex, videoView, code);
        }
    }

    /**
     * The duration is the whole seconds since startTime; for example, a start 65,500 ms ago gives
     * 65. The jpg name is the mp4 name with ".mp4" replaced. With a null path the new names are
     * still returned, but no file is renamed.
     */
    protected String[] renameRecordFiles(long startTime, String path) {
        int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        LogUtils.debug("recordTime", "renameRecordFile: " + duration);
        String mp4FileName = UnifiedApi.getAppProvider().getRecordFileName(path, duration);
        String jpgFileName = mp4FileName.replace(".mp4", ".jpg");

        if (path != null) {
            String jpgFilePath = path.replace(".mp4", ".jpg");
            // The thumbnail is renamed before the video. Its old path is derived from the video
            // path the same way the new jpg name is derived.
            FileUtils.renameFile(jpgFilePath, jpgFileName);
            FileUtils.renameFile(path, mp4FileName);
        }
        return new String[]{mp4FileName, jpgFileName};
    }

    @Override
    public void showToastResourceError(int resId) {
        showToastRes(resId);
    }

    @Override
    public void onToastMessage(String text) {
        showToastText(text);
    }

    /**
     * Acts on the selected window. If it is not recording and storage passes, recording starts,
     * with filePath[0] as the video path and filePath[1] as the image path, and the video path is
     * stored as a player property. If it is already recording, recording stops.
     */
    protected void toggleRecord(String[] filePath) {
        int windowIndex = videoView.getSelectedWinID();
        if (!videoView.isRecording(windowIndex)) {
            if (checkRecordStorage()) {
                videoView.execute(windowIndex, new RecordCommand(filePath[0], filePath[1], 1));
                videoView.setStringProperty(windowIndex, "lc.player.property.PLAYER_RECORD_PATH", filePath[0]);
            }
        } else {
            videoView.stopRecord(windowIndex);
        }
    }

    /**
     * A toggle: if the selected window is already recording, this call stops it instead of
     * starting.
     */
    public void startRecord(String cameraId) {

        toggleRecord(UnifiedApi.getAppProvider().getRecordPaths(cameraId));
    }

    /**
     * Applies the same storage check as recording before playing the file in the selected window.
     */
    protected void playLocalFile(String fileName) {
        if (checkRecordStorage()) {
            String localPath = UnifiedApi.getAppProvider().getLocalFilePath(fileName);
            videoView.execute(videoView.getSelectedWinID(), new LocalFileCommand(localPath));
        }
    }

    /**
     * Free space is checked before mount state, so the no-SD-card toast appears only when free
     * space is reported.
     */
    protected boolean checkRecordStorage() {
        if (!SDCardUtils.hasFreeSpace()) {
            showCustomToast(videoView.getResources().getString(com.mm.android.playmodule.R.string.play_module_media_play_record_sdcard_full),
                    com.mm.android.playmodule.R.drawable.play_module_toast_failed_icon);
            return false;
        } else if (!SDCardUtils.isMounted()) {
            showCustomToast(videoView.getResources().getString(com.mm.android.playmodule.R.string.play_module_media_play_record_no_sdcard),
                    com.mm.android.playmodule.R.drawable.play_module_toast_failed_icon);
            return false;
        }
        return true;
    }

    /**
     * Delegates to the shared dialog helper for the host activity.
     */
    public VideoEncryptInputDialog getEncryptInputDialog() {
        return PlayDialogHelper.getEncryptInputDialog(getActivity());
    }

    public void showEncryptDialog(VideoEncryptInputDialog.EncryptInputListener listener, int errorCode, boolean screenshotEnabled, boolean showStatusBarBg, int errorCount) {
        if (!isActive()) {
            return;
        }
        PlayDialogHelper.showEncryptInputDialog(getActivity(), listener, errorCode, screenshotEnabled, showStatusBarBg, errorCount);
    }

    /**
     * True only while the fragment is active and the encrypt input dialog is showing.
     */
    public boolean isEncryptPasswordSet() {
        return isActive() && PlayDialogHelper.isEncryptInputDialogShowing(getActivity());
    }

    /** Shows the password dialog again for winId when it is up (with the wrong-password line). */
    public void showEncryptDialog(int winId, String tip, boolean pwdError) {
        if (isActive()) {
            PlayDialogHelper.refreshEncryptDialog(getActivity(), winId, tip, pwdError);
        }
    }

    /** Asks the stream password of winId; forcedOriginalStream: after a wrong one. */
    public void showPasswordDialog(VideoEncryptInputDialog.EncryptInputListener listener, int winId, String tip,
                                   boolean forcedOriginalStream, int failedCode) {
        if (isActive()) {
            PlayDialogHelper.showEncryptDialog(getActivity(), listener, winId, tip, forcedOriginalStream, failedCode);
        }
    }

    /** The title's left button leaves the screen the way the back key does. */
    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showPasswordErrorDialog(int retryTimesLeft, boolean openDialogNotSystem, boolean showStatusBarBg) {
        showErrorDialog(retryTimesLeft, com.mm.android.playmodule.R.string.device_manager_password_error, openDialogNotSystem, showStatusBarBg);
    }

    @Override
    public void showErrorDialog(int remainingTimes, int errorMessage, boolean openDialogNotSystem, boolean showStatusBarBg) {
        PlayDialogHelper.showPasswordErrorDialog(getActivity(), remainingTimes, errorMessage, openDialogNotSystem, showStatusBarBg);
    }

    /**
     * Uses error code -1 with no status-bar background.
     */
    public void showDefaultDialog() {
        showDialog(-1, false);
    }

    public void showDialogWithCode(int errorCode) {
        showDialog(errorCode, false);
    }

    /**
     * Does nothing when inactive, so a late error callback after detach shows no dialog.
     */
    public void showDialog(final int errorCode, boolean showStatusBarBg) {
        if (!isActive()) {
            return;
        }
        PlayDialogHelper.showErrorDialog(getActivity(), errorCode, showStatusBarBg);
    }

    /**
     * Stops every window, not just the selected one.
     */
    public void stopPlayback() {
        if (null != videoView) {
            videoView.stopAll();
        }
    }

    /**
     * Called first in onCreateView; its result becomes contentView.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Receives the view from createView; a null result is allowed, since bindTitleListener skips
     * it.
     */
    protected abstract CommonTitle createTitleBar(View view);

    /**
     * Called from onCreate before any view exists.
     */
    protected abstract void initViews();

    /**
     * Goes through enableOrientationDetection, so the active and blocked guards apply.
     */
    @Override
    public void onResumeOrientation() {
        enableOrientationDetection();
    }

    /**
     * Default no-op window and playback callbacks for subclasses to override.
     */
    @Override
    public void onWindowSelected(int windowIndex) {

    }

    @Override
    public void onWindowOpened(int windowIndex) {

    }

    @Override
    public void onWindowClosed(int windowIndex) {

    }

    @Override
    public void onZoomChanged(int windowIndex, float centerX, float centerY) {

    }

    @Override
    public void onFrameChanged(int windowIndex, int width, int height) {

    }

    @Override
    public void onPageSelected(int windowIndex, int pageIndex, int totalCount, PageChange change) {

    }

    @Override
    public void onPageScrolled(int windowIndex, int pageIndex, int totalCount, PageChange change) {

    }

    @Override
    public void onTimeChanged(int windowIndex, long time) {

    }

    @Override
    public void onProgressChanged(int windowIndex, long playProgress, long totalProgress) {

    }

    @Override
    public void onInfoChanged(int windowIndex, String tag) {

    }

    /**
     * Finds the window whose camera has a matching device serial, and the last match wins. It then
     * updates the cached channel and device status and refreshes the video view; going offline
     * also stops the selected window. Nothing changes if no camera matches or the channel is not
     * cached.
     */
    public void setDeviceOnlineStatus(boolean isOnLine, String deviceSn) {
        LogUtils.info("225650", "isOnLine" + isOnLine);
        PlaybackCamera camera = null;
        if (videoView != null) {
            for (int i = 0; i < videoView.getCellWindowSize(); ++i) {
                if (videoView.getCamera(i) != null) {
                    // Every non-null camera is cast to PlayCommandTarget to read its serial.
                    if (deviceSn.equals(((PlayCommandTarget) videoView.getCamera(i)).getDeviceSn()))
                        camera = videoView.getCamera(i);
                }
            }
        }


        if (camera != null) {

            DeviceCacheManager deviceCache = UnifiedApi.getDeviceCacheManager();
            PlayCommandTarget playCommandTarget = ((PlayCommandTarget) camera);
            // The channel is looked up by serial and by channel index as a string, for example
            // index 3 becomes "3".
            DHChannel dhChannel = deviceCache.getChannel(playCommandTarget.getDeviceSn(), "" + playCommandTarget.getChannelIndex());

            if (dhChannel != null) {
                DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId());
                if (isOnLine) {
                    dhChannel.setStatus("online");
                    device.setStatus("online");
                    videoView.refresh();
                } else {
                    dhChannel.setStatus("offline");
                    device.setStatus("offline");
                    videoView.stop(videoView.getSelectedWinID());
                    videoView.refresh();
                }
                // Passes a zero center so subclasses can reset their zoom state. The base
                // implementation is empty.
                onZoomChanged(videoView.getSelectedWinID(), 0.0f, 0.0f);
            }
        }
    }

    /**
     * Called after createVideoController, so the controller already exists.
     */
    protected abstract void bindVideoView(LCVideoView videoView);

    @Override
    public void onStringResult(int cellWindowIndex, String info, int agr) {

    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onHook(){}

    @Override
    public void onBooleanChanged(int cellWindowIndex, boolean isOpen) {

    }

    @Override
    public void onStateToggled(int cellWindowIndex, boolean enabled) {

    }

    /**
     * Receives every handler message, including OPERATION_TIMEOUT after the shade dialog has been
     * dismissed.
     */
    protected abstract void handleMessage(Message msg);

    /**
     * Receives the network name from a disconnect event.
     */
    protected abstract void handleDisconnect(String cuid);

    /**
     * Receives the content view and must return the view used by all window operations.
     */
    protected abstract LCVideoView createVideoView(View view);

    /**
     * Its result is also what getPlayerControl returns.
     */
    protected abstract VideoPlayer createVideoController(LCVideoView videoView);

    @Override
    public void onWindowStatusChanged(int WindowIndex, String status) {

    }

    /**
     * Receives the network name as cuid and the network type as tag, called only when a network is
     * available.
     */
    protected abstract void reconnectDevice(String cuid, String tag);

    /**
     * Called last in view setup, after the title bar, video view and controller exist.
     */
    protected abstract void initSubViews(View view);

    @Override
    public void onRecordStatusChanged(int cellWindowIndex) {

    }

    @Override
    public void onSnapshotResult(int cellWindowIndex) {

    }

    /**
     * Called in onCreate, and the result is registered and refreshed as a PlayTask.
     */
    protected abstract BasePlaybackPresenter createPresenter();

    @Override
    public void onSpeedChanged(int speed) {

    }

    /**
     * The base never blocks the back key.
     */
    @Override
    public boolean isBackPressBlocked() {
        return false;
    }

    @Override
    public void onFullScreenChanged(int isFullScreen) {

    }

    @Override
    public void onLoadingChanged(int loadingCode) {

    }

    @Override
    public void onBufferChanged(int show) {

    }

    @Override
    public void onChannelChanged(int channel) {

    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onStreamTypeChanged(int channelIndex) {

    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onDecodeChanged(int isHard) {

    }

    @Override
    public void onRecordStart(int status) {

    }

    @Override
    public void onRecordStop(int status) {

    }

    @Override
    public void onCaptureChanged(int throughput) {

    }

    @Override
    public void onTalkChanged(int isOpen) {

    }

    @Override
    public void onZoomLevelChanged(int level) {

    }

    @Override
    public void onMotionChanged(int regionChannel) {

    }

    @Override
    public void onAudioChanged(int isOpen) {

    }

    @Override
    public void onDeviceChanged(int regionChannel) {

    }

    @Override
    public void onLinkChanged(int linkStatus) {

    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    public void onNetworkChanged(int bps) {

    }

    @Override
    public void onExtraEvent(int windowIndex) {

    }

    @Override
    public void onCustomEvent(int windowIndex) {

    }

    /**
     * Left empty, so subclasses decide how the screen closes.
     */
    @Override
    public void finish() {

    }
}
