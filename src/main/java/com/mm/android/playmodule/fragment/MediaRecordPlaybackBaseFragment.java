/*
 * Plays back one recorded clip from a device or the cloud and manages downloading that clip with a
 * progress bar. The clip, device and channel are read from the fragment arguments. A play request
 * goes through startPlay, which picks a play error type for the window, then through the network
 * check in checkPlayNetwork, then to handlePlayResult, which either plays or opens the password
 * dialog. A download starts through startDownload or the progress bar callbacks, and
 * trackDownloadEntity keeps at most one DownloadTaskListener registered with the download manager.
 * The inherited windowIndex field is shared state: the value 104 marks a password entered for a
 * download, and the listener checks for it.
 */
package com.mm.android.playmodule.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoLog;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.RecordRefreshUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.alarmrecord.event.DownloadStartedEvent;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.playmodule.downloadmanager.core.DownloadCallback;
import com.mm.android.playmodule.mvp.NetworkCheckCallback;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.ui.ImageViewWithTextLabelLayout;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlaybackFileUtils;
import com.mm.android.playmodule.utils.PlaybackTimeUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 回放、云录像 和 本地录像回放的公共Fragment
public abstract class MediaRecordPlaybackBaseFragment extends MediaPlaybackBaseFragment
        implements VideoEncryptInputDialog.EncryptInputListener, DownloadProgressBar.DownloadProgressListener {

    /**
     * Toolbar icons wired in initSubViews2; their integer tags 1, 2 and 4 are what onClick
     * switches on.
     */
    ImageViewWithTextLabelLayout recordIcon;
    ImageViewWithTextLabelLayout screenshotIcon;
    ImageViewWithTextLabelLayout deleteIcon;
    DownloadProgressBar downloadProgressBar;
    /**
     * The clip being shown; most actions return early when it is null because they dereference it
     * right after.
     */
    RecordInfo recordInfo;
    protected DHDevice device;
    protected DHChannel channel;
    protected String deviceSnCode;
    String channelUuid;
    ArrayList<RecordInfo> recordList;//记录录像列表
    /**
     * Set only when the record list argument is present; it falls back to -1 when the position key
     * is missing.
     */
    int recordPosition;//记录当前录像在列表中的位置

    // 缩略图地址 -> 是否仍在加载
    final HashMap<String, Boolean> loadingStates = new HashMap<>();
    /**
     * Cover thumbnail listener; every branch checks videoController for null and casts it to
     * PlaybackPresenter, so the controller must be of that type.
     */
    final SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The URI is marked finished before the cover is shown, so later failure or cancel
            // callbacks for the same URI fall back to the default cover.
            loadingStates.put(imageUri, false);
            if (videoController != null) {
                ((PlaybackPresenter) videoController).refreshCover(getWindowId());
            }
            super.onLoadingComplete(imageUri, view, loadedImage);
            ClickUtils.onImageLoaded(imageUri, (ImageView) view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A decoding failure still refreshes the cover. Any other failure shows the default
            // cover only when the file was not found or an earlier load of this URI had finished;
            // every other failure leaves the current cover as it is.
            if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                if (videoController != null) {
                    ((PlaybackPresenter) videoController).refreshCover(getWindowId());
                }
            } else {
                if (failReason.getCause() instanceof FileNotFoundException || isLoadComplete(imageUri)) {
                    if (videoController != null) {
                        ((PlaybackPresenter) videoController).showDefaultCover(getWindowId());
                    }
                }
            }
            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancel swaps in the default cover only if this URI had loaded before; a cancel
            // during a first load changes nothing.
            if (isLoadComplete(imageUri)) {
                if (videoController != null) {
                    ((PlaybackPresenter) videoController).showDefaultCover(getWindowId());
                }
            }
            super.onLoadingCancelled(imageUri, view);
        }
    };

    /**
     * Stops the selected window unless it already finished, then resets that window's cover
     * through updateOrientationDetector.
     */
    @Override
    protected void handleDisconnect(String msg) {
        if (videoView == null) {
            return;
        }
        // 播放已结束时不处理，否则停止播放
        if (videoView.getPlayState(videoView.getSelectedWinID()) != PlayState.FINISHED) {
            videoView.stop(videoView.getSelectedWinID());
            updateOrientationDetector();
        }
    }

    /**
     * Same decision as onResume: a paused window resumes through the network check, any state
     * other than FINISHED or no state restarts through startPlay, and a finished window is left
     * alone.
     */
    @Override
    protected void reconnectDevice(String uuid, String errorMsg) {
        if (videoView == null) {
            return;
        }
        int winID = videoView.getSelectedWinID();
        PlayState ps = videoView.getPlayState(winID);
        if (ps == PlayState.PAUSE) {
            resumePlay(winID);
        } else if ((ps != null) && (ps != PlayState.FINISHED)) {
            startPlay(winID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateDownloadProgressVisibility();
    }

    /**
     * Relies on downloadProgressBar having been found in initSubViews2; the listener is attached
     * only when the OEM config enables the bar, so a hidden bar reports no clicks here.
     */
    private void updateDownloadProgressVisibility(){
        if (!OemConfig.getInstance().isDownloadProgressBarEnabled()) {
            downloadProgressBar.setVisibility(View.GONE);
        }else{
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setDownloadProgressBarListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the map makes every URI count as not loaded again, so after reattaching,
        // failure and cancel callbacks won't switch to the default cover until a new load
        // completes.
        loadingStates.clear();
    }

    /**
     * Each argument key is optional; with no arguments bundle, recordInfo, device, channel and
     * recordList all stay null.
     */
    @Override
    protected void initViews() {
        if (getArguments() == null) {
            return;
        }
        if (getArguments().containsKey("MediaPlayBackRecordItem")) {
            recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
            if (recordInfo != null) {
                // The device cache is tried first, and the serialized DEVICE_INFO argument is only
                // a fallback, so a cached device wins over the one passed in.
                device = UnifiedApi.getDeviceCacheManager().getDevice(recordInfo.getDeviceSnCode());
                if (device == null && getArguments().containsKey("DEVICE_INFO")) {
                    device = (DHDevice) getArguments().getSerializable("DEVICE_INFO");
                }
                deviceSnCode = recordInfo.getDeviceSnCode();
            }
        }
        if (getArguments().containsKey("MediaPlayBackRecordList")) {
            recordList = (ArrayList<RecordInfo>) getArguments().getSerializable("MediaPlayBackRecordList");
            if (recordList != null) {
                recordPosition = getArguments().getInt("MediaPlayBackRecordPosition", -1);
            }
        }
        if (getArguments().containsKey("CHANNEL_UUID")) {
            channelUuid = getArguments().getString("CHANNEL_UUID");
            // CHANNEL_UUID is split into a device serial and a channel id for the cache lookup;
            // CHANNEL_INFO is used only when that lookup returns null.
            String sn = ChannelUuidUtils.getDeviceSn(channelUuid);
            String channelid = ChannelUuidUtils.getChannelId(channelUuid);
            channel = UnifiedApi.getDeviceCacheManager().getChannel(sn, channelid);
            if (channel == null && getArguments().containsKey("CHANNEL_INFO")) {
                channel = (DHChannel) getArguments().getSerializable("CHANNEL_INFO");
            }
        }
    }

    /**
     * Uses a 1200 ms double-click window rather than the no-argument check used by the snapshot
     * and download clicks.
     */
    void onRecordClick() {
        if (ClickUtils.isFastDoubleClick(1200L)) {
            return;
        }
        if (!registerActionReceiver()) {
            return;
        }
        startRecord(recordInfo.getDeviceSnCode());
    }

    /**
     * True only when the URI has an entry set to false, which onLoadingComplete writes; a URI
     * never seen returns false. The null check on the first lookup keeps the second from unboxing
     * a null Boolean.
     */
    protected boolean isLoadComplete(String uri) {
        return loadingStates.get(uri) != null && !loadingStates.get(uri);
    }

    /**
     * Returns false only when recordInfo is null, so callers can dereference it right after.
     */
    boolean registerActionReceiver() {
        if (recordInfo == null) {
            return false;
        }

        return true;
    }

    void onSnapshotClick() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (!registerActionReceiver()) {
            return;
        }
        playLocalFile(recordInfo.getDeviceSnCode());
    }

    /**
     * Snapshot and record start disabled and are enabled in onWindowPlaying once the window plays.
     * The tags set here are the integers onClick routes on, and commonHelper2 is handed to the
     * progress bar.
     */
    @Override
    protected void initSubViews2(View mLayout) {
        screenshotIcon = (ImageViewWithTextLabelLayout) mLayout.findViewById(R.id.iv_first_icon);
        screenshotIcon.setOnClickListener(this);
        recordIcon = (ImageViewWithTextLabelLayout) mLayout.findViewById(R.id.iv_second_icon);
        recordIcon.setOnClickListener(this);
        deleteIcon = (ImageViewWithTextLabelLayout) mLayout.findViewById(R.id.iv_third_icon);
        deleteIcon.setOnClickListener(this);

        screenshotIcon.setTag(1);
        recordIcon.setTag(2);
        deleteIcon.setTag(4);
        recordIcon.setEnabled(false);
        screenshotIcon.setEnabled(false);
        screenshotIcon.setIcon(R.drawable.play_module_livepreview_icon_screenshot_selector, false);
        recordIcon.setIcon(R.drawable.play_module_livepreview_icon_video_selector, false);
        deleteIcon.setIcon(R.drawable.play_module_playback_vertical_icon_delete_selector, false);
        downloadProgressBar = (DownloadProgressBar) mLayout.findViewById(R.id.download_progress_bar);
        downloadProgressBar.setPermissionHelper(commonHelper2);
    }

    /**
     * Every exit path calls trackViewOnClick exactly once, including the early returns taken while
     * a permission request is pending. Views without an Integer tag are left to super.onClick.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        super.onClick(v);
        if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int index = (Integer) v.getTag();
        // Snapshot and record both need read and write storage permission; when either is missing,
        // the action is deferred to the permission callback and runs only if granted.
        if (index == 1) {//截图
            UnifiedApi.getStatistics().onEvent("C06_playBack_snapshot", "C06_playBack_snapshot");
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        onSnapshotClick();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            onSnapshotClick();
        } else if (index == 2) {
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        onRecordClick();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            onRecordClick();
        } else if (index == 4) {
            // Delete needs no storage permission and goes straight to the confirmation dialogs.
            onDeleteClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Removes the cover when controls hide while the window plays. The cast requires
     * videoController to be a CloudPlaybackPresenter, and videoView is used without a null check.
     */
    @Override
    protected void hideControls() {
        super.hideControls();

        PlayState ps = videoView.getPlayState(getWindowId());
        if (videoController != null && ps == PlayState.PLAYING) {
            ((CloudPlaybackPresenter) videoController).hideCover(getWindowId());
        }
    }

    /**
     * The statistics event is logged before the double-click check, so rapid taps still count.
     * Sharing is refused while the clip is downloading and when its .mp4 name is missing from the
     * download directory listing; a null listing skips that check. The file is passed as a URI
     * from FileUtils.getUriForFile.
     */
    void shareRecord() {
        if(!isAdded()){
            return;
        }
        final String shareRecord = getString(R.string.common_share);
        UnifiedApi.getStatistics().onEvent("C12_cloud_Record_Share", "C12_cloud_Record_Share");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (recordInfo == null) {
            return;
        }
        if (DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).getDownloadingFile(recordInfo) != null) {
            showToastRes(R.string.play_module_downloading_record);
            return;
        }
        String[] fileNameArr = PlaybackTimeUtils.getRecordFilePaths(recordInfo, false);
        ArrayList<String> list = PlaybackFileUtils.listFileNames(UnifiedApi.getAppProvider().getDownloadDirectory(), ".mp4");
        // Only the first path from getRecordFilePaths is used, both for the name compared with the
        // listing and for the path that is shared.
        String oldName = PlaybackFileUtils.getFileName(fileNameArr[0]);
        String path = PlaybackFileUtils.getFilePath(oldName);
        if (list != null && !list.contains(oldName)) {
            showToastRes(R.string.play_record_share_download_first);
            return;
        }

        //分享文件
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(getActivity(), new File(path)));
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, shareRecord));
    }

    /**
     * Same name check as shareRecord, but a null directory listing counts as not downloaded.
     */
    private boolean isRecordDownloaded() {
        if (recordInfo == null) {
            return false;
        }
        ArrayList<String> list = PlaybackFileUtils.listFileNames(UnifiedApi.getAppProvider().getDownloadDirectory(), ".mp4");
        String[] fileNameArr = PlaybackTimeUtils.getRecordFilePaths(recordInfo, false);
        String oldName = PlaybackFileUtils.getFileName(fileNameArr[0]);
        return list != null && list.contains(oldName);
    }

    /**
     * On Wi-Fi the download starts at once. On mobile data the confirmation dialog appears only
     * while the static NetworkSwitchFlags.mobileTipRequired is set, and choosing continue clears
     * it, so later downloads skip the prompt. With no network, only a toast is shown.
     */
    void startDownload(final String urlName, final String realUrl) {
        if (recordInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.mobile_common_bec_common_network_unusual);
            return;
        }
        if (NetworkUtils.isWifiConnected(getActivity())) {
            startDownloadWithPath(urlName, realUrl);
        } else {
            if (!NetworkSwitchFlags.mobileTipRequired) {//用户已选择继续下载,不再提示
                startDownloadWithPath(urlName, realUrl);
                return;
            }
            // The progress dialog stays up while the confirmation dialog is open, and either
            // button dismisses it.
            showProgressDialog();
            if (getActivity() == null) {
                return;
            }

            LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.mobile_common_media_play_mobile_network_tip_title).setMessage(R.string.mobile_common_download_manager_using_cellular_network_tip).setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(LCAlertDialog dialog, int buttonID, boolean displayMsg) {
                    dismissProgressDialog();
                }
            }).setRightButton(R.string.common_download_continue, new LCAlertDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(LCAlertDialog dialog, int buttonID, boolean displayMsg) {
                    startDownloadWithPath(urlName, realUrl);
                    dismissProgressDialog();
                    NetworkSwitchFlags.mobileTipRequired = false;
                }
            }).build();
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Passes the serial as both arguments; startDownloadWithPath reads equal arguments as a
     * request to look up the stored password for that serial.
     */
    private void startDownloadRecord(final String devSn) {
        startDownload(devSn, devSn);
    }

    /**
     * Chooses between adding a plain download task and restarting with a password. Example: with
     * ("S1","S1") the second value becomes the stored password for S1; if that is empty or the
     * clip's encrypt mode is 0 it falls back to "S1", equal to urlName, so addDownloadTasks runs.
     * A non-empty password that differs from "S1" sends DownloadUrlTask to the executor instead.
     */
    private void startDownloadWithPath(String urlName, String devSn) {
        if (recordInfo == null) {
            return;
        }
        ArrayList<RecordInfo> infos = new ArrayList<>();
        infos.add(recordInfo);

        if(TextUtils.equals(urlName,devSn)){
            devSn = UnifiedApi.getDeviceProvider().getPassword(urlName);
        }
        // An unencrypted clip (mode 0) always takes the plain path, even when a password is stored
        // for the device.
        if(TextUtils.isEmpty(devSn) || recordInfo.getEncryptMode() == 0){
            devSn = urlName;
        }
        if(!TextUtils.isEmpty(devSn) && !TextUtils.equals(devSn, urlName)){
            TaskExecutor.execute(new DownloadUrlTask(devSn));
            return;
        }

        UnifiedApi.getDownloadProvider().addDownloadTasks(infos, urlName, UnifiedApi.getDeviceProvider().getDeviceName(urlName));
    }

    /**
     * Maps a LocalFileEntity status to the bar. 0 shows progress, 3 shows failure (error 11 as a
     * password error), 1 shows the default state, and 2 shows paused with zeroed progress. A null
     * entity means there is no download record. Any other status leaves the bar unchanged but
     * still goes to trackDownloadEntity.
     */
    private void onDownloadProgressMessage(Message msg) {
        LocalFileEntity entity = (LocalFileEntity) msg.obj;
        if (entity == null) {
            downloadProgressBar.showDefault();
        } else {
            LogUtils.d("29217", "onUpdateDownloadProgressBar(MediaRecordPlaybackBaseFragment.java:438)------->>" + entity.getStatus());
            int downloadStatus = entity.getStatus();
            if (downloadStatus == 0) {
                downloadProgressBar.setProgress(entity.getDownloadedBytes(), entity.getProgress(), entity.getSize());
                downloadProgressBar.showDownloading();
            } else if (downloadStatus == 3) {
                if(entity.getErrorCode() == 11){
                    downloadProgressBar.showPasswordError();
                }else {
                    downloadProgressBar.showFailed();
                }
            } else if (downloadStatus == 1) {
                downloadProgressBar.showDefault();
            } else if (downloadStatus == 2) {
                downloadProgressBar.setProgress(0L, 0.0F, entity.getSize());
                downloadProgressBar.showPaused();
            }
            trackDownloadEntity(entity);
        }
    }

    /**
     * Synchronized because it is called both on the UI thread and from DownloadUrlTask run by
     * TaskExecutor. Earlier listeners are detached first, and a new one is attached only for
     * status 2 or 0, so at most one is registered with the manager.
     */
    private synchronized void trackDownloadEntity(LocalFileEntity entity) {
        unbindDownloadListeners();
        if (entity.getStatus() == 2 || entity.getStatus() == 0) {
            DownloadTaskListener listener = new DownloadTaskListener(entity);
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).download(entity, listener);
            downloadTasks.add(listener);
        }
    }

    /**
     * Detaches every tracked listener from the download manager; callers do this before attaching
     * a new one and when the view or the download goes away.
     */
    private synchronized void unbindDownloadListeners() {
        for (DownloadTaskListener listener : downloadTasks) {
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).removeCallback(listener.downloadInfo, listener);
        }
    }

    /**
     * Delivered on a background thread, so the work is posted to the UI thread and isViewActive is
     * checked again there, because the view may be gone by the time it runs.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadStarted(final DownloadStartedEvent event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewActive()) {
                    return;
                }

                LocalFileEntity entity = event.getFileEntity();
                if (entity != null) {
                    trackDownloadEntity(entity);
                    downloadProgressBar.setTotalSize(entity.getSize());
                }
            }
        });
    }

    /**
     * A clip in the download list gets a dialog that also deletes its local download; any other
     * clip gets the plain delete dialog.
     */
    private void onDeleteClick() {
        if (recordInfo == null) {
            return;
        }
        //判断是否在下载列表中
        if (UnifiedApi.getDownloadProvider().isInDownloadList(recordInfo)) {
            showDeleteDownloadingDialog();
        } else {
            showDeleteDialog();
        }
    }

    private void showDeleteDownloadingDialog() {
        List<RecordInfo> downloadSelectList = new ArrayList<>();
        downloadSelectList.add(recordInfo);
        // If the provider finds no local file for the clip, the plain dialog is used instead;
        // otherwise only the first entity is named and deleted.
        final List<LocalFileEntity> fileEntities = UnifiedApi.getDownloadProvider().getLocalFiles(downloadSelectList);
        if (fileEntities.isEmpty()) {
            showDeleteDialog();
            return;
        }
        showProgressDialog();
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity()).setTitle(fileEntities.get(0).getName()).setMessage(R.string.common_download_is_delete_downloading_file).setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int buttonID, boolean displayMsg) {
                dismissProgressDialog();
            }
        }).setRightButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int buttonID, boolean displayMsg) {
                // The local download file is deleted before the record, so it is gone even if the
                // record delete then fails.
                dismissProgressDialog();
                UnifiedApi.getDownloadProvider().deleteDownloadFile(fileEntities.get(0));
                deleteRecord();
            }
        }).build();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    private void showDeleteDialog() {
        showProgressDialog();
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.play_file_is_delete_the_file).setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int buttonID, boolean displayMsg) {
                dismissProgressDialog();
            }
        }).setRightButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int buttonID, boolean displayMsg) {
                dismissProgressDialog();
                deleteRecord();
            }
        }).build();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    /**
     * Cloud header records are deleted through the list-only provider call; every other event type
     * also passes device serial, channel index and event type. The callback reads a Boolean from
     * msg.obj only when msg.what is 1; any other value counts as failure, and msg.arg1 becomes the
     * error tip.
     */
    private void deleteRecord() {
        final List<RecordInfo> recordInfoList = Collections.singletonList(recordInfo);
        showProgress(R.layout.play_module_common_progressdialog_layout);
        MessageCallback callback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isViewActive()) {
                    return;
                }

                dismissProgressDialog();
                boolean isDeleted = false;
                if (msg.what == 1) {
                    isDeleted = (Boolean) msg.obj;
                }
                if (isDeleted) {
                    // The refresh calendar comes from REMOVE_PUBLIC_RECORD_CALENDAR, or from the
                    // current time when the fragment has no arguments. The hosting activity then
                    // finishes with RESULT_OK.
                    RecordRefreshUtils.notifyRecordsChanged(getArguments() == null ? Calendar.getInstance() : (Calendar) getArguments().getSerializable("REMOVE_PUBLIC_RECORD_CALENDAR"));
                    showToastRes(R.string.common_delete_success);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showToastRes(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        };
        if (recordInfo.getEventType() == RecordInfo.RecordEventType.CloudHeaderRecord) {
            UnifiedApi.getRecordProvider().deleteRecords(recordInfoList, callback);
        } else {
            UnifiedApi.getRecordProvider().deleteRecords(recordInfoList, recordInfo.getDeviceSnCode(), recordInfo.getChannelIndex(), recordInfo.getEventType(), callback);
        }
    }

    /**
     * The last argument is 1 for a password meant for a download and 0 for playback; winID is
     * forwarded as given.
     */
    void showEncryptInputDialog(final int winID, boolean fromDownload) {
        PlayDialogHelper.showEncryptDialog(getActivity(), this, winID, PlayDialogHelper.getEncryptTip(deviceSnCode), false, fromDownload ? 1 : 0);
    }

    @Override
    public void onDialogDismiss(){
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    /**
     * The password dialog is dismissed before super.onDestroy so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        super.onDestroy();
    }

    /**
     * winID is not used; the fragment's own window is toggled, so a stopped or paused window
     * starts or resumes and a playing one would pause.
     */
    public void onPasswordConfirmed(int winID) {
        togglePlayPause();
    }

    public void onPasswordSaved(int winID) {
        togglePlayPause();
    }

    /**
     * Picks the play error type: 261 when the player reports RTSP auth failure, 260 when the
     * camera is encrypted but has no password, otherwise 259. CAN_PLAY is set false for the first
     * two and true for 259. The type is carried through checkPlayNetwork into handlePlayResult; a
     * window with no camera returns silently.
     */
    void startPlay(final int selwinID) {
        PlaybackCamera channelCameraInfo = videoView.getCamera(selwinID);
        if (channelCameraInfo == null) {
            return;
        }
        String password = channelCameraInfo.getPassword();

        int playErrorType = 259;
        if (videoView.getBooleanProperty(selwinID, "lc.player.property.RTSP_AUTH_FAILED")) {
            videoView.setBooleanProperty(selwinID, "lc.player.property.CAN_PLAY", false);
            playErrorType = 261;
        } else if (TextUtils.isEmpty(password) && channelCameraInfo.isEncrypt()) {
            videoView.setBooleanProperty(selwinID, "lc.player.property.CAN_PLAY", false);
            playErrorType = 260;
        } else {
            videoView.setBooleanProperty(selwinID, "lc.player.property.CAN_PLAY", true);
        }

        checkPlayNetwork(selwinID, playErrorType);
    }

    /**
     * Camera type flags and password are read before the asynchronous network check, and
     * windowIndex takes the play error type, replacing any earlier 104. Wi-Fi, allowed mobile and
     * plain mobile all go to handlePlayResult; no network only shows a toast.
     */
    protected void checkPlayNetwork(final int selwinID, final int playErrorType) {
        final PlaybackCamera winCameraInfo = videoView.getCamera(selwinID);
        if (winCameraInfo == null) {
            return;
        }
        final boolean isDev = winCameraInfo instanceof DevRecordCamera;
        final boolean isCloud = winCameraInfo instanceof CloudRecordCamera;
        final String password = winCameraInfo.getPassword();
        windowIndex = playErrorType;
        PlayDialogHelper.checkNetwork(getActivity(), new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                handlePlayResult(selwinID, isCloud, isDev, password, winCameraInfo, playErrorType);
            }

            @Override
            public void onCheckStart() {
                showProgressDialog();
            }

            @Override
            public void onRefreshControls() {
                updateOrientationDetector();
            }

            @Override
            public void onCheckEnd() {
                dismissProgressDialog();
            }

            @Override
            public void onMobileAllowed() {
                handlePlayResult(selwinID, isCloud, isDev, password, winCameraInfo, playErrorType);
                dismissProgressDialog();
                // Unlike onMobileNetwork, this path also clears the static playMobileTipRequired
                // flag.
                NetworkSwitchFlags.playMobileTipRequired = false;
            }

            @Override
            public void onMobileNetwork() {
                handlePlayResult(selwinID, isCloud, isDev, password, winCameraInfo, playErrorType);
                showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
            }

            @Override
            public void onNoNetwork() {
                showToastRes(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    /**
     * Resets the selected window's cover by camera type. A device camera has its cover cleared,
     * then refreshed when covers are supported or replaced with the default, and its file name
     * emptied when the device supports local records. A cloud camera gets the default cover, and
     * any other camera, or none, is left unchanged. With a cloud or device camera, videoController
     * must be a non-null PlaybackPresenter.
     */
    void updateOrientationDetector() {
        if (videoView == null) {
            return;
        }
        int winID = videoView.getSelectedWinID();
        PlaybackCamera winCameraInfo = videoView.getCamera(winID);
        boolean isCloud = winCameraInfo instanceof CloudRecordCamera;
        boolean isDev = winCameraInfo instanceof DevRecordCamera;
        if (isCloud || isDev) {
            if (isDev) {
                ((PlaybackPresenter) videoController).setCover(videoView.getSelectedWinID(), null);
                if (MediaPlayFuncSupportUtils.isCoverSupported(channel, device, winCameraInfo)) {
                    ((PlaybackPresenter) videoController).refreshCover(winID);
                } else {
                    ((PlaybackPresenter) videoController).showDefaultCover(winID);
                }
                if (MediaPlayFuncSupportUtils.supportsRecordType(device, RecordInfo.RecordType.DeviceLocal)) {
                    ((DevRecordCamera) winCameraInfo).setFileName("");
                }
            } else {
                ((PlaybackPresenter) videoController).showDefaultCover(winID);
            }
        }
    }

    /**
     * 261 opens the password dialog in download mode and 260 in playback mode, both for window 0.
     * Otherwise play starts directly when recordInfo is null, or when a password exists and no
     * public cloud cover is pending. Example: a cloud camera with an empty password and encrypt
     * mode 1 opens the dialog; the same clip with mode 0 plays.
     */
    private void handlePlayResult(int selwinID, boolean isCloud, boolean isDev, String password, PlaybackCamera winCameraInfo, int playErrorType) {
        if (playErrorType == 261) {
            showEncryptInputDialog(0, true);
        } else if (playErrorType == 260) {
            showEncryptInputDialog(0, false);
        } else {//播放
            boolean isShowGif = false;
            // For a public cloud clip, true while the cover still shows and its background
            // thumbnail has not finished loading; the clip then goes through the encryption checks
            // below even when a password is known.
            if(recordInfo!=null && recordInfo.getType() == RecordInfo.RecordType.PublicCloud){
                isShowGif = ((PlaybackPresenter) videoController).isCoverShowing(selwinID) && !isLoadComplete(recordInfo.getBackgroudThumbUrl());
            }
            if (recordInfo == null || (!TextUtils.isEmpty(password) && !isShowGif)) {
                videoView.play(selwinID);
            } else if (isCloud && recordInfo.getEncryptMode() == 1) {
                showEncryptInputDialog(0, false);
            } else if (isDev && ((DevRecordCamera) winCameraInfo).isEncrypt()) {
                showEncryptInputDialog(0, false);
            } else {
                videoView.play(selwinID);
            }
        }
    }

    void resumePlay(int winID) {
        playWithPermission(winID, false);
    }

    /**
     * windowIndex becomes 102, which replaces the 104 marker the download listener looks for.
     * Every network outcome resumes the window, including no network; the mobile and no-network
     * cases add a toast.
     */
    private void playWithPermission(final int winID, final boolean isTogglePlayPause) {
        windowIndex = 102;
        PlayDialogHelper.checkNetwork(getActivity(), new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                videoView.resume(winID);
            }

            @Override
            public void onCheckStart() {
                showProgressDialog();
            }

            @Override
            public void onCheckEnd() {
                dismissProgressDialog();
            }

            @Override
            public void onMobileAllowed() {
                videoView.resume(winID);
                dismissProgressDialog();
                NetworkSwitchFlags.playMobileTipRequired = false;
            }

            @Override
            public void onMobileNetwork() {
                videoView.resume(winID);
                showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
            }

            @Override
            public void onNoNetwork() {
                videoView.resume(winID);
                showToastRes(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    /**
     * Runs before super.onResume and only when the window's POPUP_WINDOW_SHOWN property is false.
     * A paused window resumes, other states except FINISHED or no state restart, and a finished
     * window stays as it is.
     */
    @Override
    public void onResume() {
        if (!videoView.getBooleanProperty(getWindowId(), "POPUP_WINDOW_SHOWN")) {
            int winID = videoView.getSelectedWinID();
            PlayState ps = videoView.getPlayState(winID);
            if (ps == PlayState.PAUSE) {
                resumePlay(winID);
            } else if ((ps != null) && (ps != PlayState.FINISHED)) {
                startPlay(winID);
            }
        }
        super.onResume();
    }

    /**
     * A playing window is paused, a paused one is left as is, and every other state, including no
     * state, is stopped. The timing logs bracket the whole method, super.onPause included.
     */
    @Override
    public void onPause() {
        DateUtils.logTime("fragment_on_pause_begin_time");
        PlayState ps = videoView.getPlayState(getWindowId());
        if (ps != PlayState.PAUSE) {
            if (ps == PlayState.PLAYING) {
                videoView.pause(getWindowId());
            } else {
                videoView.stop(getWindowId());
            }
        }
        super.onPause();
        DateUtils.logTime("fragment_on_pause_end_time");
    }

    @Override
    public void onToolbarClick(View view, int toolBarTag) {
        if (toolBarTag == 7) {//截图
            // Toolbar tag 7 maps to the snapshot action and tag 6 to onRecordClick, with
            // the same permission gate as onClick.
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        onSnapshotClick();
                    }
                });
                return;
            }
            onSnapshotClick();
        } else if (toolBarTag == 6) {
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        onRecordClick();
                    }
                });
                return;
            }
            onRecordClick();
        }
        super.onToolbarClick(view, toolBarTag);
    }

    @Override
    public void onRecordToggled(int curWin) {
        // 如果不是选窗口，返回
        if (curWin != videoView.getSelectedWinID()) {
            return;
        }
        // The start time is stored both in recordStartTime and as a player property, so the stop
        // branch can read it back. The record progress bars stay untouchable while recording runs.
        if (videoView.isRecording(curWin)) {
            horizontalToolBar.setRecordProgressBarTouchable(false);
            verticalToolBar.setRecordProgressBarTouchable(false);
            recordIcon.setSelected(true);
            horizontalToolBar.setRecord(1);
            showCustomToast(videoView.getResources().getString(R.string.play_module_video_media_start_record), R.drawable.play_module_menu_record_hor_normal);
            recordStartTime = System.currentTimeMillis();
            VideoLog.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + recordStartTime);
            videoView.setObjectProperty(curWin, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", recordStartTime);
        } else {
            horizontalToolBar.setRecordProgressBarTouchable(true);
            verticalToolBar.setRecordProgressBarTouchable(true);
            recordIcon.setSelected(false);
            horizontalToolBar.setRecord(0);
            videoView.getStringProperty(curWin, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
            String snapPath = videoView.getStringProperty(curWin, "lc.player.property.PLAYER_RECORD_PATH");
            // On stop, the player property wins and the field is only a fallback; the field is
            // reset to 0 at the end.
            Serializable startTimeSer = (Serializable) videoView.getObjectProperty(curWin, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            Long startTime = recordStartTime;
            if (startTimeSer != null) {
                startTime = (Long) startTimeSer;
            }
            VideoLog.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + startTime);

            showDefaultShade();

            // frameType is 5 when the view is maximised, otherwise the window's index. The second
            // entry of the renamed file pair is shown as a thumbnail, and a hide is scheduled on
            // the handler.
            int frameType = videoView.isMaxWindow() ? 5 : videoView.getWindowIndex(curWin);
            String[] renameRecordfiles = renameRecordFiles(startTime, snapPath);

            if (thumbImageView != null) {
                thumbImageView.show(renameRecordfiles[1], videoView, frameType);
            }
            PlayDialogHelper.scheduleThumbHide(getHandler());

            recordStartTime = 0L;

        }
    }

    /**
     * Pausing stops any recording and disables the record controls. Playing enables them except
     * for a cloud camera whose record mode is not 1. Example: a CloudRecordCamera in mode 0 gives
     * false, while a DevRecordCamera gives true in any mode. Other states leave the toolbars
     * unchanged.
     */
    @Override
    public void onPlayStateChanged(int winID) {
        if (winID != getWindowId()) {
            return;
        }
        UnifiedApi.getStatistics().onEvent("C02_playBack_playOrPause", "C02_playBack_playOrPause");
        if (PlayState.PAUSE == videoView.getPlayState(winID)) {
            if (videoView.isRecording(winID)) {
                videoView.stopRecord(winID);
            }

            verticalToolBar.setPlay(false);
            recordIcon.setEnabled(false);

            horizontalToolBar.setPlay(false);
            horizontalToolBar.setRecordEnabled(false);
        } else if (PlayState.PLAYING == videoView.getPlayState(winID)) {
            verticalToolBar.setPlay(true);
            horizontalToolBar.setPlay(true);
            int recordState = videoView.getRecordMode(winID);
            PlaybackCamera playerCameraInfo = videoView.getCamera(winID);
            boolean isCloudRecord = playerCameraInfo != null;
            isCloudRecord = isCloudRecord && (playerCameraInfo instanceof CloudRecordCamera);
            recordIcon.setEnabled(!isCloudRecord || recordState == 1);
            horizontalToolBar.setRecordEnabled(!isCloudRecord || recordState == 1);
        }
    }

    /**
     * Enables snapshot and record once the fragment's own window plays, without the cloud check
     * that onPlayStateChanged makes, and removes the cover; the cast needs videoController to be a
     * CloudPlaybackPresenter.
     */
    @Override
    public void onWindowPlaying(int winID) {
        super.onWindowPlaying(winID);
        if (winID != getWindowId()) {
            return;
        }

        screenshotIcon.setEnabled(true);
        recordIcon.setEnabled(true);
        if (videoController != null) {
            ((CloudPlaybackPresenter) videoController).hideCover(getWindowId());
        }
    }

    /**
     * A paused window resumes through the network check; null, STOPPED or FINISHED restart through
     * startPlay; PLAYING pauses; any other state is ignored.
     */
    void togglePlayPause() {
        int selwinID = getWindowId();
        PlayState ps = videoView.getPlayState(selwinID);
        if (ps == PlayState.PAUSE) {
            playWithPermission(selwinID, true);
        } else if ((ps == null) || (ps == PlayState.STOPPED) || (ps == PlayState.FINISHED)) {//结束才可以重新播放
            startPlay(selwinID);
        } else if (ps == PlayState.PLAYING) {
            videoView.pause(selwinID);
            PlaybackCamera winCameraInfo = videoView.getCamera(selwinID);
            if (winCameraInfo != null) {
                boolean isCloudRecord = winCameraInfo instanceof CloudRecordCamera;
            }
        }
    }

    /**
     * Toolbar tag 2 shares the clip; other tags do nothing here.
     */
    public void onToolbarAction(int toolBarTag) {

        if (toolBarTag == 2) {
            shareRecord();
        }
    }

    // 下载事件错误回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFailed(DownloadFailedEvent event) {
        // Delivered on the main thread, so the bar and dialog are touched directly.
        downloadProgressBar.showFailed();
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    /**
     * Shows finished at once when the .mp4 is already present. Otherwise an executor thread
     * reconciles the stored entity with the download manager: running becomes 0 with live progress
     * (0 if none), stopped becomes 2, and any status other than 1 becomes 3. The result, null
     * included, goes to onDownloadProgressMessage on the UI thread. The lookups use the recordInfo
     * field; the parameter is only checked for null.
     */
    protected void startDownloadTask(RecordInfo recordInfo) {
        if (recordInfo == null) {
            return;
        }
        if (isRecordDownloaded()) {
            downloadProgressBar.showFinished();
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    DownloadManager downloadManager = DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext());
                    if (downloadManager != null) {
                        LocalFileEntity entity = UnifiedApi.getDownloadProvider().getLocalFile(MediaRecordPlaybackBaseFragment.this.recordInfo.getStringId());
                        if (entity != null) {
                            if (downloadManager.isRunning(entity)) {
                                entity.setStatus(0);
                                LocalFileEntity downloadEntity = downloadManager.getDownloadingFile(MediaRecordPlaybackBaseFragment.this.recordInfo);
                                entity.setProgress(downloadEntity == null
                                        ? 0f
                                        : downloadEntity.getProgress());
                            } else if (downloadManager.isStopped(entity)) {
                                entity.setStatus(2);
                            } else if (entity.getStatus() != 1) {
                                entity.setStatus(3);
                            }
                        }
                        final Message message = Message.obtain();
                        message.obj = entity;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDownloadProgressMessage(message);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Goes through downloadIfNotBusy, which applies a double-click check before
     * startDownloadRecord.
     */
    @Override
    public void onDownloadStartClick() {
        downloadIfNotBusy();
    }

    /**
     * Without a local record, a fresh download is set up through the network gate. With one,
     * listeners are detached, status is set to 2 with zero progress, the task restarts and a new
     * listener is tracked; this restart path skips startDownload's network checks.
     */
    @Override
    public void onDownloadClick(){
        UnifiedApi.getStatistics().onEvent("C11_cloud_Record_Download", "C11_cloud_Record_Download");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (recordInfo == null) {
            return;
        }
        LocalFileEntity downloadFile = UnifiedApi.getDownloadProvider().getLocalFile(recordInfo.getStringId());
        if (downloadFile == null) {
            startDownloadRecord(recordInfo.getDeviceSnCode());
        } else {
            unbindDownloadListeners();
            downloadFile.setStatus(2);
            downloadFile.setProgress(0f);
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).startTask(downloadFile);
            trackDownloadEntity(downloadFile);
        }
    }

    /**
     * windowIndex 104 tells the download listener that the open password dialog belongs to this
     * download, so progress past ten percent closes it and error 11 shows a tip in it.
     */
    @Override
    public void onDownloadPasswordClick() {
        windowIndex = 104;
        showEncryptInputDialog(getWindowId(), false);
    }

    /**
     * Stops a task only if the manager reports one running for this clip; the bar shows cancelled
     * and listeners are detached either way.
     */
    @Override
    public void onDownloadCancelClick() {
        LocalFileEntity entity = DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).getDownloadingFile(recordInfo);
        if (entity != null) {
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).stopTask(entity);
        }
        downloadProgressBar.showCancelled();
        unbindDownloadListeners();
    }

    private void downloadIfNotBusy() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (recordInfo != null) {
            startDownloadRecord(recordInfo.getDeviceSnCode());
        }
    }

    /**
     * Listeners are detached before the view is destroyed, so later download callbacks no longer
     * reach this fragment's bar through them.
     */
    @Override
    public void onDestroyView() {
        unbindDownloadListeners();
        super.onDestroyView();
    }

    /**
     * One listener per tracked LocalFileEntity; status changes are written to that entity, and UI
     * work is posted to the UI thread only while the fragment has an activity.
     */
    class DownloadTaskListener implements DownloadCallback {
        private final LocalFileEntity downloadInfo;

        public DownloadTaskListener(LocalFileEntity downloadFile) {
            this.downloadInfo = downloadFile;
        }

        @Override
        public void onCompleted() {
            // Status 1 is set before the UI post, so a later onProgress, which acts only on 2 or
            // 0, skips the update.
            downloadInfo.setStatus(1);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressBar.showFinished();
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            LogUtils.d("29217", "onDownloadFail(MediaRecordPlaybackBaseFragment.java:1192)------->>");
            // Status 3 is written before the post; the view shown depends on the error code that
            // onError may have stored, 11 giving the password error view.
            downloadInfo.setStatus(3);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(downloadInfo.getErrorCode()==11){
                            downloadProgressBar.showPasswordError();
                        }else {
                            downloadProgressBar.showFailed();
                        }
                    }
                });
            }
        }

        /**
         * Status is checked on the callback thread and again on the UI thread because it can
         * change in between. Example: 5,000,000 of 20,000,000 bytes gives per 0.25.
         */
        @Override
        public void onProgress(final long downloaded, final long total, final int bitRate) {
            int downloadStatus = downloadInfo.getStatus();
            if ((downloadStatus == 2 || downloadStatus == 0) && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int downloadStatus = downloadInfo.getStatus();
                        if(downloadStatus == 2 || downloadStatus == 0) {
                            downloadInfo.setStatus(0);
                            float per = (float) ((double) downloaded / total);
                            downloadInfo.setProgress(per);
                            downloadProgressBar.updateProgress(downloaded, per, total);
                            downloadProgressBar.showDownloading();
                            // Once more than ten percent has arrived for a password entered from
                            // the download bar, the password is treated as accepted: the dialog is
                            // cleared, closed and a toast is shown.
                            if (per > 0.1 && windowIndex == 104) {
                                VideoEncryptInputDialog inputDialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                                if (inputDialog != null && inputDialog.isVisible()) {
                                    inputDialog.clearPassword();
                                    inputDialog.hideSoftInput();
                                    inputDialog.dismiss();
                                    showToastRes(R.string.common_download_start_check_in_download_list);
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Marks the entity downloading; the toast pointing to the download list is skipped while
         * the password dialog is visible.
         */
        @Override
        public void onResumed() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadInfo.setStatus(0);
                        VideoEncryptInputDialog inputDialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                        if (inputDialog == null || !inputDialog.isVisible()) {
                            showToastRes(R.string.common_download_start_check_in_download_list);
                        }
                    }
                });
            }
        }

        /**
         * Only 5001 and 11 are handled. 5001 shows a toast using the app context; 11 shows a tip
         * in the download password dialog and stores the code so onFailed shows the password
         * error. Other codes are only logged.
         */
        @Override
        public void onError(final int errorCode) {
            LogUtils.d("29217", "onDownloadError(MediaRecordPlaybackBaseFragment.java:1270)------->>" + errorCode);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context mContext = UnifiedApi.getAppProvider().getAppContext();
                        if (errorCode == 5001) {
                            Toast.makeText(mContext, ErrorCodeUtils.getErrorMessage(errorCode, mContext), Toast.LENGTH_SHORT).show();
                        }else if (errorCode == 11){//密码错误
                            VideoEncryptInputDialog inputDialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                            if (windowIndex == 104 && inputDialog != null && inputDialog.isVisible()) {
                                inputDialog.showErrorTip(R.string.device_manager_password_error);
                            }
                            downloadInfo.setErrorCode(errorCode);
                        }
                    }
                });
            }
        }

        @Override
        public void onRemoved() {

        }
    }

    /**
     * Restarts a download with a password; the url field is the value passed to setPassword.
     */
    private class DownloadUrlTask implements Runnable{
        final String url;

        DownloadUrlTask(String url){
            this.url = url;
        }

        public String getUrl(){
            return this.url;
        }

        @Override
        public void run() {
            // Runs through TaskExecutor and reads recordInfo when it runs. Without a local record
            // a normal task is added and the password is not applied. Otherwise the entity is
            // reset before restarting.
            LocalFileEntity downloadFile = UnifiedApi.getDownloadProvider().getLocalFile(recordInfo.getStringId());
            if (downloadFile == null) {
                ArrayList<RecordInfo> infos = new ArrayList<>();
                infos.add(recordInfo);
                UnifiedApi.getDownloadProvider().addDownloadTasks(infos, recordInfo.getDeviceSnCode(), UnifiedApi.getDeviceProvider().getDeviceName(recordInfo.getDeviceSnCode()));
            } else {
                unbindDownloadListeners();
                downloadFile.setStatus(2);
                downloadFile.setProgress(0f);
                downloadFile.setPassword(getUrl());
                // Resetting the error code from 11 to -1 means a new failure shows as generic
                // unless onError records 11 again.
                downloadFile.setErrorCode(-1);
                downloadFile.setDownloadedBytes(0L);
                DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).startTask(downloadFile);
                trackDownloadEntity(downloadFile);
            }
        }
    }

    /**
     * Empty body, so calls here change nothing; stopping playback on disconnect happens in
     * handleDisconnect.
     */
    public void onDisconnect(int winID, String disconnectMsg) {
    }

    /**
     * Listeners attached by trackDownloadEntity; unbindDownloadListeners walks this list to detach
     * them from the manager.
     */
    private final List<DownloadTaskListener> downloadTasks = new LinkedList<>();

    /**
     * Start time of the current recording in milliseconds, 0 when none; onRecordToggled falls back
     * to it when the player property is missing.
     */
    private Long recordStartTime = 0L;
}
