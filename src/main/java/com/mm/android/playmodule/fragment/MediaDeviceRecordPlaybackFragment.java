/*
 * Plays back one device-stored record in a video window and keeps the toolbars, play speed,
 * seeking and password prompts in step with the player's callbacks. onActivityCreated binds the
 * current recordInfo to the view through the presenter and then starts play; beforePlay runs
 * before each start and pushes the channel, device and a password into the window. Player
 * callbacks (playing, paused, stopped, finished, state changed) then enable or disable the
 * snapshot, record and play controls. The seek bar moves either the camera's absolute start time
 * or its file offset, and last/next buttons step recordPosition through recordList. A password
 * failure opens a dialog whose input returns through onPasswordRequest.
 */
package com.mm.android.playmodule.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

public class MediaDeviceRecordPlaybackFragment extends MediaRecordPlaybackBaseFragment implements DownloadProgressBar.DownloadProgressListener {

    /**
     * Length of the current record in whole seconds, set in updateDownloadProgressVisibility; the
     * seek code uses it to stay at least 3 seconds from the end.
     */
    private int durationSeconds;
    /**
     * Speed to apply at the next beforePlay; it is reset to 1 once applied, so a value other than
     * 1 affects only one start.
     */
    private int mPlaySpeed = 1;

    @Override
    protected BasePlaybackPresenter createPresenter() {
        // The presenter receives this fragment and its simple class name.
        return new RecordPlaybackPresenter(MediaDeviceRecordPlaybackFragment.this, getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().setVisibleRight(View.GONE);
        getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
        UnifiedApi.getStatistics().onEvent("C09_PlayBack","C09_PlayBack");
        // The controller is used as a CloudPlaybackPresenter; its window is initialised before the
        // toolbar backgrounds are made transparent.
        if (videoController != null) {
            ((CloudPlaybackPresenter) videoController).initWindow(getWindowId(), true);
            if (landscapeTopToolbarLayout != null) {
                landscapeTopToolbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            if (horizontalToolBar != null) {
                horizontalToolBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The record is bound to the view before startPlay, which leads to beforePlay reading that
        // window's camera.
        updateDownloadProgressVisibility();
        startPlay(getWindowId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The download task starts for the same recordInfo as soon as the view exists, separately
        // from playback.
        startDownloadTask(recordInfo);
    }

    /**
     * Binds recordInfo to the video view through the presenter, then sets the speed controls,
     * toolbar time range, duration and last/next enablement from it. It does nothing when
     * recordInfo is null. The download bar is only hidden here, so it stays visible only for
     * records played by IP.
     */
    private void updateDownloadProgressVisibility() {
        if (recordInfo != null) {
            RecordPlaybackPresenter presenter = (RecordPlaybackPresenter) getPlayPresenter();
            presenter.playRecord(videoView, recordInfo);
            // The speed divider and the landscape speed button both follow the speed-change
            // capability of the selected window's camera.
            verticalToolBar.setSpeedDividerVisible(videoView.getCamera(videoView.getSelectedWinID()).isSupportSpeedChange());
            landscapeImage.setVisibility(videoView.getCamera(videoView.getSelectedWinID()).isSupportSpeedChange() ? View.VISIBLE : View.GONE);
            verticalToolBar.setAbsoluteStartTime(recordInfo.getStartTime());
            verticalToolBar.setAbsoluteEndTime(recordInfo.getEndTime());
            horizontalToolBar.setAbsoluteStartTime(recordInfo.getStartTime());
            horizontalToolBar.setAbsoluteEndTime(recordInfo.getEndTime());
            // Times are in milliseconds. For example, a record lasting 150500 ms gives 150500 /
            // 1000 = 150 seconds, with the fraction dropped.
            durationSeconds = (int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000);

            // "Last" is allowed whenever the position is above 0, and "next" only when a later
            // entry exists. With 3 records at position 2, last is true and next is false.
            boolean lastEnable = recordPosition > 0;
            boolean nextEnable = recordList != null && !recordList.isEmpty() && recordPosition < recordList.size() - 1;
            if (videoController != null) {
                ((CloudPlaybackPresenter) videoController).setRecordSwitchEnabled(getWindowId(), lastEnable, nextEnable);
            }

            if (!recordInfo.isPlaybackByIp()) {
                downloadProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initSubViews2(View root) {
        super.initSubViews2(root);
        // The landscape speed button is looked up here and routed through onClick.
        landscapeImage = (ImageView) root.findViewById(R.id.iv_landscape_speed_change);
        landscapeImage.setOnClickListener(this);
    }

    @Override
    public void onWindowRestart(int winID) {
        // A restart just reruns startPlay, so beforePlay is applied again.
        startPlay(winID);
    }

    @Override
    public void onPlayButtonClick(int windowId, String tag) {
        // Both record-switch tags share one path and differ only in the direction of the step.
        if ("BTN_TAG_NEXT_RECORD".equals(tag) || "BTN_TAG_LAST_RECORD".equals(tag)) {
            if (recordList == null) {
                return;
            }
            if ("BTN_TAG_LAST_RECORD".equals(tag)) {
                // The position changes first and is then bounds-checked; a move out of range
                // returns without changing recordInfo.
                recordPosition--;
            } else {
                recordPosition++;
            }
            if (recordPosition < 0 || recordPosition >= recordList.size()) {
                return;
            }
            // The new record goes through the same steps as the first load: bind it to the view,
            // restart the download, then play.
            recordInfo = recordList.get(recordPosition);
            updateDownloadProgressVisibility();
            startDownloadTask(recordInfo);
            startPlay(windowId);
        } else if ("BTN_TAG_STOP_PLAY".equals(tag)) {
            // The stop-play tag toggles pause rather than stopping.
            togglePlayPause();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_landscape_speed_change) {
            // The landscape speed button advances to the next playback speed.
            isRecordDownloaded();
        }
        // The click goes to the tracking helper after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // Switches the selected window to the next playback speed
    private void isRecordDownloaded() {
        final int windowId = videoView.getSelectedWinID();
        // Speed changes only while the window is playing; paused or stopped windows ignore the
        // request.
        if (videoView.getPlayState(windowId) != PlayState.PLAYING) {
            return;
        }

        int speed = videoView.getPlaySpeed(windowId);

        // The next speed step depends on whether the camera is a CloudRecordCamera, which is
        // passed to getNextSpeed.
        boolean ec = (videoView.getCamera(windowId) instanceof CloudRecordCamera);
        videoView.setPlaySpeed(windowId, PlayDialogHelper.getNextSpeed(speed, ec));
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only DEVICE_LIST_CHANGED broadcasts reach onActionReceived.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_LIST_CHANGED");
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if ("DEVICE_LIST_CHANGED".equals(action) && intent.getExtras() != null) {
            // Acts only on offline messages about the current record's device, and only while the
            // window is playing or paused; it stops the window and shows the error tip.
            if (UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                if (UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                    String offLineSnCode = intent.getStringExtra("sncode");
                    if ((videoView.getPlayState(getWindowId()) == PlayState.PLAYING
                            || videoView.getPlayState(getWindowId()) == PlayState.PAUSE)
                            && recordInfo != null && offLineSnCode.equals(recordInfo.getDeviceSnCode())) {
                        videoView.stop(getWindowId());
                        ((CloudPlaybackPresenter) videoController).showErrorTip(getWindowId());
                    }
                }
            }
        }
    }

    @Override
    public void onWindowLoading(int winID) {
        // windowIndex is set before the controller refreshes the controls for the loading window.
        windowIndex = 102;
        ((CloudPlaybackPresenter) videoController).updateControls(winID);
    }

    @Override
    public void beforePlay(int winID) {
        // All setup below is skipped unless registerActionReceiver returns true.
        if (!registerActionReceiver()) return;
        final RecordInfo recordInfo = this.recordInfo;
        final DHChannel channel = this.channel;
        final DHDevice device = this.device;

        // The channel and device are attached to the window under these keys; onPasswordError and
        // onPlayStateChanged read them back by the same keys.
        videoView.setObjectProperty(getWindowId(), "channelInfo", channel);
        videoView.setObjectProperty(getWindowId(), "deviceInfo", device);

        // A pending non-1 speed is applied once and then cleared.
        if (mPlaySpeed != 1) {
            videoView.setPlaySpeed(winID, mPlaySpeed);
            mPlaySpeed = 1;
        }

        // The password stays empty when there is no camera or no device, or the encrypt mode is
        // neither 0 nor 1.
        String password = "";
        if (recordInfo != null) {

            PlaybackCamera camera = videoView.getCamera(getWindowId());
            if (null != camera) {
                // A missing channel is treated as encrypted.
                final boolean streamEncrypt = channel != null ? channel.isStreamEncrypt() : true;
                // For device cameras that play this record type by time, the file name is cleared.
                // The seek callbacks test that file name to choose between start time and offset.
                if (camera instanceof DevRecordCamera && MediaPlayFuncSupportUtils.isPlaybackByTime(device, recordInfo.getType())) {
                    ((DevRecordCamera) camera).setFileName("");
                }
                ((ChannelCapabilities) camera).setEncrypt(streamEncrypt);
                if (streamEncrypt) {
                    if (null != device) {
                        // Mode 1 uses the stored password for the device serial, with null turned
                        // into an empty string; mode 0 uses the serial code itself as the
                        // password.
                        if (device.getEncryptModeIntValue() == 1) {
                            password = UnifiedApi.getDeviceProvider().getPassword(recordInfo.getDeviceSnCode());
                            if (TextUtils.isEmpty(password)) {
                                password = "";
                            }
                        } else if (device.getEncryptModeIntValue() == 0) {
                            password = recordInfo.getDeviceSnCode();
                        }
                    }
                } else {
                    // Unencrypted streams are marked playable at once; encrypted ones depend on
                    // the password set next.
                    videoView.setProperty(winID, "lc.player.property.CAN_PLAY", true);
                }

                videoView.setPassword(winID, password);
            }

            // The auth-failed flag is cleared before each start; onPasswordError sets it and
            // onPasswordRequest reads it.
            videoView.setProperty(getWindowId(), "lc.player.property.RTSP_AUTH_FAILED", false);
            verticalToolBar.setAbsoluteStartTime(recordInfo.getStartTime());
            verticalToolBar.setAbsoluteEndTime(recordInfo.getEndTime());
            horizontalToolBar.setAbsoluteStartTime(recordInfo.getStartTime());
            horizontalToolBar.setAbsoluteEndTime(recordInfo.getEndTime());
        }

        if (channel != null) {
            // Whether the app type equals 1 is passed as a flag to the display-name lookup.
            boolean su = UnifiedApi.getAppProvider().getAppType() == 1;
            String title = DeviceStateChecker.getChannelDisplayName(su, device, false, channel.getChannelName());
            getTitleBar().setTitleTextCenter(title);
            titleText.setText(title);
        }

        // Record and snapshot start disabled and play enabled; onPlayStateChanged turns record and
        // snapshot back on once the state and speed allow it.
        verticalToolBar.setRecordEnabled(false);
        verticalToolBar.setPlayEnabled(true);
        screenshotIcon.setSelected(false);
        screenshotIcon.setEnabled(false);
        horizontalToolBar.setRecordEnabled(false);
        horizontalToolBar.setPlayEnabled(true);
        horizontalToolBar.setSnapshotEnabled(false);

        ((PlaybackPresenter) videoController).setDefaultCover(winID, R.drawable.play_module_common_defaultcover_big);

        // The password view appears only for a mode-1 device on an encrypted channel with no
        // stored password; every other case hides the encrypted cover.
        if (null != device && device.getEncryptModeIntValue() == 1 && TextUtils.isEmpty(password) && null != channel && channel.isStreamEncrypt()) {
            ((PlaybackPresenter) videoController).showPasswordView(getWindowId());
        } else {
            ((PlaybackPresenter) videoController).hideEncryptedCover(getWindowId());
        }
    }

    @Override
    public void onTimeChanged(int winID, long time) {
        // The same time value goes to both toolbars.
        verticalToolBar.setCurrentTime(time);
        horizontalToolBar.setCurrentTime(time);
    }

    @Override
    public void onPlayStopped(int winID) {
        LogUtils.debug("cacheLog", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "winID ", winID);
        // Callbacks for other windows are ignored; the log line above still runs for them.
        if (winID != getWindowId()) return;
        // Every control is disabled, including dragging on both progress bars.
        screenshotIcon.setEnabled(false);
        recordIcon.setEnabled(false);
        verticalToolBar.setRecordEnabled(false);
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setRecordProgressBarTouchable(false);
        horizontalToolBar.setSnapshotEnabled(false);
        horizontalToolBar.setSoundEnabled(false);
        horizontalToolBar.setRecordEnabled(false);
        horizontalToolBar.setPlayEnabled(false);
        horizontalToolBar.setRecordProgressBarTouchable(false);
    }

    @Override
    public void onPreviewStopped(int winID) {
        // A stopped preview is handled the same way as a stopped playback.
        onPlayStopped(winID);
    }

    @Override
    public void onPasswordError(int winID, boolean keyMissing) {
        ((PlaybackPresenter) videoController).setDefaultCover(winID, R.drawable.play_module_common_defaultcover_big);
        PlaybackCamera camera = videoView.getCamera(winID);
        // If the key is missing, only the player password is cleared; otherwise the camera
        // password is cleared and the password view is shown.
        if (keyMissing) {
            videoView.setPassword(winID, "");
        } else {
            ((ChannelCapabilities) camera).setPassword("");
            ((PlaybackPresenter) videoController).showPasswordView(winID);
        }
        // RTSP_AUTH_FAILED takes keyMissing and VIDEO_KEY_ERROR takes its opposite.
        // onPasswordRequest therefore verifies remotely only after a key-missing failure.
        videoView.setProperty(winID, "lc.player.property.CAN_PLAY", false);
        videoView.setProperty(winID, "lc.player.property.RTSP_AUTH_FAILED", keyMissing);
        videoView.setProperty(winID, "lc.player.property.VIDEO_KEY_ERROR", !keyMissing);

        VideoEncryptInputDialog d = getEncryptInputDialog();
        // The dialog reopens only when one exists for this same window and isEncryptPasswordSet is
        // true. The device id is read back from the window property, or is an empty string when
        // the property is absent.
        if (d != null && isEncryptPasswordSet()) {
            if (winID == d.getWinId()) {
                DHDevice device = (DHDevice) videoView.getObjectProperty(winID, "deviceInfo");
                String deviceSN = device != null ? device.getDeviceId() : "";
                String encryptString = PlayDialogHelper.getEncryptTip(deviceSN);
                showEncryptDialog(winID, encryptString, keyMissing);
            }
        }
    }

    @Override
    public void onWindowError(int winID) {
        // Any window error shows the dialog for code 261.
        showDialogWithCode(261);
    }

    @Override
    public void onWindowPlaying(int winId) {
        super.onWindowPlaying(winId);
        // The rest is skipped unless registerActionReceiver returns true.
        if (!registerActionReceiver()) return;
        final String deviceSN = recordInfo.getDeviceSnCode();
        final DevRecordCamera camera = (DevRecordCamera) videoView.getCamera(winId);

        // The window's current speed is read and set again.
        int speed = videoView.getPlaySpeed(winId);
        videoView.setPlaySpeed(winId, speed);

        // After a successful start, the camera's password is saved for the device serial, so the
        // next mode-1 beforePlay finds it.
        if (camera != null) {
            final String password = camera.getPassword();
            UnifiedApi.getDeviceProvider().savePassword(deviceSN, password, true);
        }
        // Any open password dialog for this window is closed once playback runs.
        PlayDialogHelper.closeEncryptDialog(getActivity(), winId);
    }

    @Override
    public void onPlayPaused(int winId) {
        super.onPlayPaused(winId);
        if (winId != getWindowId()) return;

        // Local recording in progress is stopped when playback pauses.
        if (videoView.isRecording(winId)) {
            videoView.stopRecord(winId);
        }
        verticalToolBar.setPlay(false);
        // Seeking stays possible while paused, unlike after a stop.
        verticalToolBar.setRecordProgressBarTouchable(true);
        recordIcon.setEnabled(false);
        screenshotIcon.setEnabled(false);
        horizontalToolBar.setPlay(false);
        horizontalToolBar.setRecordProgressBarTouchable(true);
    }

    @Override
    public void onPlayFinished(int winId) {
        if (winId != getWindowId()) return;
        // The camera goes back to the record's start with zero offset, so the next startPlay
        // begins from the start; both progress bars are reset.
        DevRecordCamera camera = (DevRecordCamera) videoView.getCamera(getWindowId());
        if (null != camera && recordInfo != null) {
            camera.setStartTime(recordInfo.getStartTime());
            camera.setOffsetTime(0);
        }
        verticalToolBar.resetProgress();
        horizontalToolBar.resetProgress();

    }

    @Override
    public void onPlayError(int winId, String errorString, int errorCode) {
        if (winId != getWindowId()) return;
        // On error, only the password dialog is closed.
        PlayDialogHelper.closeEncryptDialog(getActivity(), winId);
    }

    @Override
    public void onSoundChanged(int WinId) {
        if (WinId != getWindowId()) return;
        // Sound is reported as 1 when open and 0 when closed.
        verticalToolBar.setSound(videoView.isSoundOpen(WinId) ? 1 : 0);
        horizontalToolBar.setSound(videoView.isSoundOpen(WinId) ? 1 : 0);
    }

    @Override
    protected void onSnapshotClick() {
        // The statistics event is sent before the base snapshot handling.
        UnifiedApi.getStatistics().onEvent("A06_realPlay_snapshot","A06_realPlay_snapshot");
        super.onSnapshotClick();
    }

    @Override
    protected void onRecordClick() {
        // The statistics event is sent before the base record handling.
        UnifiedApi.getStatistics().onEvent("C04_playBack_record","C04_playBack_record");
        super.onRecordClick();
    }

    @Override
    protected void showControls() {
        super.showControls();
        if (videoController != null) {
            ((CloudPlaybackPresenter) videoController).updateControls(getWindowId());
        }

    }

    @Override
    public void onToolbarClick(View v, int id) {
        // Toolbar id 9 toggles play/pause and id 13 advances the speed; the base handler then runs
        // for every id.
        if (id == 9) {
            togglePlayPause();
        } else if (id == 13) {
            isRecordDownloaded();
        }
        super.onToolbarClick(v, id);
    }

    @Override
    public void onWindowZoom(int windowId, float x, float y) {
        super.onWindowZoom(windowId, x, y);
        // The speed indicators are refreshed after a zoom.
        updateSpeed(videoView.getPlaySpeed(windowId));
    }

    @Override
    public void onPlayStateChanged(int windowId) {
        super.onPlayStateChanged(windowId);
        // On every state change, the speed indicators are updated and any local recording is
        // stopped.
        int speed = videoView.getPlaySpeed(windowId);
        updateSpeed(speed);
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        PlayState state = videoView.getPlayState(windowId);

        // Recording is only offered at normal speed on supporting devices
        boolean enabled = (state == PlayState.PLAYING || state == PlayState.PAUSE)
                && speed == 1
                && MediaPlayFuncSupportUtils.isSupportRecord((DHChannel) videoView.getObjectProperty(windowId, "channelInfo"), (DHDevice) videoView.getObjectProperty(windowId, "deviceInfo"));

        // Snapshot needs the window to be playing, not paused, at speed 1. Paused at 1x gives
        // record enabled (if supported) and snapshot disabled.
        boolean snapshotEnabled = state == PlayState.PLAYING && speed == 1;
        verticalToolBar.setRecordEnabled(enabled);
        horizontalToolBar.setRecordEnabled(enabled);
        screenshotIcon.setEnabled(snapshotEnabled);
        horizontalToolBar.setSnapshotEnabled(snapshotEnabled);
    }

    private void updateSpeed(int speed) {
        verticalToolBar.setPlaySpeed(speed);
        // The speed value is used directly as the image level.
        landscapeImage.setImageLevel(speed);
    }

    @Override
    public void onProgressEnd(PlaybackProgressListener seekBar, int time) {
        int playWndID = getWindowId();
        PlayState playState = videoView.getPlayState(playWndID);
        // The seek is ignored when the window has no camera.
        DevRecordCamera evf = (DevRecordCamera) videoView.getCamera(playWndID);
        if (evf == null) {
            return;
        }

        // A stopped, finished or unknown window is not seeked; play restarts from the camera
        // position that onProgressChanged set during the drag.
        if (playState == null || playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
            // Near the end, step back 3 seconds so playback has something to show
            if (time >= durationSeconds - 3) {
                if (TextUtils.isEmpty(evf.getFileName())) {
                    evf.setStartTime(evf.getStartTime() - 3000);
                } else {
                    evf.setOffsetTime(evf.getOffsetTime() - 3);
                }
            }
            startPlay(getWindowId());
        } else if (playState == PlayState.PAUSE || playState == PlayState.PLAYING) {
            // 0 is turned into 1, and other values are clamped before seeking.
            if (time == 0) {
                time = 1;
            } else {
                time = clampSeekTime(time);
            }
            videoView.seek(playWndID, time);
        }
    }

    // Keeps a seek position at least 3 seconds before the end of the record
    private int clampSeekTime(int time) {
        // For a 150 s record, 140 stays 140 and 149 becomes 147.
        return time >= durationSeconds - 3 ? durationSeconds - 3 : time;
    }

    @Override
    public void onProgressChanged(PlaybackProgressListener seekBar, int time) {
        super.onProgressChanged(seekBar, time);
        // During a drag the camera position follows the thumb, so a restart in onProgressEnd
        // begins from that point.
        DevRecordCamera camera = (DevRecordCamera) videoView.getCamera((getWindowId()));
        if (camera == null) {
            return;
        }

        // Without a file name, the absolute start becomes record start + seconds × 1000, so 30
        // gives start + 30000 ms; with a file name, the offset takes the seconds directly.
        if (TextUtils.isEmpty(camera.getFileName())) {
            camera.setStartTime(recordInfo.getStartTime() + time * 1000);
        } else {
            camera.setOffsetTime(time);
        }
    }

    @Override
    public void dismissPasswordDialog() {
        // Closes the password dialog through the helper for the current activity.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    @Override
    public void onPasswordRequest(final int winId, final String password) {
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video","common_input_password_unlock_video");
        // Without a record there is nothing to unlock, so the dialog is simply dismissed.
        if (null == recordInfo) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return;
        }
        final LCVideoView playerController = videoView;
        final String deviceSN = recordInfo.getDeviceSnCode();
        // After an auth failure, the password is encrypted with the serial and checked by the
        // device provider; otherwise it is applied and played without a check.
        if (playerController.getBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED")) {
            final String encryptPassword = CryptoUtils.encrypt(password, deviceSN);
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceSN);
            // An uncached device is verified with an empty username.
            String username = device == null ? "" : device.getDeviceUsername();
            final boolean supportTCM = device != null && device.hasAbility("TCM");
            UnifiedApi.getDeviceProvider().verifyPassword(deviceSN, username, encryptPassword, new MessageCallback() {

                @Override
                public void handleBusiness(Message msg) {
                    // The result is dropped if the view is no longer active when the callback
                    // runs.
                    if (isViewActive()) {
                        // On a completed check, a correct password clears the failure flag, sets
                        // the password, posts the update event, marks the window playable, plays
                        // and caches the encrypted password.
                        if (msg.what == 1) {
                            boolean isPasswordRight = (Boolean) msg.obj;
                            if (isPasswordRight) {
                                playerController.setProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", false);
                                playerController.setPassword(winId, password);
                                EventBus.getDefault().post(new RenameSuccessEvent("RECORD_INFO_UPDATE_DEVICE_PASSWORD", password));
                                videoView.setProperty(winId, "lc.player.property.CAN_PLAY", true);
                                videoView.play(winId);
                                UnifiedApi.getDeviceCacheManager().cacheDevicePwd(deviceSN, encryptPassword, null);
                            } else {
                                showEncryptDialog(winId, PlayDialogHelper.getEncryptTip(deviceSN), true);
                            }
                        } else {
                            // Error 3036 shows the usual password tip, and other errors show the
                            // message from ErrorCodeUtils; each reopens the dialog in key-missing
                            // mode.
                            if (msg.arg1 == 3036) {
                                showEncryptDialog(winId, PlayDialogHelper.getEncryptTip(deviceSN), true);
                            } else {
                                showEncryptDialog(winId, ErrorCodeUtils.getErrorMessage(msg.arg1), true);
                            }
                        }
                    }
                }
            });
        } else {
            // The entered password is applied as is and play starts at once.
            playerController.setPassword(winId, password);
            videoView.setPassword(winId, password);
            videoView.setProperty(winId, "lc.player.property.CAN_PLAY", true);
            videoView.play(winId);

        }
    }


}
