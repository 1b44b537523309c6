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
import com.lorreno.videoview.PlayerController;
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
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.mvp.BasePlaybackPresenter;
import com.mm.android.playmodule.mvp.RecordPlaybackPresenter;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.presenter.PlaybackPresenter;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.ui.PlaybackSeekBar;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Playback screen for one device record from a list, with previous/next switching, speed stepping,
 * seeking and password prompts; it also acts as the listener for the download progress bar.
 */
public class MediaDeviceRecordPlaybackFragment extends MediaRecordPlaybackBaseFragment implements DownloadProgressBar.DownloadProgressListener {

    private int durationSeconds;
    private int mPlaySpeed = 1;

    @Override
    protected BasePlaybackPresenter createPresenter() {
        // Other methods cast this presenter to RecordPlaybackPresenter, CloudPlaybackPresenter and
        // PlaybackPresenter, so whatever is returned here must be all three.
        return new RecordPlaybackPresenter(MediaDeviceRecordPlaybackFragment.this, getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().setVisibleRight(View.GONE);
        getTitleBar().setTitleEnabled(false, 2);
        mIvAlarm.setVisibility(View.GONE);
        UnifiedApi.getEventReporter().onEvent("C09_PlayBack","C09_PlayBack");
        if (mPlayPresenter != null) {
            ((CloudPlaybackPresenter) mPlayPresenter).initWindow(getWindowId(), true);
            if (mLandscapeTopToolbarLayout != null) {
                mLandscapeTopToolbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            if (mLandscapeToolbarLayout != null) {
                mLandscapeToolbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The record camera has to be set up before startPlay, which reads it in beforePlay.
        updateDownloadProgressVisibility();
        startPlay(getWindowId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the download task for the first record
        // starts before the camera is set up and playback begins.
        startDownloadTask(mRecordInfo);
    }

    private void updateDownloadProgressVisibility() {
        if (mRecordInfo != null) {
            RecordPlaybackPresenter presenter = (RecordPlaybackPresenter) getPlayPresenter();
            presenter.initRecordCamera(mVideoView, mRecordInfo);
            mToolbarLayout.setSpeedChangeSupported(mVideoView.getCamera(mVideoView.getSelectedWinID()).isSupportSpeedChange());
            mIvLandscapeSpeedChange.setVisibility(mVideoView.getCamera(mVideoView.getSelectedWinID()).isSupportSpeedChange() ? View.VISIBLE : View.GONE);
            mToolbarLayout.setAbsoluteStartTime(mRecordInfo.getStartTime());
            mToolbarLayout.setAbsoluteEndTime(mRecordInfo.getEndTime());
            mLandscapeToolbarLayout.setAbsoluteStartTime(mRecordInfo.getStartTime());
            mLandscapeToolbarLayout.setAbsoluteEndTime(mRecordInfo.getEndTime());
            // Record times are in milliseconds, so this is whole seconds and the remainder is
            // dropped: 1,000,000 to 1,060,500 gives 60.
            durationSeconds = (int) ((mRecordInfo.getEndTime() - mRecordInfo.getStartTime()) / 1000);

            // Previous is enabled past the first entry, next before the last: with 3 records at
            // position 2, only previous is enabled.
            boolean lastEnable = mRecordPosition > 0;
            boolean nextEnable = mRecordList != null && !mRecordList.isEmpty() && mRecordPosition < mRecordList.size() - 1;
            if (mPlayPresenter != null) {
                ((CloudPlaybackPresenter) mPlayPresenter).setRecordSwitchEnabled(getWindowId(), lastEnable, nextEnable);
            }

            // The download progress bar is hidden for records not played back by IP.
            if (!mRecordInfo.isPlaybackByIp()) {
                mDownloadProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initSubViews2(View root) {
        super.initSubViews2(root);
        mIvLandscapeSpeedChange = (ImageView) root.findViewById(R.id.iv_landscape_speed_change);
        mIvLandscapeSpeedChange.setOnClickListener(this);
    }

    /**
     * A stopped stream is restarted on the same window.
     */
    @Override
    public void onStreamStopped(int winID) {
        startPlay(winID);
    }

    @Override
    public void onPlayButtonClick(int windowId, String tag) {
        // The position moves before the range check, so stepping past either end returns with the
        // position already outside the list.
        if ("BTN_TAG_NEXT_RECORD".equals(tag) || "BTN_TAG_LAST_RECORD".equals(tag)) {
            if (mRecordList == null) {
                return;
            }
            if ("BTN_TAG_LAST_RECORD".equals(tag)) {
                mRecordPosition--;
            } else {
                mRecordPosition++;
            }
            if (mRecordPosition < 0 || mRecordPosition >= mRecordList.size()) {
                return;
            }
            // Order matters: the new record sets up the camera and toolbar bounds before its
            // download task and playback start.
            mRecordInfo = mRecordList.get(mRecordPosition);
            updateDownloadProgressVisibility();
            startDownloadTask(mRecordInfo);
            startPlay(windowId);
        } else if ("BTN_TAG_STOP_PLAY".equals(tag)) {
            togglePlayPause();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_landscape_speed_change) {
            isRecordDownloaded();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // Switches the selected window to the next playback speed
    private void isRecordDownloaded() {
        final int windowId = mVideoView.getSelectedWinID();
        // Speed can only be stepped while the selected window is playing.
        if (!mVideoView.isPlaying(windowId)) {
            return;
        }

        int k = mVideoView.getPlaySpeed(windowId);

        // Cloud cameras are passed separately to the next-speed lookup.
        boolean ec = (mVideoView.getCamera(windowId) instanceof CloudRecordCamera);
        mVideoView.setPlaySpeed(windowId, PlayDialogHelper.getNextSpeed(k, ec));
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_LIST_CHANGED");
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if ("DEVICE_LIST_CHANGED".equals(action) && intent.getExtras() != null) {
            if (UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                if (UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                    String offLineSnCode = intent.getStringExtra("sncode");
                    // Only a playing or paused window showing a record from the device that went
                    // offline is stopped.
                    if ((mVideoView.getPlayState(getWindowId()) == PlayState.PLAYING
                            || mVideoView.getPlayState(getWindowId()) == PlayState.PAUSE)
                            && mRecordInfo != null && offLineSnCode.equals(mRecordInfo.getDeviceSnCode())) {
                        mVideoView.stop(getWindowId());
                        mPlayPresenter.showError(getWindowId(),null,0);
                    }
                }
            }
        }
    }

    @Override
    public void onPlayLoading(int winID) {
        windowIndex = 102;
        refreshPlayState(winID, false);
    }

    @Override
    public void beforePlay(int winID) {
        // When registering the receiver reports false, nothing is prepared for this start.
        if (!registerActionReceiver()) return;
        final RecordInfo recordInfo = mRecordInfo;
        final DHChannel channel = mChannel;
        final DHDevice device = mDevice;

        mVideoView.setExtra(getWindowId(), "channelInfo", mChannel);
        mVideoView.setExtra(getWindowId(), "deviceInfo", mDevice);

        // A speed other than normal is applied to this start only, then reset so later starts run
        // at normal speed.
        if (mPlaySpeed != 1) {
            mVideoView.setPlaySpeed(winID, mPlaySpeed);
            mPlaySpeed = 1;
        }

        String password = "";
        if (recordInfo != null) {

            PlaybackCamera camera = mVideoView.getCamera(getWindowId());
            if (null != camera) {
                // Without a channel the stream is treated as encrypted.
                final boolean streamEncrypt = channel != null ? channel.isStreamEncrypt() : true;
                // Playback by time clears the file name; an empty file name makes seeking move the
                // start time instead of the offset.
                if (camera instanceof DevRecordCamera && MediaPlayFuncSupportUtils.isPlaybackByTime(device, recordInfo.getType())) {
                    ((DevRecordCamera) camera).setFileName("");
                }
                ((ChannelCapabilities) camera).setEncrypt(streamEncrypt);
                if (streamEncrypt) {
                    if (null != device) {
                        // Encrypt mode 1 uses the stored password, or an empty one when none is
                        // stored; mode 0 uses the device serial code; any other mode leaves the
                        // password empty.
                        if (device.getEncryptModeIntValue() == 1) {
                            password = UnifiedApi.getDevicePasswordModule().getPassword(mRecordInfo.getDeviceSnCode());
                            if (TextUtils.isEmpty(password)) {
                                password = "";
                            }
                        } else if (device.getEncryptModeIntValue() == 0) {
                            password = mRecordInfo.getDeviceSnCode();
                        }
                    }
                } else {
                    // Unencrypted streams are marked playable here, without waiting for a
                    // password.
                    mVideoView.setProperty(winID, "lc.player.property.CAN_PLAY", true);
                }

                mVideoView.setStreamPassword(winID, password);
            }

            // Clears any authentication failure left from an earlier start.
            mVideoView.setProperty(getWindowId(), "lc.player.property.RTSP_AUTH_FAILED", false);
            mToolbarLayout.setAbsoluteStartTime(recordInfo.getStartTime());
            mToolbarLayout.setAbsoluteEndTime(recordInfo.getEndTime());
            mLandscapeToolbarLayout.setAbsoluteStartTime(recordInfo.getStartTime());
            mLandscapeToolbarLayout.setAbsoluteEndTime(recordInfo.getEndTime());
        }

        if (channel != null) {
            boolean su = UnifiedApi.getAccountModule().getAccountType() == 1;
            String title = DeviceStateChecker.getChannelDisplayName(su, device, false, channel.getChannelName());
            getTitleBar().setTitleTextCenter(title);
            mTitle.setText(title);
        }

        mToolbarLayout.setRecordEnabled(false);
        mToolbarLayout.setPlayEnabled(true);
        mRightIcon.setSelected(false);
        mRightIcon.setEnabled(false);
        mLandscapeToolbarLayout.setRecordEnabled(false);
        mLandscapeToolbarLayout.setPlayEnabled(true);
        mLandscapeToolbarLayout.setSnapshotEnabled(false);

        ((PlaybackPresenter) mPlayPresenter).setCoverImage(winID, R.drawable.play_module_common_defaultcover_big);

        // The key prompt appears only in encrypt mode 1 with no stored password and a known,
        // encrypted channel; a null channel never prompts even though it is treated as encrypted
        // above.
        if (null != device && device.getEncryptModeIntValue() == 1 && TextUtils.isEmpty(password) && null != channel && channel.isStreamEncrypt()) {
            ((PlaybackPresenter) mPlayPresenter).showEncryptInput(getWindowId());
        } else {
            ((PlaybackPresenter) mPlayPresenter).hideEncryptInput(getWindowId());
        }
    }

    @Override
    public void onPlayTime(int winID, long time) {
        mToolbarLayout.setCurrentTime(time);
        mLandscapeToolbarLayout.setCurrentTime(time);
    }

    @Override
    public void onPlayStopped(int winID) {
        LogUtils.debug("cacheLog", "_", getClass().getSimpleName(), Thread.currentThread().getId(), "winID ", winID);
        // Stop events from other windows leave this window's controls alone.
        if (winID != getWindowId()) return;
        mRightIcon.setEnabled(false);
        mLeftIcon.setEnabled(false);
        mToolbarLayout.setRecordEnabled(false);
        mToolbarLayout.setPlayEnabled(false);
        mToolbarLayout.setRecordProgressBarTouchable(false);
        mLandscapeToolbarLayout.setSnapshotEnabled(false);
        mLandscapeToolbarLayout.setSoundEnabled(false);
        mLandscapeToolbarLayout.setRecordEnabled(false);
        mLandscapeToolbarLayout.setPlayEnabled(false);
        mLandscapeToolbarLayout.setRecordProgressBarTouchable(false);
    }

    @Override
    public void onPlayInterrupted(int winID) {
        // An interruption disables the controls the same way a stop does.
        onPlayStopped(winID);
    }

    @Override
    public void onPasswordError(int winID, boolean b) {
        ((PlaybackPresenter) mPlayPresenter).setCoverImage(winID, R.drawable.play_module_common_defaultcover_big);
        PlaybackCamera camera = mVideoView.getCamera(winID);
        // When the flag is set, the device login password is cleared; otherwise the stream key is
        // cleared and the key input is shown.
        if (b) {
            mVideoView.setDevicePassword(winID, "");
        } else {
            ((ChannelCapabilities) camera).setPassword("");
            ((PlaybackPresenter) mPlayPresenter).showEncryptInput(winID);
        }
        // Exactly one of the two failure flags is set, and CAN_PLAY stays false until a password
        // is entered; onPasswordEntered reads RTSP_AUTH_FAILED to pick its path.
        mVideoView.setProperty(winID, "lc.player.property.CAN_PLAY", false);
        mVideoView.setProperty(winID, "lc.player.property.RTSP_AUTH_FAILED", b);
        mVideoView.setProperty(winID, "lc.player.property.VIDEO_KEY_ERROR", !b);

        VideoEncryptInputDialog d = getEncryptInputDialog();
        // The dialog is shown again only when one already exists for this window and an encrypt
        // password is set.
        if (d != null && isEncryptPasswordSet()) {
            if (winID == d.getWinId()) {
                DHDevice device = (DHDevice) mVideoView.getExtra(winID, "deviceInfo");
                // An empty serial is used when the window has no device extra.
                String deviceSN = device != null ? device.getDeviceId() : "";
                String encryptString = PlayDialogHelper.getEncryptTip(deviceSN);
                showEncryptInputDialog(winID, encryptString, b);
            }
        }
    }

    @Override
    public void onRecordUnavailable(int winID) {
        showErrorCode(winID, 261);
    }

    @Override
    public void onPlayerPrepared(int winId) {
        super.onPlayerPrepared(winId);
        if (!registerActionReceiver()) return;
        final String deviceSN = mRecordInfo.getDeviceSnCode();
        final DevRecordCamera camera = (DevRecordCamera) mVideoView.getCamera(winId);

        // Writes the window's current speed back onto the prepared stream.
        int k = mVideoView.getPlaySpeed(winId);
        mVideoView.setPlaySpeed(winId, k);

        if (camera != null) {
            final String password = camera.getPassword();
            // Saving the password that opened the stream lets encrypt mode 1 find it in beforePlay
            // next time.
            UnifiedApi.getDevicePasswordModule().savePassword(deviceSN, password, true);
        }
        PlayDialogHelper.dismissLoading(getActivity(), winId);
    }

    @Override
    public void onPlayPaused(int winId) {
        super.onPlayPaused(winId);
        if (winId != getWindowId()) return;

        // Local recording is stopped whenever playback pauses.
        if (mVideoView.isRecording(winId)) {
            mVideoView.stopRecord(winId);
        }
        mToolbarLayout.showPausedState();
        mToolbarLayout.setRecordProgressBarTouchable(true);
        mLeftIcon.setEnabled(false);
        mRightIcon.setEnabled(false);
        mLandscapeToolbarLayout.showPausedState();
        mLandscapeToolbarLayout.setRecordProgressBarTouchable(true);
    }

    @Override
    public void onPlayFinished(int winId) {
        if (winId != getWindowId()) return;
        // Rewinds the camera to the record start with zero offset, so the next start plays from
        // the beginning.
        DevRecordCamera camera = (DevRecordCamera) mVideoView.getCamera(getWindowId());
        if (null != camera && mRecordInfo != null) {
            camera.setStartTime(mRecordInfo.getStartTime());
            camera.setOffsetTime(0);
        }
        mToolbarLayout.resetProgress();
        mLandscapeToolbarLayout.resetProgress();

    }

    @Override
    public void onPlayError(int winId, String errorString, int errorCode) {
        if (winId != getWindowId()) return;
        PlayDialogHelper.dismissLoading(getActivity(), winId);
    }

    @Override
    public void onSoundChanged(int WinId) {
        if (WinId != getWindowId()) return;
        mToolbarLayout.setSound(mVideoView.isSoundOn(WinId) ? 1 : 0);
        mLandscapeToolbarLayout.setSound(mVideoView.isSoundOn(WinId) ? 1 : 0);
    }

    @Override
    protected void onSnapshotClick() {
        UnifiedApi.getEventReporter().onEvent("A06_realPlay_snapshot","A06_realPlay_snapshot");
        super.onSnapshotClick();
    }

    @Override
    protected void stopOrientationDetector() {
        UnifiedApi.getEventReporter().onEvent("C04_playBack_record","C04_playBack_record");
        super.stopOrientationDetector();
    }

    @Override
    protected void showControls() {
        super.showControls();
        if (mPlayPresenter != null) {
            ((CloudPlaybackPresenter) mPlayPresenter).updateControls(getWindowId());
        }

    }

    @Override
    public void onToolbarItemClick(View v, int id) {
        // Item 9 toggles play/pause and item 13 steps the speed; the base handler still runs for
        // every item.
        if (id == 9) {
            togglePlayPause();
        } else if (id == 13) {
            isRecordDownloaded();
        }
        super.onToolbarItemClick(v, id);
    }

    @Override
    public void onWindowDragged(int windowId, float x, float y) {
        super.onWindowDragged(windowId, x, y);
        updateSpeed(mVideoView.getPlaySpeed(windowId));
    }

    @Override
    public void onPlayStateChanged(int windowId) {
        super.onPlayStateChanged(windowId);
        int k = mVideoView.getPlaySpeed(windowId);
        updateSpeed(k);
        // Any state change ends local recording.
        if (mVideoView.isRecording(windowId)) {
            mVideoView.stopRecord(windowId);
        }
        PlayState state = mVideoView.getPlayState(windowId);

        // Recording is only offered at normal speed on supporting devices
        boolean enabled = (state == PlayState.PLAYING || state == PlayState.PAUSE)
                && k == 1
                && MediaPlayFuncSupportUtils.isSupportRecord((DHChannel) mVideoView.getExtra(windowId, "channelInfo"), (DHDevice) mVideoView.getExtra(windowId, "deviceInfo"));

        // Snapshot needs actual playback at normal speed; pause is not enough.
        boolean b = state == PlayState.PLAYING && k == 1;
        mToolbarLayout.setRecordEnabled(enabled);
        mLandscapeToolbarLayout.setRecordEnabled(enabled);
        mRightIcon.setEnabled(b);
        mLandscapeToolbarLayout.setSnapshotEnabled(b);
    }

    private void updateSpeed(int k) {
        mToolbarLayout.setPlaySpeed(k);
        mIvLandscapeSpeedChange.setImageLevel(k);
    }

    @Override
    public void onSeekFinished(PlaybackSeekBar seekBar, int time) {
        int playWndID = getWindowId();
        PlayState playState = mVideoView.getPlayState(playWndID);
        DevRecordCamera evf = (DevRecordCamera) mVideoView.getCamera(playWndID);
        if (evf == null) {
            return;
        }

        // When not playing, the camera position set in onSeekProgress is used by a fresh start:
        // with a 60 s record and time 58, the start time moves back 3000 ms, or the offset back 3
        // s.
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
            // A seek to 0 is sent as 1 second.
            if (time == 0) {
                time = 1;
            } else {
                time = clampSeekTime(time);
            }
            mVideoView.seek(0, time);
        }
    }

    // Keeps a seek position at least 3 seconds before the end of the record
    private int clampSeekTime(int time) {
        // With a 60 s record, 59 becomes 57; a record shorter than 3 seconds yields a negative
        // position.
        return time >= durationSeconds - 3 ? durationSeconds - 3 : time;
    }

    @Override
    public void onSeekProgress(PlaybackSeekBar seekBar, int time) {
        DevRecordCamera camera = (DevRecordCamera) mVideoView.getCamera((getWindowId()));
        if (camera == null) {
            return;
        }

        // Without a file name the seek time moves the absolute start: 30 s becomes record start
        // plus 30,000 ms; with a file name it is an offset in seconds.
        if (TextUtils.isEmpty(camera.getFileName())) {
            camera.setStartTime(mRecordInfo.getStartTime() + time * 1000);
        } else {
            camera.setOffsetTime(time);
        }
    }

    @Override
    public void dismissDialogs() {
        PlayDialogHelper.dismissAll(getActivity());
    }

    @Override
    public void onPasswordEntered(final int winId, final String password) {
        UnifiedApi.getEventReporter().onEvent("common_input_password_unlock_video","common_input_password_unlock_video");
        if (null == mRecordInfo) {
            PlayDialogHelper.dismissAll(getActivity());
            return;
        }
        final PlayerController playerController = mVideoView;
        final String deviceSN = mRecordInfo.getDeviceSnCode();
        // The device login password is checked remotely before it is used; a stream key is applied
        // directly.
        if (playerController.getProperty(winId, "lc.player.property.RTSP_AUTH_FAILED")) {
            // The password is encrypted with the device serial as key before it is sent or stored.
            final String encryptPassword = CryptoUtils.encrypt(password, deviceSN);
            DHDevice device = UnifiedApi.getDeviceModule().getDeviceBySn(deviceSN);
            String username = device == null ? "" : device.getDeviceUsername();
            final boolean supportTCM = device != null && device.hasAbility("TCM");
            UnifiedApi.getDevicePasswordModule().verifyPassword(deviceSN, username, encryptPassword, new MessageCallback() {

                @Override
                public void handleBusiness(Message msg) {
                    // The reply can arrive after the fragment is gone; it is then ignored.
                    if (isFragmentActive()) {
                        // A reply with what 1 carries a Boolean telling whether the password
                        // matched.
                        if (msg.what == 1) {
                            boolean isPasswordRight = (Boolean) msg.obj;
                            if (isPasswordRight) {
                                playerController.setProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", false);
                                playerController.setDevicePassword(winId, password);
                                EventBus.getDefault().post(new RenameSuccessEvent("RECORD_INFO_UPDATE_DEVICE_PASSWORD", password));
                                mVideoView.setProperty(winId, "lc.player.property.CAN_PLAY", true);
                                mVideoView.play(winId);
                                // The stored device password is the encrypted form, not the text
                                // typed in.
                                UnifiedApi.getDeviceModule().updateDevicePassword(deviceSN, encryptPassword);
                            } else {
                                showPasswordWrongDialog(winId, supportTCM, true);
                            }
                        } else {
                            // Error 3036 gets the same wrong-password dialog as a rejected
                            // password; other codes show their own message.
                            if (msg.arg1 == 3036) {
                                showPasswordWrongDialog(winId, supportTCM, true);
                            } else {
                                showPasswordErrorDialog(winId, ErrorCodeUtils.getErrorMessage(msg.arg1), supportTCM, true);
                            }
                        }
                    }
                }
            });
        } else {
            playerController.setStreamPassword(winId, password);
            mVideoView.setStreamPassword(winId, password);
            mVideoView.setProperty(winId, "lc.player.property.CAN_PLAY", true);
            mVideoView.play(winId);

        }
    }


}
