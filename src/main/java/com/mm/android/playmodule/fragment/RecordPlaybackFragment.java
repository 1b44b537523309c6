/*
 * Plays a device recording described by recordInfo, which it hands to
 * RecordPlaybackPresenter.playFile in onActivityCreated. onChannelReady reads the channel and
 * device from the app services to set the player's encrypted flag and a password, and sets the
 * absolute time range. onPlayFailed blocks play and shows or asks for a password; onSnCodeChanged
 * applies the entered code and plays again, and onPlaybackStarted stores a password that worked
 * when it differs from the device serial. The seek handlers clamp to totalSeconds and use either
 * file offsets or absolute start times, depending on whether the player has a file name. A
 * device-offline broadcast stops playback when the offline device is the one being shown.
 */
package com.mm.android.playmodule.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.player.EncryptedPlayer;
import com.lorreno.videoview.player.FilePlayer;
import com.mm.android.services.AppServices;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogUtils;

public class RecordPlaybackFragment extends BaseRecordFragment {

    /**
     * Record length in whole seconds, set in onActivityCreated from the millisecond times; a start
     * of 1000000 and an end of 1060000 give 60. It is 0 when recordInfo is null.
     */
    private int totalSeconds;

    /**
     * Clamps to 3 seconds before the end; with totalSeconds 60, position 59 gives 57 and position
     * 30 stays 30.
     */
    private int getDragLimitSeconds(int position) {
        if (position >= totalSeconds - 3) {
            return totalSeconds - 3;
        }
        return position;
    }

    private void showErrorDialog(int winId, int errorCode) {
        // The caller passes a string resource id as errorCode, and the dialog shows it for this
        // window.
        PlayDialogUtils.showPasswordDialog(getActivity(), this, winId, false, errorCode);
    }

    @Override
    protected void onViewReady(View containerView) {
        super.onViewReady(containerView);
        // Adds the share icon at the second right slot and hides right item 3 and the download
        // action.
        getTitleBar().setTitleRight2(R.drawable.play_module_nav_icon_share_nor_white);
        getTitleBar().setRightVisible(false, 3);
        controlBar.setItemVisible(false, "download");
    }

