/*
 * Plays back cloud recordings of one device channel in a single video window, with a day seek bar,
 * a list of alarm pictures and portrait and landscape toolbars. readArguments takes the record,
 * device, channel and record type from the arguments. bindViews wires the views and sets up a
 * PlaybackManager with the seek bar, time text, picture list and calendar. onActivityCreated then
 * plays the given record or loads that day's records. Callbacks from the manager and the player
 * (record selected, ready, started, ended, next record) drive the controller and switch toolbar
 * buttons on or off. Password entry and network checks sit in front of each play or resume, and
 * currentRecord, needsReload, playSpeed and pendingAction are the state these paths share.
 */
package com.mm.android.playmodule.livepreview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerController;
import com.lorreno.videoview.VideoLog;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.player.CloudRecordPlayer;
import com.lorreno.videoview.player.DevicePlayer;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageEvent;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.DisplayUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.listener.PlayDialogCallback;
import com.mm.android.playmodule.listener.PlaybackActionListener;
import com.mm.android.playmodule.listener.PlaybackStateListener;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.liveplaybackmix.PlaybackManager;
import com.mm.android.playmodule.liveplaybackmix.RecordSearchFragment;
import com.mm.android.playmodule.presenter.PlaybackPresenterBase;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.play.PlayPresenter;
import com.mm.android.playmodule.play.PlaybackPresenter;
import com.mm.android.playmodule.play.PlayerConfig;
import com.mm.android.playmodule.ui.DateSelectForRecordLayout;
import com.mm.android.playmodule.ui.HorizontalPlaybackWithSeekBarBottomToolBar;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.ToolBarListener;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogUtils;
import com.mm.android.playmodule.utils.ThumbLoader;
import com.mm.android.services.AppServices;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云录像回放
 */
