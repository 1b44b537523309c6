/*
 * Plays one video file stored on the phone in a single window of the video view, and lets the user
 * share, rename, snapshot or delete it. filePath comes from the fragment arguments through
 * readArguments and must be set before initPlayer binds a LocalFilePlayer to it in
 * onActivityCreated. onChannelReady then fills the progress range, cover and title, and the
 * playback callbacks show, hide, enable or disable control bar items as the window starts, pauses
 * or stops. Renaming only opens an input dialog; the file move and the switch of the player to the
 * new path happen later in onMessageEvent. The seek handlers keep the player's start offset in
 * step with the drag, so a stopped window restarts at the dragged position.
 */
package com.mm.android.playmodule.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.player.LocalFilePlayer;
import com.mm.android.services.AppServices;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.dialog.InputDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.Event;
import com.mm.android.mobilecommon.eventbus.event.notification.NotificationEvent;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.controller.PlayPresenter;
import com.mm.android.playmodule.controller.RecordPlayerPresenter;
import com.mm.android.playmodule.controller.config.PlayerConfigBuilder;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.utils.LocalFileUtils;
import com.mm.android.playmodule.utils.PlayDialogUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class LocalFilePlaybackFragment extends BasePlaybackFragment {

    /**
     * Path of the file being played. A successful rename replaces it, so later sharing, deleting
     * and snapshot naming use the new name.
     */
    private String filePath;

    /**
     * Length of the current range in seconds, set only by onRangeChanged. It is 0 until then, so
     * every near-end check (progress >= durationSeconds - 3) holds for any progress of 0 or more.
     */
    private int durationSeconds;

    /**
     * Clears all windows first, so this file's player is the only one, and registers it under
     * getWindowId(), the id that every callback below compares against.
     */
    private void initPlayer() {
        videoView.resetWindows();
        videoView.setFreezeMode(true);
        LocalFilePlayer mediaInfo = new LocalFilePlayer();
        mediaInfo.setFilePath(filePath);
        mediaInfo.setPlayMode(1);
        videoView.addPlayer(getWindowId(), mediaInfo);
    }

    /**
     * Keeps a drag out of the last 3 seconds by stepping back 3 from the dragged position. With
     * durationSeconds 60, position 58 gives 55 while position 40 stays 40.
     */
    private int getDragLimitSeconds(int position) {
        if (position >= durationSeconds - 3) {
            return position - 3;
        }
        return position;
    }

    @Override
    protected void readArguments() {
        // Leaves filePath null when there are no arguments or the key is absent.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("file_path")) {
                filePath = args.getString("file_path");
            }
        }
    }

    private void shareFile() {
        // getActivity() and getString() need an attached host, so the share is skipped when the
        // fragment is not added.
        if (isAdded()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri mUri = BitmapUtils.getFileUri(getActivity(), new File(filePath));
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
            intent.setType("video/*");
            startActivity(Intent.createChooser(intent, getString(R.string.common_share)));
        }
    }

    private void renameFile() {
        // Only opens a dialog pre-filled with the current name; the move itself is done in
        // onMessageEvent when the rename notification arrives.
        AppServices.getStatistics().logEvent("H10_me_MyFiles_RecordDetail_Rename", "H10_me_MyFiles_RecordDetail_Rename");
        if (filePath != null && getActivity() != null) {
            InputDialog.create(LocalFileUtils.getFileName(filePath), R.string.play_file_rename,
                    R.string.play_module_common_cancel_formatted,
                    R.string.play_module_common_confirm_formatted)
                    .show(getActivity().getSupportFragmentManager(), getClass().getName());
        }
    }

    // 确认是否删除文件
    private void confirmDelete() {
        if (getActivity() == null) {
            return;
        }
        // prepareDialog runs before the dialog is built, and the cancel button pairs it with
        // dismissDialog.
        prepareDialog();
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getActivity());
        builder.setMessage(R.string.play_file_is_delete_the_file);
        builder.setNegativeButton(R.string.common_cancel, new CommonDialog.ClickListener() {
            @Override
            public void onClick(CommonDialog dialog, int which, boolean isLeft) {
                dismissDialog();
            }
        });
        builder.setPositiveButton(R.string.common_delete, new CommonDialog.ClickListener() {
            // 确认删除
            @Override
            public void onClick(CommonDialog dialog, int which, boolean isLeft) {
                // The file on screen no longer exists after deletion, so the hosting activity is
                // closed as well.
                deleteFile();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        builder.create().show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    // 删除文件
    private void deleteFile() {
        AppServices.getFileService().deleteFile(filePath);
        AppServices.getStatistics().logEvent("mine_myFiles_record_Delete", "mine_myFiles_record_Delete");
    }

    private void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void captureSnapshot() {
        // A fast double click is ignored, so one tap yields one snapshot, saved to a path derived
        // from the video path.
        if (!ClickUtils.isFastDoubleClick()) {
            showImage(LocalFileUtils.getSnapshotPath(filePath));
        }
    }

    @Override
    public void onSnapshotTaken(int winID) {
        super.onSnapshotTaken(winID);
        // Broadcasts the snapshot so that other subscribers can react after the base class has
        // handled it.
        EventBus.getDefault().post(new Event(R.id.mobile_common_snap_shot_success));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPlayer();
        AppServices.getStatistics().logEvent("C08_FilePlayBack", "C08_FilePlayBack");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_module_fragment_corridor_localfile_play_back_layout, null);
    }

    @Override
    public void onMessageEvent(BaseEvent notification) {
        super.onMessageEvent(notification);
        if (notification instanceof NotificationEvent &&
                "event_message_rename_success".equals(notification.getKey())) {
            // The new path is built from the old path and the name carried by the event. The .jpg
            // sibling is moved first by swapping the extension (x.mp4 to x.jpg), and its result is
            // ignored; only the move of the video decides success.
            String extra = (String) ((NotificationEvent) notification).getNewPath();
            String newPath = LocalFileUtils.buildRenamedPath(filePath, extra);
            // The old path is kept aside because filePath is overwritten once the move succeeds.
            String oldFilePath = filePath;
            BitmapUtils.moveFile(filePath.replace(".mp4", ".jpg"),
                    newPath.replace(".mp4", ".jpg"));
            boolean succ = BitmapUtils.moveFile(oldFilePath, newPath);
            // The files are moved even when the view is detached; only the toast, the player
            // update and the title wait for an attached view.
            if (isViewAttached()) {
                if (succ) {
                    showToast(R.string.play_file_rename_success);
                    filePath = newPath;
                    // The existing player is updated in place, so the next play opens the new path
                    // without rebuilding the window.
                    LocalFilePlayer mediaInfo = (LocalFilePlayer) videoView.getPlayer(getWindowId());
                    mediaInfo.setFilePath(filePath);// 重新设置参数
                    String fileName = LocalFileUtils.getFileName(filePath);
                    getTitleBar().setTitleTextCenter(fileName);
                    // 重命名广播
                    EventBus.getDefault().post(new Event(R.id.mobile_common_rename_file_success));
                } else {
                    showToast(R.string.play_file_rename_fail);
                }
                AppServices.getStatistics().logEvent("mine_myFiles_record_Rename", "mine_myFiles_record_Rename");
            }
        }
    }

    @Override
    public void onMenuItemSelected(int position) {
        // Position 0 closes the screen and position 2 asks to delete; any other position is
        // ignored.
        if (!ClickUtils.isFastDoubleClick()) {
            if (position == 0) {
                closeActivity();
            } else if (position == 2) {
                AppServices.getStatistics().logEvent("H08_me_MyFiles_RecordDetail_Delete", "H08_me_MyFiles_RecordDetail_Delete");
                confirmDelete();
            }
        }
    }

    @Override
    public void onPause() {
        // A playing window is paused so that onResume can resume it. Any other state that is not
        // PAUSE, null included, is stopped, and an already paused window is left alone.
        PlayState state = videoView.getPlayState(getWindowId());
        if (state != PlayState.PAUSE) {
            if (state == PlayState.PLAYING) {
                videoView.pausePlay(getWindowId());
            } else {
                videoView.stop(getWindowId());
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Uses the selected window rather than getWindowId(). PAUSE resumes, and null or FINISHED
        // stays idle so a finished clip does not replay by itself; any other state starts playing
        // again.
        int winID = videoView.getSelectedWinID();
        PlayState state = videoView.getPlayState(winID);
        if (state == PlayState.PAUSE) {
            videoView.resumePlay(winID);
        } else if (state != null && state != PlayState.FINISHED) {
            videoView.play(winID);
        }
        super.onResume();
    }

    @Override
    protected void onViewReady(View containerView) {
        super.onViewReady(containerView);
        // The progress bar stays untouchable and capture stays hidden until onPlaybackStarted
        // turns them on.
        controlBar.hideRecordControls();
        controlBar.setRecordProgressBarTouchable(false);
        controlBar.setItemVisible(false, "capture");
    }

    @Override
    public void onActionClicked(View anchorView, String action) {
        // The base class handles the action first; this fragment then adds its own play, capture,
        // share and rename handling.
        super.onActionClicked(anchorView, action);
        if (TextUtils.equals(action, "play")) {
            togglePlay();
        } else if (TextUtils.equals(action, "capture")) {
            captureSnapshot();
        } else if (TextUtils.equals(action, "share")) {
            shareFile();
        } else if (TextUtils.equals(action, "rename")) {
            renameFile();
        }
    }

    @Override
    protected void onTitleReady(CommonTitle titleBar) {
        super.onTitleReady(titleBar);
        titleBar.setTitleRight(R.drawable.play_module_nav_icon_deleteall_white);
    }

    @Override
    public void onChannelReady(int windowId) {
        if (windowId == getWindowId()) {
            int duration = LocalFileUtils.getDuration(filePath);
            controlBar.setRelativeStartTime(0L);
            controlBar.setRelativeEndTime(duration);
            String thumbnailPath = LocalFileUtils.getThumbnailPath(filePath);
            if (!TextUtils.isEmpty(thumbnailPath)) {
                playbackView.setCoverImage(windowId, "file://" + thumbnailPath, null, null);
            }
            String fileName = LocalFileUtils.getFileName(filePath);
            getTitleBar().setTitleTextCenter(fileName);
            playbackView.refresh(windowId);
        }
    }

    @Override
    public void onRangeChanged(int winId, long start, long end) {
        controlBar.setRelativeStartTime(start);
        controlBar.setRelativeEndTime(end);
        // Range width in the same units as the seek progress, which is compared against it in
        // seconds. A range from 0 to 60 gives 60.
        durationSeconds = (int) (end - start);
    }

    @Override
    public void onProgressChanged(int winId, long displayTime) {
        controlBar.setCurrentTime(displayTime);
    }

    @Override
    public void onSeekStart(PlaybackProgressListener listener) {
        // Only warns while recording; the drag itself is not cancelled.
        boolean recording = videoView.isRecording(getWindowId());
        if (recording) {
            showToast(R.string.play_record_no_drag_while_recordings);
        }
    }

    @Override
    public void onSeekProgress(PlaybackProgressListener listener, int progress) {
        if (controlBar != null && controlBar.isShown()) {
            PlayDialogUtils.dismissPlayDialog(getPlayView());
        }
        VideoPlayer player = videoView.getPlayer(getWindowId());
        if (player != null) {
            PlayState state = videoView.getPlayState(getWindowId());
            // A window that is not running is restarted instead of sought. A drag into the last 3
            // seconds moves the start offset to 3 before the end offset, so the restart does not
            // land at the very end.
            if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
                if (progress >= durationSeconds - 3) {
                    LocalFilePlayer mediaInfo = (LocalFilePlayer) player;
                    mediaInfo.setStartOffset(mediaInfo.getEndOffset() - 3);
                }
                videoView.play(getWindowId());
            } else if (state == PlayState.PAUSE || state == PlayState.PLAYING) {
                // A progress of 0 is sent as 1, and other values pass through getDragLimitSeconds;
                // with durationSeconds 60, progress 59 seeks to 56.
                videoView.seek(getWindowId(), progress == 0 ? 1 : getDragLimitSeconds(progress));
            }
        }
    }

    @Override
    public void onSeekEnd(PlaybackProgressListener listener, int progress) {
        VideoPlayer player = videoView.getPlayer(getWindowId());
        if (player != null && player instanceof LocalFilePlayer) {
            LocalFilePlayer mediaInfo = (LocalFilePlayer) player;
            // Stores the drag position as the start offset, so a later play from the stopped state
            // begins there; onPlaybackStopped resets it to 0.
            mediaInfo.setStartOffset(progress);
        }
    }

    @Override
    public PlayPresenter createPlayer(LCVideoView videoView) {
        // The presenter's own progress bar and controls are turned off because this fragment
        // drives controlBar itself; only the sound control is left on.
        return new RecordPlayerPresenter(videoView, this,
                new PlayerConfigBuilder()
                        .setShowProgress(false)
                        .setShowControls(false)
                        .setShowSound(true)
                        .setContext(getActivity())
                        .build());
    }

    @Override
    public void onWindowStopped(int winId) {
        // These items are hidden until onPlaybackStarted shows them again.
        controlBar.setItemVisible(false, "sound");
        controlBar.setItemVisible(false, "play");
    }

    @Override
    public void onPlaybackStopped(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        // The offset is reset to 0 so that the next play starts from the beginning of the file
        // rather than from the last drag.
        VideoPlayer player = videoView.getPlayer(getWindowId());
        if (player != null && player instanceof LocalFilePlayer) {
            ((LocalFilePlayer) player).setStartOffset(0);
        }
        controlBar.clearProgress();
    }

    @Override
    public void onPlaybackPaused(int windowId) {
        if (windowId == getWindowId()) {
            // The state is read again because this callback serves both directions. PAUSE disables
            // the play item and ends any running recording, while PLAYING enables it again.
            PlayState state = videoView.getPlayState(windowId);
            if (PlayState.PAUSE == state) {
                controlBar.setItemEnabled(false, "play");
                if (videoView.isRecording(windowId)) {
                    videoView.stopRecord(windowId);
                }
            } else if (PlayState.PLAYING == state) {
                controlBar.setItemEnabled(true, "play");
            }
        }
    }

    @Override
    public void onPlaybackStarted(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        controlBar.setItemVisible(true, "capture");
        controlBar.setItemVisible(true, "sound");
        controlBar.setItemVisible(true, "play");
        controlBar.setItemEnabled(true, "play");
        // The sound item's enabled state mirrors whether sound is open for the window.
        controlBar.setItemEnabled(videoView.isSoundOpen(windowId),
                "sound");
        controlBar.setRecordProgressBarTouchable(true);
    }

    @Override
    public void onRecordingStopped(int windowId) {
        // Recording is stopped on whichever window reports it, but the control bar is reset only
        // for this fragment's window.
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        if (windowId == getWindowId()) {
            controlBar.resetRecordingState();
            controlBar.setRecordProgressBarTouchable(true);
        }
    }

    @Override
    public void onResumeRequested(int windowId) {
        togglePlay();
    }

    @Override
    public void onPlayRequested(int windowId) {
        togglePlay();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed; when the base class does not handle it, the activity is closed.
        if (!super.onBackPressed()) {
            closeActivity();
        }
        return true;
    }

    /**
     * Play is allowed first, then the state picks the action: PAUSE resumes, null, STOPPED or
     * FINISHED plays from the start offset, and PLAYING pauses. Any other state sets the flag and
     * does nothing more.
     */
    private void togglePlay() {
        int winID = getWindowId();
        PlayState state = videoView.getPlayState(winID);
        videoView.setProperty(winID, "lc.player.property.CAN_PLAY", true);
        if (state == PlayState.PAUSE) {
            videoView.resume(winID, true);
        } else if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            videoView.play(winID);
        } else if (state == PlayState.PLAYING) {
            videoView.pause(winID);
        }
    }
}