    @Override
    public void onChannelReady(int windowId) {
        UniChannelInfo channel = null;
        if (!isActive()) {
            return;
        }
        if (recordInfo != null) {
            VideoPlayer player = videoView.getPlayer(getWindowId());
            if (player != null) {
                // Starts as true, so when the channel is missing or a lookup throws the player is
                // treated as encrypted and device stays null; no password is then looked up.
                boolean encrypted = true;
                UniDeviceInfo device = null;
                try {
                    channel = (UniChannelInfo) AppServices.getChannelService().getChannel(channelUuid);
                    if (channel != null) {
                        device = (UniDeviceInfo) AppServices.getDeviceService().getDevice(channel.getDeviceUuid());
                        // The channel counts as encrypted only when its encrypt flag equals 1.
                        encrypted = channel.getEncrypt() == 1;
                    }
                    // The extra info is changed only for a FilePlayer whose device supports the
                    // function for this record type.
                    if (player instanceof FilePlayer) {
                        boolean support = MediaPlayFuncSupportUtils.isFuncSupported(device,
                                recordInfo.getType());
                        if (support) {
                            FilePlayer filePlayer = (FilePlayer) player;
                            filePlayer.setExtraInfo("");
                        }
                    }
                } catch (BusinessException e) {
                    // A lookup failure is printed and the setup continues with the defaults set
                    // above.
                    e.printStackTrace();
                }
                EncryptedPlayer mediaPlayer = (EncryptedPlayer) player;
                mediaPlayer.setEncrypted(encrypted);
                String wellPassword = "";
                // For encrypted channels the password depends on the device's encrypt mode: mode 1
                // takes the stored password for the serial, with null turned into an empty string,
                // and mode 0 uses the serial itself. An unencrypted window is allowed to play at
                // once; an encrypted one gets that flag later, for example in onSnCodeChanged.
                if (encrypted) {
                    if (device != null) {
                        if (device.getEncryptMode() == 1) {
                            wellPassword = AppServices.getPasswordService()
                                    .getPassword(recordInfo.getDeviceSnCode());
                            if (TextUtils.isEmpty(wellPassword)) {
                                wellPassword = "";
                            }
                        } else if(device.getEncryptMode() == 0) {
                            wellPassword = recordInfo.getDeviceSnCode();
                        }
                    }
                } else {
                    videoView.setProperty(windowId, "lc.player.property.CAN_PLAY", true);
                }
                videoView.setPassword(windowId, wellPassword);
            }
            // The bar is given the record's absolute start and end times.
            controlBar.setAbsoluteStartTime(recordInfo.getStartTime());
            controlBar.setAbsoluteEndTime(recordInfo.getEndTime());
        }
        if (channel != null) {
            getTitleBar().setTitleTextCenter(channel.getName());
        }
        controlBar.setItemVisible(true, "record");
        controlBar.setItemVisible(true, "sound");
        controlBar.setItemVisible(true, "play");
        playbackView.setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_full);
        playbackView.refresh(getWindowId());
    }

    @Override
    public void onSoundChanged(int windowId) {
        if (windowId == getWindowId()) {
            controlBar.setItemEnabled(videoView.isSoundOpen(windowId),
                    "sound");
        }
    }

    @Override
    public void onSeekProgress(PlaybackProgressListener listener, int progress) {
        int winID = getWindowId();
        PlayState state = videoView.getPlayState(winID);
        FilePlayer mediaPlayer = (FilePlayer) videoView.getPlayer(winID);
        if (mediaPlayer != null) {
            if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
                // Near the end, a file-backed player moves its offset 3 seconds before the end
                // offset, and a time-backed one moves its start 3000 ms before the end time.
                if (progress >= totalSeconds - 3) {
                    if (!TextUtils.isEmpty(mediaPlayer.getFileName())) {
                        mediaPlayer.setStartOffset(mediaPlayer.getEndOffset() - 3);
                    } else {
                        mediaPlayer.setStartTime(mediaPlayer.getEndTime() - 3000L);
                    }
                }
                startPlay(winID);
            } else if (state == PlayState.PAUSE || state == PlayState.PLAYING) {
                // A progress of 0 is sent as 1, and other values are clamped; with totalSeconds
                // 60, progress 58 seeks to 57.
                videoView.seek(0, progress == 0 ? 1 : getDragLimitSeconds(progress));
            }
        }
    }

    @Override
    public void onSeekEnd(PlaybackProgressListener listener, int progress) {
        FilePlayer mediaPlayer = (FilePlayer) videoView.getPlayer(getWindowId());
        if (mediaPlayer != null) {
            // Without a file name, position is absolute time: progress in seconds is turned into
            // ms and added to the record start, so 12 gives start + 12000. With a file name it is
            // an offset.
            if (TextUtils.isEmpty(mediaPlayer.getFileName())) {
                mediaPlayer.setStartTime((progress * 1000) + recordInfo.getStartTime()); // progress为单位秒
            } else {
                mediaPlayer.setStartOffset(progress);
            }
        }
    }


    @Override
    public void onSnCodeChanged(int winId, String snCode) {
        super.onSnCodeChanged(winId, snCode);
        // The entered code becomes the password, play is allowed, and the window is played again.
        videoView.setPassword(winId, snCode);
        videoView.setProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
        videoView.play(winId);
    }

    @Override
    public void onDeviceError(int winId, String errorSnCode, int errorState) {
        if (winId != getWindowId()) {
            return;
        }
        PlayDialogUtils.showPlayDialog(getActivity(), winId);
    }

    @Override
    protected void onDeviceListChanged(Context context, Intent intent) {
        // Acts only on an offline message, only while the window is playing or paused, and only
        // when the offline serial matches the record's device; the cover is then cleared.
        if ("DEVICE_LIST_CHANGED".equals(intent.getAction()) && intent.getExtras() != null) {
            if (UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))
                    && UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                String offLineSncode = intent.getStringExtra("sncode");
                if (videoView.getPlayState(getWindowId()) == PlayState.PLAYING || videoView.getPlayState(getWindowId()) == PlayState.PAUSE) {
                    if (recordInfo != null && offLineSncode.equals(recordInfo.getDeviceSnCode())) {
                        videoView.stop(getWindowId());
                        playbackView.setCover(getWindowId(), null, 0);
                    }
                }
            }
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // This filter limits onDeviceListChanged to the DEVICE_LIST_CHANGED broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_LIST_CHANGED");
        return filter;
    }

    @Override
    public void onActionClicked(View anchorView, String action) {
        // The play action is handled here before the base class sees it.
        if (TextUtils.equals(action, "play")) {
            togglePlay();
        }
        super.onActionClicked(anchorView, action);
    }

    @Override
    public void onPlaybackStarted(int windowId) {
        super.onPlaybackStarted(windowId);
        if (!isActive()) {
            return;
        }
        // Once playback starts, the password that worked is stored under the device serial unless
        // it equals the serial. For example, a mode 0 device playing with its own serial stores
        // nothing.
        String deviceSnCode = recordInfo.getDeviceSnCode();
        FilePlayer mediaPlayer = (FilePlayer) videoView.getPlayer(windowId);
        if (mediaPlayer != null) {
            String wellPassword = mediaPlayer.getPassword();
            if (!deviceSnCode.equals(wellPassword)) {
                AppServices.getPasswordService().savePassword(deviceSnCode, wellPassword);
            }
        }
        PlayDialogUtils.showPlayDialog(getActivity(), windowId);
    }

    @Override
    public void onWindowStopped(int windowId) {
        if (windowId == getWindowId()) {
            controlBar.resetControls();
        }
    }

    @Override
    public void onWindowRemoved(int windowId) {
        // Removal of a window is handled the same way as a stop.
        onWindowStopped(windowId);
    }


    @Override
    protected void onSnapshotRequested() {
        AppServices.getStatistics().logEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");
        super.onSnapshotRequested();
    }

    @Override
    protected void onPlaybackResumed() {
        AppServices.getStatistics().logEvent("C04_playBack_record", "C04_playBack_record");
        super.onPlaybackResumed();
    }

    @Override
    public void onPlayFailed(int windowId, boolean isNetError) {
        // Play stays blocked until a new password arrives. An open password dialog gets an error
        // line, a player without a password asks for one, and otherwise an error dialog is shown.
        videoView.setProperty(windowId, "lc.player.property.CAN_PLAY", false);
        VideoPlayer player = videoView.getPlayer(windowId);
        PasswordDialog dialog = PlayDialogUtils.findPasswordDialog(getActivity());
        if (dialog != null && dialog.isVisible()) {
            dialog.setErrorText(R.string.play_module_common_password_error_short);
        } else if (TextUtils.isEmpty(((EncryptedPlayer) player).getPassword())) {
            requestPassword(windowId);
        } else {
            showErrorDialog(windowId, R.string.play_module_common_password_error_short);
        }
        playbackView.refresh(getWindowId());
    }

    @Override
    public void onPlaybackStopped(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        VideoPlayer player = videoView.getPlayer(getWindowId());
        if (player != null && recordInfo != null) {
            FilePlayer mediaPlayer = (FilePlayer) player;
            // Both the start time and the offset are reset, so the next play starts at the record
            // start whichever mode the player uses.
            mediaPlayer.setStartTime(recordInfo.getStartTime());
            mediaPlayer.setStartOffset(0);
        }
        controlBar.clearProgress();
    }

    @Override
    public void onPlayRequested(int windowId) {
        startPlay(windowId);
    }

    @Override
    public void onRecordingStopped(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        controlBar.resetRecordingState();
        controlBar.setRecordProgressBarTouchable(true);
    }


    @Override
    public void onProgressChanged(int windowId, long displayTime) {
        controlBar.setCurrentTime(displayTime);
    }

    @Override
    public void openSharing() {
        PlayDialogUtils.showShareDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppServices.getStatistics().logEvent("C09_PlayBack", "C09_PlayBack");
        // Playback is started through the presenter here, once per activity creation, and
        // totalSeconds, which the seek clamps need, is set at the same time.
        if (recordInfo != null) {
            ((RecordPlaybackPresenter) getPresenter()).playFile(videoView, recordInfo);
            controlBar.setAbsoluteStartTime(recordInfo.getStartTime());
            controlBar.setAbsoluteEndTime(recordInfo.getEndTime());
            totalSeconds = (int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000);
        }
    }
}
