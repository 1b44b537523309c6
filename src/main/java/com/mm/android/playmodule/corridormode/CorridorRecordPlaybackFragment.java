/*
 * Plays back one recorded clip, from cloud or device storage, in a corridor-mode player window and
 * drives the record, capture, share, download and delete actions around it. The arguments give the
 * record and channel; the device and channel are looked up from them. Play requests pass a network
 * check and then a password gate before reaching the player view, and resume requests pass the
 * network check alone. Player, record and image-load callbacks update the presenter's cover and
 * the control bar for the selected window. Downloads and deletes go through provider singletons,
 * and a successful delete finishes the host activity with RESULT_OK.
 */
package com.mm.android.playmodule.corridormode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoLog;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelUuidHelper;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.NetworkTipEvent;
import com.mm.android.mobilecommon.eventbus.event.RecordDownloadEvent;
import com.mm.android.mobilecommon.utils.CalendarUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.playmodule.listener.NetworkCheckCallback;
import com.mm.android.playmodule.listener.PlayWindowListener;
import com.mm.android.playmodule.presenter.PlaybackPresenter;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PerfTimer;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlaybackFileUtils;
import com.mm.android.playmodule.utils.RecordNameUtils;
import com.mm.android.unifiedapimodule.ProviderManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the player view, control bar, presenter and window helpers through the parent
 * class; every cast of presenter here assumes it is a PlaybackPresenter.
 */
