/*
 * Plays one locally stored video file inside the shared playback base fragment. The file path
 * comes from the fragment arguments, initViews matches it to a download-provider record, and
 * onReportWrong binds a LocalFileCamera for that path to window 0 of the video view. Player
 * callbacks (time range, playing, stopped, finished, state changes) keep the vertical and
 * horizontal toolbars and the snapshot icon in step. Seek-bar callbacks either move the camera's
 * start time or seek. The bottom icons and the title bar start snapshot, delete, rename and share,
 * each behind a storage-permission check; filePath, localFile and duration are the state these
 * paths share and rewrite.
 */
package com.mm.android.playmodule.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.LocalFileCamera;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.dialog.LocalFileRenameDialog;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.Event;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.ui.ImageViewWithTextLabelLayout;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlaybackFileUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.logic.localfile.LocalFileManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

// 本地文件回放视图控制类。
public class MediaLocalFilePlaybackFragment extends MediaPlaybackBaseFragment {

    /**
     * Path of the file being played, read from the "file_path" argument and stays null if that key
     * is absent. Rename replaces it, and sharing, snapshots, deletion, duration and cover lookups
     * all read it.
     */
    private String filePath;
    /**
     * Download-provider record whose path equalled filePath at init; null when none matched. In
     * that case rename skips the provider update, and delete skips both the provider removal and
     * the delete event.
     */
    private LocalFileEntity localFile;
    /**
     * Snapshot icon (tag 1). It stays disabled until onWindowPlaying and is disabled again in
     * onPlayStopped, so snapshots are offered only while the window plays.
     */
    private ImageViewWithTextLabelLayout iv_first_icon;
    /**
     * Length of the current time range, set in onPlayTimeRange as endTime minus startTime. The
     * seek callbacks compare positions against it to stay 3 units clear of the end; it is 0 until
     * that callback arrives.
     */
    private int duration;

    @Override
    public VideoPlayer createVideoController(LCVideoView lcVideoView) {
        // Reuses the presenter factory below, so the controller is the PlaybackPresenter that
        // loadWindowChannel later casts videoController to.
        return createPresenter(lcVideoView);
    }

    @Override
    protected void initViews() {
        //获取要播放文件的地址
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("file_path")) {
                filePath = bundle.getString("file_path");
                // Linear scan over all download tasks with an exact string match on the path; the
                // first match wins and later duplicates are ignored.
                for (LocalFileEntity file : UnifiedApi.getDownloadProvider().getAllTasks()) {
                    if (file.getFilePath().equals(filePath)) {
                        localFile = file;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public PlaybackPresenter createPresenter(LCVideoView lcVideoView) {
        // Cover presenter built without talk and cloud support; this fragment is passed as both
        // listener arguments.
        return new PlaybackPresenter(lcVideoView, this, this, new CoverPresenterBuilder().setSupportTalk(false).setSupportCloud(false).setActivity(getActivity()).build());
    }


    @Override
    protected void initSubViews(View layoutView) {
        super.initSubViews(layoutView);
        // Both toolbars switch to local-file mode, with progress dragging and snapshot locked
        // until onWindowPlaying enables them again.
        horizontalToolBar.initLocalFileMode();
        verticalToolBar.initLocalFileMode();
        verticalToolBar.setRecordProgressBarTouchable(false);
        horizontalToolBar.setRecordProgressBarTouchable(false);
        horizontalToolBar.setSnapshotEnabled(false);
        iv_first_icon.setEnabled(false);
        // Hides horizontal toolbar item 6; nothing in this class shows it again.
        horizontalToolBar.setItemVisible(6, false);
    }

    @Override
    protected void bindTitleListener(CommonTitle commonTitle) {
        super.bindTitleListener(commonTitle);
        // The right title button gets the share icon; onTitleClick routes ID_RIGHT to the share
        // chooser.
        commonTitle.setTitleRight(R.drawable.play_module_common_title_share_selector);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the local file camera after the base class has finished its activity setup, then
        // records a statistics event.
        onReportWrong();
        UnifiedApi.getStatistics().onEvent("C08_FilePlayBack", "C08_FilePlayBack");
    }

    /**
     * Sets up a single window in freeze mode and attaches a LocalFileCamera for filePath at window
     * 0. Rename, seek and finish later fetch this same camera back through getCamera and change
     * its path or start time.
     */
    private void onReportWrong() {
        videoView.initSingleWindow();
        videoView.setFreezeMode(true);
        LocalFileCamera camera = new LocalFileCamera();
        camera.setFilePath(filePath);
        camera.setFileType(1);
        videoView.setCamera(getWindowId(), camera);
    }


    /**
     * Runs the same toggle as the toolbar and the play button; titleBarId is not used.
     */
    public void onPlayPauseClicked(int titleBarId) {
        togglePlayback();
    }


    /**
     * Shares the file through a send chooser, using a URI that FileUtils builds. The isAdded check
     * matters because this can run from a permission callback after the fragment has left its
     * activity.
     */
    private void updateOrientationDetector() {
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(getActivity(), new File(filePath)));
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, getString(R.string.common_share)));
    }