public class PlaybackRecordFragment extends BaseLivePreviewFragment implements
        View.OnClickListener,
        PasswordDialog.PasswordDialogListener,
        PlaybackActionListener,
        PlaybackStateListener,
        HorizontalPlaybackWithSeekBarBottomToolBar.ToolBarCallback,
        ThumbImageView.ThumbClickListener,
        VideoControlBar.ControlClickListener,
        ToolBarListener {


    /**
     * Taken from PlaybackManager.getInstance() in bindViews only while this field is null, and
     * released and set back to null in onDestroy. loadRecordsForDate calls initPlaybackManager
     * instead of loading when it is null.
     */
    private PlaybackManager playbackManager;
    private TextView timeText;
    private LinearLayout timeBar;
    private RecyclerView alarmPicList;
    private DateSelectForRecordLayout dateLayout;
    private DateSeekBar dateSeekBar;
    private RelativeLayout controllerLayout;
    private HorizontalPlaybackWithSeekBarBottomToolBar bottomToolBar;
    /**
     * Set by onPrepareNextRecord through findNextRecord. onPlayEnded plays it when it is non-null
     * and otherwise resets the player's seek offset to 0.
     */
    private RecordInfo nextRecord;

    /**
     * The record shown in the window, or null when nothing is selected. onPlayReady resets the
     * controls on null, onPasswordEntered only closes the dialog, and onPause and onResume do
     * nothing.
     */
    RecordInfo currentRecord;
    /**
     * The record passed in through the arguments. onPlayReady and onRetryRequested compare its id
     * with currentRecord's id to tell whether the user has moved to another record.
     */
    RecordInfo playbackRecord;
    protected UniDeviceInfo deviceInfo;
    protected UniChannelInfo channelInfo;

    /**
     * Flipped by showLandscapeControls and hideLandscapeControls, and read by onWindowClick to
     * choose which one to call. It becomes true even in portrait, where showLandscapeControls
     * hides the overlay.
     */
    boolean isFullscreen;

    /**
     * onPasswordRequired sets 101 and playWithPrompt's callers and resumeWithPrompt set 102.
     * onPasswordEntered branches on the value: 101 tests the key by decrypting the cover, and 102
     * sets the password and plays at once.
     */
    int pendingAction;
    /**
     * Null when the argument is absent. A value of -2 sets speed 4 in readArguments and can start
     * playback from onPlayReady and onRetryRequested.
     */
    private Long recordType;
    private RelativeLayout landscapeView;

    private ImageView speedView;
    private ImageView lockView;
    private ThumbImageView thumbView;
    private VerticalToolBar verticalToolBar;
    private VideoControlBar videoControlBar;

    /**
     * Speed applied once, at the first onPlayReady where it differs from 1, and then set back to 1
     * so that later ready events keep the player's own speed.
     */
    private int playSpeed = 1;
    /**
     * True by default. readArguments clears it for record types -2, -3 and -1, and playOrPause,
     * onReloadNeeded and the date picker set it again. While it is false, onPlayReady does not
     * auto-play the passed record, and onActivityCreated loads with page size -1 instead of 0.
     */
    private boolean needsReload = true;

    /**
     * Maps a thumbnail URL to a flag. It holds false after a load completes or a decrypt succeeds,
     * and true after a decrypt fails. isLoadPending reads it.
     */
    final HashMap<String, Boolean> loadingStates = new HashMap<>();
    /**
     * One params object shared by every move of the seek bar. adjustLayoutForOrientation changes
     * its width before swapDateBar applies it. For example, a 1920 px wide landscape screen gives
     * 1920 * 3 / 5 = 1152 px.
     */
    private final LinearLayout.LayoutParams landscapeLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * The day being browsed. switchDay moves it by one day, the date picker replaces it, and it is
     * handed to PlaybackManager.setCalendar.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Listener for cover image loads. It always hides the loading view when a load completes. On
     * cancel it hides the view only when isLoadPending holds for the URI, and on failure only then
     * or when the cause is FileNotFoundException. Each handler then defers to the base listener.
     */
    final SimpleImageLoadingListener thumbLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingCancelled(String uri, View view) {
            if (isLoadPending(uri)) {
                if (null != presenter) {
                    presenter.hideLoadingView(getWindowId());
                }
            }
            super.onLoadingCancelled(uri, view);
        }

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
            // Recording false before hiding the view means that a later cancel or failure for the
            // same URI also counts as pending and hides the loading view.
            loadingStates.put(uri, false);
            if (null != presenter) {
                presenter.hideLoadingView(getWindowId());
            }
            super.onLoadingComplete(uri, view, loadedImage);
        }

        @Override
        public void onLoadingFailed(String uri, View view, FailReason reason) {
            if (reason.getCause() instanceof FileNotFoundException || isLoadPending(uri)) {
                if (null != presenter) {
                    presenter.hideLoadingView(getWindowId());
                }
            }
            super.onLoadingFailed(uri, view, reason);
        }
    };

    /**
     * Wall-clock start of the current local recording in milliseconds, also stored as a player
     * property. onRecordStateChanged uses it only when the property is missing, and sets it back
     * to 0 after each stop.
     */
    private Long recordStartTime = 0L;

    /**
     * Mirrors the speed into the vertical toolbar and into the landscape speed icon's image level,
     * so speed 4 selects level 4 of that drawable.
     */
    private void applyPlaySpeed(int speed) {
        verticalToolBar.setPlaySpeed(speed);
        speedView.setImageLevel(speed);
    }

    /**
     * Never resumes. A paused window is left alone, a playing one is paused, and any other state
     * is stopped. Day changes, date picks and onPause use it before the window's content changes.
     */
    private void togglePlayPause() {
        PlayState state = playerController.getPlayState(getWindowId());
        if (state != PlayState.PAUSE) {
            if (state == PlayState.PLAYING) {
                playerController.pause(getWindowId());
            } else {
                playerController.stop(getWindowId());
            }
        }
    }

    /**
     * The overlay becomes visible only in landscape. Any popup on the host view is closed either
     * way.
     */
    private void showLandscapeControls() {
        isFullscreen = true;
        if (landscape) {
            landscapeView.setVisibility(View.VISIBLE);
        } else {
            landscapeView.setVisibility(View.GONE);
        }
        PlayDialogUtils.dismissPopup(getHostView());
    }

    private void hideLandscapeControls() {
        isFullscreen = false;
        landscapeView.setVisibility(View.GONE);
    }

    /**
     * switchDay treats -1 as one day back. ClickUtils.isFastDoubleClick ignores rapid repeat taps.
     */
    private void previousDay() {
        if (!ClickUtils.isFastDoubleClick()) {
            switchDay(-1L, false);
        }
    }

    /**
     * switchDay moves back only for -1, so -2 moves the calendar one day forward. The same -2 then
     * goes on to loadRecordsForDate as the page size.
     */
    private void nextDay() {
        if (!ClickUtils.isFastDoubleClick()) {
            switchDay(-2L, false);
        }
    }

    /**
     * Acts on the controller's selected window, not on getWindowId(), and logs a statistics event
     * before the sound state is flipped.
     */
    private void toggleSound() {
        AppServices.getStatisticsService().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        int winId = playerController.getSelectedWinID();
        if (playerController.isSoundOpen(winId)) {
            playerController.closeSound(winId);
        } else {
            playerController.openSound(winId);
        }
    }

    /**
     * Holds back playback only when a record is set, no key was found (empty snCode) and the
     * record uses encrypt mode 1. In that case it shows the password dialog only if follow is
     * true. For example, onMobileDataConfirmed passes false, so nothing plays and no dialog
     * appears.
     */
    private void playRecordFile(int winId, String deviceSnCode, boolean follow) {
        if (currentRecord != null && TextUtils.isEmpty(deviceSnCode)) {
            if (currentRecord.getEncryptMode() == 1) {
                if (follow)
                    showPlayDialog(0, 0);
            } else {
                playerController.play(winId);
            }
        } else {
            playerController.play(winId);
        }
    }

    /**
     * The move runs 50 ms later on the handler view. It rechecks isAdded and dateSeekBar because
     * the fragment may have been detached in the meantime.
     */
    private void swapDateBar(final ViewGroup before, final ViewGroup after) {
        getHandlerView().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAdded() && null != dateSeekBar) {
                    // Both containers are emptied so that the seek bar has no parent before
                    // addView. Android throws IllegalStateException when a view that already has a
                    // parent is added again.
                    before.removeAllViews();
                    after.removeAllViews();
                    dateSeekBar.setLayoutParams(landscapeLayoutParams);
                    after.addView(dateSeekBar);
                }
            }
        }, 50L);
    }

    /**
     * True only when the map holds false for the URI. A missing entry and true both give false.
     */
    private boolean isLoadPending(String uri) {
        return null != loadingStates.get(uri) && !loadingStates.get(uri);
    }

    private void refreshPlayState() {
        // Streaming while paused or playing means a frame is on screen, so the cover and the
        // spinner are removed. Any other state shows the play button unless playback is loading or
        // playing.
        int winId = getWindowId();
        PlayState state = playerController.getPlayState(winId);
        boolean mStopCheck = playerController.isStreaming(winId);
        if (mStopCheck && (state == PlayState.PAUSE || state == PlayState.PLAYING)) {
            presenter.hideCoverView(winId);
            presenter.hideLoadingView(winId);
        } else {
            if (state != PlayState.LOADING && state != PlayState.PLAYING) {
                presenter.showPlayButton(winId);
            }
        }
    }

    /**
     * For a nonzero mode the key comes from the device password service, looked up by the record's
     * serial, and may be empty. Mode 0 uses the serial itself.
     */
    private String decryptSnCode(String deviceSnCode, int encryptMode) {
        String sn;
        if (encryptMode != 0) {
            sn = AppServices.getDevicePasswordService().getPassword(deviceSnCode);
        } else {
            sn = deviceSnCode;
        }
        return sn;
    }

    private void showPlayDialog(int mWindowsId, int textReourceId) {
        PlayDialogUtils.showPasswordDialog(getActivity(), this, mWindowsId, false, textReourceId);
    }

    /**
     * Returns early when the fragment is not attached, because getResources needs a host. Portrait
     * moves the seek bar back under timeBar at full width, and landscape moves it into the bottom
     * toolbar at 3/5 of the screen width.
     */
    private void adjustLayoutForOrientation(Configuration configuration) {
        if (isAdded()) {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                landscapeLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                landscapeLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                swapDateBar(bottomToolBar.getDataSeekBar(), timeBar);
            } else {
                landscapeLayoutParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 5;
                landscapeLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                swapDateBar(timeBar, bottomToolBar.getDataSeekBar());
            }
        }
    }

    /**
     * Reads the stored key from the window's player and, when there is one, marks the window as
     * allowed to play before the network check runs.
     */
    private void playWithPrompt(final int winId, int pendingAction) {

        VideoPlayer playFunction = playerController.getPlayer(winId);
        final String snCode = ((DevicePlayer) playFunction).getPassword();
        if (!TextUtils.isEmpty(snCode)) {
            playerController.setBooleanProperty(winId,
                    "lc.player.property.CAN_PLAY", true);
        }
        // Stored before any dialog opens, so that a password typed during this flow reaches the
        // right branch of onPasswordEntered.
        this.pendingAction = pendingAction;
        // Wi-Fi and the mobile-data-allowed case play with follow set to true. The confirmed case
        // plays without a dialog, resets the password state and clears
        // NetworkSwitchFlags.needShowTip. Cancel calls cancelPlayback and dismiss calls
        // resetPasswordState.
        PlayDialogUtils.checkNetworkBeforePlay(getActivity(), new PlayDialogCallback() {

            @Override
            public void onWifiConnected() {
                playRecordFile(winId, snCode, true);
            }

            @Override
            public void onCancel() {
                cancelPlayback();
            }

            @Override
            public void onDismiss() {
                resetPasswordState();
            }

            @Override
            public void onMobileDataConfirmed() {
                playRecordFile(winId, snCode, false);
                resetPasswordState();
                NetworkSwitchFlags.needShowTip = false;
            }

            @Override
            public void onMobileDataAllowed() {
                playRecordFile(winId, snCode, true);
                if (playerController != null) {
                    // The mobile-network toast is left out while the window chains into the next
                    // record, which findNextRecord marks with PLAY_NEXT_RECORD.
                    if (!playerController.getBooleanProperty(winId, "PLAY_NEXT_RECORD")) {
                        showToast(R.string.mobile_common_media_play_mobile_network_tip_title);
                    }
                }
            }

            // Nothing is played here. The presenter checks mobile traffic for the window and a
            // network error toast is shown.
            @Override
            public void onNetworkUnavailable() {
                ((PlaybackPresenter) presenter).checkMobileTraffic(getWindowId());
                showToast(R.string.mobile_common_bec_common_network_unusual);
            }

            @Override
            public void onRefresh() {
                refreshCoverAfterChange();
            }
        });
    }

    /**
     * The same network gate as playWithPrompt, but each path resumes the paused stream.
     * pendingAction is set to 102 so that a password typed meanwhile leads straight to play.
     */
    private void resumeWithPrompt(final int winId, final boolean playAudio) {

        pendingAction = 102;

        PlayDialogUtils.checkNetworkBeforePlay(getActivity(), new PlayDialogCallback() {

            @Override
            public void onWifiConnected() {
                playerController.resume(winId, playAudio);
            }

            @Override
            public void onCancel() {
                cancelPlayback();
            }

            @Override
            public void onDismiss() {
                resetPasswordState();
            }

            @Override
            public void onMobileDataConfirmed() {
                playerController.resume(winId, playAudio);
                resetPasswordState();
                NetworkSwitchFlags.needShowTip = false;
            }

            @Override
            public void onMobileDataAllowed() {
                playerController.resume(winId, playAudio);
                if (playerController != null) {
                    if (!playerController.getBooleanProperty(winId, "PLAY_NEXT_RECORD")) {
                        showToast(R.string.mobile_common_media_play_mobile_network_tip_title);
                    }
                }
            }

            @Override
            public void onNetworkUnavailable() {
                // Unlike playWithPrompt, the resume still goes ahead when the network is
                // unavailable, and the toast only reports it.
                playerController.resume(winId, playAudio);
                showToast(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    // 只有一个播放窗口
    private int getWindowId() {
        // Every call in this class that needs a window passes this id, so all player properties
        // and presenter calls go to window 0.
        return 0;
    }

    /**
     * With no record selected nothing changes. The cover image is loaded only when a thumbnail URL
     * and device info exist.
     */
    private void refreshCover() {
        if (null == currentRecord) {
            return;
        }
        String deviceSnCode = decryptSnCode(currentRecord.getDeviceSnCode(),
                currentRecord.getEncryptMode());
        final int windowId = getWindowId();
        String url = currentRecord.getBackgroudThumbUrl();
        if (!TextUtils.isEmpty(url) && null != deviceInfo) {
            // The encrypted thumbnail is loaded when the device platform is 2 or higher, the
            // record's mode is not 1, or a stored key was found. Only a mode-1 record with no
            // stored key on a lower platform falls through to the default cover.
            if (deviceInfo.getDevPlatform() >= 2
                    || currentRecord.getEncryptMode() != 1
                    || !TextUtils.isEmpty(deviceSnCode)) {
                // The record's raw serial is used when the lookup gave nothing. For mode 0,
                // decryptSnCode already returns that serial.
                final String snCode = TextUtils.isEmpty(deviceSnCode) ? currentRecord
                        .getDeviceSnCode() : deviceSnCode;
                presenter.loadCover(windowId, url, thumbLoadingListener, new ThumbLoader(
                        ThumbLoader.encodeKey(snCode), currentRecord.getDeviceSnCode(),
                        new ThumbLoader.ThumbLoadCallback() {

                            // The flag for the current URL is stored right away. The UI update is
                            // posted with runOnUiThread and skipped when the fragment no longer
                            // has an activity.
                            @Override
                            public void onDecryptFailed(int errCode) {
                                if (null != currentRecord) {
                                    loadingStates.put(currentRecord.getBackgroudThumbUrl(), true);
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshPlayState();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDecryptSuccess(String snCode) {
                                if (null != currentRecord) {
                                    loadingStates.put(currentRecord.getBackgroudThumbUrl(), false);
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            presenter.hideLoadingView(windowId);
                                        }
                                    });
                                }
                            }
                        }));
            } else {
                PlayState state = playerController.getPlayState(windowId);
                // The default cover and the play button are shown only when the window is idle, so
                // a loading or playing stream keeps its picture.
                if (state != PlayState.LOADING && state != PlayState.PLAYING) {
                    presenter.setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
                    presenter.showPlayButton(windowId);
                }
            }
        } else {
            // With no thumbnail URL or no device info, the default cover is shown and the spinner
            // is removed.
            presenter.setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
            presenter.hideLoadingView(windowId);
        }
    }

    /**
     * Both lines read isLocked() before setLocked changes it, so the icon and the lock receive the
     * same new value.
     */
    private void toggleLock() {
        lockView.setSelected(!isLocked());
        setLocked(!isLocked());
    }

    /**
     * Does nothing unless the selected window is streaming. The next speed is derived from the
     * player's current one by PlayDialogUtils.nextPlaySpeed.
     */
    private void cycleSpeed() {
        int selectedWinId = playerController.getSelectedWinID();
        if (playerController.isStreaming(selectedWinId)) {
            int playSpeed = playerController.getPlaySpeed(selectedWinId);
            playerController.setPlaySpeed(selectedWinId, PlayDialogUtils.nextPlaySpeed(playSpeed));
        }
    }

    /**
     * Sets 101 so that the typed key is tested against the cover before playback starts. The
     * dialog opens for the given window with 0 as its message resource.
     */
    @Override
    public void onPasswordRequired(int windowId) {
        pendingAction = 101;
        showPlayDialog(windowId, 0);
    }

    /**
     * Playback mode is reported as true only when the id passed in equals 101.
     */
    @Override
    public void onWindowChanged(int windowId) {
        boolean isActivityPause = 101 == windowId;
        AppServices.getAppStateService().setPlaybackMode(isActivityPause);
    }

    /**
     * Clears the presenter's window and then turns off and deselects every control that needs a
     * running stream, before refreshControls updates the rest.
     */
    void resetControls(int windowId) {
        ((PlaybackPresenter) presenter).resetWindow(windowId);
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setRecordPlay(false);
        videoControlBar.setItemEnabled(false, "control_btn_record");
        videoControlBar.setItemSelected(false, "control_btn_record");
        videoControlBar.setItemEnabled(false, "control_btn_pic");
        bottomToolBar.setItemEnabled(false, "control_btn_record_play");
        bottomToolBar.setItemEnabled(false, "control_btn_sound");
        bottomToolBar.setItemEnabled(false, "control_btn_record");
        bottomToolBar.setItemEnabled(false, "control_btn_pic");
        bottomToolBar.setItemSelected(false, "control_btn_record_play");
        bottomToolBar.setItemSelected(false, "control_btn_record");
        refreshControls();
    }

    /**
     * Always uses pendingAction 102, so a password typed during this flow plays directly.
     */
    void playRecordWindow(int windowId) {
        playWithPrompt(windowId, 102);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_module_fragment_play_back_layout_new, null);
    }

    /**
     * Asks the manager for the record after the one the player holds. The answer is written to the
     * PLAY_NEXT_RECORD and NEXT_RECORD properties, and the seek offset goes back to 0 when there
     * is none. With no player or no manager it returns null and leaves the properties alone.
     */
    public RecordInfo findNextRecord(int winId, PlaybackManager manager) {
        VideoPlayer player = playerController.getPlayer(winId);
        RecordInfo info;
        if (player != null && manager != null) {
            info = manager.findNextRecord(((CloudRecordPlayer) player).getRecord());
            if (info == null) {
                ((CloudRecordPlayer) player).setSeekOffset(0);
            }
            playerController.setBooleanProperty(winId, "PLAY_NEXT_RECORD", info != null);
            playerController.setProperty(winId, "NEXT_RECORD", info);
        } else {
            info = null;
        }
        return info;
    }

    @Override
    protected PlayPresenter createPresenter(LCVideoView videoView) {
        // Set up for one window without talk or PTZ, matching the single window used throughout
        // this class.
        return new PlaybackPresenter(videoView, this, null, new PlayerConfig.PlayerConfigBuilder()
                .setMultiWindow(false)
                .setSupportTalk(false)
                .setSupportPtz(false)
                .setActivity(getActivity())
                .build());
    }

    /**
     * With no record the controls are reset. Otherwise only the play control is enabled, because
     * sound, snapshot and local recording are turned on later by onPlaybackStarted.
     */
    @Override
    public void onPlayReady(int winId) {
        if (currentRecord == null) {
            resetControls(getWindowId());
        } else {
            applyPlaySpeed(playerController.getPlaySpeed(winId));
            verticalToolBar.setSoundEnabled(false);
            verticalToolBar.setPlayEnabled(true);
            videoControlBar.setItemEnabled(false, "control_btn_pic");
            videoControlBar.setItemEnabled(false, "control_btn_record");
            videoControlBar.setItemSelected(false, "control_btn_record");
            bottomToolBar.setItemEnabled(false, "control_btn_sound");
            bottomToolBar.setItemEnabled(true, "control_btn_record_play");
            bottomToolBar.setItemEnabled(false, "control_btn_record");
            bottomToolBar.setItemEnabled(false, "control_btn_pic");
            bottomToolBar.setItemSelected(false, "control_btn_record");
            // Key choice: mode 1 uses the stored password, or, when none is stored, an empty key
            // if custom keys are enabled and the serial if not. Mode 0 uses the serial, and any
            // other mode leaves the key empty.
            String password = "";
            if (currentRecord.getEncryptMode() == 1) {
                password = AppServices.getDevicePasswordService().getPassword(currentRecord.getDeviceSnCode());
                if (TextUtils.isEmpty(password)) {
                    if (AppServices.getUserService().isCustomKeyEnabled()) {
                        password = "";
                    } else {
                        password = currentRecord.getDeviceSnCode();
                    }
                }
            } else if (currentRecord.getEncryptMode() == 0) {
                password = currentRecord.getDeviceSnCode();
            }
            playerController.setPassword(winId, password);
            playerController.setProperty(getWindowId(), "deviceInfo", deviceInfo);
            playerController.setProperty(getWindowId(), "channelInfo", channelInfo);
            // The one-off start speed, for example 4 for record type -2, is applied once and then
            // cleared.
            if (playSpeed != 1) {
                playerController.setPlaySpeed(winId, playSpeed);
                playSpeed = 1;
            }
            // While chaining into the next record, the loading view and the cover are left as they
            // are, so the switch does not flash the default cover.
            if (!playerController.getBooleanProperty(winId, "PLAY_NEXT_RECORD")) {
                presenter.hideLoadingView(getWindowId());
                refreshCover();
            }
            // With reloading turned off, the manager reselects and marks the record only when it
            // differs from the passed-in record, and only record type -2 then plays. With
            // reloading on, playOrPause runs every time.
            if (!needsReload) {
                if (playbackRecord == null || currentRecord.getId() != playbackRecord.getId()) {
                    needsReload = true;
                    if (playbackManager != null) {
                        playbackManager.selectRecord(currentRecord);
                    }
                    if (recordType != null && recordType.longValue() == -2L) {
                        playOrPause();
                    }
                }
            } else {
                playOrPause();
            }
        }
    }

    /**
     * Taps on the video toggle the landscape overlay, and the speed icon is refreshed from the
     * player in the same step.
     */
    @Override
    public void onWindowClick(int winId, float x, float y) {
        if (isFullscreen) {
            hideLandscapeControls();
        } else {
            showLandscapeControls();
        }
        applyPlaySpeed(playerController.getPlaySpeed(winId));
    }

    @Override
    public void onPlayTimeChanged(int winId, long time) {
        // The seek bar and the time text move only while the bar is not being dragged, the window
        // is playing and the manager reports a record playing. Progress is in seconds from the
        // bar's start, so a time 600 s after the day's start gives progress 600.
        long offset = 0L;
        VideoPlayer player = playerController.getPlayer(winId);
        if (player != null) {
            boolean isRecordPlayer = player instanceof CloudRecordPlayer;
            // On each tick the player's seek offset is written from the seek bar's current time,
            // or 0 when the bar reports no current time.
            if (dateSeekBar != null) {
                long curTime = dateSeekBar.getCurTime();
                long seekOffset = curTime != 0L
                        ? (int) (curTime - ((CloudRecordPlayer) player).getStartTime() / 1000L) : offset;
                ((CloudRecordPlayer) player).setSeekOffset((int) seekOffset);
            }
            if (playbackManager != null && dateSeekBar != null && !dateSeekBar.isPressed()
                    && playerController.getPlayState(winId) == PlayState.PLAYING
                    && playbackManager.isPlayingRecord(isRecordPlayer)) {
                dateSeekBar.setProgress(time - dateSeekBar.getStartDate().getTime() / 1000L);
                if (timeText != null) {
                    timeText.setText(playbackManager.formatTime(time * 1000L));
                }
            }
        }
    }

    /**
     * With no record the dialog is simply closed. Branch 101 checks the key by decrypting the
     * cover, and branch 102 sets the key and plays without a network check.
     */
    @Override
    public void onPasswordEntered(final int winId, String password) {
        if (currentRecord == null) {
            PlayDialogUtils.dismissPasswordDialog(getActivity());
        } else if (pendingAction == 101) {
            AppServices.getStatisticsService().onEvent("mine_settings_messagePush_sound_type", "mine_settings_messagePush_sound_type");
            // The cover is reloaded with the typed key. Whether the decrypt succeeds decides
            // whether the key is accepted or the dialog asks again.
            presenter.loadCover(winId, currentRecord.getBackgroudThumbUrl(), thumbLoadingListener,
                    new ThumbLoader(ThumbLoader.encodeKey(password), currentRecord.getDeviceSnCode(),
                            new ThumbLoader.ThumbLoadCallback() {

                                @Override
                                public void onDecryptFailed(int errCode) {
                                    if (null != currentRecord) {
                                        loadingStates.put(currentRecord.getBackgroudThumbUrl(), true);
                                    }
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayDialogUtils.updatePasswordDialog(getActivity(), winId, false);
                                                refreshPlayState();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDecryptSuccess(String key) {
                                    if (null != currentRecord) {
                                        loadingStates.put(currentRecord.getBackgroudThumbUrl(), false);
                                    }
                                    // A key different from the device serial is set on the player,
                                    // and it is saved only when the device lookup gives platform 2
                                    // or higher. A lookup that throws leaves info null, so the key
                                    // is used but not saved.
                                    final String snCode = deviceInfo.getSnCode();
                                    UniDeviceInfo info;
                                    try {
                                        info = (UniDeviceInfo) AppServices.getDeviceService().getDevice(snCode);
                                    } catch (BusinessException e) {
                                        e.printStackTrace();
                                        info = null;
                                    }
                                    if (!TextUtils.equals(key, snCode)) {
                                        if (info != null && info.getDevPlatform() >= 2) {
                                            AppServices.getDevicePasswordService().savePassword(snCode, key);
                                        }
                                        playerController.setPassword(getWindowId(), key);
                                        playerController.setBooleanProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
                                    }
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On the UI thread the cover and the spinner are
                                                // removed, a visible dialog is cleared and closed,
                                                // the manager receives the serial, and playback
                                                // starts through the normal network-checked path.
                                                presenter.hideCoverView(winId);
                                                presenter.hideLoadingView(winId);
                                                PasswordDialog dialog = PlayDialogUtils.findPasswordDialog(getActivity());
                                                if (dialog != null && dialog.isVisible()) {
                                                    dialog.clearInput();
                                                    dialog.hideKeyboard();
                                                    dialog.dismiss();
                                                }
                                                if (playbackManager != null) {
                                                    playbackManager.updatePassword(snCode);
                                                }
                                                playRecordWindow(getWindowId());
                                            }
                                        });
                                    }
                                }
                            }));
        } else if (pendingAction == 102) {
            AppServices.getStatisticsService().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
            playerController.setPassword(winId, password);
            playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
            playerController.play(winId);
        }
    }

    /**
     * Binds the views and sets up the listeners on each view creation.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void bindViews(View view) {

        verticalToolBar = (VerticalToolBar) view
                .findViewById(R.id.vertical_tool_bar);
        videoControlBar = (VideoControlBar) view
                .findViewById(R.id.ll_video_control_btn_list);
        thumbView = (ThumbImageView) view
                .findViewById(R.id.iv_thumb_img);
        landscapeView = (RelativeLayout) view.findViewById(R.id.play_back_landscape_view_new);
        controllerLayout = (RelativeLayout) view.findViewById(R.id.media_playback_controller);
        speedView = (ImageView) landscapeView.findViewById(R.id.iv_landscape_speed_change);
        lockView = (ImageView) landscapeView.findViewById(R.id.iv_landscape_lock);
        dateLayout = (DateSelectForRecordLayout) view.findViewById(R.id.ll_date_layout);
        timeBar = (LinearLayout) view.findViewById(R.id.ll_record_search_time_bar_layout);
        bottomToolBar = (HorizontalPlaybackWithSeekBarBottomToolBar) landscapeView
                .findViewById(R.id.play_back_landscape_bottom_toolbar_layout);
        alarmPicList = (RecyclerView) view.findViewById(R.id.rv_alarm_pic);
        timeText = (TextView) view.findViewById(R.id.tv_record_player_time);

        ((TextView) landscapeView.findViewById(R.id.tv_landscape_title)).setText(R.string.play_module_cloud_record);
        verticalToolBar.setLandscapeVisible(false);
        verticalToolBar.setSpeedVisible(true);
        verticalToolBar.setToolBarListener(this);

        speedView.setVisibility(View.VISIBLE);
        thumbView.hide();
        bottomToolBar.setListener(this);
        thumbView.setThumbImageOnClickListener(this);
        dateLayout.setToolbarListener(this);
        speedView.setOnClickListener(this);
        lockView.setOnClickListener(this);
        landscapeView.findViewById(R.id.iv_landscape_preview_back)
                .setOnClickListener(this);
        videoControlBar.setListener(this);
        videoControlBar.initItems();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(alarmPicList.getContext().getApplicationContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        alarmPicList.setLayoutManager(mLinearLayoutManager);
        ViewGroup.LayoutParams params = ((ViewGroup) alarmPicList.getParent()).getLayoutParams();
        // The parent of the picture list is sized to a 16:9 thumbnail that is 2/5 of the screen
        // width. Integer math runs left to right, so 1080 px gives 1080 * 2 / 5 = 432, then * 9 =
        // 3888, then / 16 = 243 px.
        params.height = alarmPicList.getResources().getDisplayMetrics().widthPixels * 2 / 5 * 9 / 16;
        ((ViewGroup) alarmPicList.getParent()).setLayoutParams(params);
        // The seek bar is created once and reused when the view is rebuilt. App type 1 gets a
        // different thumb colour.
        if (null == dateSeekBar && null != getActivity()) {
            dateSeekBar = new DateSeekBar(getActivity());
            if (AppServices.getAppStateService().getAppType() == 1) {
                dateSeekBar.setThumbColor(getActivity().getResources().getColor(R.color.c10));
            }
        }

        // The first placement follows the current orientation: in landscape the bar goes into the
        // bottom toolbar, and in portrait it goes under timeBar.
        swapDateBar(landscape ? timeBar : bottomToolBar.getDataSeekBar(), !landscape ?
                timeBar : bottomToolBar.getDataSeekBar());

        // The manager is set up only once. Its seek bar, time view, list and calendar are the same
        // objects this fragment updates later.
        if (null == playbackManager) {
            playbackManager = PlaybackManager.getInstance();
            playbackManager.setListener(PlaybackRecordFragment.this);
            playbackManager.setDateSeekBar(dateSeekBar);
            playbackManager.setTimeView(timeText);
            playbackManager.setAlarmPicList(alarmPicList);
            playbackManager.setCalendar(calendar);
            playbackManager.init();
        }
        // Shows the start speed right away, which is 4 for record type -2 and 1 otherwise.
        applyPlaySpeed(playSpeed);
    }

    /**
     * Closes any popup first. Ids 9, 13, 3 and 2 are player controls, and 1001 to 1004 come from
     * the date row: previous day, next day, date picker and alarm records.
     */
    @Override
    public void onToolBarClick(View view, int buttonResId) {
        PlayDialogUtils.dismissPopup(getHostView());
        if (buttonResId == 9) {
            playOrPause();
        } else if (buttonResId == 13) {
            cycleSpeed();
        } else if (buttonResId == 3) {
            toggleSound();
        } else if (buttonResId == 2) {
            toggleSpeedMenu();
        } else if (buttonResId == 1001) {
            previousDay();
        } else if (buttonResId == 1002) {
            nextDay();
        } else if (buttonResId == 1003) {
            showRecordSearch(calendar);
        } else if (buttonResId == 1004) {
            if (!ClickUtils.isFastDoubleClick()) {
                openAlarmRecordManager();
            }
        }
    }

    /**
     * Snapshot and local recording each go through their own double-click guard.
     */
    @Override
    public void onControlButtonClick(View view, String resourceId) {
        if ("control_btn_pic".equals(resourceId)) {
            takeSnapshot();
        } else if ("control_btn_record".equals(resourceId)) {
            startRecording();
        }
    }

    /**
     * Playback chaining is cleared and the window stopped before the switch. For a non-null record
     * the seek bar jumps to the click time, or to the record's start when the click time is 0, and
     * the presenter plays from there. For example, 09:30:00 on a bar starting at midnight gives
     * (ms difference) / 1000 = 34200.
     */
    @Override
    public synchronized void onRecordSelected(RecordInfo item, long clickTime) {
        int winId = getWindowId();
        playerController.setBooleanProperty(winId, "PLAY_NEXT_RECORD", false);
        playerController.stop(winId);
        if (item == null) {
            currentRecord = item;
            resetControls(winId);
        } else {
            currentRecord = item;
            presenter.showLoadingView(winId);
            if (dateSeekBar != null) {
                long player_progress = (clickTime != 0 ? clickTime : item.getStartTime());
                final long progress = (player_progress - dateSeekBar.getStartDate().getTime()) / 1000;
                dateSeekBar.setProgress(progress);
            }
            // The time label is updated only once it already shows text.
            if (!TextUtils.isEmpty(timeText.getText().toString())) {
                long player_progress = (clickTime != 0 ? clickTime : item.getStartTime());
                timeText.setText(playbackManager.formatTime(player_progress));
            }
            ((RecordPlaybackPresenter) getPresenterBase()).playRecordAt(playerController, clickTime, channelInfo.getShareState(), currentRecord);
        }
    }

    /**
     * Uses the cloud record string as the title and hides the title's bottom view.
     */
    @Override
    protected void configureTitle(CommonTitle title) {
        super.configureTitle(title);
        title.initView(R.drawable.play_module_common_title_back, 0, R.string.play_module_cloud_record);
        title.setVisibleBottom(View.GONE);
    }

    /**
     * A paused window resumes without audio. Any other state except null and FINISHED plays
     * through the network check, and null or FINISHED does nothing.
     */
    @Override
    protected void onResumePlayback(String resourceId, String title) {
        if (null != playerController) {
            int winId = playerController.getSelectedWinID();
            PlayState state = playerController.getPlayState(winId);
            if (state == PlayState.PAUSE) {
                resumeWithPrompt(winId, false);
            } else if (state != null && state != PlayState.FINISHED) {
                playRecordWindow(winId);
            }
        }
    }

    /**
     * Returns without action when the activity, channel or device is missing. An existing search
     * fragment in root_layout is shown again; otherwise a new one is added with animations and
     * placed on the back stack. The date callback is set again on each call.
     */
    public void showRecordSearch(Calendar calendar) {

        if (getActivity() == null) {
            return;
        }
        UniChannelInfo channelInfo = this.channelInfo;
        UniDeviceInfo deviceInfo = this.deviceInfo;
        if (channelInfo == null || deviceInfo == null) {
            return;
        }

        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) {
            return;
        }

        RecordSearchFragment recordSearchFragment = (RecordSearchFragment) manager.findFragmentById(R.id.root_layout);
        Bundle newArguments = new Bundle();
        newArguments.putSerializable("calendar", calendar);
        newArguments.putSerializable("TYPE", RecordInfo.RecordType.PublicCloud);

        // Cloud storage counts as not open only when the device has the CloudStorage ability and
        // the channel's state is NoneOpen or Fail.
        boolean mCloudStorageNotOpen = deviceInfo
                .hasAbility("CloudStorage")
                && (channelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen
                || channelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail);

        newArguments.putString("DEVICE_SNCODE", channelInfo.getDeviceSnCode());
        newArguments.putString("CHANNEL_INDEX", String.valueOf(channelInfo.getIndex()));
        newArguments.putString("CHANNEL_UUID", channelInfo.getUuid());
        newArguments.putBoolean("issharefrom", channelInfo.isShare());
        newArguments.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD",
                deviceInfo.hasAbility("HeaderDetect"));
        newArguments.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY",
                MediaPlayFuncSupportUtils.hasChannelAuthority(channelInfo, 32));
        // On restricted devices both record authorities are false, whatever the channel flags say.
        if (MediaPlayFuncSupportUtils.isAuthorityRestricted(deviceInfo)) {
            newArguments.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            newArguments.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            newArguments.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY",
                    MediaPlayFuncSupportUtils.hasChannelAuthority(channelInfo, 8));
            newArguments.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY",
                    MediaPlayFuncSupportUtils.hasChannelAuthority(channelInfo, 64));
        }
        newArguments.putBoolean("cloud_storage_not_open", mCloudStorageNotOpen);

        if (recordSearchFragment == null) {
            recordSearchFragment = RecordSearchFragment.newInstance(newArguments);
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim.play_module_popup_window_exit)
                    .add(R.id.root_layout, recordSearchFragment, RecordSearchFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(recordSearchFragment).commitAllowingStateLoss();
        }

        recordSearchFragment.setCallback(new RecordSearchFragment.RecordSearchCallback() {
            @Override
            public void onDateSelected(Calendar calendar) {
                // The old time is read before the calendar is replaced, because the page-size
                // choice compares the two days.
                long previousTime = PlaybackRecordFragment.this.calendar.getTime().getTime();
                PlaybackRecordFragment.this.calendar = calendar;
                togglePlayPause();
                refreshCoverAfterChange();
                needsReload = true;
                // 选中日期不早于原日期时为 -2，否则为 -1
                loadRecordsForDate(calendar, calendar.getTime().getTime() >= previousTime ? -2L : -1L, RecordInfo.RecordType.PublicCloud, true);
            }
        });
    }

    /**
     * The next-day item is enabled only when the day is before today. The date title comes from
     * the manager after the calendar is set. With no manager the records are not loaded;
     * initPlaybackManager runs instead.
     */
    public void loadRecordsForDate(Calendar calendar, long pageSize, RecordInfo.RecordType recordType, boolean flag) {
        dateLayout.getItemView(1002).setEnabled(DateUtils.isBeforeToday(calendar));
        if (null != playbackManager) {
            playbackManager.setCalendar(calendar);
            String title = playbackManager.getDateTitle();
            TextView date = (TextView) dateLayout.getItemView(1003);
            date.setText(title);
            playbackManager.loadRecords(title, channelInfo, pageSize, recordType, flag);
        } else{
            initPlaybackManager();
        }
    }

    @Override
    public PlayerController getPlayerController() {
        return super.getVideoController();
    }

    /**
     * Any popup is closed when the view enters landscape or full screen.
     */
    @Override
    public void onLandscapeToggled(boolean isLandscape, boolean isFullScreen) {
        if (isLandscape || isFullScreen) {
            PlayDialogUtils.dismissPopup(getHostView());
        }
    }

    @Override
    protected CommonTitle findTitle(View root) {
        return (CommonTitle) root.findViewById(R.id.common_title);
    }

    /**
     * Makes the next onPlayReady auto-play, through the else branch there.
     */
    @Override
    public void onReloadNeeded() {
        needsReload = true;
    }

    /**
     * Errors on other windows are ignored. For window 0 every stream control is turned off until a
     * later state change turns them on again.
     */
    @Override
    public void onPlayError(int winId) {
        if (winId == getWindowId()) {
            verticalToolBar.setSoundEnabled(false);
            verticalToolBar.setPlayEnabled(false);
            videoControlBar.setItemEnabled(false, "control_btn_record");
            videoControlBar.setItemEnabled(false, "control_btn_pic");
            bottomToolBar.setItemEnabled(false, "control_btn_pic");
            bottomToolBar.setItemEnabled(false, "control_btn_sound");
            bottomToolBar.setItemEnabled(false, "control_btn_record_play");
            bottomToolBar.setItemEnabled(false, "control_btn_record");
        }
    }

    /**
     * The cover is redrawn and the window blocked from playing. A dialog that is already open
     * shows the error. Otherwise the dialog opens without a message when no password is stored,
     * and with the error message when a stored one was just rejected.
     */
    @Override
    public void onPasswordError(int winId, boolean retry) {
        refreshCover();
        playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
        PasswordDialog dialog = PlayDialogUtils.findPasswordDialog(getActivity());
        if (dialog != null && dialog.isVisible()) {
            dialog.showError(R.string.play_module_common_password_error_short);
        } else if (TextUtils.isEmpty(AppServices.getDevicePasswordService().getPassword(deviceInfo.getSnCode()))) {
            showPlayDialog(winId, 0);
        } else {
            showPlayDialog(winId, R.string.play_module_common_password_error_short);
        }
    }

    /**
     * Same actions as the other toolbars, with the play button mapped to playOrPause.
     */
    @Override
    public void onBottomToolBarClick(View view, String resourceId) {
        if ("control_btn_pic".equals(resourceId)) {
            takeSnapshot();
        } else if ("control_btn_record".equals(resourceId)) {
            startRecording();
        } else if ("control_btn_record_play".equals(resourceId)) {
            playOrPause();
        } else if ("control_btn_sound".equals(resourceId)) {
            toggleSound();
        }
    }

    /**
     * Snapshot and play are always enabled here, but sound and local recording only at speed 1.
     * The current speed is set on the player again.
     */
    @Override
    public void onPlaybackStarted(int winId) {
        videoControlBar.setItemEnabled(true, "control_btn_pic");
        bottomToolBar.setItemEnabled(true, "control_btn_pic");
        verticalToolBar.setPlayEnabled(true);
        bottomToolBar.setItemEnabled(true, "control_btn_record_play");
        verticalToolBar.setRecordPlay(true);
        bottomToolBar.setItemSelected(true, "control_btn_record_play");
        int speed = playerController.getPlaySpeed(winId);
        boolean controlEnabled = speed == 1;
        playerController.setPlaySpeed(winId, speed);
        verticalToolBar.setSoundEnabled(controlEnabled);
        videoControlBar.setItemEnabled(controlEnabled, "control_btn_record");
        bottomToolBar.setItemEnabled(controlEnabled, "control_btn_sound");
        bottomToolBar.setItemEnabled(controlEnabled, "control_btn_record");
        // When the key the player used differs from the device serial, it is saved under the
        // serial and the manager is told, so later thumbnails decrypt with it.
        String tempUid = deviceInfo.getSnCode();
        CloudRecordPlayer playFunction = (CloudRecordPlayer) playerController
                .getPlayer(winId);
        if (null != playFunction) {
            String originUid = playFunction.getPassword();
            if (!TextUtils.equals(tempUid, originUid)) {
                AppServices.getDevicePasswordService().savePassword(tempUid, originUid);
                if (null != playbackManager) {
                    playbackManager.updatePassword(tempUid);
                }
            }
        }
        ((PlaybackPresenter) presenter).setCoverVisible(getWindowId(), false);
        PlayDialogUtils.dismissWindowDialog(getActivity(), winId);
    }


    /**
     * The statistics event is logged before the double-click guard, so a rejected tap still
     * counts.
     */
    void takeSnapshot() {
        AppServices.getStatisticsService().onEvent("C14_video_snapshot", "C14_video_snapshot");
        if (!ClickUtils.isFastDoubleClick()) {
            captureSnapshotFor(deviceInfo.getSnCode());
        }
    }

    /**
     * When a next record was prepared it becomes currentRecord and is played at once. Otherwise
     * the seek offset is reset so that a replay starts from the beginning.
     */
    @Override
    public void onPlayEnded(int winId) {
        super.onPlayEnded(winId);
        verticalToolBar.setPlayEnabled(true);
        verticalToolBar.setRecordPlay(false);
        bottomToolBar.setItemEnabled(true, "control_btn_record_play");
        bottomToolBar.setItemSelected(false, "control_btn_record_play");
        if (null == nextRecord) {
            CloudRecordPlayer player = (CloudRecordPlayer)
                    playerController.getPlayer(getWindowId());
            if (player != null) {
                player.setSeekOffset(0);
            }
        } else {
            currentRecord = nextRecord;
            ((RecordPlaybackPresenter) getPresenterBase()).playRecord(playerController, currentRecord);
        }
    }

    /**
     * Both the vertical toolbar (1 or 0) and the bottom toolbar's selection follow the
     * controller's sound state for window 0.
     */
    @Override
    public void onSoundChanged(int windowId) {
        if (windowId == getWindowId()) {
            verticalToolBar.setSound(playerController.isSoundOpen(windowId) ? 1 : 0);
            bottomToolBar.setItemSelected(playerController.isSoundOpen(windowId), "control_btn_sound");
        }
    }

    /**
     * Record type -2 sets speed 4 and turns off reloading, and -3 and -1 only turn off reloading.
     * A passed record also becomes playbackRecord, so the two start out equal.
     */
    @Override
    protected void readArguments() {
        if (null != getArguments()) {
            if (getArguments().containsKey(RecordInfo.RecordType.class.getSimpleName())) {
                recordType = (Long) getArguments().getSerializable(RecordInfo.RecordType.class.getSimpleName());
                if (recordType != null) {
                    if (recordType.longValue() == -2L) {
                        playSpeed = 4;
                        needsReload = false;
                    } else if (recordType.longValue() == -3L || recordType.longValue() == -1L) {
                        needsReload = false;
                    }
                }
            }

            if (getArguments().containsKey("MediaPlayBackRecordItem")) {
                currentRecord = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
                playbackRecord = currentRecord;
            }

            if (getArguments().containsKey("CHANNEL_INFO")) {
                channelInfo = (UniChannelInfo) getArguments().getSerializable("CHANNEL_INFO");
            }
            if (getArguments().containsKey("DEVICE_INFO")) {
                deviceInfo = (UniDeviceInfo) getArguments().getSerializable("DEVICE_INFO");
            }
        }
    }

    /**
     * Any local recording is stopped on each state change. Sound is allowed while paused or
     * playing at speed 1, but local recording only while playing at speed 1, so at speed 4 both
     * are off.
     */
    @Override
    public void onPlayerStateChanged(int winId) {
        super.onPlayerStateChanged(winId);
        int speed = playerController.getPlaySpeed(winId);
        applyPlaySpeed(speed);
        if (playerController.isRecording(winId)) {
            playerController.stopRecord(winId);
        }
        PlayState state = playerController.getPlayState(winId);
        boolean isPause = state == PlayState.PAUSE || state == PlayState.PLAYING;
        boolean controlState = isPause && speed == 1;
        boolean recordControlState = state == PlayState.PLAYING && speed == 1;
        verticalToolBar.setSoundEnabled(controlState);
        videoControlBar.setItemEnabled(recordControlState, "control_btn_record");
        bottomToolBar.setItemEnabled(controlState, "control_btn_sound");
        bottomToolBar.setItemEnabled(recordControlState, "control_btn_record");
    }

    /**
     * Only the selected window is handled. A start stores its time in both the field and a player
     * property. A stop reads the file path and the start time, preferring the property, clears the
     * record state and shows a thumbnail.
     */
    @Override
    public void onRecordStateChanged(int winId) {
        if (winId == playerController.getSelectedWinID()) {
            if (playerController.isRecording(winId)) {
                videoControlBar.setItemSelected(true, "control_btn_record");
                bottomToolBar.setItemSelected(true, "control_btn_record");
                showToast(playerController.getResources().getString(R.string.play_module_video_media_start_record),
                        R.drawable.play_module_menu_record_hor_normal);

                recordStartTime = System.currentTimeMillis();
                VideoLog.log("record","onRecordStateChanged: System.currentTimeMillis() == "+recordStartTime);
                playerController.setProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME",recordStartTime);

            } else {
                videoControlBar.setItemSelected(false, "control_btn_record");
                bottomToolBar.setItemSelected(false, "control_btn_record");
                String url = playerController.getStringProperty(winId,"lc.player.property.PLAYER_RECORD_PATH");
                Serializable startTime = playerController.getProperty(winId,"lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
                Long starttime = recordStartTime;
                if(startTime!=null){
                    starttime = (Long) startTime;
                }
                VideoLog.log("record","onRecordStateChanged: System.currentTimeMillis() == "+starttime);
                clearRecordState();
                int playerState;
                // In the background the state passed to the thumbnail is the fixed value 5 rather
                // than the window's state.
                if (playerController.isInBackground()) {
                    playerState = 5;
                } else {
                    playerState = playerController.getWindowState(winId);
                }
                // The second path from buildRecordPaths is the one shown as the thumbnail.
                String[] paths = buildRecordPaths(starttime.longValue(), url);
                if (null != thumbView) {
                    thumbView.showThumb(paths[1], playerController, playerState);
                }
                PlayDialogUtils.showSavedTip(getHostView());

                recordStartTime = 0L;
            }
        }
    }

    @Override
    protected PlaybackPresenterBase createRecordPresenter() {
        return new RecordPlaybackPresenter(this, getClass().getSimpleName());
    }

    @Override
    public void onPlayRecordFailed(int winId) {
        showToast(playerController.getResources().getString(R.string.play_module_media_play_record_failed),
                R.drawable.play_module_toast_failed_icon);
    }

    /**
     * The record state is cleared for any window. For the selected one the image is shown as a
     * thumbnail and handed to MediaScannerConnection so that the media store indexes it.
     */
    @Override
    public void onSnapshotTaken(int winId) {

        clearRecordState();
        if (winId == playerController.getSelectedWinID()) {
            String mRecordPath = playerController.getStringProperty(winId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
            int playerState;
            if (playerController.isInBackground()) {
                playerState = 5;
            } else {
                playerState = playerController.getWindowState(winId);
            }
            if (null != thumbView) {
                thumbView.showThumb(mRecordPath, playerController, playerState);
            }

            getPlayerHelper().updatePosition(0, 0);
            MediaScannerConnection.scanFile(getActivity(), new String[]{mRecordPath},
                    null, null);
            PlayDialogUtils.showSavedTip(getHostView());
        }
    }

    /**
     * Uses a longer 1200 ms double-click window than the snapshot button.
     */
    void startRecording() {
        AppServices.getStatisticsService().onEvent("C13_video_Record", "C13_video_Record");
        if (!ClickUtils.isFastDoubleClick(1200L)) {
            startRecordingFor(deviceInfo.getSnCode());
        }
    }

    /**
     * The stop and cover refresh happen only when the selected window is not streaming, so a
     * failure that leaves a stream running changes nothing.
     */
    @Override
    public void onPlayFailed(String message) {
        if (null != playerController) {
            int windowId = playerController.getSelectedWinID();
            boolean isPlaying = playerController.isStreaming(windowId);
            if (!isPlaying) {
                playerController.stop(windowId);
                refreshCoverAfterChange();
            }
        }
    }

    @Override
    public void onCaptureFailed(int windowId) {
        showToast(R.string.play_module_media_play_capture_failed);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a passed record, playback starts at once, and the day loads with page size 0 when
        // reloading is on and -1 when it is off.
        if (currentRecord != null) {
            ((RecordPlaybackPresenter) getPresenterBase()).playRecord(playerController, currentRecord);
            loadRecordsForDate(calendar, needsReload ? 0L : -1L, RecordInfo.RecordType.PublicCloud, true);
        } else {
            // Without a record, an empty cloud player for the device serial and channel index is
            // installed, so later controller calls on window 0 have a player to act on.
            CloudRecordPlayer videoPlayer = new CloudRecordPlayer(deviceInfo.getSnCode(), (channelInfo.getIndex()));
            playerController.setPlayer(getWindowId(), videoPlayer);
            loadRecordsForDate(calendar, -1L, RecordInfo.RecordType.PublicCloud, true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 514 is the request code that openAlarmRecordManager passes. On return, a window that is
        // neither paused nor playing goes through onPlayReady again.
        if (requestCode == 514) {
            int winId = getWindowId();
            if (PlayState.PAUSE != playerController.getPlayState(winId) && PlayState.PLAYING != playerController
                    .getPlayState(winId)) {
                onPlayReady(winId);
            }
        }
    }

    /**
     * Handles the three landscape overlay buttons: speed, lock and back.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_landscape_speed_change) {
            cycleSpeed();
        } else if (id == R.id.iv_landscape_lock) {
            toggleLock();
        } else if (id == R.id.iv_landscape_preview_back) {
            onBackPressed();
        }
    }

    /**
     * Runs on the main thread through EventBus. The channel is fetched again, and records reload
     * only when cloud storage changes from NoneOpen or Fail to another state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudStorageOpened(CloudStorageEvent event) {
        if (playerController != null) {
            int winId = playerController.getSelectedWinID();
            if (channelInfo != null) {
                // 云存储由未开通变为已开通时，更新通道信息并重新加载录像
                boolean beforeDeviceOpen = channelInfo.getCloudStorageState() ==
                        UniChannelInfo.CloudStorageState.NoneOpen || channelInfo.getCloudStorageState() ==
                        UniChannelInfo.CloudStorageState.Fail;
                try {
                    UniChannelInfo bean = (UniChannelInfo) AppServices.getChannelService().getChannel(channelInfo.getUuid());
                    boolean afterDeviceOpen = bean.getCloudStorageState() ==
                            UniChannelInfo.CloudStorageState.NoneOpen || bean.getCloudStorageState() ==
                            UniChannelInfo.CloudStorageState.Fail;
                    if (beforeDeviceOpen && !afterDeviceOpen) {
                        playerController.setProperty(winId, "channelInfo", bean);
                        channelInfo = bean;
                        loadRecordsForDate(calendar, 0L, RecordInfo.RecordType.PublicCloud, true);
                    }

                } catch (BusinessException e) {
                    // A failed channel lookup is printed and changes nothing.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // landscape is updated before applyOrientation, because the layout and overlay code reads
        // it.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientation(newConfig);
        hideLandscapeControls();
        thumbView.hide();
    }


    /**
     * The manager is released before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (null != playbackManager) {
            playbackManager.release();
            playbackManager = null;
        }
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Only a paused or playing window is stopped before the view goes away.
        PlayState state = playerController.getPlayState(getWindowId());
        if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
            playerController.stop(getWindowId());
        }
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        // Pauses a playing window or stops a loading one, and leaves an already paused one as it
        // is.
        if (null != currentRecord) {
            togglePlayPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Same rules as onResumePlayback, but only when a record is selected.
        if (null != currentRecord) {
            int winId = playerController.getSelectedWinID();
            PlayState state = playerController.getPlayState(winId);
            if (state == PlayState.PAUSE) {
                resumeWithPrompt(winId, false);
            } else if (state != null && state != PlayState.FINISHED) {
                playRecordWindow(winId);
            }
        }
        super.onResume();
    }

    /**
     * Always turns reloading back on. Paused resumes with audio, and null, STOPPED or FINISHED
     * starts playback. Any other state is paused only if PLAYING, so a LOADING window is left
     * alone.
     */
    void playOrPause() {
        needsReload = true;
        int winId = getWindowId();
        PlayState state = playerController.getPlayState(winId);
        if (state == PlayState.PAUSE) {
            resumeWithPrompt(winId, true);
        } else if (state != null && state != PlayState.STOPPED && state != PlayState.FINISHED) {
            if (state == PlayState.PLAYING) {
                playerController.pauseByUser(winId);
            }
        } else {
            playRecordWindow(winId);
        }
    }

    /**
     * Any local recording is stopped. Only play stays enabled, so the user can replay.
     */
    @Override
    public void onPlayFinished(int winId) {
        if (winId == getWindowId()) {
            if (playerController.isRecording(winId)) {
                playerController.stopRecord(winId);
            }
            verticalToolBar.setPlayEnabled(true);
            verticalToolBar.setSoundEnabled(false);
            verticalToolBar.setRecordPlay(false);
            bottomToolBar.setItemEnabled(true, "control_btn_record_play");
            bottomToolBar.setItemEnabled(false, "control_btn_sound");
            bottomToolBar.setItemEnabled(false, "control_btn_record");
            bottomToolBar.setItemEnabled(false, "control_btn_pic");
            bottomToolBar.setItemSelected(false, "control_btn_record_play");
            bottomToolBar.setItemSelected(false, "control_btn_record");
            videoControlBar.setItemEnabled(false, "control_btn_pic");
            videoControlBar.setItemEnabled(false, "control_btn_record");
        }
    }

    /**
     * Pausing stops any local recording and turns the record button off. Resuming turns it on only
     * at speed 1.
     */
    @Override
    public void onPlayPauseChanged(int winId) {
        AppServices.getStatisticsService().onEvent("C02_playBack_playOrPause", "C02_playBack_playOrPause");
        if (PlayState.PAUSE == playerController.getPlayState(winId)) {
            if (playerController.isRecording(winId)) {
                playerController.stopRecord(winId);
            }
            verticalToolBar.setRecordPlay(false);
            videoControlBar.setItemEnabled(false, "control_btn_record");
            bottomToolBar.setItemSelected(false, "control_btn_record_play");
            bottomToolBar.setItemEnabled(false, "control_btn_record");
        } else if (PlayState.PLAYING == playerController.getPlayState(winId)) {
            verticalToolBar.setRecordPlay(true);
            bottomToolBar.setItemSelected(true, "control_btn_record_play");
            int speed = playerController.getPlaySpeed(winId);
            videoControlBar.setItemEnabled(speed == 1, "control_btn_record");
            bottomToolBar.setItemEnabled(speed == 1, "control_btn_record");
        }
    }

    /**
     * Handled exactly like a play error.
     */
    @Override
    public void onStreamError(int winId) {
        onPlayError(winId);
    }

    /**
     * Runs ahead of the end of playback, so onPlayEnded already knows which record comes next.
     */
    @Override
    public void onPrepareNextRecord(int winId) {
        nextRecord = findNextRecord(winId, playbackManager);
    }

    @Override
    public void onPlayButtonClick(int winId) {
        playOrPause();
    }

    @Override
    public void onReplayClick(int winId) {
        playOrPause();
    }

    /**
     * Message 8192 hides the landscape overlay, and 8193 hides the thumbnail if it is showing.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 8192:
                hideLandscapeControls();
                break;
            case 8193:
                if (thumbView.isShowing()) {
                    thumbView.hide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupView(LCVideoView videoView) {
        // The password state is reset before the view is set up for one window and freeze mode,
        // and this fragment becomes its player listener.
        resetPasswordState();
        videoView.setSingleWindowMode();
        videoView.setFreezeMode(true);
        videoView.setPlayerListener(this);
        videoView.setCoverViewAdapter(getCoverAdapter());
    }

    @Override
    protected LCVideoView findVideoView(View root) {
        return (LCVideoView) root.findViewById(R.id.video_view);
    }

    /**
     * Only window 0's dialog is closed.
     */
    @Override
    public void onWindowClosed(int winId, String snCode, int channelIndex) {
        if (winId == getWindowId()) {
            PlayDialogUtils.dismissWindowDialog(getActivity(), winId);
        }
    }

    /**
     * When isDeliveryDeviceEvent is true the calendar stays put. Otherwise -1 moves it back one
     * day and any other value moves it forward, so -2 on the 10th gives the 11th. The window is
     * then paused or stopped, the cover redrawn and the day reloaded.
     */
    @SuppressLint("WrongConstant")
    public void switchDay(final long pageSize, boolean isDeliveryDeviceEvent) {
        if (!isDeliveryDeviceEvent) {
            calendar.add(Calendar.DAY_OF_MONTH, pageSize == -1L ? -1 : 1);
        }
        togglePlayPause();
        refreshCoverAfterChange();
        loadRecordsForDate(calendar, pageSize, RecordInfo.RecordType.PublicCloud, true);
    }

    protected void applyOrientation(Configuration configuration) {
        // Portrait shows the controls and title and leaves full screen. Landscape hides them and
        // enters full screen before the seek bar is moved.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            controllerLayout.setVisibility(View.VISIBLE);
            getTitleBar().setVisibility(View.VISIBLE);
            DisplayUtils.cancelFullScreen(getActivity());
        } else {
            getTitleBar().setVisibility(View.GONE);
            controllerLayout.setVisibility(View.GONE);
            DisplayUtils.setFullScreen(getActivity());
        }
        adjustLayoutForOrientation(configuration);
    }

    @Override
    public void onRetryRequested() {
        // For record type -2, the passed record is played again only if it is still the current
        // one. The manager is asked to select the current record in every case.
        if (null != recordType) {
            if (recordType == -2) {
                if (null != currentRecord && null != playbackRecord) {
                    if (currentRecord.getId() == playbackRecord.getId()) {
                        playOrPause();
                    }
                }
            }
        }
        playbackManager.selectRecord(currentRecord);
    }

    /**
     * Subclasses can override this to change what happens after a day or state change.
     */
    protected void refreshCoverAfterChange() {
        refreshCover();
    }

    /**
     * Builds the same authority arguments as showRecordSearch, plus the default-cloud flag. It
     * opens the record manager through ARouter with request code 514, whose result comes back to
     * onActivityResult.
     */
    public void openAlarmRecordManager() {
        if (getActivity() == null) {
            return;
        }
        AppServices.getStatisticsService().onEvent("E02_realPlay_alarmRecord", "E02_realPlay_alarmRecord");
        UniDeviceInfo deviceInfo = this.deviceInfo;
        UniChannelInfo channelInfo = this.channelInfo;
        if (deviceInfo == null || channelInfo == null) {
            return;
        }

        boolean cloudStorageNotOpen = deviceInfo.hasAbility("CloudStorage")
                && (channelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen || channelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail);

        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", channelInfo.getDeviceSnCode());
        args.putString("CHANNEL_INDEX", String.valueOf(channelInfo.getIndex()));
        args.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasChannelAuthority(channelInfo, 32));
        if (MediaPlayFuncSupportUtils.isAuthorityRestricted(deviceInfo)) {
            args.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            args.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            args.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasChannelAuthority(channelInfo, 8));
            args.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", MediaPlayFuncSupportUtils.hasChannelAuthority(channelInfo, 64));
        }
        args.putString("CHANNEL_UUID", channelInfo.getUuid());
        args.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", deviceInfo.hasAbility("HeaderDetect"));
        args.putBoolean("issharefrom", channelInfo.isShare());
        args.putBoolean("cloud_storage_not_open", cloudStorageNotOpen);
        args.putBoolean("IS_DEFAULT_SHOW_CLOUD", true);
        args.putInt("request_code", 514);
        ARouter.getInstance().build("/playModule/activity/RecordManagerActivity")
                .with(args)
                .navigation(getActivity(), args.getInt("request_code"));
    }


    @Override
    public boolean onBackPressed() {
        // Order matters here. An open search fragment is popped first, then an active record
        // playback refreshes its controls. In landscape (Configuration.ORIENTATION_LANDSCAPE,
        // value 2) the screen is unlocked and full screen left, and otherwise the activity
        // finishes. Only a detached fragment returns false.
        if (PlayDialogUtils.isFragmentShowing(getActivity(), RecordSearchFragment.class.getSimpleName())) {
            if (null != getFragmentManager() && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        } else if (isRecordPlaybackActive()) {
            refreshControls();
        } else if (!isAdded()) {
            return false;
        } else if (getResources().getConfiguration().orientation == 2) {
            if (isLocked()) {
                toggleLock();
            }
            exitFullscreen();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Closes the password dialog, if one is showing.
     */
    @Override
    public void onDismissRequested() {
        PlayDialogUtils.dismissPasswordDialog(getActivity());
    }
}