public abstract class CorridorRecordPlaybackFragment extends CorridorPlaybackFragment
        implements VideoEncryptInputDialog.OnInputListener, PlayWindowListener {

    /**
     * Resolved in loadArguments from the record's device serial, so it stays null when no record
     * argument was given.
     */
    protected DHDevice device;
    /**
     * Resolved from the CHANNEL_UUID argument independently of device, so the two can come from
     * different sources.
     */
    protected DHChannel channel;
    String channelUuid;

    /**
     * The clip being played; most actions return early while it is null, which hasRecord reports.
     */
    RecordInfo recordInfo;

    @Override
    protected void onWindowStopped(String devId) {
        // A window that is already stopped is left alone, so the controls are not reset twice.
        if (playerView == null || playerView.isWindowStopped(playerView.getSelectedWinID())) {
            return;
        }
        playerView.stop(playerView.getSelectedWinID());
        updateWindowControls();
    }

    @Override
    protected void onWindowSelected(String selectedDevId, String keyword) {
        if (playerView == null) {
            return;
        }
        // Same decision as onResume: a paused window is resumed, and any other known state except
        // FINISHED goes through the full play path with its password check.
        int windowId = playerView.getSelectedWinID();
        PlayState playState = playerView.getPlayState(windowId);
        if (playState == PlayState.PAUSE) {
            resumeWindow(windowId);
        } else if (playState != null && playState != PlayState.FINISHED) {
            playWindow(windowId);
        }
    }

    boolean hasRecord() {
        return recordInfo != null;
    }

    @Override
    protected void loadArguments() {
        // Each key is read only if present, so a record without a channel UUID (or the reverse)
        // leaves the other fields null.
        if (getArguments() == null) {
            return;
        }
        if (getArguments().containsKey("MediaPlayBackRecordItem")) {
            recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
            if (recordInfo != null) {
                device = ProviderManager.getDeviceProvider().getDevice(recordInfo.getDeviceSnCode());
            }
        }
        if (getArguments().containsKey("CHANNEL_UUID")) {
            channelUuid = getArguments().getString("CHANNEL_UUID");
            // The channel UUID is split into a device serial and a channel id, which together key
            // the provider lookup.
            String devSn = ChannelUuidHelper.getDeviceSn(channelUuid);
            String channelId = ChannelUuidHelper.getChannelId(channelUuid);
            channel = ProviderManager.getDeviceProvider().getChannel(devSn, channelId);
        }
    }

    /**
     * Maps an image URI to a flag; within this class an entry is only ever written as false, when
     * loading completes, so isImageLoading is true exactly for URIs whose load has finished.
     */
    final HashMap<String, Boolean> loadingStates = new HashMap<>();
    final SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Recording the finished state first lets later failure or cancel callbacks, and
            // playWithPermission, know this thumbnail did load.
            loadingStates.put(imageUri, false);
            if (presenter != null) {
                ((PlaybackPresenter) presenter).hideCover(getCurrentWindowId());
            }
            super.onLoadingComplete(imageUri, view, loadedImage);
            // Binds the URI to the view after the base listener has run.
            ClickUtils.bindImageUri(imageUri, (ImageView) view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A decode failure keeps the cover visible; playWithPermission reads a visible cover
            // on a cloud camera as a sign the clip needs a password.
            if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                if (presenter != null) {
                    ((PlaybackPresenter) presenter).showCover(getCurrentWindowId());
                }
            } else if ((failReason.getCause() instanceof FileNotFoundException || isImageLoading(imageUri))
                    && presenter != null) {
                ((PlaybackPresenter) presenter).hideCover(getCurrentWindowId());
            }
            super.onLoadingFailed(imageUri, view, failReason);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load hides the cover only if that URI had already loaded once; otherwise
            // the cover stays as it is.
            if (isImageLoading(imageUri) && presenter != null) {
                ((PlaybackPresenter) presenter).hideCover(getCurrentWindowId());
            }
            super.onLoadingCancelled(imageUri, view);
        }
    };

    protected boolean isImageLoading(String imageUri) {
        // The null check comes first because the map holds Boolean objects, and unboxing a missing
        // entry would throw.
        return loadingStates.get(imageUri) != null && !loadingStates.get(imageUri);
    }

    // 点击录像控制栏 - 录像
    void onRecordClick() {
        // Uses a longer 1200 ms debounce than capture, which uses the default interval.
        if (ClickUtils.isFastDoubleClick(1200L)) {
            return;
        }
        if (!hasRecord()) {
            return;
        }
        // The record path is built from the clip's device serial plus two fixed tags; startRecord
        // belongs to the parent class.
        startRecord(PlaybackFileUtils.buildRecordPath(recordInfo.getDeviceSnCode(), "LCORRIDOR", "L"));
    }

    // 点击录像控制栏 - 抓拍
    void onCaptureClick() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (!hasRecord()) {
            return;
        }
        capture(recordInfo.getDeviceSnCode());
    }

    // 分享已下载的录像
    void shareRecord() {
        if (!isAdded()) {
            return;
        }
        String shareTitle = getString(R.string.common_share);
        // The statistics event fires before the debounce and null checks, so rejected taps are
        // counted too.
        ProviderManager.getStatisticsProvider().onEvent("C12_cloud_Record_Share", "C12_cloud_Record_Share");
        if (ClickUtils.isFastDoubleClick()) return;
        if (recordInfo == null) {
            return;
        }
        // A clip still downloading cannot be shared; the user is told so rather than being sent to
        // the download-first message.
        if (DownloadManager.getInstance(ProviderManager.getAppProvider().getAppContext()).getDownloadingTask(recordInfo) != null) {
            showToastRes(R.string.play_module_downloading_record);
            return;
        }
        // Element 0 of the built paths is the save location; its file name is matched against the
        // .mp4 files in the download directory.
        String[] saveDirAndPath = PlaybackFileUtils.buildDownloadPaths(recordInfo.getDeviceSnCode(), RecordNameUtils.getRecordName(recordInfo, false), recordInfo.getStartTime());
        ArrayList<String> downloadedList = PlaybackFileUtils.listFileNames(ProviderManager.getAppProvider().getDownloadDirectory(), ".mp4");
        String filePath = PlaybackFileUtils.getFileName(saveDirAndPath[0]);
        String uriPath = PlaybackFileUtils.getFilePath(filePath);
        // Sharing needs the local file, so a clip not found among downloaded files shows a
        // download-first toast.
        if (!downloadedList.contains(filePath)) {
            showToastRes(R.string.play_record_share_download_first);
            return;
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        // The file is wrapped in a content URI so the receiving app can read it, and the chooser
        // lets the user pick the target.
        Uri content = FileUtils.getUriForFile(getActivity(), new File(uriPath));
        shareIntent.putExtra("android.intent.extra.STREAM", content);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, shareTitle));
    }

    boolean isRecordDownloaded() {
        if (recordInfo == null) {
            return false;
        }
        // Same match as shareRecord: the file name from the first built path must appear among the
        // .mp4 names in the download directory.
        return PlaybackFileUtils.listFileNames(ProviderManager.getAppProvider().getDownloadDirectory(), ".mp4").contains(PlaybackFileUtils.getFileName(PlaybackFileUtils.buildDownloadPaths(recordInfo.getDeviceSnCode(), RecordNameUtils.getRecordName(recordInfo, false), recordInfo.getStartTime())[0]));
    }

    private void downloadRecordWithNetworkCheck(final String downloadPath, final String savePath) {
        if (recordInfo == null) {
            return;
        }

        // With no network at all nothing is queued; only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.mobile_common_bec_common_network_unusual);
            return;
        }

        // Wi-Fi downloads start at once; on cellular the confirm dialog appears only while the
        // process-wide showDownloadMobileTip flag is still true.
        if (NetworkUtils.isWifiConnected(getActivity())) {
            startRecordDownload(downloadPath, savePath);
        } else if (NetworkTipEvent.showDownloadMobileTip) {
            if (getActivity() == null) {
                return;
            }
            // The loading dialog sits behind the alert, and both buttons hide it again.
            showLoadingDialog();
            LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
            builder.setTitle(R.string.mobile_common_media_play_mobile_network_tip_title);
            builder.setMessage(R.string.mobile_common_download_manager_using_cellular_network_tip);
            builder.setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                    hideLoadingDialog();
                }
            });
            builder.setPositiveButton(R.string.common_download_continue, new LCAlertDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                    startRecordDownload(downloadPath, savePath);
                    hideLoadingDialog();
                    // Clearing the static flag after one confirmation means later cellular
                    // downloads in this process skip the dialog.
                    NetworkTipEvent.showDownloadMobileTip = false;
                }
            });
            builder.build().show(getActivity().getSupportFragmentManager(), "dialog");
        } else {
            startRecordDownload(downloadPath, savePath);
        }
    }

    void downloadRecord(String savePath) {
        // Passing the same path twice is the signal startRecordDownload uses to look up an
        // encryption key for it.
        downloadRecordWithNetworkCheck(savePath, savePath);
    }

    private void startRecordDownload(String downloadPath, String savePath) {
        if (recordInfo == null) {
            return;
        }
        ArrayList<RecordInfo> recordInfos = new ArrayList<>();
        recordInfos.add(recordInfo);

        // When both paths match, the provider's encryption key for that path replaces savePath;
        // for example, with encryption mode 0 the next check restores savePath to downloadPath, so
        // both arguments end up equal again.
        if (TextUtils.equals(downloadPath, savePath)) {
            savePath = ProviderManager.getEncryptProvider().getEncryptKey(downloadPath);
        }
        // An empty key or an unencrypted clip falls back to the plain download path.
        if (TextUtils.isEmpty(savePath) || recordInfo.getEncryptMode() == 0) {
            savePath = downloadPath;
        }
        ProviderManager.getDownloadProvider().startDownload(recordInfos, downloadPath, savePath);
        showToastRes(R.string.common_download_start_check_in_download_list);
    }

    /**
     * Download events arrive on a background thread, so the control bar refresh is posted to the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadState(final RecordDownloadEvent event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalFileEntity entity = event.getDownloadInfo();
                // Only events for the clip on screen refresh the bar, and only while the fragment
                // is still valid.
                if (isFragmentValid() && entity.getRecordId() == recordInfo.getId()) {
                    controlBar.refresh();
                }
            }
        });
    }

    private void deleteRecord() {
        if (recordInfo == null) {
            return;
        }
        // With a download task pending, the user is first asked whether to delete it along with
        // the clip.
        if (ProviderManager.getDownloadProvider().hasDownloadTask(recordInfo)) {
            deleteDownloadingOrRecord();
        } else {
            confirmDeleteRecord();
        }
    }

    private void deleteDownloadingOrRecord() {
        List<RecordInfo> list = new ArrayList<>();
        list.add(recordInfo);
        // The provider is queried for the tasks tied to this single record; the dialog uses the
        // first one's title.
        final List<LocalFileEntity> downloads = ProviderManager.getDownloadProvider().getDownloadTasks(list);
        if (!downloads.isEmpty()) {
            showLoadingDialog();
            LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity())
                    .setTitleText(downloads.get(0).getTitle())
                    .setMessage(R.string.common_download_is_delete_downloading_file)
                    .setNegativeButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                            hideLoadingDialog();
                        }
                    })
                    .setPositiveButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                            hideLoadingDialog();
                            // The download task is removed first, then the clip is deleted through
                            // the cloud record provider.
                            ProviderManager.getDownloadProvider().deleteDownloadTask(downloads.get(0));
                            deletePublicRecord();
                        }
                    })
                    .create();
            dialog.show(getFragmentManager(), dialog.getClass().getName());
        } else {
            // If the task list comes back empty, the plain delete confirmation is shown instead.
            confirmDeleteRecord();
        }
    }

    private void confirmDeleteRecord() {
        showLoadingDialog();
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.play_file_is_delete_the_file)
                .setNegativeButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                        hideLoadingDialog();
                    }
                })
                .setPositiveButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int index, boolean isChecked) {
                        hideLoadingDialog();
                        // Public-cloud clips go to the cloud provider; all other record types go
                        // to the device provider.
                        if (recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
                            deletePublicRecord();
                        } else {
                            deleteDeviceRecord();
                        }
                    }
                })
                .create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
    }

    private void deleteDeviceRecord() {
        List<RecordInfo> recordInfos = Collections.singletonList(recordInfo);
        // Deleting from a device needs both its device id and channel id; without them the method
        // returns silently, before any progress dialog opens.
        if (device == null || channel == null) {
            return;
        }
        showProgressDialog(R.layout.play_module_common_progressdialog_layout);
        ProviderManager.getDeviceRecordProvider().deleteRecords(device.getDeviceId(), channel.getChannelId(), recordInfos, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // Callbacks may arrive after the fragment is gone; then nothing is touched,
                // including the progress dialog.
                if (!isFragmentValid()) {
                    return;
                }
                dismissProgressDialog();
                boolean success = false;
                // A what value of 1 carries a Boolean success flag in obj; otherwise arg1 holds an
                // error code mapped to a tip.
                if (msg.what == 1) {
                    success = (Boolean) msg.obj;
                }
                if (success) {
                    showToastRes(R.string.common_delete_success);
                    if (getActivity() == null) {
                        return;
                    }
                    // RESULT_OK tells the opening screen the clip was removed, and finishing
                    // leaves a playback screen for a deleted clip.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showToastRes(ErrorCodeUtils.getErrorTip(msg.arg1));
                }
            }
        });
    }

    private void deletePublicRecord() {
        List<RecordInfo> recordInfos = Collections.singletonList(recordInfo);
        showProgressDialog(R.layout.play_module_common_progressdialog_layout);
        ProviderManager.getCloudRecordProvider().deleteRecords(recordInfos, recordInfo.getDeviceSnCode(), recordInfo.getChannelIndex(),
                recordInfo.getEventType(), new MessageCallback() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if (!isFragmentValid()) {
                            return;
                        }
                        dismissProgressDialog();
                        boolean success = false;
                        if (msg.what == 1) {
                            success = (Boolean) msg.obj;
                        }
                        if (success) {
                            // The calendar passed in under REMOVE_PUBLIC_RECORD_CALENDAR is stored
                            // as the removed date, or the current time when the fragment has no
                            // arguments.
                            CalendarUtils.setRemovedRecordCalendar(getArguments() == null ? Calendar.getInstance()
                                    : (Calendar) getArguments().getSerializable("REMOVE_PUBLIC_RECORD_CALENDAR"));
                            showToastRes(R.string.common_delete_success);
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            showToastRes(ErrorCodeUtils.getErrorTip(msg.arg1));
                        }
                    }
                });
    }

    /**
     * 录像加密输入密码对话框
     */
    void showEncryptInputDialog(int winId) {
        if (recordInfo == null) {
            return;
        }
        // The device key for the clip's serial is handed to the dialog, and this fragment receives
        // its callbacks through OnInputListener.
        String syncKey = PlayDialogHelper.getDeviceKey(recordInfo.getDeviceSnCode());
        PlayDialogHelper.showEncryptDialog(getActivity(), this, winId,
                syncKey, false);
    }

    @Override
    public void closeEncryptDialog() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy while the activity reference is still available.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        super.onDestroy();
    }

    @Override
    public void onPasswordInput(int winId, String psw) {

    }

    @Override
    public void onPlayPauseClick(int winId) {
        // Both the window's own button and a play/pause request from the view go through the same
        // toggle.
        togglePlayPause();
    }

    @Override
    public void onPlayPauseRequest(int winId) {
        togglePlayPause();
    }

    void playWindow(int windowId) {
        // Returns early when the window has no camera, so no network check or dialog is triggered.
        PlaybackCamera cameraHandle = playerView.getCamera(windowId);
        if (cameraHandle == null) {
            return;
        }
        final boolean isDevMode = cameraHandle instanceof DevRecordCamera;
        final boolean isCloudMode = cameraHandle instanceof CloudRecordCamera;

        // A non-empty stored password marks the window playable, and later lets playWithPermission
        // skip the password prompt.
        String password = ((ChannelCapabilities) playerView.getCamera(windowId)).getPassword();
        if (!TextUtils.isEmpty(password)) {
            playerView.setProperty(windowId, "lc.player.property.CAN_PLAY", true);
        }
        // The request code is set before the network check, which may ask for a permission or show
        // a dialog.
        playRequestCode = 102;
        PlayDialogHelper.checkNetwork(getActivity(), new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                // Wi-Fi and silent cellular play pass isAdd true, so a password dialog may open;
                // after the cellular prompt is accepted false is passed, so no dialog opens unless
                // the cover rule forces it.
                playWithPermission(windowId, isCloudMode, isDevMode, password, cameraHandle, true);
            }

            @Override
            public void onShowMobileTip() {
                showLoadingDialog();
            }

            @Override
            public void onPlayCancelled() {
                updateWindowControls();
            }

            @Override
            public void onMobileTipCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onMobileTipContinue() {
                playWithPermission(windowId, isCloudMode, isDevMode, password, cameraHandle, false);
                hideLoadingDialog();
                // Accepting once clears the static flag, so later plays in this process skip the
                // cellular prompt.
                NetworkTipEvent.showPlayMobileTip = false;
            }

            @Override
            public void onMobileNetwork() {
                playWithPermission(windowId, isCloudMode, isDevMode, password, cameraHandle, true);
                showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
            }

            @Override
            public void onNetworkUnavailable() {
                showToastRes(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    void updateWindowControls() {
        if (playerView == null) {
            return;
        }
        // Everything here applies to the selected window only.
        int selectedWinID = playerView.getSelectedWinID();
        PlaybackCamera cameraHandle = playerView.getCamera(selectedWinID);
        final boolean isCloudMode = cameraHandle instanceof CloudRecordCamera;
        final boolean isDevMode = cameraHandle instanceof DevRecordCamera;
        if (isDevMode) {
            ((PlaybackPresenter) presenter).updateRecordBarOffset(playerView.getSelectedWinID(), null);
            // Device playback shows the cover when the channel and device support thumbnails, and
            // hides it otherwise.
            if (MediaPlayFuncSupportUtils.isThumbnailSupported(channel, device, cameraHandle)) {
                ((PlaybackPresenter) presenter).showCover(selectedWinID);
            } else {
                ((PlaybackPresenter) presenter).hideCover(selectedWinID);
            }
            // The camera's file name is cleared when the device supports local-storage records.
            if (MediaPlayFuncSupportUtils.isRecordTypeSupported(device, RecordInfo.RecordType.DeviceLocal)) {
                ((DevRecordCamera) cameraHandle).setFileName("");
            }
        } else if (isCloudMode) {
            ((PlaybackPresenter) presenter).hideCover(selectedWinID);
        }
    }

    // 加密录像需先输入密码，否则直接播放
    private void playWithPermission(int windowId, boolean isCloudMode, boolean isDevMode, String password, PlaybackCamera cameraHandle, boolean isAdd) {
        // Set to 1 only for a cloud camera whose cover is still shown because its thumbnail has
        // not loaded (an encrypted one fails to decode). That also forces isAdd, so the password
        // dialog may open even on the mobile-continue path, which passes false.
        int isNeedPsw = 0;
        // Only a cloud camera whose cover is still up, and whose thumbnail URL never finished
        // loading, counts as needing a password.
        if (recordInfo != null) {
            if (cameraHandle instanceof CloudRecordCamera
                    && ((PlaybackPresenter) presenter).isCoverShown(windowId) && !isImageLoading(recordInfo.getBackgroudThumbUrl())) {
                isAdd = true;
                isNeedPsw = 1;
            }
        }
        // Example: a device camera with an empty stored password and isEncrypt true, reached via
        // Wi-Fi, skips this branch, then the next two, and opens the dialog; with a stored
        // password it plays here instead.
        if (recordInfo == null
                || (!TextUtils.isEmpty(password) && isNeedPsw == 0)) {
            playerView.play(windowId);
            return;
        }
        // A cloud clip with encryption mode 1 never plays directly here; it can only open the
        // password dialog, and only when isAdd is true.
        if (isCloudMode && recordInfo.getEncryptMode() == 1) {
            if (isAdd) {
                // The dialog is always opened for window 0, whatever window asked to play.
                showEncryptInputDialog(0);
            }
        } else if (!isDevMode || !((DevRecordCamera) cameraHandle).isEncrypt()) {
            playerView.play(windowId);
        } else if (isAdd) {
            showEncryptInputDialog(0);
        }
    }

    void resumeWindow(int windowId) {
        // isReplay is false here and true from togglePlayPause; the player view receives the flag
        // unchanged.
        startPlayWithPermission(windowId, false);
    }

    /**
     * Resuming skips the password gate that playWindow applies, since the window was already
     * playing.
     */
    private void startPlayWithPermission(final int windowId, final boolean isReplay) {
        playRequestCode = 102;
        PlayDialogHelper.checkNetwork(getActivity(), new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                playerView.resume(windowId, isReplay);
            }

            @Override
            public void onShowMobileTip() {
                showLoadingDialog();
            }

            @Override
            public void onMobileTipCancel() {
                hideLoadingDialog();
            }

            @Override
            public void onMobileTipContinue() {
                playerView.resume(windowId, isReplay);
                hideLoadingDialog();
                NetworkTipEvent.showPlayMobileTip = false;
            }

            @Override
            public void onMobileNetwork() {
                playerView.resume(windowId, isReplay);
                showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
            }

            @Override
            public void onNetworkUnavailable() {
                showToastRes(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    @Override
    public void onResume() {
        // No automatic play happens while the popup-window property is set for the current window.
        if (!playerView.getBooleanProperty(getCurrentWindowId(), "POPUP_WINDOW_SHOWN")) {
            int selectedWinID = playerView.getSelectedWinID();
            PlayState playState = playerView.getPlayState(selectedWinID);
            if (playState == PlayState.PAUSE) {
                resumeWindow(selectedWinID);
            } else if (playState != null && playState != PlayState.FINISHED) {
                playWindow(selectedWinID);
            }
        }
        // Playback is restarted before the parent's onResume runs.
        super.onResume();
    }

    @Override
    public void onPause() {
        // The timer marks wrap the whole pause so its duration can be measured.
        PerfTimer.mark("fragment_on_pause_begin_time");
        PlayState playState = playerView.getPlayState(getCurrentWindowId());
        // A paused window is left as it is; a playing one is paused, and any other state,
        // including null, is stopped.
        if (playState != PlayState.PAUSE) {
            if (playState == PlayState.PLAYING) {
                playerView.pause(getCurrentWindowId());
            } else {
                playerView.stop(getCurrentWindowId());
            }
        }
        super.onPause();
        PerfTimer.mark("fragment_on_pause_end_time");
    }

    @Override
    public void onRightFunctionClick(View rightFunctionButton, String title) {
        if (TextUtils.equals(title, "capture")) {
            onCaptureClick();
        } else if (TextUtils.equals(title, "record")) {
            onRecordClick();
        }
        // The parent still receives every right-side button click after capture and record are
        // handled.
        super.onRightFunctionClick(rightFunctionButton, title);
    }

    @Override
    public void onRecordStateChanged(int winId) {
        // State changes from windows other than the selected one are ignored.
        if (winId != playerView.getSelectedWinID()) {
            return;
        }
        boolean isRecordStart = playerView.isRecording(winId);
        if (isRecordStart) {
            // Seeking is locked while recording and unlocked on stop.
            controlBar.setRecordProgressBarTouchable(false);
            controlBar.setItemSelected(true, "record");
            String remindText = playerView.getResources().getString(R.string.play_module_video_media_start_record);
            showRecordRemind(remindText, R.drawable.play_module_menu_record_hor_normal);
            VideoLog.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + System.currentTimeMillis());
            // The start time is stored on the window so the stop branch can read it back to build
            // the saved file paths.
            playerView.setProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", Long.valueOf(System.currentTimeMillis()));
            ((PlaybackPresenter) presenter).updateRecordBarOffset(playerView.getSelectedWinID(), getRecordBar().isShown() ? getRecordBar().getHeight() : 0);
        } else {
            controlBar.setRecordProgressBarTouchable(true);
            controlBar.setItemSelected(false, "record");
            String recordName = playerView.getStringProperty(winId, "lc.player.property.PLAYER_RECORD_PATH");
            // The path and start time are read before resetRecordState runs.
            Long startTime = (Long) playerView.getProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            VideoLog.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + startTime);
            resetRecordState();
            // Group playback reports device mode 5; otherwise the window's own device type is
            // used.
            int devMode = playerView.isGroupPlay() ? 5 : playerView.getDeviceType(winId);
            String[] fullPaths = buildRecordPaths(startTime, recordName);
            if (recordListener != null) {
                // Element 1 of the built paths is given to the listener as the finished recording.
                recordListener.onRecordFinished(fullPaths[1], playerView, devMode);
            }
            PlayDialogHelper.onRecordSaved(getRecordHost());
        }
    }

    @Override
    public void onPlayStateChanged(int winId) {
        // Only the current window drives the control bar.
        if (winId != getCurrentWindowId()) {
            return;
        }
        ProviderManager.getStatisticsProvider().onEvent("C02_playBack_playOrPause", "C02_playBack_playOrPause");
        if (PlayState.PAUSE == playerView.getPlayState(winId)) {
            // A pause ends any ongoing recording and disables the record button.
            if (playerView.isRecording(winId)) {
                playerView.stopRecord(winId);
            }
            controlBar.setItemSelected(false, "play");
            controlBar.setItemEnabled(false, "record");
        } else if (PlayState.PLAYING == playerView.getPlayState(winId)) {
            controlBar.setItemSelected(true, "play");
            int playbackMode = playerView.getPlayMode(winId);
            PlaybackCamera cameraHandle = playerView.getCamera(winId);
            boolean isCloud = (cameraHandle != null) && (cameraHandle instanceof CloudRecordCamera);
            // Record stays enabled for every non-cloud camera; for a cloud camera only when its
            // play mode is 1, so a cloud window in mode 0 disables it.
            controlBar.setItemEnabled((!isCloud) || (playbackMode == 1),
                    "record");
        }
    }

    @Override
    public void onPlayReady(int windowId) {
        // The parent handles readiness first; the buttons are then enabled only for the current
        // window.
        super.onPlayReady(windowId);
        if (windowId != getCurrentWindowId()) {
            return;
        }
        controlBar.setItemEnabled(true, "record");
        controlBar.setItemEnabled(true, "capture");
    }

    void togglePlayPause() {
        int windowId = getCurrentWindowId();
        PlayState playState = playerView.getPlayState(windowId);
        if (playState == PlayState.PAUSE) {
            // A paused window resumes with isReplay true, skipping the password gate.
            startPlayWithPermission(windowId, true);
        } else if (playState == null || playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
            playWindow(windowId);
        } else if (playState == PlayState.PLAYING) {
            playerView.pauseManually(windowId);
        }
    }

    @Override
    public void onMenuItemClick(int position) {
        super.onMenuItemClick(position);
        // Menu position 2 starts the delete flow; all positions also go to the parent first.
        if (position == 2) {
            deleteRecord();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the map when the fragment detaches drops all thumbnail load states.
        loadingStates.clear();
    }
}
