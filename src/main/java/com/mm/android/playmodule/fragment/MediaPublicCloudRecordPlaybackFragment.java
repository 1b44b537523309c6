/*
 * Plays one cloud record, or the cloud record behind an alarm message, in a LCVideoView window,
 * and keeps the toolbars, cover, centre play button and password prompts in step with the player.
 * initViews reads the arguments into recordInfo, alarmInfo, device and channel. onActivityCreated
 * then calls refreshRecordInfo, which hands the record to the RecordPlaybackPresenter, and
 * queryAlarmRecord, which fetches the record first when only an alarm is known. Player callbacks
 * such as beforePlay, onWindowPlaying, onPlayPaused and onPasswordError update the shared toolbars
 * and the CloudPlaybackPresenter held in videoController. Encrypted records go through a password
 * dialog whose answer arrives in onPasswordRequest, where windowIndex picks what the typed
 * password is used for.
 */
package com.mm.android.playmodule.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.VideoPlayer;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.presenter.callback.CoverClickCallback;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.popupwindow.CoverPopupWindow;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.utils.CoverImageRequest;
import com.mm.android.playmodule.utils.CoverUrlUtils;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Registers as the cover popup's message-select listener, so the popup opened by onDeleteClick
 * reports selections back here. Everything else is done by overriding the hooks of the record
 * playback base fragment.
 */