    /**
     * The statistics event fires before the null checks, so it is counted even when no dialog
     * opens. The chosen name is processed in onMessageEvent when a RenameSuccessEvent arrives.
     */
    private void showRenameDialog() {
        UnifiedApi.getStatistics().onEvent("H10_me_MyFiles_RecordDetail_Rename", "H10_me_MyFiles_RecordDetail_Rename");
        if (null == filePath) {
            return;
        }
        if (null == getActivity()) {
            return;
        }
        // Pre-fills the dialog with the current file name.
        String name = PlaybackFileUtils.getFileName(filePath);
        LocalFileRenameDialog localFileRenameDialog = LocalFileRenameDialog.newInstance(name, R.string.play_file_rename, R.string.play_module_common_cancel_formatted, R.string.play_module_common_confirm_formatted);
        localFileRenameDialog.show(getActivity().getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        // Only rename-success events with the matching code are handled here; every other event
        // goes to the base class alone.
        if (baseEvent instanceof RenameSuccessEvent) {
            if ("event_message_rename_success".equals(baseEvent.getCode())) {
                String rename = (String) ((RenameSuccessEvent) baseEvent).getData();
                //用户自定义的文件名称和系统默认文件名称截取分割
                int rootPathLength = LocalFileManager.getInstance(getActivity()).getRootPath().length();
                // Counts the underscore-separated parts of the path below the storage root to pick
                // the naming scheme. For example, a relative part "a_b_c_d.mp4" splits into 4
                // pieces and is renamed as a default name, while "trip_1.mp4" gives 2 and is
                // renamed as a custom name.
                int indexLength = filePath.substring(rootPathLength).split("_").length;
                String newFilePath;
                if (indexLength < 4) {
                    newFilePath = PlaybackFileUtils.renameCustomPath(filePath, rename);
                } else {
                    newFilePath = PlaybackFileUtils.renameDefaultPath(filePath, rename);
                }

                // Keeps the old path, because filePath is replaced only after the video has moved.
                String oldFilePath = filePath;

                //移动同名的截图之文件
                FileUtils.renameFile(oldFilePath.replace(".mp4", ".jpg"), newFilePath.replace(".mp4", ".jpg"));

                //移动录像文件
                boolean result = FileUtils.renameFile(oldFilePath, newFilePath);

                // The matching .jpg is moved first and its result is ignored; only the video's
                // result decides success. If the view is no longer active, neither the UI nor the
                // in-memory state is updated.
                if (!isViewActive()) {
                    return;
                }
                if (!result) {
                    showToastRes(R.string.play_file_rename_fail);
                } else {
                    showToastRes(R.string.play_file_rename_success);
                    // On success the in-memory path and the camera's path both switch, so later
                    // plays, shares, snapshots and deletes use the new file.
                    filePath = newFilePath;
                    LocalFileCamera camera = (LocalFileCamera) videoView.getCamera(getWindowId());
                    camera.setFilePath(filePath);
                    String target = PlaybackFileUtils.getFileName(filePath);
                    getTitleBar().setTitleTextCenter(target);
                    // The provider record stores both the new path and the name exactly as the
                    // user typed it.
                    if (localFile != null) {
                        localFile.setFilePath(filePath);
                        localFile.setName(rename);
                        UnifiedApi.getDownloadProvider().updateLocalFile(localFile);
                    }
                    // Posted whether or not a provider record existed.
                    EventBus.getDefault().post(new Event(R.id.mobile_common_rename_file_success));
                }
                // Counted on both success and failure, but not when the view was inactive.
                UnifiedApi.getStatistics().onEvent("mine_myFiles_record_Rename", "mine_myFiles_record_Rename");
            }
        }
    }

    @Override
    protected void initSubViews2(View view) {
        iv_first_icon = (ImageViewWithTextLabelLayout) view.findViewById(R.id.iv_first_icon);
        // Each icon routes to onClick, which switches on the Integer tag set below.
        iv_first_icon.setOnClickListener(this);

        ImageViewWithTextLabelLayout iv_second_icon = (ImageViewWithTextLabelLayout) view
                .findViewById(R.id.iv_second_icon);
        iv_second_icon.setOnClickListener(this);

        ImageViewWithTextLabelLayout iv_third_icon = (ImageViewWithTextLabelLayout) view
                .findViewById(R.id.iv_third_icon);
        iv_third_icon.setOnClickListener(this);

        iv_first_icon.setText(R.string.common_take_photo);
        iv_second_icon.setText(R.string.common_delete);
        iv_third_icon.setText(R.string.common_rename);

        // 1: 截图, 4: 删除, 8: 重命名
        iv_first_icon.setTag(1);
        iv_second_icon.setTag(4);
        iv_third_icon.setTag(8);

        // The snapshot icon starts disabled and is enabled by onWindowPlaying.
        iv_first_icon.setEnabled(false);

        iv_first_icon.setIcon(R.drawable.play_module_livepreview_icon_screenshot_selector, true);
        iv_second_icon.setIcon(R.drawable.play_module_playback_vertical_icon_delete_selector, true);
        iv_third_icon.setIcon(R.drawable.play_module_playback_vertical_icon_rename_selector, true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views without an Integer tag, such as base-class controls, are only tracked for clicks
        // and not handled here.
        if (null == v.getTag() || !(v.getTag() instanceof Integer)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch ((Integer) v.getTag()) {
            case 1:
                UnifiedApi.getStatistics().onEvent("C06_playBack_snapshot", "C06_playBack_snapshot");
                // A snapshot needs both read and write storage permission. If either is missing,
                // both are requested and the snapshot runs only once they are granted.
                if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                            .READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            takeSnapshot();
                        }
                    });
                } else {
                    takeSnapshot();
                }
                break;
            case 4:
                // Delete asks for confirmation first; permission is checked only after the user
                // confirms.
                UnifiedApi.getStatistics().onEvent("H08_me_MyFiles_RecordDetail_Delete", "H08_me_MyFiles_RecordDetail_Delete");
                showDeleteDialog();
                break;
            case 8:
                // Rename follows the same rule: the dialog opens at once only if both permissions
                // are held, otherwise only after they are granted.
                if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            showRenameDialog();
                        }
                    });
                } else {
                    showRenameDialog();
                }
                break;
            default:
                break;
        }

        // Click tracking runs once for every tagged click, whichever case handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onTitleClick(int titleBarId) {
        // Fast repeated taps on the title bar are dropped.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (titleBarId == CommonTitle.ID_LEFT) {
            closeActivity();
        } else if (titleBarId == CommonTitle.ID_RIGHT) {
            // Sharing needs the same storage permissions; without them the chooser opens only
            // after they are granted.
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                        .permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        updateOrientationDetector();
                    }
                });
            } else {
                updateOrientationDetector();
            }
        }
    }


    /**
     * Pauses first so the file does not keep playing behind the dialog. Only Cancel resumes it;
     * Delete finishes the activity instead.
     */
    private void showDeleteDialog() {
        pauseBeforeDialog();

        if (null == getActivity()) {
            return;
        }
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setMessage(R.string.play_file_is_delete_the_file);
        builder.setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                resumeAfterDialog();
            }
        });
        builder.setRightButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                if (commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Deletes the file, then finishes the activity, so this screen is never shown
                    // for a file that no longer exists.
                    registerActionReceiver();
                    closeActivity();
                } else {
                    commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            registerActionReceiver();
                            closeActivity();
                        }
                    });
                }
            }
        });
        LCAlertDialog dialog = builder.build();
        dialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    /**
     * Set only when pauseBeforeDialog found the window PLAYING, so resumeAfterDialog never starts
     * a file that was already paused or stopped.
     */
    private boolean pausedForDialog;

    /** Pauses a playing file while a dialog shows; resumeAfterDialog plays it on. */
    private void pauseBeforeDialog() {
        pausedForDialog = videoView.getPlayState(getWindowId()) == PlayState.PLAYING;
        if (pausedForDialog) {
            videoView.pause(getWindowId());
        }
    }

    private void resumeAfterDialog() {
        if (pausedForDialog) {
            // Cleared before resuming, so a second cancel cannot resume twice.
            pausedForDialog = false;
            videoView.resume(getWindowId());
        }
    }

    /**
     * Deletes through LocalFileManager. The provider record is removed and the delete event posted
     * only if the record still points at the current path; after a rename both were updated
     * together, so the check still passes.
     */
    private void registerActionReceiver() {
        LocalFileManager.getInstance(getActivity()).deleteFile(filePath);
        if (localFile != null && localFile.getFilePath().equals(filePath)) {
            UnifiedApi.getDownloadProvider().remove(localFile);
            //发送文件删除成功事件
            EventBus.getDefault().post(new Event(R.id.mobile_common_file_delete_success));
        }
        UnifiedApi.getStatistics().onEvent("mine_myFiles_record_Delete", "mine_myFiles_record_Delete");
    }

    @Override
    public boolean isBackPressBlocked() {
        // If the base class consumes the back press, that wins. Otherwise the activity is finished
        // and the press is always reported as handled.
        if (super.isBackPressBlocked()) {
            return true;
        }
        closeActivity();
        return true;
    }


    private void closeActivity() {
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // Restores playback before super.onResume. PAUSE resumes, null or FINISHED leave the
        // window idle, and any other state (for example STOPPED after onPause) starts play again.
        int windowID = videoView.getSelectedWinID();
        PlayState playState = videoView.getPlayState(windowID);
        LogUtils.d("appvideo.MLRA", null == playState ? "null" : playState.name());
        if (playState == PlayState.PAUSE) {
            videoView.resume(windowID);
        } else if (playState == null || playState == PlayState.FINISHED) {
        } else {
            videoView.play(windowID);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // PAUSE is left as it is and PLAYING is paused, so onResume can resume from the same spot.
        // Any other state is stopped.
        PlayState playState = videoView.getPlayState(getWindowId());
        LogUtils.d("appvideo.MLRA", null == playState ? "null" : playState.name());
        if (playState == PlayState.PAUSE) {
        } else if (playState == PlayState.PLAYING) {
            videoView.pause(getWindowId());
        } else {
            videoView.stop(getWindowId());
        }
        super.onPause();

    }

    @Override
    public void onSnapshotTaken(int windowsId) {
        super.onSnapshotTaken(windowsId);
        // Broadcasts snapshot success after the base class has handled it.
        EventBus.getDefault().post(new Event(R.id.mobile_common_snap_shot_success));
    }

    private void takeSnapshot() {
        // Fast repeated taps are dropped. The snapshot path is derived from filePath, so it
        // follows renames.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        String filePathLocal = PlaybackFileUtils.getSnapshotPath(filePath);
        videoView.snapshot(getWindowId(), filePathLocal);
    }

    @Override
    public void onToolbarClick(View v, int iId) {
        super.onToolbarClick(v, iId);
        // Toolbar id 7 takes a snapshot and id 9 toggles play; other ids are handled only by the
        // base class.
        if (iId == 7) {
            takeSnapshot();
        } else if (iId == 9) {
            togglePlayback();
        }
    }

    /**
     * Sets the CAN_PLAY property before acting. PAUSE resumes; null, STOPPED or FINISHED start
     * play; PLAYING pauses; any other state does nothing beyond the property.
     */
    private void togglePlayback() {
        int windowID = getWindowId();
        PlayState playState = videoView.getPlayState(windowID);
        videoView.setProperty(windowID, "lc.player.property.CAN_PLAY", true);
        if (playState == PlayState.PAUSE) {
            videoView.resume(windowID);
        } else if (playState == null || playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
            videoView.play(getWindowId());
        } else if (playState == PlayState.PLAYING) {
            videoView.pause(windowID);
        }
    }

    @Override
    public void onProgressEnd(PlaybackProgressListener playbackSeekBar, int position) {
        // Re-arms toolbar auto-hide once the drag ends, if the horizontal bar is showing.
        if (null != horizontalToolBar) {
            if (horizontalToolBar.isShown()) {
                PlayDialogHelper.setAutoHide(getHandler(), true);
            }
        }

        PlaybackCamera playbackCamera = videoView.getCamera(getWindowId());
        if (playbackCamera != null) {
            PlayState playState = videoView.getPlayState(getWindowId());
            // When not playing, the drag has only moved the camera's start time (see
            // onProgressChanged), so play starts from there. A drop within 3 of the end backs the
            // start off by 3: duration 60 and position 58 give start 55.
            if (playState == null || playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
                if (position >= duration - 3) {
                    LocalFileCamera localFileCamera = (LocalFileCamera) playbackCamera;
                    localFileCamera.setStartTime(localFileCamera.getStartTime() - 3);
                }
                videoView.play(getWindowId());
            } else if (playState == PlayState.PAUSE || playState == PlayState.PLAYING) {
                // While playing or paused it seeks instead, and position 0 is sent as 1.
                int seekTime = (position == 0 ? 1 : adjustSeekTime(position));
                videoView.seek(getWindowId(), seekTime);
            }
        }
    }

    //靠近结尾时回退3秒
    private int adjustSeekTime(int position) {
        // With duration 60, position 57 seeks to 54 and position 56 stays 56.
        if (position >= duration - 3) {
            return position - 3;
        } else {
            return position;
        }
    }

    @Override
    public void onTrackingStart(PlaybackProgressListener playbackSeekBar) {
        // Only shows a warning; the drag itself goes ahead.
        if (videoView.isRecording(getWindowId())) {
            showToastRes(R.string.play_record_no_drag_while_recordings);
        }
    }

    public void onRecordStateChanged(int iId) {
        // 101 sets the recording flag in LocalFileManager and 100 clears it; any other id changes
        // nothing.
        if (101 == iId) {
            setLocalFileFlag(true);
        } else if (100 == iId) {
            setLocalFileFlag(false);
        }
    }


    private void setLocalFileFlag(boolean isRecord) {
        LocalFileManager.getInstance(getActivity()).setRecording(isRecord);
    }

    @Override
    public void onPlayTimeRange(int windowID, long startTime, long endTime) {
        verticalToolBar.setRelativeStartTime(startTime);
        verticalToolBar.setRelativeEndTime(endTime);
        horizontalToolBar.setRelativeStartTime(startTime);
        horizontalToolBar.setRelativeEndTime(endTime);
        // For example, a range of 1000 to 1060 gives a duration of 60; the cast to int truncates.
        duration = (int) (endTime - startTime);
    }

    @Override
    public void onPlayButtonClick(int windowID, String tag) {
        togglePlayback();
    }


    @Override
    public void onTimeChanged(int windowID, long absoluteTime) {
        verticalToolBar.setCurrentTime(absoluteTime);
        horizontalToolBar.setCurrentTime(absoluteTime);
    }

    @Override
    public void onWindowError(int windowID) {
        // An error disables play and sound on both bars; onWindowPlaying turns them back on.
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setSoundEnabled(false);
        horizontalToolBar.setPlayEnabled(false);
        horizontalToolBar.setSoundEnabled(false);
    }

    @Override
    public void onWindowPlaying(int windowID) {
        // Only window 0 is handled. It enables play, sound, snapshot and progress dragging, and
        // shows sound as 1 when open and 0 when closed.
        if (windowID == getWindowId()) {
            verticalToolBar.setPlayEnabled(true);
            verticalToolBar.setSoundEnabled(true);
            verticalToolBar.setPlay(true);
            iv_first_icon.setEnabled(true);
            verticalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
            verticalToolBar.setRecordProgressBarTouchable(true);

            horizontalToolBar.setSnapshotEnabled(true);
            horizontalToolBar.setPlayEnabled(true);
            horizontalToolBar.setSoundEnabled(true);
            horizontalToolBar.setPlay(true);
            horizontalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
            horizontalToolBar.setRecordProgressBarTouchable(true);
        }
    }

    @Override
    public void loadWindowChannel(int windowID) {
        if (windowID == getWindowId()) {
            int timeLen = PlaybackFileUtils.getDuration(filePath);
            verticalToolBar.setRelativeStartTime(0L);
            verticalToolBar.setRelativeEndTime(timeLen);
            horizontalToolBar.setRelativeStartTime(0L);
            horizontalToolBar.setRelativeEndTime(timeLen);
            String url = PlaybackFileUtils.getThumbnailPath(filePath);
            if (!TextUtils.isEmpty(url)) {
                ((PlaybackPresenter) videoController).loadCover(windowID, "file://" + url, null, null);
            }
            String target = PlaybackFileUtils.getFileName(filePath);
            getTitleBar().setTitleTextCenter(target);
            titleText.setText(target);

            ((PlaybackPresenter) videoController).showPlayView(windowID);
        }
    }

    @Override
    public void onProgressChanged(PlaybackProgressListener playbackSeekBar, int position) {
        // Each drag step stores the position as the camera's start time; the play branch of
        // onProgressEnd relies on it.
        PlaybackCamera playbackCamera = videoView.getCamera(getWindowId());
        if (playbackCamera != null && playbackCamera instanceof LocalFileCamera) {
            LocalFileCamera localFileCamera = (LocalFileCamera) playbackCamera;
            localFileCamera.setStartTime(position);
        }
    }

    @Override
    public void onPlayStopped(int windowID) {
        // Recording stops for any window, but the controls reset only for window 0.
        if (videoView.isRecording(windowID)) {
            videoView.stopRecord(windowID);
        }
        if (windowID == getWindowId()) {
            verticalToolBar.resetControls();
            verticalToolBar.setRecordProgressBarTouchable(true);
            iv_first_icon.setEnabled(false);

            horizontalToolBar.resetControls();
            horizontalToolBar.setSnapshotEnabled(false);
            horizontalToolBar.setRecordProgressBarTouchable(true);
        }
    }

    @Override
    public void onPlayFinished(int windowID) {
        if (windowID != getWindowId()) {
            return;
        }
        // Rewinds the camera start to 0 so the next play begins at the start of the file, and
        // clears both progress bars.
        PlaybackCamera playbackCamera = videoView.getCamera(getWindowId());
        if (playbackCamera != null && playbackCamera instanceof LocalFileCamera) {
            LocalFileCamera localFileCamera = (LocalFileCamera) playbackCamera;
            localFileCamera.setStartTime(0);
        }
        verticalToolBar.resetProgress();
        horizontalToolBar.resetProgress();
    }

    @Override
    public void onPlayStateChanged(int windowID) {
        if (windowID != getWindowId()) {
            return;
        }
        PlayState playState = videoView.getPlayState(windowID);
        LogUtils.d("appvideo.MLRA", null == playState ? "null" : playState.name());
        // Pausing also ends any recording in progress.
        if (PlayState.PAUSE == playState) {
            horizontalToolBar.setPlay(false);
            verticalToolBar.setPlay(false);
            if (videoView.isRecording(windowID)) {
                videoView.stopRecord(windowID);
            }
        } else if (PlayState.PLAYING == playState) {
            verticalToolBar.setPlay(true);
            horizontalToolBar.setPlay(true);
        }
    }

    @Override
    int getWindowId() {
        // The whole screen uses one window, so every per-window call here addresses window 0.
        return 0;
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        return null;
    }
}