public class MediaPublicCloudRecordPlaybackFragment
        extends MediaRecordPlaybackBaseFragment
        implements CoverPopupWindow.PopupMessageSelectListener {

    /**
     * Alarm message from the "MESSAGE_INFO" argument. While it is set and recordInfo is null,
     * queryAlarmRecord fetches the record using the alarm's device id, child id and token.
     */
    private UniAlarmMessageInfo alarmInfo;
    /**
     * Callback for the latest cloud record query. Each querying call of queryAlarmRecord replaces
     * it.
     */
    private MessageCallback alarmMessageHandler;
    /**
     * Record length in seconds, written by refreshRecordInfo. onProgressEnd and clampStartTime
     * read it to keep starts and seeks at least 3 seconds before the end.
     */
    private int totalDuration;
    /**
     * Starts true and is set false by isRecordDownloaded for CloudHeaderRecord records. Most
     * setPlayButtonVisible calls AND this flag in, so while it is false those calls keep the
     * centre play button hidden.
     */
    private boolean controlsEnabled = true;

    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        // Returns the CloudPlaybackPresenter built in createPresenter(LCVideoView), which is the
        // type the videoController casts in this class expect.
        return createPresenter(videoView);
    }

    /**
     * Chooses how the window's cover is drawn. With no thumbnail URL or no cached device it shows
     * the default cover. Otherwise it loads the thumbnail through the presenter, keyed by the
     * resolved device code. An encryptMode 1 record of a security device with no known key gets
     * the default cover plus the password view instead.
     */
    private void updateDownloadProgressVisibility() {
        // The code is the serial number for encrypt mode 0, or the stored password for other
        // modes, which may be empty.
        String deviceCode = resolveDeviceCode(recordInfo.getDeviceSnCode(), recordInfo.getEncryptMode());
        int windowId = getWindowId();
        String thumbUrl = recordInfo.getBackgroudThumbUrl();
        // An empty or null thumbnail URL, or a device missing from the cache, ends here with the
        // default cover refreshed.
        if (TextUtils.isEmpty(thumbUrl) || device == null) {
            ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
            ((PlaybackPresenter) videoController).refreshCover(windowId);
            return;
        }
        // The cover is loaded if any one of these three conditions holds. Only a security device,
        // with an encryptMode 1 record and an empty resolved code, falls through to the else
        // branch.
        if (!MediaPlayFuncSupportUtils.isSecurityDevice(device)
                || recordInfo.getEncryptMode() != 1
                || !TextUtils.isEmpty(deviceCode)) {
            // Builds the cover URL from the resolved code, falling back to the serial number when
            // that code is empty.
            String snCode = TextUtils.isEmpty(deviceCode) ? recordInfo.getDeviceSnCode() : deviceCode;
            ((PlaybackPresenter) videoController).loadCover(windowId, thumbUrl, imageLoadingListener,
                    new CoverImageRequest(CoverUrlUtils.buildCoverUrl(snCode), recordInfo.getDeviceSnCode(), new CoverUrlUtils.CoverLoadCallback() {
                        @Override
                        public void onSuccess(String localFilePath) {
                            // loadingStates is keyed by thumbnail URL. A successful load records
                            // false here; the error path below and the locked-cover branch record
                            // true.
                            loadingStates.put(recordInfo.getBackgroudThumbUrl(), false);
                            LogUtils.debug("MediaPublicCloudRecordPlaybackFragment", "onSuccess");
                            // The property is written only while the view is active and visible,
                            // because the load callback can arrive after the fragment has left the
                            // screen.
                            if (isViewActive() && isVisible()) {
                                videoView.setBooleanProperty(getWindowId(), thumbUrl, false);
                            }
                            // The cover refresh runs through runOnUiThread, which needs an
                            // attached activity, so a detached fragment skips it.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((PlaybackPresenter) videoController).refreshCover(windowId);
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode) {
                            // A failed load marks the thumbnail as failed on the same key the
                            // success path uses.
                            loadingStates.put(recordInfo.getBackgroudThumbUrl(), true);
                            LogUtils.debug("MediaPublicCloudRecordPlaybackFragment", "onError" + errorCode);
                            if (isViewActive() && isVisible()) {
                                videoView.setBooleanProperty(getWindowId(), thumbUrl, true);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // deleteRecord shows the password view unless the window has a
                                    // camera that is paused or playing.
                                    deleteRecord();
                                }
                            });
                        }
                    }));
        } else {
            // Encrypted record without a known password: show the default cover as locked
            ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
            // Marks the thumbnail as failed, matching the state the error callback would leave.
            loadingStates.put(recordInfo.getBackgroudThumbUrl(), true);
            ((PlaybackPresenter) videoController).showPasswordView(windowId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the record read from the arguments to the base class's startDownloadTask once the
        // view exists.
        startDownloadTask(recordInfo);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle args = getArguments();
        // Without arguments, the record, alarm and channel fields keep whatever the base class
        // left in them.
        if (args == null) {
            return;
        }
        if (getArguments().containsKey("MediaPlayBackRecordItem")) {
            // A record argument sets recordInfo, the serial number and the cached device for that
            // serial.
            recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
            if (recordInfo != null) {
                deviceSnCode = recordInfo.getDeviceSnCode();
                device = UnifiedApi.getDeviceCacheManager().getDevice(deviceSnCode);
            }
        }
        // This check runs after the record check, so when both arguments are present the alarm's
        // device id wins for deviceSnCode and device.
        if (args.containsKey("MESSAGE_INFO")) {
            alarmInfo = (UniAlarmMessageInfo) getArguments().getSerializable("MESSAGE_INFO");
            if (alarmInfo != null) {
                deviceSnCode = alarmInfo.getDeviceId();
                device = UnifiedApi.getDeviceCacheManager().getDevice(deviceSnCode);
            }
        }
        if (getArguments().containsKey("CHANNEL_UUID")) {
            // The channel UUID is split into a device serial and a channel id, which are used to
            // look up the cached channel.
            channelUuid = getArguments().getString("CHANNEL_UUID");
            String deviceId = com.mm.android.mobilecommon.entity.ChannelUuidUtils.getDeviceSn(channelUuid);
            String childId = com.mm.android.mobilecommon.entity.ChannelUuidUtils.getChannelId(channelUuid);
            channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, childId);
        }
        // Applies the CloudHeaderRecord rule to whatever record the arguments supplied.
        isRecordDownloaded();
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        // Builds the play presenter that refreshRecordInfo later casts back to
        // RecordPlaybackPresenter; it is tagged with this class's simple name.
        return new RecordPlaybackPresenter(this, this.getClass().getSimpleName());
    }

    /**
     * For CloudHeaderRecord records this turns controlsEnabled off and resyncs deviceSnCode from
     * the record. For any other record, or a null one, it changes nothing, so an earlier false
     * stays false.
     */
    private void isRecordDownloaded() {
        if (recordInfo != null && RecordInfo.RecordEventType.CloudHeaderRecord == recordInfo.getEventType()) {
            controlsEnabled = false;
            deviceSnCode = recordInfo.getDeviceSnCode();
        }
    }

    @Override
    protected void initSubViews2(View view) {
        super.initSubViews2(view);
        // The landscape speed button sends its clicks to onClick here.
        landscapeImage = (ImageView) view.findViewById(R.id.iv_landscape_speed_change);
        landscapeImage.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_landscape_speed_change) {
            // A click on the landscape speed button steps the play speed. super handles every
            // other id first, and the click is tracked last.
            unbindDownloadListeners();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Steps the selected window to the speed that PlayDialogHelper.getNextSpeed returns for the
     * current speed, telling it whether the window's camera is a CloudRecordCamera. A window
     * without a camera is left alone.
     */
    private void unbindDownloadListeners() {
        int windowId = videoView.getSelectedWinID();
        if (!videoView.hasCamera(windowId)) {
            return;
        }
        int speed = videoView.getPlaySpeed(windowId);
        boolean isCloud = videoView.getCamera(windowId) instanceof CloudRecordCamera;
        videoView.setPlaySpeed(windowId, PlayDialogHelper.getNextSpeed(speed, isCloud));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UnifiedApi.getStatistics().onEvent("C07_CloudPlayBack", "C07_CloudPlayBack");
        if (videoController != null) {
            // The bottom bar is visible unless IS_CONDENSED_ALARM_RECORD_PLAY_BACK is present and
            // true; a missing key or false keeps it shown.
            boolean showVolume = true;
            if (getArguments() != null && getArguments().containsKey("IS_CONDENSED_ALARM_RECORD_PLAY_BACK")) {
                showVolume = !getArguments().getBoolean("IS_CONDENSED_ALARM_RECORD_PLAY_BACK", false);
            }
            ((CloudPlaybackPresenter) videoController).setBottomBarVisible(getWindowId(), showVolume);
            // Both toolbars are made transparent, and each is null-checked first.
            if (landscapeTopToolbarLayout != null) {
                landscapeTopToolbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            if (horizontalToolBar != null) {
                horizontalToolBar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // With a record, refreshRecordInfo sets it up and queryAlarmRecord only toggles play. With
        // only an alarm, refreshRecordInfo returns at once and the query supplies the record, then
        // plays it.
        refreshRecordInfo();
        queryAlarmRecord(true);
    }

    /**
     * When only the alarm is known, shows a cancelable progress dialog and queries the cloud
     * record. On what == 1 it completes the record from the alarm, refreshes it and, if startPlay
     * is set, toggles play. Any other result goes to onDownloadProgressMessage. When a record
     * already exists, or no alarm is set, it just toggles play if startPlay is set.
     */
    private void queryAlarmRecord(boolean startPlay) {
        if (alarmInfo != null && recordInfo == null) {
            alarmMessageHandler = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    // A result that arrives after the view is gone is dropped without touching the
                    // UI.
                    if (!isViewActive()) {
                        return;
                    }
                    dismissProgressDialog();
                    if (msg.what == 1) {
                        recordInfo = (RecordInfo) msg.obj;
                        // The alarm's child id is parsed as an int; a non-numeric id throws
                        // NumberFormatException.
                        recordInfo.setChannelIndex(Integer.parseInt(alarmInfo.getChildId()));
                        recordInfo.setChannelName(alarmInfo.getName());
                        // Marking the record CloudHeaderRecord makes refreshRecordInfo use
                        // relative times from 0 to totalDuration and turns controlsEnabled off
                        // through isRecordDownloaded.
                        recordInfo.setEventType(RecordInfo.RecordEventType.CloudHeaderRecord);
                        refreshRecordInfo();
                        if (startPlay) {
                            togglePlayPause();
                        }
                    } else {
                        // Any result other than 1 clears the record and shows a toast chosen by
                        // msg.arg1.
                        onDownloadProgressMessage(msg);
                    }
                }
            };
            showProgress(R.layout.play_module_common_progressdialog_layout);
            setProgressCancelable(true);
            UnifiedApi.getRecordProvider().queryCloudRecord(alarmInfo.getDeviceId(), alarmInfo.getChildId(), alarmInfo.getToken(), alarmMessageHandler);
        } else if (startPlay) {
            togglePlayPause();
        }
    }

    /**
     * Opens the encrypt dialog with a tip built from the serial number, passing messageId to
     * PlayDialogHelper; onPasswordError passes the password-error string. Nothing is shown without
     * a record.
     */
    private void showPasswordDialog(int windowId, int messageId) {
        if (recordInfo == null) {
            return;
        }
        PlayDialogHelper.showEncryptDialog(getActivity(), this, windowId, PlayDialogHelper.getEncryptTip(recordInfo.getDeviceSnCode()), false, messageId);
    }

    @Override
    protected void updateOrientationDetector() {
        // A CloudHeaderRecord sets its thumbnail URL as the cover directly; other records go
        // through the key-aware path in updateDownloadProgressVisibility. The play button then
        // shows only when controls are enabled and the view is not full screen.
        if (recordInfo.getEventType() == RecordInfo.RecordEventType.CloudHeaderRecord) {
            int windowId = getWindowId();
            ((PlaybackPresenter) videoController).setCover(windowId, recordInfo.getBackgroudThumbUrl());
            ((PlaybackPresenter) videoController).refreshCover(windowId);
        } else {
            updateDownloadProgressVisibility();
        }
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), controlsEnabled && !fullScreen);
    }

    @Override
    public void onWindowRestart(int windowId) {
        startPlay(windowId);
    }

    @Override
    public void onPlayButtonClick(int windowId, String tag) {
        // NEXT and LAST switch records, STOP toggles play, and any other tag is ignored.
        if (!"BTN_TAG_NEXT_RECORD".equals(tag) && !"BTN_TAG_LAST_RECORD".equals(tag)) {
            if ("BTN_TAG_STOP_PLAY".equals(tag)) {
                togglePlayPause();
            }
        } else {
            if (recordList == null) {
                return;
            }
            if ("BTN_TAG_LAST_RECORD".equals(tag)) {
                // The position moves first and is range-checked after. At position 0 of 3 records,
                // LAST gives -1 and nothing switches. At position 1, NEXT gives 2 and record 2
                // loads.
                recordPosition--;
            } else {
                recordPosition++;
            }
            if (recordPosition < 0 || recordPosition >= recordList.size()) {
                return;
            }
            // The new record is refreshed, handed to startDownloadTask and started, in that order.
            recordInfo = recordList.get(recordPosition);
            refreshRecordInfo();
            startDownloadTask(recordInfo);
            startPlay(windowId);
        }
    }

    // Encrypt mode 0 uses the serial number as key, otherwise the stored password
    private String resolveDeviceCode(String deviceSnCode, int encryptMode) {
        // Any mode other than 0, including 1, reads the stored password for the serial, which may
        // be empty.
        if (encryptMode == 0) {
            return deviceSnCode;
        }
        return UnifiedApi.getDeviceProvider().getPassword(deviceSnCode);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        PlayState playState = videoView.getPlayState(videoView.getSelectedWinID());
        // After a rotation, a window that has no state or is paused shows the play button only in
        // portrait and only with controls enabled. A playing window is left as it is.
        if (playState == null || playState == PlayState.PAUSE) {
            ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(),
                    controlsEnabled && configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected PlaybackPresenter createPresenter(LCVideoView videoView) {
        // The cover presenter is built with its state display hidden and is bound to the current
        // activity.
        CoverPresenterBuilder builder = new CoverPresenterBuilder().setStateVisible(false)
                .setActivity(getActivity());

        return new CloudPlaybackPresenter(videoView, this, new CoverClickCallback() {
            @Override
            public void onCoverClick(int windowId) {
                // A fast double tap on the cover is ignored, so only one popup opens.
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                onDeleteClick();
            }
        }, builder.build());
    }

    @Override
    public void onPlayStateChanged(int windowId) {
        // Events for other windows are ignored. The button shows only when paused, with controls
        // enabled and outside full screen, and the base class runs afterwards.
        if (windowId != getWindowId()) {
            return;
        }
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), controlsEnabled && !fullScreen && PlayState.PAUSE == videoView.getPlayState(windowId));
        super.onPlayStateChanged(windowId);
    }

    @Override
    public void onSpeedChanged(int speed) {
        super.onSpeedChanged(speed);
        applyPlaySpeed(speed);
    }

    /**
     * Mirrors a speed to the vertical toolbar and, as the image level, to the landscape speed
     * button.
     */
    private void applyPlaySpeed(int speed) {
        verticalToolBar.setPlaySpeed(speed);
        landscapeImage.setImageLevel(speed);
    }

    /**
     * Opens the cover popup for the current record. It needs both a record and an attached
     * activity. Opening it pauses or stops the window, and dismissing it resumes or restarts
     * playback.
     */
    private void onDeleteClick() {
        if (recordInfo == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // Orientation stays locked while the popup is open; onDismiss unlocks it.
        setOrientationLocked(true);
        CoverPopupWindow popupWindow = new CoverPopupWindow(getActivity(), -1, -1, new CoverPopupWindow.PopupPlayListener() {
            @Override
            public void onShow() {
                // Flags the window while the popup is shown, and onDismiss clears the flag.
                videoView.setBooleanProperty(getWindowId(), "POPUP_WINDOW_SHOWN", true);
                PlayState playState = videoView.getPlayState(getWindowId());
                // A playing window is paused, any other state except PAUSE is stopped, and an
                // already paused window is left as it is.
                if (playState != PlayState.PAUSE) {
                    if (playState == PlayState.PLAYING) {
                        videoView.pause(getWindowId());
                    } else {
                        videoView.stop(getWindowId());
                    }
                }
            }

            @Override
            public void onDismiss(boolean isVolumeOpen) {
                videoView.setBooleanProperty(getWindowId(), "POPUP_WINDOW_SHOWN", false);
                // Dismissal works on the selected window, while onShow used getWindowId.
                int windowId = videoView.getSelectedWinID();
                PlayState playState = videoView.getPlayState(windowId);
                // A paused window resumes. Any other known state except FINISHED restarts through
                // startPlay, and a null or finished state stays idle.
                if (playState == PlayState.PAUSE) {
                    resumePlay(windowId);
                } else if (playState != null && playState != PlayState.FINISHED) {
                    startPlay(windowId);
                }
                setOrientationLocked(false);
            }
        });
        popupWindow.attach(getActivity().getSupportFragmentManager(), getActivity());
        // pwd holds the serial number. The decrypt key is the password stored for that serial when
        // one exists, and the serial otherwise.
        String pwd = recordInfo.getDeviceSnCode();
        String savedPwd = UnifiedApi.getDeviceProvider().getPassword(pwd);
        popupWindow.setDecryptKey(!TextUtils.isEmpty(savedPwd) ? savedPwd : pwd);
        // isEmpty covers both null and "", so a null thumbnail reaches the popup as "".
        if (TextUtils.isEmpty(recordInfo.getBackgroudThumbUrl())) {
            popupWindow.setCover("", recordInfo.getDeviceSnCode(), true);
        } else {
            popupWindow.setCover(recordInfo.getBackgroudThumbUrl(), recordInfo.getDeviceSnCode(), true);
        }

        popupWindow.setMessageSelectListener(this);
        popupWindow.setDownloadEnabled(true);
        popupWindow.setActionListener(new CoverPopupWindow.PopupActionListener() {
            @Override
            public void onSaveSuccess() {
                // Saving from the popup reports success with the saved-to-my-file text and failure
                // with the timeout text.
                showToastRes(R.string.common_saved_to_my_file);
            }

            @Override
            public void onSaveFailed() {
                showToastRes(R.string.mobile_common_bec_common_timeout);
            }
        });
        popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Prepares the UI for a new play. It resets the speed and toolbar states, picks the player
     * password, titles the screen from the cached channel or device and enables or disables record
     * management. Finally it refreshes the cover and the play button. It reads recordInfo without
     * a null check, so a record must be set before play starts.
     */
    @Override
    public void beforePlay(int windowId) {
        int speed = videoView.getPlaySpeed(windowId);
        verticalToolBar.setPlaySpeed(speed);
        landscapeImage.setImageLevel(speed);
        // The left toolbar appears only in full screen.
        leftToolbarLayout.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        verticalToolBar.setSnapshotEnabled(false);
        verticalToolBar.setPlayEnabled(true);
        recordIcon.setSelected(false);
        recordIcon.setEnabled(false);
        horizontalToolBar.setSnapshotEnabled(false);
        horizontalToolBar.setPlayEnabled(true);
        horizontalToolBar.setRecordEnabled(false);
        // Encrypt mode 1 uses the stored password. If none is stored, it uses the serial, or, for
        // a cached device with the "TCM" ability, the decrypted device password; app type 1 then
        // empties it. Mode 0 uses the serial, and any other mode keeps "".
        String pwd = "";
        if (recordInfo.getEncryptMode() == 1) {
            pwd = UnifiedApi.getDeviceProvider().getPassword(recordInfo.getDeviceSnCode());
            if (TextUtils.isEmpty(pwd)) {
                DHDevice dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(recordInfo.getDeviceSnCode());
                String deviceSnCode = recordInfo.getDeviceSnCode();
                pwd = (dhDevice == null || !dhDevice.hasAbility("TCM")) ? deviceSnCode : CryptoUtils.decrypt(dhDevice.getDevicePassword(), dhDevice.getDeviceId());
                pwd = UnifiedApi.getAppProvider().getAppType() == 1 ? "" : pwd;
            }
        } else if (recordInfo.getEncryptMode() == 0) {
            pwd = recordInfo.getDeviceSnCode();
        }

        videoView.setPassword(windowId, pwd);
        DHDevice dhDevice = null;
        DHChannel dhChannel = null;
        // Any exception thrown during the cache lookups or titling is printed, and play setup
        // continues with the title unchanged.
        try {
            dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(recordInfo.getDeviceSnCode(), String.valueOf(recordInfo.getChannelIndex()));
            dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(recordInfo.getDeviceSnCode());
            if (dhChannel != null) {
                DHDevice channelDevice = UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId());
                // The channel and its device are stored on the window so that onWindowStateChanged
                // and onWindowPlaying can read them back.
                videoView.setObjectProperty(getWindowId(), "channelInfo", dhChannel);
                videoView.setObjectProperty(getWindowId(), "deviceInfo", channelDevice);
                int alarmType = UnifiedApi.getAppProvider().getAppType();
                // The display name is computed with a flag that is true for app type 1.
                String title = DeviceStateChecker.getChannelDisplayName(alarmType == 1, channelDevice, false, channelDevice.getName());
                getTitleBar().setTitleTextCenter(title);
                titleText.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getTitleBar().setIconRight(R.drawable.play_module_common_title_share_selector);

        // A CloudHeaderRecord is titled with the device name and gets share, delete and download
        // enabled, with audio turned on. Another record has these disabled only when its channel
        // lacks cloudRecordManage; otherwise their earlier state stays.
        if (recordInfo.getEventType() == RecordInfo.RecordEventType.CloudHeaderRecord) {
            if (dhDevice != null) {
                getTitleBar().setTitleTextCenter(dhDevice.getName());
                titleText.setText(dhDevice.getName());
            }
            getTitleBar().setTitleEnabled(true, CommonTitle.ID_RIGHT);
            deleteIcon.setEnabled(true);
            downloadProgressBar.setEnabled(true);
            downloadProgressBar.setAlpha(1F);
            videoView.setBooleanProperty(getWindowId(), "lc.player.property.PLAYER_AUDIO", true);
            verticalToolBar.setSound(1);
            horizontalToolBar.setSound(1);
        } else {
            boolean isSupport = MediaPlayFuncSupportUtils.hasFunction(dhChannel, DHDevice.Function.cloudRecordManage);
            if (!isSupport) {
                getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
                deleteIcon.setEnabled(false);
                downloadProgressBar.setEnabled(false);
                downloadProgressBar.setAlpha(0.3F);
            }
        }
        ((PlaybackPresenter) videoController).refreshCover(getWindowId());
        // The cover is refreshed and then re-evaluated through the key-aware cover path.
        updateDownloadProgressVisibility();
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), controlsEnabled && !fullScreen);
    }

    @Override
    public void onTimeChanged(int windowId, long seconds) {
        // Playback time is mirrored to both toolbars.
        verticalToolBar.setCurrentTime(seconds);
        horizontalToolBar.setCurrentTime(seconds);
    }

    /**
     * Hands the record to the play presenter and sets the time range on both toolbars. It then
     * reapplies the CloudHeaderRecord rule and enables previous and next. A null record changes
     * nothing.
     */
    private void refreshRecordInfo() {
        if (recordInfo == null) {
            return;
        }
        ((RecordPlaybackPresenter) getPlayPresenter()).playRecord(videoView, recordInfo);
        if (recordInfo.getEventType() == RecordInfo.RecordEventType.CloudHeaderRecord) {
            // Each timestamp is divided separately. Start 10,500 ms and end 70,200 ms give 70 - 10
            // = 60, shown on a relative 0..60 range.
            totalDuration = (int) (recordInfo.getEndTime() / 1000 - recordInfo.getStartTime() / 1000);
            verticalToolBar.setHlsHeaderRecord(true);
            horizontalToolBar.setHlsHeaderRecord(true);
            verticalToolBar.setSpeedDividerVisible(false);
            // Speed changing is hidden for header records and shown for other records.
            landscapeImage.setVisibility(View.GONE);
            verticalToolBar.setRelativeStartTime(0);
            verticalToolBar.setRelativeEndTime(totalDuration);
            horizontalToolBar.setRelativeStartTime(0);
            horizontalToolBar.setRelativeEndTime(totalDuration);
        } else {
            verticalToolBar.setSpeedDividerVisible(true);
            landscapeImage.setVisibility(View.VISIBLE);
            verticalToolBar.setAbsoluteStartTime(recordInfo.getStartTime());
            verticalToolBar.setAbsoluteEndTime(recordInfo.getEndTime());
            horizontalToolBar.setAbsoluteStartTime(recordInfo.getStartTime());
            horizontalToolBar.setAbsoluteEndTime(recordInfo.getEndTime());
            // Here the difference is divided instead, so the same 10,500 and 70,200 ms give 59,700
            // / 1000 = 59, while the toolbars keep the absolute times.
            totalDuration = (int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000);
        }

        isRecordDownloaded();
        // Previous is enabled when the position is above 0. Next is enabled when the list is
        // non-empty and the position is below the last index, so position 2 of 3 records gives
        // next false.
        boolean canPlayPre = recordPosition > 0;
        boolean canPlayNext = recordList != null && !recordList.isEmpty() && recordPosition < recordList.size() - 1;
        // The switch buttons are updated only once videoController exists.
        if (videoController != null) {
            ((CloudPlaybackPresenter) videoController).setRecordSwitchEnabled(getWindowId(), canPlayPre, canPlayNext);
        }
    }

    /**
     * Handles a failed alarm record query. It clears the record and disables controls, then shows
     * the device-deleted toast if the channel or device has left the cache. Otherwise it shows the
     * presenter's error tip, unless the arguments carry "message_id", and a toast chosen by
     * msg.arg1.
     */
    private void onDownloadProgressMessage(Message msg) {
        showDeleteDialog();
        if (UnifiedApi.getDeviceCacheManager().getChannel(alarmInfo.getDeviceId(), alarmInfo.getChildId()) == null) {
            showToastRes(R.string.mobile_common_bec_device_has_deleted);
            return;
        }
        if (UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId()) == null) {
            showToastRes(R.string.mobile_common_bec_device_has_deleted);
            return;
        }
        // The error tip is shown only when arguments exist and have no "message_id" key.
        if (getArguments() != null && !getArguments().containsKey("message_id")) {
            ((CloudPlaybackPresenter) videoController).showErrorTip(0);
        }

        // Codes in msg.arg1 are mapped to specific toasts, and any code not listed falls to the
        // generic query-failed text.
        if (msg.arg1 == 23029 || msg.arg1 == 4 || msg.arg1 == 14700) {
            showToastRes(R.string.play_record_no_record);
        } else if (msg.arg1 == 12) {
            showToastRes(R.string.mobile_common_bec_common_network_unusual);
        } else if (msg.arg1 == 11) {
            showToastRes(R.string.mobile_common_bec_common_timeout);
        } else if (msg.arg1 == 5) {
            showToastRes(R.string.play_module_message_query_video_failed);
        } else if (3009 == msg.arg1) {
            showToastRes(R.string.mobile_common_bec_device_offline);
        } else if (msg.arg1 == 3016) {
            showToastRes(R.string.mobile_common_bec_device_has_deleted);
        } else {
            showToastRes(R.string.play_module_message_query_video_failed);
        }
    }

    /**
     * Drops recordInfo and disables snapshot, record, download, share and delete, resetting both
     * toolbars and their progress. With the record gone, toolbar item 9 and onWindowError both
     * query the alarm record again.
     */
    private void showDeleteDialog() {
        if (recordInfo != null) {
            recordInfo = null;
        }
        setToolbarVisible(false);
        screenshotIcon.setEnabled(false);
        recordIcon.setEnabled(false);
        downloadProgressBar.setEnabled(false);
        downloadProgressBar.setAlpha(0.3F);
        getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
        deleteIcon.setEnabled(false);
        verticalToolBar.resetControls();
        horizontalToolBar.resetControls();
        verticalToolBar.resetProgress();
        horizontalToolBar.resetProgress();
        verticalToolBar.setRecordProgressBarTouchable(false);
        horizontalToolBar.setRecordProgressBarTouchable(false);
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), !fullScreen);
    }

    /**
     * Shows or hides the speed divider and the landscape speed button together.
     */
    private void setToolbarVisible(boolean visible) {
        verticalToolBar.setSpeedDividerVisible(visible);
        landscapeImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * While this window loads, playback, snapshot, record, sound and seeking controls are all
     * disabled. Other windows are ignored.
     */
    @Override
    public void onWindowLoading(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        recordIcon.setEnabled(false);
        screenshotIcon.setEnabled(false);
        verticalToolBar.setSnapshotEnabled(false);
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setRecordProgressBarTouchable(false);
        horizontalToolBar.setRecordEnabled(false);
        horizontalToolBar.setSoundEnabled(false);
        horizontalToolBar.setSnapshotEnabled(false);
        horizontalToolBar.setPlayEnabled(false);
        horizontalToolBar.setRecordProgressBarTouchable(false);
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), controlsEnabled && !fullScreen);
    }

    /**
     * Reapplies the speed icons and stops any local recording on each state change. Snapshot is
     * enabled when the window plays or is paused at speed 1 and the stored channel and device
     * support recording. Record is enabled only while playing at speed 1.
     */
    @Override
    public void onWindowStateChanged(int windowId) {
        super.onWindowStateChanged(windowId);
        DHChannel deviceInfo;
        boolean controlsVisible;
        boolean toggleEnabled;
        int speed = videoView.getPlaySpeed(windowId);
        applyPlaySpeed(speed);
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        PlayState play = videoView.getPlayState(windowId);
        if ((play == PlayState.PLAYING || play == PlayState.PAUSE) && speed == 1) {
            // These are the properties that beforePlay stored on the window.
            deviceInfo = (DHChannel) videoView.getObjectProperty(windowId, "channelInfo");
            DHDevice dhDevice = (DHDevice) videoView.getObjectProperty(windowId, "deviceInfo");
            controlsVisible = MediaPlayFuncSupportUtils.isSupportRecord(deviceInfo, dhDevice);
        } else {
            controlsVisible = false;
        }
        // For example, paused at speed 1 with a supporting device gives snapshot on but record
        // off, and any speed other than 1 turns both off.
        toggleEnabled = play == PlayState.PLAYING && speed == 1;
        verticalToolBar.setSnapshotEnabled(controlsVisible);
        horizontalToolBar.setSnapshotEnabled(controlsVisible);
        recordIcon.setEnabled(toggleEnabled);
        horizontalToolBar.setRecordEnabled(toggleEnabled);
    }

    @Override
    public void onWindowConnectedRetry(int windowId) {
        // A connection retry is shown the same way as loading.
        onWindowLoading(windowId);
    }

    /**
     * Re-evaluates the cover and blocks playback through CAN_PLAY. It puts the error on the dialog
     * if one is visible, or otherwise opens a prompt. Then it clears the rejected password.
     */
    @Override
    public void onPasswordError(int windowId, boolean needAuth) {
        updateDownloadProgressVisibility();
        videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", false);
        VideoEncryptInputDialog dialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
        if (dialog != null && dialog.isVisible()) {
            dialog.showErrorTip(R.string.device_manager_password_error);
        } else {
            String savedPwd = UnifiedApi.getDeviceProvider().getPassword(recordInfo.getDeviceSnCode());
            // With no stored password it opens the input dialog; with a stored one it opens the
            // encrypt dialog carrying the password-error text.
            if (TextUtils.isEmpty(savedPwd)) {
                showEncryptInputDialog(windowId, false);
            } else {
                showPasswordDialog(windowId, R.string.device_manager_password_error);
            }
        }
        PlaybackCamera camera = videoView.getCamera(windowId);
        // When needAuth is set the password is cleared through the view; otherwise only the
        // camera's own password is cleared.
        if (needAuth) {
            videoView.setPassword(windowId, "");
        } else {
            camera.setPassword("");
        }
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), controlsEnabled && !fullScreen);
    }

    @Override
    public void onToolbarAction(int actionType) {
        // Action type 2 logs the delete statistic before the base class handles the action.
        if (actionType == 2) {
            UnifiedApi.getStatistics().onEvent("C10_cloud_Record_Delete", "C10_cloud_Record_Delete");
        }
        super.onToolbarAction(actionType);
    }

    /**
     * Does nothing while the fragment is hidden. Otherwise it marks the thumbnail as loaded and
     * enables snapshot and record only at speed 1 with a supporting device. It syncs the sound
     * icons and stores the camera's password. Finally it hides the play button and closes the
     * encrypt dialog.
     */
    @Override
    public void onWindowPlaying(int windowId) {
        if (!isVisible()) {
            return;
        }
        super.onWindowPlaying(windowId);
        loadingStates.put(recordInfo.getBackgroudThumbUrl(), false);
        int speed = videoView.getPlaySpeed(windowId);
        boolean toggleEnabled = speed == 1 && MediaPlayFuncSupportUtils.isSupportRecord((DHChannel) videoView.getObjectProperty(windowId, "channelInfo"), (DHDevice) videoView.getObjectProperty(windowId, "deviceInfo"));
        videoView.setPlaySpeed(windowId, speed);
        recordIcon.setEnabled(toggleEnabled);
        horizontalToolBar.setRecordEnabled(toggleEnabled);
        verticalToolBar.setSnapshotEnabled(toggleEnabled);
        verticalToolBar.setSound(videoView.isSoundOpen(windowId) ? 1 : 0);
        horizontalToolBar.setSnapshotEnabled(toggleEnabled);
        horizontalToolBar.setSound(videoView.isSoundOpen(windowId) ? 1 : 0);
        String deviceCode = recordInfo.getDeviceSnCode();
        CloudRecordCamera camera = (CloudRecordCamera) videoView.getCamera(windowId);
        if (camera != null) {
            String pwd = camera.getPassword();
            // A camera password equal to the serial is not saved, so only a key that differs from
            // the serial is stored under that serial.
            if (!TextUtils.equals(deviceCode, pwd)) {
                UnifiedApi.getDeviceProvider().savePassword(deviceCode, pwd, true);
            }
        }
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), false);
        PlayDialogHelper.closeEncryptDialog(getActivity(), windowId);
    }

    /**
     * A pause on this window stops local recording and leaves the progress bars touchable so the
     * user can seek. Snapshot and record stay disabled and the centre button stays hidden.
     */
    @Override
    public void onPlayPaused(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        verticalToolBar.setPlay(false);
        verticalToolBar.setRecordProgressBarTouchable(true);
        screenshotIcon.setEnabled(false);
        recordIcon.setEnabled(false);
        horizontalToolBar.setPlay(false);
        horizontalToolBar.setRecordProgressBarTouchable(true);
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), false);
    }

    @Override
    public void onPlayFinished(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        // Resetting the cloud camera's start time to 0 means a later start uses offset 0 unless
        // onProgressChanged sets a new one.
        CloudRecordCamera camera = (CloudRecordCamera) videoView.getCamera(getWindowId());
        if (camera != null) {
            camera.setStartTime(0);
        }
        ((CloudPlaybackPresenter) videoController).setPlayButtonVisible(getWindowId(), false);
        verticalToolBar.resetControls();
        horizontalToolBar.resetControls();
    }

    @Override
    public void onPlayError(int windowId, String message, int errorCode) {
        // On a play error for this window, the only action is closing the encrypt dialog.
        if (windowId != getWindowId()) {
            return;
        }
        PlayDialogHelper.closeEncryptDialog(getActivity(), windowId);
    }

    @Override
    public void onSoundChanged(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        // Both toolbars show sound as 1 when the view reports it open, and 0 otherwise.
        verticalToolBar.setSound(videoView.isSoundOpen(windowId) ? 1 : 0);
        horizontalToolBar.setSound(videoView.isSoundOpen(windowId) ? 1 : 0);
    }

    @Override
    protected void onSnapshotClick() {
        // The statistic is logged before the base class takes the snapshot.
        UnifiedApi.getStatistics().onEvent("C14_video_snapshot", "C14_video_snapshot");
        super.onSnapshotClick();
    }

    @Override
    protected void onRecordClick() {
        // The statistic is logged before the base class handles recording.
        UnifiedApi.getStatistics().onEvent("C13_video_Record", "C13_video_Record");
        super.onRecordClick();
    }

    @Override
    protected void shareRecord() {
        super.shareRecord();
    }

    @Override
    protected void showControls() {
        super.showControls();
        // After the base class shows the controls, the presenter lays out the window again, if a
        // presenter exists.
        if (videoController != null) {
            ((CloudPlaybackPresenter) videoController).refreshLayout(getWindowId());
        }
    }

    @Override
    public void onToolbarClick(View view, int itemId) {
        // Item 9 plays or pauses, but when showDeleteDialog has cleared the record it queries the
        // alarm record and plays instead. Item 13 steps the speed. Every item then reaches the
        // base class.
        if (itemId == 9) {
            if (recordInfo == null) {
                queryAlarmRecord(true);
            } else {
                togglePlayPause();
            }
        } else if (itemId == 13) {
            unbindDownloadListeners();
        }
        super.onToolbarClick(view, itemId);
    }

    /**
     * Handles the end of a seek-bar drag. A window that is idle, stopped or finished restarts from
     * the camera's start time, moved back 3 s if the drag ended in the last 3 s. A playing or
     * paused window seeks instead, with 0 sent as 1 and the target clamped.
     */
    @Override
    public void onProgressEnd(PlaybackProgressListener seekBar, int seekTime) {
        int windowId = getWindowId();
        PlayState playState = videoView.getPlayState(windowId);
        if (playState == null || playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
            CloudRecordCamera camera = (CloudRecordCamera) videoView.getCamera(windowId);
            // With totalDuration 60, a drag to 58 has set the start to 58 through
            // onProgressChanged; 58 >= 57, so the start becomes 55 before playing.
            if (camera != null && seekTime >= totalDuration - 3) {
                camera.setStartTime(camera.getStartTime() - 3);
            }
            startPlay(windowId);
        } else {
            if (playState == PlayState.PAUSE || playState == PlayState.PLAYING) {
                // A seek to 0 is sent as 1, and with totalDuration 60 a seek to 58 becomes 57.
                videoView.seek(getWindowId(), seekTime == 0 ? 1 : clampStartTime(seekTime));
            }
        }
    }

    /**
     * Caps a seek at totalDuration - 3. With 60 seconds, 58 becomes 57 and 30 is unchanged.
     */
    private int clampStartTime(int seekTime) {
        if (seekTime >= totalDuration - 3) {
            seekTime = totalDuration - 3;
        }
        return seekTime;
    }

    @Override
    public void onProgressChanged(PlaybackProgressListener seekBar, int seekTime) {
        // Each drag step stores the position as the cloud camera's start time, which is what
        // onProgressEnd restarts from when the window is not playing.
        super.onProgressChanged(seekBar, seekTime);
        CloudRecordCamera camera = (CloudRecordCamera) videoView.getCamera(getWindowId());
        if (camera != null) {
            camera.setStartTime(seekTime);
        }
    }

    @Override
    public void onEncryptKeyEmpty(int windowId) {
        // windowIndex 101 tells onPasswordRequest to use the typed password as the cover key.
        windowIndex = 101;
        showEncryptInputDialog(windowId, false);
    }

    /**
     * Receives the password typed in the dialog. Without a record it only dismisses the dialog.
     * Mode 101 reloads the cover with the password. Modes 102, 259 and 260 give it straight to the
     * player and play. Mode 104 checks it with the device, and other values do nothing.
     */
    @Override
    public void onPasswordRequest(int windowId, String password) {
        if (recordInfo == null) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return;
        }

        if (windowIndex == 101) {
            UnifiedApi.getStatistics().onEvent("mine_settings_messagePush_sound_type", "mine_settings_messagePush_sound_type");
            ((PlaybackPresenter) videoController).loadCover(windowId, recordInfo.getBackgroudThumbUrl(), imageLoadingListener,
                    new CoverImageRequest(CoverUrlUtils.buildCoverUrl(password), recordInfo.getDeviceSnCode(), new CoverUrlUtils.CoverLoadCallback() {
                        @Override
                        public void onSuccess(String localFilePath) {
                            // On a cover that decodes, a password that differs from the serial is
                            // stored and given to the player, which is then allowed to play. It is
                            // stored only when the device is cached and the fragment's device is
                            // not a security device.
                            loadingStates.put(recordInfo.getBackgroudThumbUrl(), false);
                            String oldPwd = recordInfo.getDeviceSnCode();
                            // This local device shadows the field, which is why the check below
                            // names the field through the outer class.
                            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(oldPwd);
                            if (!TextUtils.equals(password, recordInfo.getDeviceSnCode())) {
                                if (device != null && !MediaPlayFuncSupportUtils.isSecurityDevice(MediaPublicCloudRecordPlaybackFragment.this.device)) {
                                    UnifiedApi.getDeviceProvider().savePassword(oldPwd, password, true);
                                }
                                videoView.setPassword(getWindowId(), password);
                                videoView.setBooleanProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            // On the UI thread this unlocks the cover, clears and dismisses any
                            // visible input dialog, then starts play.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((PlaybackPresenter) videoController).hideEncryptedCover(windowId);
                                    ((PlaybackPresenter) videoController).refreshCover(windowId);
                                    VideoEncryptInputDialog dialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                                    if (dialog != null && dialog.isVisible()) {
                                        dialog.clearPassword();
                                        dialog.hideSoftInput();
                                        dialog.dismiss();
                                    }
                                    startPlay(getWindowId());
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode) {
                            // If the cover does not load, the thumbnail is marked failed, the
                            // encrypt dialog reopens with message id 0, and deleteRecord updates
                            // the cover.
                            loadingStates.put(recordInfo.getBackgroudThumbUrl(), true);
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PlayDialogHelper.showEncryptDialog(getActivity(), MediaPublicCloudRecordPlaybackFragment.this, windowId, PlayDialogHelper.getEncryptTip(recordInfo.getDeviceSnCode()), false, 0);
                                    deleteRecord();
                                }
                            });
                        }
                    }));
            return;
        }

        // These modes hand the password to the player, allow play and start it, without checking
        // the cover.
        if (windowIndex == 102 || windowIndex == 260 || windowIndex == 259) {
            UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
            videoView.setPassword(windowId, password);
            videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", true);
            videoView.play(windowId);
            return;
        }
        if (windowIndex == 104) {
            // The check is asynchronous; its result comes back through verifyDevicePassword to
            // onDeviceAuthResult.
            verifyDevicePassword(recordInfo.getDeviceSnCode(), password);
        }
    }

    /**
     * Shows the password view when the window has no camera or is neither paused nor playing.
     * Otherwise it hides the encrypted cover and refreshes it. It runs after cover load failures
     * and after a successful device check.
     */
    private void deleteRecord() {
        int windowId = getWindowId();
        PlayState playState = videoView.getPlayState(windowId);
        if (!videoView.hasCamera(windowId) || (playState != PlayState.PAUSE && playState != PlayState.PLAYING)) {
            ((PlaybackPresenter) videoController).showPasswordView(windowId);
        } else {
            ((PlaybackPresenter) videoController).hideEncryptedCover(windowId);
            ((PlaybackPresenter) videoController).refreshCover(windowId);
        }
    }

    /**
     * Applies a device password check. For a window that is not paused or stopped, including one
     * with no state, success runs deleteRecord and failure hides the encrypted cover. Then it
     * tries the password on the player and queries the alarm record again without playing.
     */
    public void onDeviceAuthResult(Object data, boolean success, String md5Password) {
        int windowId = videoView.getSelectedWinID();

        PlayState playState = videoView.getPlayState(windowId);
        if (playState != PlayState.PAUSE && playState != PlayState.STOPPED) {
            if (success) {
                deleteRecord();
            } else {
                ((PlaybackPresenter) videoController).hideEncryptedCover(getWindowId());
                ((PlaybackPresenter) videoController).refreshCover(getWindowId());
            }
        }
        // Receives the password that verifyDevicePassword was given.
        updateStoredPassword(md5Password);
        // The query does anything only when an alarm is set and no record is loaded, and it does
        // not start play.
        queryAlarmRecord(false);
    }

    /**
     * Sets the password on the window only when it is non-empty, the window has a camera, the
     * fragment is visible and the password matches the one stored for the record's serial.
     */
    private void updateStoredPassword(String password) {
        if (!TextUtils.isEmpty(password) && videoView.hasCamera(getWindowId())) {
            boolean isSupport = isVisible();
            if (isSupport) {
                if (TextUtils.equals(password, UnifiedApi.getDeviceProvider().getPassword(recordInfo.getDeviceSnCode()))) {
                    videoView.setPassword(getWindowId(), password);
                }
            }
        }
    }

    @Override
    public void onWindowError(int errorCode) {
        // Without a record the error leads to another alarm record query with play; otherwise the
        // base class handles it.
        if (recordInfo == null) {
            queryAlarmRecord(true);
        } else {
            super.onWindowError(errorCode);
        }
    }

    /** Asks the device whether password is its login; the answer comes to onDeviceAuthResult. */
    private void verifyDevicePassword(String deviceSnCode, final String password) {
        // The password is encrypted with the serial number before it is sent. Success needs what
        // == 1 and a true Boolean in msg.obj; because of short-circuiting, the cast runs only when
        // what is 1. Results that arrive after the view is gone are ignored.
        UnifiedApi.getDeviceProvider().verifyPassword(deviceSnCode, "", CryptoUtils.encrypt(password, deviceSnCode), new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (isViewActive()) {
                    onDeviceAuthResult(msg.obj, msg.what == 1 && (Boolean) msg.obj, password);
                }
            }
        });
    }
}
