/*
 * Plays back the video recorded around one alarm message and keeps the player controls, cover
 * image and passwords in step with it. initViews reads the message, and optionally a record, from
 * the fragment arguments. onActivityCreated then draws the cover and calls queryRecords.
 * queryRecords either fetches a video message by message_id or searches for records near the alarm
 * time, and passes the chosen record to setRecordInfo, which sizes the toolbars and hands the
 * record to the presenter. Before each play, beforePlay runs configureCamera, which sets time
 * bounds and the stream password. Player callbacks, the cover popup and the password dialogs all
 * share alarmInfo, recordInfo, durationSeconds and queryCallback; onMessageSelected swaps
 * alarmInfo and runs the lookup again.
 */
package com.mm.android.playmodule.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.dialog.GridDialog.CommonData;
import com.mm.android.mobilecommon.dialog.GridDialog;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.Detect;
import com.mm.android.mobilecommon.entity.message.RecommendDetect;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmimage.ImageAlarmFragment;
import com.mm.android.playmodule.dialog.MediaPlayGuideTapDialog;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.popupwindow.CoverPopupWindow;
import com.mm.android.playmodule.presenter.AlarmPlaybackPresenter;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.presenter.callback.CoverClickCallback;
import com.mm.android.playmodule.ui.AlarmDetectReportLayout;
import com.mm.android.playmodule.ui.DownloadProgressBar;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.utils.CoverImageRequest;
import com.mm.android.playmodule.utils.CoverUrlUtils;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlaybackTimeUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from the cover popup, the detect-report layout, the download bar, the
 * thumbnail and the toolbars. videoController is cast to AlarmPlaybackPresenter, PlaybackPresenter
 * and CloudPlaybackPresenter throughout, so any of those casts throws ClassCastException unless
 * the controller is of all three types.
 */
public class MediaAlarmMessagePlaybackFragment extends MediaRecordPlaybackBaseFragment
        implements CoverPopupWindow.PopupActionListener, CoverPopupWindow.PopupMessageSelectListener<UniAlarmMessageInfo>,
        AlarmDetectReportLayout.AlarmDetectListener,
        DownloadProgressBar.DownloadProgressListener,
        ThumbImageView.ThumbClickListener,
        PlaybackToolBarListener {
    private final String logTag = "MediaAlarmMessagePlaybackFragment";

    /**
     * The message on screen. It is replaced by the stored copy in initViews, by a rebuilt copy in
     * the message_id branch of queryRecords, and by the chosen message in onMessageSelected.
     */
    private UniAlarmMessageInfo alarmInfo;
    /**
     * Set to true when a lookup ends without a record, and reset in onMessageSelected. The onError
     * callback in loadCover reads it to skip updateCoverState for a message already known to have
     * no record.
     */
    private boolean noRecordFound = false;
    /**
     * The cloud-storage prompt from showDeleteDialog, kept so that cancelDialogs can dismiss it
     * before a new one is shown and when the fragment is destroyed.
     */
    private LCAlertDialog alertDialog;
    private AlarmDetectReportLayout detectReportLayout;
    /**
     * Device looked up once in initViews. loadCover shows the default cover while it is null, and
     * onPasswordRequest checks it before saving a confirmed password.
     */
    private DHDevice device2;
    /**
     * Length of the current record in whole seconds, computed as (end - start) / 1000 from
     * millisecond times. For example, a span of 90 500 ms gives 90. clampSeekTime and
     * onProgressEnd use it to keep seeks three seconds short of the end.
     */
    private int durationSeconds;
    /**
     * Built by initLabelItems and handed to the feedback grid in showFeedbackDialog; the key of
     * each item is a LabelType name.
     */
    protected ArrayList<CommonData> labelItems;

    /**
     * Record capabilities of the message's channel. initViews sets them, and isDetectCheckOk sets
     * them again before each playback or query. If a lookup throws before an assignment, the
     * earlier value stays, and cloudRecordSupported starts out as true.
     */
    private boolean localRecordSupported;
    private boolean videoRecordSupported;
    private boolean cloudRecordSupported = true;
    /**
     * Copy of the message's picture list taken before queryMessagePictures runs. It is put back if
     * that query answers with what == 2.
     */
    List<String> picUrls;

    @Override
    public VideoPlayer createVideoController(LCVideoView videoView) {
        // Builds the player controller through createPresenter(LCVideoView), so cover clicks reach
        // showCoverPopup.
        return createPresenter(videoView);
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        // setRecordInfo casts getPlayPresenter() to RecordPlaybackPresenter, so this variant has
        // to keep returning that type.
        return new RecordPlaybackPresenter(this, this.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // fullScreen is set from the current orientation (landscape means full screen) before the
        // base setup runs.
        Configuration config = getResources().getConfiguration();
        boolean isFullScreen = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        fullScreen = isFullScreen;
        super.onActivityCreated(savedInstanceState);

        ((PlaybackPresenter) videoController).refreshCover(getWindowId());

        // The cover is flagged as a GIF only when its URL contains ".gif"; a null or empty URL
        // counts as not a GIF.
        String coverUrl = getCoverUrl(alarmInfo);
        ((AlarmPlaybackPresenter) videoController).setGifCover(getWindowId(), coverUrl != null && coverUrl.contains(".gif"));

        // Re-applies a record passed in the arguments; setRecordInfo ignores null, so nothing
        // plays when there is no record yet.
        setRecordInfo(recordInfo);

        loadCover(alarmInfo);
        // Without arguments no lookup runs and the orientation is not re-applied; only the cover
        // is drawn.
        if (getArguments() == null) {
            return;
        }

        // queryRecords(true) starts playback as soon as a record is found; in the message_id
        // branch it returns at once if a record is already set.
        queryRecords(true);
        applyOrientation(config);
    }


    @Override
    protected void bindTitleListener(CommonTitle commonTitle) {
        super.bindTitleListener(commonTitle);
        if(alarmInfo!=null){
            commonTitle.setTitleTextCenter(alarmInfo.getName());
        }
        commonTitle.setTitleRight(R.drawable.play_module_common_title_share_selector);
    }

    private String getCoverUrl(UniAlarmMessageInfo alarmInfo) {
         // Full fallback chain: first picture, then thumbnail, then launch image, then the
         // record's background thumbnail.
         return resolveCoverUrl(alarmInfo, false);
    }

    /**
     * With onlyOnlineAlarmInfo set, only the first entry of the picture list counts. Otherwise an
     * empty list falls back to the thumbnail URL, then the launch image, and then the record
     * thumbnail. A null list skips the thumbnail and launch image and goes straight to the record
     * thumbnail. For example, an empty list, an empty thumbnail and a launch image "a.jpg" give
     * "a.jpg". A null message gives "" in online mode.
     */
    private String resolveCoverUrl(UniAlarmMessageInfo alarmInfo, boolean onlyOnlineAlarmInfo) {
        String coverUrl = "";
        if (alarmInfo != null) {
            List<String> urls = alarmInfo.getPicurlArray();
            if (urls != null) {
                if (urls.isEmpty()) {
                    if (onlyOnlineAlarmInfo) {
                        coverUrl = "";
                    } else {
                        coverUrl = alarmInfo.getThumbUrl();
                        if (TextUtils.isEmpty(coverUrl)) {
                            if (!TextUtils.isEmpty(alarmInfo.getAlertLaunchImage())) {
                                coverUrl = alarmInfo.getAlertLaunchImage();
                            }
                        }
                    }
                } else {
                    coverUrl = urls.get(0);
                }
            }
        }

        // The record thumbnail is a last resort, and only outside online mode;
        // updateDownloadProgressVisibility relies on online mode returning "" here.
        if (!onlyOnlineAlarmInfo && TextUtils.isEmpty(coverUrl)) {
            if (recordInfo != null) {
                coverUrl = recordInfo.getBackgroudThumbUrl();
            }
        }
        return coverUrl;
    }

    @Override
    protected void bindVideoView(LCVideoView videoView) {
        super.bindVideoView(videoView);
    }

    @Override
    public void beforePlay(int windowId) {
        PlaybackCamera camera = videoView.getCamera(windowId);
        configureCamera(camera);
    }

    /**
     * Prepares the camera that is about to play. It stores the channel and device as window
     * properties, which onWindowStateChanged and onWindowPlaying read back, then sets the time
     * bounds and the stream password. Last, it resets the recording and progress controls and
     * greys out download and share where they do not apply.
     */
    private void configureCamera(PlaybackCamera camera) {
        // With no record or no camera nothing is configured, not even the toolbar resets further
        // down.
        if (recordInfo == null || camera == null) {
            return;
        }
        RecordInfo recordInfo = this.recordInfo;
        DHChannel channel = null;
        DHDevice device = null;
        // The cache lookups sit in a try block. An exception leaves channel or device null, which
        // skips the password block below, but the control resets after it still run.
        try {
            channel = UnifiedApi.getDeviceCacheManager().getChannel(this.recordInfo.getDeviceSnCode(), String.valueOf(this.recordInfo.getChannelIndex()));
            if (channel != null) {
                videoView.setProperty(getWindowId(), "channelInfo", channel);
                device = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
                if (device != null) {
                    videoView.setProperty(getWindowId(), "deviceInfo", device);
                    if (camera != null && camera instanceof DevRecordCamera) {
                        // Clearing the file name switches the camera to time-based playback.
                        // onProgressChanged and onProgressEnd treat an empty file name as the time
                        // case and move the start time instead of a file offset.
                        if (MediaPlayFuncSupportUtils.isPlaybackByTime(device, this.recordInfo.getType())) {
                            ((DevRecordCamera) camera).setFileName("");
                        }
                        // Mirrors the window's current speed into the vertical bar and the
                        // landscape icon. The left toolbar is shown only in full screen.
                        if (camera.isSupportSpeedChange()) {
                            int speed = videoView.getPlaySpeed(getWindowId());
                            verticalToolBar.setPlaySpeed(speed);
                            landscapeImage.setImageLevel(speed);
                            leftToolbarLayout.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
                        }
                        // 磁盘录像
                        if (RecordInfo.RecordEventType.DeviceManual == recordInfo.getEventType() ||
                                RecordInfo.RecordEventType.DeviceNormal == recordInfo.getEventType()) {
                            ((DevRecordCamera) camera).setFileName("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The password is chosen only when both the channel and the device were found; otherwise
        // the window keeps whatever password it already had.
        if (channel != null && device != null) {

            boolean streamEncrypt = channel.isStreamEncrypt();
            boolean isDevRecord = camera instanceof DevRecordCamera;
            boolean isCloudRecord = camera instanceof CloudRecordCamera;

            String password = "";
            int encryptMode = -1;

            boolean deviceSupportsTcm = device.hasAbility("TCM");
            if (isDevRecord) {
                DevRecordCamera devRecordCamera = (DevRecordCamera) camera;
                // Clears any earlier auth failure. onPasswordRequest for window index 261 reads
                // this flag to decide whether to verify a newly entered password.
                videoView.setProperty(getWindowId(), "lc.player.property.RTSP_AUTH_FAILED", false);
                // Device records are bounded around the alarm time rather than the record's own
                // span. For example, start 1 000 000 ms and end 1 090 000 ms set both bars to that
                // range and durationSeconds to 90.
                long start = PlaybackTimeUtils.getStartTime(alarmInfo.getTime(), devRecordCamera);
                long end = PlaybackTimeUtils.getEndTime(alarmInfo.getTime(), alarmInfo.getLrecordStopTime(), this.recordInfo);
                devRecordCamera.setEndTime(end);
                verticalToolBar.setAbsoluteStartTime(start);
                horizontalToolBar.setAbsoluteStartTime(start);
                verticalToolBar.setAbsoluteEndTime(end);
                horizontalToolBar.setAbsoluteEndTime(end);
                durationSeconds = (int) ((end - start) / 1000);

                if (isDevRecord && camera.isSupportSpeedChange()) {
                    int speed = videoView.getPlaySpeed(getWindowId());
                    verticalToolBar.setPlaySpeed(speed);
                    landscapeImage.setImageLevel(speed);
                    leftToolbarLayout.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
                }

                if (camera != null) {
                    camera.setEncrypt(streamEncrypt);
                }
                // For device records the encryption mode comes from the device; in mode 1 the
                // stored password for the device is used, if there is one.
                encryptMode = device.getEncryptModeIntValue();
                if (encryptMode == 1) {
                    password = UnifiedApi.getDeviceProvider().getPassword(channel.getDeviceId());
                }
            } else if (isCloudRecord) {

                        // Cloud records always sync the speed controls, without the speed-support
                        // check that device records get.
                        int speed = videoView.getPlaySpeed(getWindowId());
                        verticalToolBar.setPlaySpeed(speed);
                        landscapeImage.setImageLevel(speed);
                        leftToolbarLayout.setVisibility(fullScreen ? View.VISIBLE : View.GONE);


                // Cloud records use their own start and end times and take the encryption mode
                // from the record rather than the device.
                prepareCloudRecord(this.recordInfo);
                encryptMode = this.recordInfo.getEncryptMode();
                if (encryptMode == 1) {
                    password = UnifiedApi.getDeviceProvider().getPassword(channel.getDeviceId());
                }
            }

            // Password choice: an encrypted stream or any cloud record in mode 1 uses the stored
            // password. With none stored, a cloud record gives "" when the app type is 1;
            // otherwise it gives the device password decrypted with the device id if the device
            // has the TCM ability, or else the device id. A device record with no stored password
            // gives "". Any other mode uses the device id. An unencrypted device record is marked
            // playable with "".
            if (streamEncrypt || isCloudRecord) {

                if (encryptMode == 1) {
                    if (TextUtils.isEmpty(password)) {
                        if (isCloudRecord) {
                            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                                password = "";
                            } else {
                                if (deviceSupportsTcm) {
                                    password = CryptoUtils.decrypt(device.getDevicePassword(), device.getDeviceId());
                                } else {
                                    password = channel.getDeviceId();
                                }
                            }

                        } else {
                            password = "";
                        }
                    }
                } else {
                    password = channel.getDeviceId();
                }
            } else {
                videoView.setProperty(getWindowId(), "lc.player.property.CAN_PLAY", true);
                password = "";
            }

            // Applied per window, so only the window being configured is affected.
            videoView.setPassword(getWindowId(), password);
        }
        ((AlarmPlaybackPresenter) videoController).hideNoRecord(0);
        // The title follows the current message, which onMessageSelected may have just changed.
        if(alarmInfo!=null)
        getTitleBar().setTitleTextCenter(alarmInfo.getName());


        // Recording is disabled until onWindowStateChanged sees normal-speed playback; the
        // progress bars become draggable again.
        verticalToolBar.resetTimeText();
        horizontalToolBar.resetTimeText();
        recordIcon.setSelected(false);
        recordIcon.setEnabled(false);
        verticalToolBar.setRecordProgressBarTouchable(true);
        horizontalToolBar.setRecordProgressBarTouchable(true);

        // Java binds && before ||, so the speed divider shows for every public cloud record, and
        // for device-local records only when the camera supports speed change.
        verticalToolBar.setSpeedDividerVisible(recordInfo.getType() == RecordInfo.RecordType.PublicCloud ||
                (recordInfo.getType() == RecordInfo.RecordType.DeviceLocal)
                        && (camera.isSupportSpeedChange()));

        // Without the cloudRecordManage function, share and download are greyed out, whatever
        // setRecordInfo enabled.
        boolean funcEnable = MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.cloudRecordManage);
        if (!funcEnable) {
            getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
            downloadProgressBar.setEnabled(false);
            downloadProgressBar.setAlpha(0.3F);
        }

        // Cloud video messages never allow download or share, even though setRecordInfo enabled
        // them for their PublicCloud type; audio is switched on for them.
        if (recordInfo.getEventType() == RecordInfo.RecordEventType.CloudVideoMsg) {
            downloadProgressBar.setEnabled(false);
            downloadProgressBar.setAlpha(0.3F);
            getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
            videoView.setProperty(getWindowId(), "lc.player.property.PLAYER_AUDIO", true);
        }

        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), !fullScreen);
    }

    @Override
    public void onReportWrong() {
        // Opens the grid of feedback labels; the choice is sent through detectReportLayout.
        showFeedbackDialog();
    }

    @Override
    protected void initSubViews(View contentView) {
        super.initSubViews(contentView);
        // Share and download start disabled, and only setRecordInfo with a public cloud record
        // turns them on.
        getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
        downloadProgressBar.setEnabled(false);
        downloadProgressBar.setAlpha(0.3F);
        // alarmInfo is read without a null check, so it must already be set when this runs.
        titleText.setText(alarmInfo.getName());
        detectReportLayout = (AlarmDetectReportLayout) getContentView().findViewById(R.id.alarm_detect_report);
        detectReportLayout.setAlarmDetectInterface(this);
    }

    /**
     * The single outstanding record or video-message query. It is cancelled and replaced at the
     * start of each queryRecords call and cancelled in onDestroy; its handlers also return early
     * once the view is no longer active.
     */
    private MessageCallback queryCallback;

    @Override
    protected void initViews() {
        // Without arguments nothing is read, and alarmInfo, recordInfo and the capability flags
        // keep their current values.
        Bundle args = getArguments();
        if (args == null)
            return;
        if (args.containsKey("MESSAGE_INFO")) {
            alarmInfo = (UniAlarmMessageInfo) getArguments().getSerializable("MESSAGE_INFO");
            // A stored copy of the message, found by child type and id, replaces the passed one
            // but keeps the passed name, because later code reads fields from the stored copy.
            UniAlarmMessageInfo messageInfoDb = UnifiedApi.getMessageService().getMessage(
                    alarmInfo.getChildType(),alarmInfo.getId());
            if(messageInfoDb!=null) {
                String name = alarmInfo.getName();
                alarmInfo = messageInfoDb;
                alarmInfo.setName(name);
            }
            deviceSnCode = alarmInfo.getDeviceId();
        }
        if (args.containsKey("is_message_switch_support")) {
            messageSwitchSupported = getArguments().getBoolean("is_message_switch_support");
        }

        // Without MESSAGE_INFO, alarmInfo is null, so these lookups throw inside the try; the
        // exception is caught and the flags keep their defaults.
        try {
            device2 = UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId());

            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(alarmInfo.getDeviceId(), alarmInfo.getChildId());
            localRecordSupported = MediaPlayFuncSupportUtils.hasFunction(channel,
                    DHDevice.Function.localVideoRecord);
            videoRecordSupported = MediaPlayFuncSupportUtils.hasFunction(channel,
                    DHDevice.Function.videoRecord);
            cloudRecordSupported = MediaPlayFuncSupportUtils.hasFunction(channel,
                    DHDevice.Function.cloudRecordManage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A record passed here lets onActivityCreated set it up before any query runs.
        if (args.containsKey("MediaPlayBackRecordItem")) {
            recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
        }

        if(getHandler() != null){
            // Message 8199 is posted with a 500 ms delay; handleMessage turns it into a call to
            // updateDownloadProgressVisibility.
            getHandler().sendEmptyMessageDelayed(8199, 500L);
        }
        initLabelItems();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 8199:
                // The only message this class handles itself; every other code is left to the base
                // class.
                updateDownloadProgressVisibility();
                break;

        }
    }

    /**
     * True for six smart types: human, stranger, friend, pet, vehicle and mixed detection. Callers
     * use it to bind the report layout with its face-detect tip text. A null message gives false.
     */
    private boolean isFaceDetectType(UniAlarmMessageInfo alarmInfo) {
        if (alarmInfo == null) {
            return false;
        }
        return alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartHumanAppear.name()) ||
                alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartStrangerAppear.name()) ||
                alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartFriendAppear.name()) ||
                alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartPetAppear.name()) ||
                alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartVehicleAppear.name()) ||
                alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartMixDetect.name()) ;
    }

    /**
     * Binds the detect-report layout to the message, fetching the message's pictures first when
     * needed. If an online picture exists and it did not come from a record thumbnail, the layout
     * is bound at once. If there are no pictures, or the pictures were filled in from a record
     * thumbnail (hasThumbUrl), the pictures are queried first and the layout is bound from the
     * result.
     */
    private void updateDownloadProgressVisibility() {
        if (alarmInfo == null) {
            return;
        }
        String coverUrl = resolveCoverUrl(alarmInfo, true);
        if(!TextUtils.isEmpty(coverUrl) && !alarmInfo.isHasThumbUrl()){
            if(isFaceDetectType(alarmInfo)){
                // Face types get the tip text, with the report shown whenever one is needed; other
                // types show the report only when the cover is a GIF.
                detectReportLayout.bindAlarmWithTips(alarmInfo, getResources().getString(R.string.alarm_face_detect_correct), isDetectReportNeeded(alarmInfo));
            }else {
                detectReportLayout.bindAlarm(alarmInfo, coverUrl.contains(".gif") && isDetectReportNeeded(alarmInfo));
            }
        }
        else if (alarmInfo.getPicurlArray() == null || alarmInfo.getPicurlArray().size() == 0
                || alarmInfo.getPicurlArray().size() != 0 && alarmInfo.isHasThumbUrl()) {
            picUrls = alarmInfo.getPicurlArray();
            // A list that queryRecords filled from the record thumbnail is dropped before the
            // query, so the query is not handed that thumbnail as if it were a real picture.
            if(alarmInfo.getPicurlArray() != null && alarmInfo.getPicurlArray().size() != 0 && alarmInfo.isHasThumbUrl()){
                alarmInfo.setPicurlArray(null);
            }
            UnifiedApi.getMessageService().queryMessagePictures(alarmInfo, new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (isViewActive()) {
                        if (msg.what == 2) {
                            // what == 2 restores the list saved in picUrls and redraws the cover
                            // from it.
                            alarmInfo.setPicurlArray(picUrls);
                            loadCover(alarmInfo);
                        } else if (msg.what == 1) {
                            // what == 1 carries the message's own picture URLs. Once they arrive,
                            // hasThumbUrl is cleared, the layout is bound, and the GIF flag
                            // follows the first URL.
                            List<String> detectPicURLs = (ArrayList<String>) msg.obj;

                            alarmInfo.setPicurlArray(detectPicURLs);
                            loadCover(alarmInfo);
                                    if (detectPicURLs != null && !detectPicURLs.isEmpty())
                                    {
                                        String pic_url = detectPicURLs.get(0);
                                            alarmInfo.setHasThumbUrl(false);

                                                    if(isFaceDetectType(alarmInfo)){
                                                        detectReportLayout.bindAlarmWithTips(alarmInfo,getResources().getString(R.string.alarm_face_detect_correct),isDetectReportNeeded(alarmInfo));
                                                    } else {
                                                        detectReportLayout.bindAlarm(alarmInfo , pic_url != null && pic_url.contains(".gif") && isDetectReportNeeded(alarmInfo));
                                                    }


                                            ((AlarmPlaybackPresenter) videoController).setGifCover(getWindowId(), pic_url != null && pic_url.contains(".gif"));

                                    }
                        }
                    }
                }
            });

        }
    }

    /**
     * A type counts as "2" when it is one of six listed kinds (mobile detect, PIR, video motion,
     * pet, vehicle, mixed), and "1" otherwise. A report is needed only for "2" when the message
     * has smart detects but none are selected yet. For example, smartPIR with one smart detect and
     * an empty detects list gives true; a human message always gives false.
     */
    private boolean isDetectReportNeeded(UniAlarmMessageInfo alarmInfo) {
        boolean reportNeeded = false;
        String type = (!alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartMobileDetect.name()) && !alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartPIR.name()) &&
                !alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartVideoMotion.name())&&
                !alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartPetAppear.name()) &&
                !alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartVehicleAppear.name()) &&
                !alarmInfo.getAlarmMessageType().equals(UniAlarmMessageType.smartMixDetect.name()))?"1":"2";
        List<Detect> selectedDetects = alarmInfo.getDetects();
        if (type.equals("2") && alarmInfo.getSmartDetectList() != null && alarmInfo.getSmartDetectList().size() > 0 &&
                (selectedDetects == null || selectedDetects.size() <= 0)) {
            reportNeeded = true;
        }
        return reportNeeded;
    }

    @Override
    public void onWindowError(int winId) {
        // With no record yet, the error leads to a new lookup that plays once something is found;
        // with a record, the base class handles the error.
        if (recordInfo == null) {
            queryRecords(true);
        } else {
            super.onWindowError(winId);
        }
    }

    /**
     * Finds the record to play for alarmInfo and, if playWhenReady is set, starts playing it. With
     * a message_id argument it asks for the video message; otherwise it searches for records
     * around the alarm time. Errors and empty results end in onDownloadProgressMessage or
     * updateCoverNoRecord, which clear recordInfo and disable the controls.
     */
    private void queryRecords(final boolean playWhenReady) {
        // Also refreshes the capability flags, and shows a toast when the channel or device is
        // missing from the cache.
        if (!isDetectCheckOk(alarmInfo)) {
            return;
        }

        if (getArguments() != null && getArguments().containsKey("message_id")) {
            // An existing record is kept, so repeated calls in this branch do not query again.
            if (recordInfo != null) {
                return;
            }
            final long messageId = getArguments().getLong("message_id");
            if (queryCallback != null) {
                queryCallback.cancel();
                queryCallback = null;
            }
            queryCallback = new MessageCallback() {

                @Override
                public void handleBusiness(Message msg) {
                    // Late results after the view is gone are dropped; cancelProgress closes the
                    // dialog opened below.
                    if (!isViewActive()) {
                        return;
                    }
                    cancelProgress();
                    if (msg.what == 1) {
                        VideoMessageInfo videoMessageInfo = (VideoMessageInfo) msg.obj;
                        if (videoMessageInfo != null) {
                            // alarmInfo is rebuilt from the video message, keeping its region and
                            // id. The existing pictures are kept if there are any; otherwise the
                            // message's own picture is used.
                            UniAlarmMessageInfo tempInfo = new UniAlarmMessageInfo();
                            tempInfo.setDeviceId(videoMessageInfo.getDeviceSnCode());
                            tempInfo.setChildId("" + videoMessageInfo.getChanneIndex());
                            tempInfo.setTime(videoMessageInfo.getTime());
                            tempInfo.setRegion(alarmInfo.getRegion());
                            tempInfo.setId(messageId);
                            tempInfo.setName(videoMessageInfo.mChannelName);
                            ArrayList<String> list = new ArrayList<>();
                            if (alarmInfo.getPicurlArray() != null && alarmInfo.getPicurlArray().size() > 0) {
                                list.addAll(alarmInfo.getPicurlArray());
                            } else {
                                list.add(videoMessageInfo.mPicUrl);
                            }
                            tempInfo.setPicurlArray(list);
                            // Overwrites the channel name set above, so the title keeps the
                            // message's name.
                            tempInfo.setName(alarmInfo.getName());
                            alarmInfo = tempInfo;
                            loadCover(alarmInfo);
                            // An id of 0 is treated as no record. Otherwise the record is marked
                            // as a public cloud video message, which makes configureCamera grey
                            // out download and share again.
                            if (videoMessageInfo.mRecordInfo.getId() != 0) {
                                RecordInfo record = videoMessageInfo.mRecordInfo;
                                record.setBackgroudThumbUrl(videoMessageInfo.mPicUrl);
                                record.setChannelIndex(videoMessageInfo.getChanneIndex());
                                record.setDeviceSnCode(videoMessageInfo.getDeviceSnCode());
                                record.setEventType(RecordInfo.RecordEventType.CloudVideoMsg);
                                record.setType(RecordInfo.RecordType.PublicCloud);

                                setRecordInfo(record);

                                if (playWhenReady) {
                                    startPlayback();
                                }
                            } else {
                                updateCoverNoRecord();
                            }
                        } else {
                            updateCoverNoRecord();
                        }
                    } else {
                        // Any result other than 1 is treated as a failure and goes to the error
                        // toasts.
                        onDownloadProgressMessage(msg);
                    }
                }
            };
            // The dialog is cancellable, and every answer from the query closes it through
            // cancelProgress.
            showProgressDialog();
            setProgressCancelable(true);
            RecordQuery query = new RecordQuery();
            query.setDeviceId(alarmInfo.getDeviceId());
            query.setChannelIndex(Integer.valueOf(alarmInfo.getChildId()).intValue());
            query.setEventType(RecordInfo.RecordEventType.CloudVideoMsg.getDescription());
            query.setRegion(alarmInfo.getRegion());
            query.setRecordId(alarmInfo.getRecordId());
            UnifiedApi.getRecordProvider().queryVideoMessage(query, queryCallback);
        } else {
            if (alarmInfo == null) {
                return;
            }

            if (queryCallback != null) {
                queryCallback.cancel();
                queryCallback = null;
            }
            showProgressDialog();
            setProgressCancelable(true);

            // Results 1 and 3 both carry a record list. Result 4 is ignored, after the progress
            // dialog has already been closed. Any other result is reported as an error.
            queryCallback = new MessageCallback() {

                @Override
                public void handleBusiness(Message msg) {
                    if (!isViewActive()) {
                        return;
                    }
                    cancelProgress();
                    switch (msg.what) {
                        case 1:
                        case 3:
                            LogUtils.debug(logTag, "HMC_BATCH_MIDDLE_RESULT ");
                            List<RecordInfo> infos = (List<RecordInfo>) msg.obj;
                            if (infos != null && !infos.isEmpty()) {
                                // Picks the record that covers the alarm time, or else the nearest
                                // one; its channel index comes from the message's child id.
                                RecordInfo record = findClosestRecord(infos);
                                if (record != null) {
                                    record.setChannelIndex(Integer.parseInt(alarmInfo.getChildId()));
                                    // With no cover at all, the record's thumbnail becomes the
                                    // picture list and hasThumbUrl is set, so
                                    // updateDownloadProgressVisibility will later fetch the real
                                    // pictures.
                                    if(TextUtils.isEmpty(getCoverUrl(alarmInfo))){
                                        ArrayList<String> urls = new ArrayList<String>();
                                        urls.add(record.getBackgroudThumbUrl());
                                        alarmInfo.setPicurlArray(urls);
                                        alarmInfo.setHasThumbUrl(true);
                                        loadCover(alarmInfo);
                                    }
                                    setRecordInfo(record);
                                    if (playWhenReady) {
                                        startPlayback();
                                    }
                                } else {
                                    updateCoverNoRecord();
                                }
                            } else {
                                updateCoverNoRecord();
                            }
                            break;
                        case 4:
                            return;
                        default:
                            onDownloadProgressMessage(msg);
                            return;
                    }
                }
            };
            // Human messages search only head-detect cloud records; every other type searches all
            // event types.
            RecordInfo.RecordEventType recordEventType = RecordInfo.RecordEventType.All;
            if (TextUtils.equals(alarmInfo.getAlarmMessageType(), UniAlarmMessageType.human.name())) {
                recordEventType = RecordInfo.RecordEventType.CloudHeaderDetect;
            }
            try {
                // The window runs from 30 s before the alarm to 60 s after it. For example, an
                // alarm at 1 000 000 ms searches 970 000 to 1 060 000, with at most 10 cloud and
                // 10 local results.
                long startTime = alarmInfo.getTime() - 30 * 1000;
                long endTime = alarmInfo.getTime() + 60 * 1000;
                RecordQuery query = new RecordQuery();
                query.setDeviceId(alarmInfo.getDeviceId());
                query.setChannelIndex(Integer.valueOf(alarmInfo.getChildId()).intValue());
                query.setEventType(recordEventType.getDescription());
                query.setToken(alarmInfo.getToken());
                query.setStartTime(startTime);
                query.setEndTime(endTime);
                query.setCloudCount(10);
                query.setLocalCount(10);

                DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId());
                // Local search is turned off only for a cached device without LocalStorage; an
                // unknown device keeps the default.
                if(device!=null&&!device.hasAbility("LocalStorage"))
                    query.setLocalQueryEnabled(false);

                UnifiedApi.getRecordProvider().queryRecords(query, recordEventType, queryCallback);
            } catch (NumberFormatException e) {
                cancelProgress();
                showToastRes(R.string.play_module_message_query_video_failed);
                e.printStackTrace();
            } catch (Exception e) {
                cancelProgress();
                showToastRes(R.string.device_manager_password_error);
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a failed query. It clears the record and disables the controls, then either offers
     * cloud storage or shows a toast picked by msg.arg1. A missing channel or device, or any
     * runtime exception, shows the generic error toast.
     */
    private void onDownloadProgressMessage(Message msg) {
        unbindDownloadListeners();
        LogUtils.debug(logTag, "HMC_EXCEPTION errorCode " + msg.arg1);
        try {
            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(alarmInfo.getDeviceId(), alarmInfo.getChildId());
            if (channel == null) {
                showToastRes(R.string.device_manager_password_error);
                return;
            }
            final DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId());
            if (device == null) {
                showToastRes(R.string.device_manager_password_error);
                return;
            }
            // The no-record overlay is shown only in the record-search branch; video-message
            // lookups show just a toast.
            if (getArguments() != null && !getArguments().containsKey("message_id")) {
                ((AlarmPlaybackPresenter) videoController).showNoRecord(0);
                noRecordFound = true;
            }
            // Cloud storage is offered only when all of these hold: no message_id, the channel is
            // not shared, the SD card is empty, the device has CloudStorage, the channel's storage
            // strategy is notExist or expired, and OemConfig supports cloud service.
            if (!getArguments().containsKey("message_id") && !channel.isShared() && DHDevice.SdcardStatus.empty.name().equals(device.getSdcardStatus())
                    && device.hasAbility("CloudStorage") &&
                    (DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus()) || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus()))
                    && OemConfig.getInstance().isCloudServiceSupported()) {
                showDeleteDialog();
            } else {
                // arg1 decides the toast. 23029, 4 and 14700 give no-record; 12 gives network; 11
                // gives timeout; 3009 gives offline. 3016 gives query-failed when no password is
                // stored and a password error otherwise. 5 and any other code give query-failed.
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
                } else if (4 == msg.arg1) {
                    showToastRes(R.string.common_no_authority);
                } else if (msg.arg1 == 3016) {
                    if (TextUtils.isEmpty(UnifiedApi.getDeviceProvider().getPassword(alarmInfo.getDeviceId()))) {
                        showToastRes(R.string.play_module_message_query_video_failed);
                    } else {
                        showToastRes(R.string.device_manager_password_error);
                    }
                } else {
                    showToastRes(R.string.play_module_message_query_video_failed);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            showToastRes(R.string.device_manager_password_error);
        }
    }

    /**
     * Handles a query that found nothing. A video-message lookup only shows a toast. A record
     * search also shows the no-record overlay, then offers cloud storage under the same conditions
     * as onDownloadProgressMessage, provided the channel has at least one record capability;
     * without any it shows no-authority.
     */
    private void updateCoverNoRecord() {
        unbindDownloadListeners();
        if (getArguments() != null && getArguments().containsKey("message_id")) {
            showToastRes(R.string.play_record_no_record);
        } else {
            ((AlarmPlaybackPresenter) videoController).showNoRecord(0);
            noRecordFound = true;
            try {
                DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(alarmInfo.getDeviceId(), alarmInfo.getChildId());
                DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId());
                if (channel == null || device == null) {
                    showToastRes(R.string.device_manager_password_error);
                    return;
                }

                if ((localRecordSupported || videoRecordSupported || cloudRecordSupported)) {
                    if (!getArguments().containsKey("message_id") && !channel.isShared() && DHDevice.SdcardStatus.empty.name().equals(device.getSdcardStatus())
                            && device.hasAbility("CloudStorage") &&
                            (DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus()) || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus()))
                            && OemConfig.getInstance().isCloudServiceSupported()) {
                        showDeleteDialog();
                    } else {
                        showToastRes(R.string.play_record_no_record);
                    }
                } else {
                    showToastRes(R.string.common_no_authority);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToastRes(R.string.device_manager_password_error);
            }
        }
    }


    private void setPlaybackControlsVisible(boolean visible) {
        // The speed divider and the landscape speed icon always change visibility together.
        verticalToolBar.setSpeedDividerVisible(visible);
        landscapeImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears recordInfo, so a later play click or window error runs queryRecords again. It
     * disables snapshot, recording, download and share, and resets the time and progress on both
     * bars and makes them undraggable.
     */
    private void unbindDownloadListeners() {
        if (recordInfo != null) {
            recordInfo = null;
        }
        setPlaybackControlsVisible( false);
        screenshotIcon.setEnabled(false);
        recordIcon.setEnabled(false);
        downloadProgressBar.setEnabled(false);
        downloadProgressBar.setAlpha(0.3F);
        getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);

        verticalToolBar.resetTimeText();
        horizontalToolBar.resetTimeText();
        verticalToolBar.resetProgress();
        horizontalToolBar.resetProgress();
        verticalToolBar.setRecordProgressBarTouchable(false);
        horizontalToolBar.setRecordProgressBarTouchable(false);

        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), !fullScreen);
    }

    /**
     * Shows a hint with cancel and open-service buttons; only the right button acts, calling
     * showDeleteDownloadingDialog. A visible earlier dialog is dismissed first, so at most one is
     * shown.
     */
    private void showDeleteDialog() {
        if (getActivity() == null) {
            return;
        }
        cancelDialogs();
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_hint);
        builder.setMessage(R.string.play_record_is_open_cloud_while_not_store_record);
        builder.setLeftButton(R.string.common_cancel, null);
        builder.setRightButton(R.string.play_module_storage_strategy_open_service, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean checked) {
                showDeleteDownloadingDialog();

            }
        });
        alertDialog = builder.build();
        alertDialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    /**
     * Opens the cloud storage screen for the message's channel with request code 10086. A channel
     * missing from the cache, or a lookup exception, shows the generic error toast.
     */
    private void showDeleteDownloadingDialog() {
        if (alarmInfo == null) {
            return;
        }
        String deviceSnCode = alarmInfo.getDeviceId();
        String channelId = alarmInfo.getChildId();
        try {
            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceSnCode, channelId);
            if (channel == null) {
                showToastRes(R.string.device_manager_password_error);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("CHANNEL_UUID", channel.getUuid());
            bundle.putString("DEVICE_SNCODE", channel.getDeviceId());
            bundle.putInt("CHANNEL_INDEX", channel.getChannelIdInterValue());
            bundle.putInt("request_code", 10086);
            UnifiedApi.getAppProvider().goCloudStorageActivity(getActivity(), channel.getDeviceId(), channel.getChannelId(), 10086);
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.device_manager_password_error);
        }
    }


    private void cancelDialogs() {
        // The reference is dropped only when the dialog is visible; a hidden one is left as it is.
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismissAllowingStateLoss();
            alertDialog = null;
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the pending query before teardown, so no handler runs for a destroyed fragment.
        if (queryCallback != null) {
            queryCallback.cancel();
            queryCallback = null;
        }

        cancelDialogs();

        super.onDestroy();
    }


    /**
     * Makes a record current and gives it to the presenter; null is ignored. Both bars are sized
     * to the record's start and end, and durationSeconds is set from them. Public cloud records
     * enable share, download and the speed controls. Other types disable share and download, and
     * show the speed controls only for device-local records whose selected-window camera supports
     * speed change.
     */
    void setRecordInfo( final RecordInfo recordInfo) {
        if (recordInfo == null) {
            return;
        }
        if (screenshotIcon.isEnabled()) {
            screenshotIcon.setEnabled(false);
        }

        this.recordInfo = recordInfo;

        verticalToolBar.resetProgress();
        horizontalToolBar.resetProgress();
        verticalToolBar.setAbsoluteStartTime(this.recordInfo.getStartTime());
        verticalToolBar.setAbsoluteEndTime(this.recordInfo.getEndTime());
        horizontalToolBar.setAbsoluteStartTime(this.recordInfo.getStartTime());
        horizontalToolBar.setAbsoluteEndTime(this.recordInfo.getEndTime());

        durationSeconds = (int) ((this.recordInfo.getEndTime() - this.recordInfo.getStartTime()) / 1000);
        if (this.recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
            setPlaybackControlsVisible( true);
            getTitleBar().setTitleEnabled(true, CommonTitle.ID_RIGHT);
            downloadProgressBar.setEnabled(true);
            downloadProgressBar.setAlpha(1);
            ((RecordPlaybackPresenter) getPlayPresenter()).playRecord(videoView, this.recordInfo);
        } else {
            PlaybackCamera camera = videoView.getCamera(videoView.getSelectedWinID());

            if (this.recordInfo.getType() == RecordInfo.RecordType.DeviceLocal && camera != null && camera.isSupportSpeedChange()) {
                setPlaybackControlsVisible( true);
            }
            getTitleBar().setTitleEnabled(false, CommonTitle.ID_RIGHT);
            downloadProgressBar.setEnabled(false);
            downloadProgressBar.setAlpha(0.3F);
            ((RecordPlaybackPresenter) getPlayPresenter()).playRecord(videoView, this.recordInfo);
        }
    }

    /**
     * Returns the first record whose range contains the alarm time, with the start included and
     * the end excluded. Otherwise it returns the record with the nearest start or end; because the
     * comparison is <=, a tie goes to the later record. For example, for an alarm at 100 and
     * records [0,50], [120,200], [130,140], the distances are 50, 20 and 30, so [120,200] is
     * returned.
     */
    private RecordInfo findClosestRecord(List<RecordInfo> infos) {
        List<RecordInfo> touchedRecords = new ArrayList<RecordInfo>();
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        RecordInfo closest = infos.get(0);
        long alarmTime = alarmInfo.getTime();
        double diff = Math.min(Math.abs(closest.getStartTime() - alarmTime), Math.abs(alarmTime - closest.getEndTime()));
        for (int i = 0; i < infos.size(); i++) {

            RecordInfo temp = infos.get(i);
            long start = temp.getStartTime();
            long end = temp.getEndTime();
            if (alarmTime >= start && alarmTime < end) {
                touchedRecords.add(temp);
            } else {
                double tempDiff = Math.min(Math.abs(start - alarmTime), Math.abs(alarmTime - end));
                if (tempDiff <= diff) {
                    diff = tempDiff;
                    closest = temp;
                }
            }
        }
        if (touchedRecords.isEmpty()) {
            return closest;
        } else {
            return touchedRecords.get(0);
        }
    }

    /**
     * Read from the is_message_switch_support argument. When set, the cover popup shows the
     * message list, or the single message, instead of a plain cover, and the tap guide may appear.
     */
    private boolean messageSwitchSupported = false;

    @Override
    public PlaybackPresenter createPresenter(LCVideoView videoView) {
        // A cover click opens the cover popup unless it comes as a fast double click.
        return new AlarmPlaybackPresenter(videoView, this, new CoverClickCallback() {

            @Override
            public void onCoverClick(int windowId) {
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                showCoverPopup();
            }
        }, new CoverPresenterBuilder()
                .setStateVisible(true)
                .setActivity(getActivity()).build());
    }

    @Override
    public void onWindowStateChanged(int windowID) {
        super.onWindowStateChanged(windowID);
        int speed = videoView.getPlaySpeed(windowID);
        setPlaySpeed(speed);

        // Any local recording stops whenever the window state changes.
        if (videoView.isRecording(windowID)) {
            videoView.stopRecord(windowID);
        }

        PlayState videoPlayState = videoView.getPlayState(windowID);
        DHChannel channel = (DHChannel) videoView.getObjectProperty(windowID, "channelInfo");
        DHDevice device = (DHDevice) videoView.getObjectProperty(windowID, "deviceInfo");
        // Sound can be used only while playing or paused at speed 1 on a channel that supports
        // sound; recording needs actual playback at speed 1.
        boolean enable = (videoPlayState == PlayState.PLAYING || videoPlayState == PlayState.PAUSE) && speed == 1 && MediaPlayFuncSupportUtils.isSupportSound(channel, device);
        boolean isPlaying = videoPlayState == PlayState.PLAYING && speed == 1;
        verticalToolBar.setSoundEnabled(enable);
        horizontalToolBar.setSoundEnabled(enable);
        recordIcon.setEnabled(isPlaying);
        horizontalToolBar.setRecordEnabled(isPlaying);
    }

    private void setPlaySpeed(int speed) {
        verticalToolBar.setPlaySpeed(speed);
        landscapeImage.setImageLevel(speed);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_landscape_speed_change) {
            changeSpeed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void changeSpeed() {
        // Does nothing when the selected window has no camera. Otherwise the helper gives the next
        // speed, and is told whether the camera is a cloud camera.
        int winID = videoView.getSelectedWinID();
        if (!(videoView.hasCamera(winID))){
            return;
        }
        int speed = videoView.getPlaySpeed(winID);
        PlaybackCamera playbackCamera = videoView.getCamera(winID);
        boolean isCode = playbackCamera instanceof CloudRecordCamera ;
        videoView.setPlaySpeed(winID, PlayDialogHelper.getNextSpeed(speed, isCode));
    }

    @Override
    protected void initSubViews2(View rootView) {
        super.initSubViews2(rootView);

        landscapeImage = (ImageView) rootView.findViewById(R.id.iv_landscape_speed_change);
        landscapeImage.setOnClickListener(this);

        // Deleting is not offered on this screen, so its icon is hidden.
        deleteIcon.setVisibility(View.GONE);
    }


    @Override
    public void onWindowZoom(int windowID, float scaleX, float scaleY) {
        super.onWindowZoom(windowID, scaleX, scaleY);
        PlaybackCamera camera = videoView.getCamera(windowID);
        if (camera == null) {
            return;
        }
        // After a zoom, the speed display is re-synced for cloud cameras, and for device cameras
        // that support speed change.
        if (camera instanceof  CloudRecordCamera ||
                camera instanceof DevRecordCamera && camera.isSupportSpeedChange()) {
            setPlaySpeed(videoView.getPlaySpeed(windowID));
        }
    }
    /**
     * Opens the full-screen cover popup for alarmInfo. Auto-hide of the bars is paused while it is
     * up. Playing video is paused and anything else is stopped. When the user closes the popup, a
     * paused window resumes and a window that is neither absent nor finished starts again.
     */
    private void showCoverPopup(){
        if (alarmInfo == null) {
            return;
        }
        LogUtils.debug("coverpreview","start show ");
        onPopupShowing();
        UnifiedApi.getStatistics().onEvent("B11_message_see_alarm_message_cover", "B11_message_see_alarm_message_cover");
        if (getActivity() == null) {
            return;
        }

        CoverPopupWindow window = new CoverPopupWindow(getActivity(), -1, -1, new CoverPopupWindow.PopupPlayListener() {

            @Override
            public void onShow() {
                // The window property lets the player tell that a popup is covering it.
                videoView.setProperty(getWindowId(), "POPUP_WINDOW_SHOWN", true);
                PlayState vstate = videoView.getPlayState(getWindowId());
                if (vstate != PlayState.PAUSE) {
                    if (vstate == PlayState.PLAYING) {
                        videoView.pause(getWindowId());
                    } else {
                        videoView.stop(getWindowId());
                    }
                }
            }

            @Override
            public void onDismiss(boolean byUser) {
                videoView.setProperty(getWindowId(), "POPUP_WINDOW_SHOWN", false);
                if (byUser) {
                    int windowId = videoView.getSelectedWinID();
                    PlayState state = videoView.getPlayState(windowId);
                    if (state == PlayState.PAUSE) {
                        resumePlay(windowId);
                    } else {
                        // A window with no state, or one that has finished, is not restarted.
                        if (state != null && state != PlayState.FINISHED) {
                            startPlay(windowId);
                        }
                    }
                }
                onPopupClosed();
            }
        });
        window.attach(getActivity().getSupportFragmentManager(), getActivity());
        String deviceId = alarmInfo.getDeviceId();
        String key = UnifiedApi.getDeviceProvider().getPassword(deviceId);
        // Without a stored password the device id is the decrypt key, the same fallback loadCover
        // uses.
        if (TextUtils.isEmpty(key)) {
            key = deviceId;
        }
        window.setDecryptKey(key);
        // The popup shows either the whole message list from ALARM_MESSAGE_LIST or the single
        // message; without message switching it shows only the cover, with a video flag that is
        // set when the message is not a picture message.
        if (messageSwitchSupported) {
            if (getArguments() != null && getArguments().containsKey("ALARM_MESSAGE_LIST")) {
                ArrayList<UniAlarmMessageInfo> messages = (ArrayList<UniAlarmMessageInfo>) getArguments().getSerializable("ALARM_MESSAGE_LIST");
                window.setMessageList(messages, alarmInfo);
            } else {
                window.setMessage(alarmInfo);
            }
        } else {
            String coverUrl = getCoverUrl(alarmInfo);
            window.setCover(coverUrl, deviceId, !PlaybackTimeUtils.isPictureMessage(alarmInfo));
        }
        window.setMessageSelectListener((CoverPopupWindow.PopupMessageSelectListener) this);
        window.setActionListener((CoverPopupWindow.PopupActionListener) this);
        window.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

        // The guide shows once, only with message switching and when OemConfig enables it; the
        // same preference key is checked here and passed to the dialog.
        if (!PreferenceHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown") && messageSwitchSupported && OemConfig.getInstance().isCoverPreviewGuideEnabled()) {
            MediaPlayGuideTapDialog dialog = new MediaPlayGuideTapDialog.Builder().setGravity(
                    Gravity.CENTER)
                    .setGuideType(0)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP).setHeight(
                            ViewGroup.LayoutParams.WRAP_CONTENT).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setImageResource(R.mipmap.play_module_guide_videotape_slide)
                    .setPreferenceKey("media_play_is_cover_preview_guide_shown").build();
            dialog.show(getActivity().getSupportFragmentManager(),
                    dialog.getClass().getName());
        }
        LogUtils.debug("coverpreview","end show ");
    }

    @Override
    public boolean isBackPressBlocked() {
        // With no activity, back is always blocked; a visible ImageAlarmFragment decides
        // otherwise, before the base rule applies.
        if (getActivity() == null) {
            return true;
        }

        BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ImageAlarmFragment.class.getSimpleName());
        if (fragment != null && fragment.isVisible()) {
            return ((ImageAlarmFragment) fragment).isBackPressBlocked();
        }

        return super.isBackPressBlocked();
    }

    @Override
    public void onToolbarClick(View view, int id) {
        // Ids 6 and 7 only log statistics and 13 changes speed. Id 9 plays, searching again first
        // when no record is set. The base class handles every id afterwards.
        switch (id) {
            case 6:
                UnifiedApi.getStatistics().onEvent("C04_playBack_record", "C04_playBack_record");
                break;
            case 13:
                changeSpeed();
                break;
            case 7:
                UnifiedApi.getStatistics().onEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");
                break;
            case 9:
                if (recordInfo == null) {
                    queryRecords(true);
                } else {
                    startPlayback();
                }
                break;
        }
        super.onToolbarClick(view,id);
    }

    /**
     * Acts when a progress drag ends. If nothing is playing, the start point is pulled back when
     * the drag lands within 3 seconds of the end, and playback starts; a cloud camera's start
     * moves by 3, a time-based device camera's start by 3000, and a file-based offset by 3. If
     * playing or paused, it seeks to the file offset plus the clamped second; a drag to 0 seeks to
     * 1.
     */
    @Override
    public void onProgressEnd(PlaybackProgressListener seekBar, int newProgress) {
        if (!isDetectCheckOk(alarmInfo)) {
            return;
        }

        if (!(videoRecordSupported || localRecordSupported || cloudRecordSupported)) {
            showToastRes(R.string.common_no_authority);
            return;
        }
        if (!videoView.hasCamera(getWindowId())) {
            return;
        }
        int currentWindow = getWindowId();
        PlayState state = videoView.getPlayState(currentWindow);
        PlaybackCamera camera = videoView.getCamera(currentWindow);
        if (camera == null) {
            return;
        }
        DevRecordCamera devRecordCamera = null;
        CloudRecordCamera cloudRecordCamera = null;
        String fileName = null;
        int timeOffset = 0;
        if (camera instanceof DevRecordCamera) {
            devRecordCamera = (DevRecordCamera) camera;
            fileName = devRecordCamera.getFileName();
            timeOffset = devRecordCamera.getOffsetTimeForNvrRecord();
        } else if (camera instanceof CloudRecordCamera) {
            cloudRecordCamera = (CloudRecordCamera) camera;
        }

        // An empty or null file name means time-based playback, which includes every cloud camera,
        // so no NVR offset is added.
        boolean isCloud = TextUtils.isEmpty(fileName);

        if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            if (cloudRecordCamera != null) {
                if (newProgress >= durationSeconds - 3) {
                    cloudRecordCamera.setStartTime(cloudRecordCamera.getStartTime() - 3);
                }
            } else if (devRecordCamera != null) {
                if (newProgress >= durationSeconds - 3) {
                    if (isCloud) {
                        devRecordCamera.setStartTime(devRecordCamera.getStartTime() - 3000);
                    } else {
                        devRecordCamera.setOffsetTime(devRecordCamera.getOffsetTime() - 3);
                    }
                }
            }
            startPlay(currentWindow);
        } else if (state == PlayState.PAUSE || state == PlayState.PLAYING) {
            int time = isCloud ? 0 : timeOffset;
            videoView.seek(getWindowId(), time + (newProgress == 0 ? 1 : clampSeekTime(newProgress)));
        }
    }


    /**
     * Returns false, after a toast, when the message's channel or device is not in the cache; on
     * the way it refreshes the three record capability flags from the channel.
     */
    private boolean isDetectCheckOk(final UniAlarmMessageInfo alarmInfo) {
        if (alarmInfo == null) {
            return false;
        }
        DHChannel tempChannel = null;
        DHDevice tempDevice = null;
        try {
            tempChannel = UnifiedApi.getDeviceCacheManager().getChannel(alarmInfo.getDeviceId(), alarmInfo.getChildId());
            tempDevice = UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId());
            localRecordSupported = MediaPlayFuncSupportUtils.hasFunction(tempChannel,
                    DHDevice.Function.localVideoRecord);
            videoRecordSupported = MediaPlayFuncSupportUtils.hasFunction(tempChannel,
                    DHDevice.Function.videoRecord);
            cloudRecordSupported = MediaPlayFuncSupportUtils.hasFunction(tempChannel,
                    DHDevice.Function.cloudRecordManage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DHChannel channel = tempChannel;
        final DHDevice device = tempDevice;
        if (channel == null || device == null) {
            showToastRes(R.string.device_manager_password_error);
            return false;
        }
        return true;
    }

    /**
     * Keeps a seek at least 3 seconds before the end. For example, with durationSeconds 60, 59
     * becomes 57 and 20 stays 20.
     */
    private int clampSeekTime(int newProgress) {
        int result;
        if (newProgress >= durationSeconds - 3) {
            result = durationSeconds - 3;
        } else {
            result = newProgress;
        }
        return result;
    }

    /**
     * While the user drags, moves the camera's start point. A cloud camera gets the seconds value
     * directly. A file-based device camera gets it as an offset. A time-based one gets the record
     * start plus seconds × 1000, or just seconds × 1000 when there is no record.
     */
    @Override
    public void onProgressChanged(PlaybackProgressListener seekBar, int newProgress) {
        PlaybackCamera camera = videoView.getCamera(getWindowId());
        if (camera == null) {
            return;
        }

        if (camera instanceof CloudRecordCamera) {
            CloudRecordCamera cloudRecordCamera = (CloudRecordCamera) camera;
            cloudRecordCamera.setStartTime(newProgress);
        } else if (camera instanceof DevRecordCamera) {
            DevRecordCamera devRecordCamera = (DevRecordCamera) camera;

            if (!TextUtils.isEmpty(devRecordCamera.getFileName())) {
                devRecordCamera.setOffsetTime(newProgress);
            } else {
                if(recordInfo  != null){
                    devRecordCamera.setStartTime(recordInfo.getStartTime() + newProgress * 1000);
                }else{
                    devRecordCamera.setStartTime(newProgress * 1000);
                }

            }
        }
    }

    /**
     * Handles a message picked in the cover popup. For the same message, the password is applied
     * to cloud playback, and nothing more happens if a record is already set. Otherwise the report
     * layout, the GIF flag and the titles are rebound and queryRecords runs with autoplay.
     */
    @Override
    public void onMessageSelected(UniAlarmMessageInfo messageInfo, boolean isCloudPlaySelected, String password) {
        LogUtils.debug(logTag, "onMessageInfoSelected");
        if (messageInfo == null) {
            return;
        }


        int selectedWinID = videoView.getSelectedWinID();
        PlayState selectedWinPlayState = videoView.getPlayState(selectedWinID);

        // The cover is redrawn unless this is the message already shown and its window is paused
        // or stopped, which keeps the current frame.
        if (!messageInfo.equals(alarmInfo) || (selectedWinPlayState != PlayState.PAUSE && selectedWinPlayState != PlayState.STOPPED)) {
            ((AlarmPlaybackPresenter) videoController).hideNoRecord(0);
            loadCover(messageInfo);
        }


        if (messageInfo.equals(alarmInfo)) {
            resumeCloudPlayback(password);
            if (recordInfo != null) {
                return;
            }

        }
        noRecordFound = false;
        alarmInfo = messageInfo;
        String coverUrl = getCoverUrl(alarmInfo);
        ((AlarmPlaybackPresenter) videoController).setGifCover(getWindowId(), coverUrl != null && coverUrl.contains(".gif"));
        if(isFaceDetectType(alarmInfo)){
            // For face types the report flag needs only a cover URL, not a GIF.
            detectReportLayout.bindAlarmWithTips(alarmInfo, getResources().getString(R.string.alarm_face_detect_correct), coverUrl != null && isDetectReportNeeded(alarmInfo));
        }else {
            detectReportLayout.bindAlarm(alarmInfo, (coverUrl != null && coverUrl.contains(".gif") && isDetectReportNeeded(alarmInfo)));
        }
        titleText.setText(messageInfo.getName());
        getTitleBar().setTitleTextCenter(alarmInfo.getName());
        queryRecords(true);
    }

    /**
     * Applies the popup's password to a cloud camera, but only when it matches the stored password
     * for the record's device; then the window is marked playable. It does nothing when
     * registerActionReceiver returns false.
     */
    private void resumeCloudPlayback(String password) {
        PlaybackCamera camera = videoView.getCamera(getWindowId());

        if (!registerActionReceiver()) {
            return;
        }

        if (!TextUtils.isEmpty(password) && videoView.hasCamera(getWindowId()) && camera != null &&
                camera instanceof CloudRecordCamera && recordInfo != null &&
                password.equals(UnifiedApi.getDeviceProvider().getPassword(recordInfo.getDeviceSnCode()))) {
            videoView.setPassword(getWindowId(), password);
            videoView.setProperty(getWindowId(),
                    "lc.player.property.CAN_PLAY", true);
        }
    }

    @Override
    protected void updateOrientationDetector() {
        // Redraws the cover for the new orientation; the pause view is shown only outside full
        // screen.
        loadCover(alarmInfo);
    ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), !fullScreen);
    }


    /**
     * Draws the message's cover in the current window. An empty URL or an unknown device2 gives
     * the default cover. A security device whose record is in encryption mode 1 with no stored
     * password gets the password view. Otherwise the cover is loaded with the stored password, or
     * with the device serial when none is stored.
     */
    private void loadCover(final UniAlarmMessageInfo alarmInfo) {
        LogUtils.debug(logTag, "showCoverPreviewByPassword");
        if (alarmInfo == null) {
            return;
        }
        final int windowId = getWindowId();

        final String coverUrl = getCoverUrl(alarmInfo);
        if (TextUtils.isEmpty(coverUrl)) {
            ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
            ((PlaybackPresenter) videoController).refreshCover(windowId);
            return;
        }

        String deviceSnCode = alarmInfo.getDeviceId();
        String password = UnifiedApi.getDeviceProvider().getPassword(deviceSnCode);

        if (device2 == null) {
            ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
            ((PlaybackPresenter) videoController).refreshCover(windowId);
            return;
        }

        if (MediaPlayFuncSupportUtils.isSecurityDevice(device2)) {
            if (null != recordInfo) {
                if (recordInfo.getEncryptMode() == 1 && TextUtils.isEmpty(password)) {
                    ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
                    ((PlaybackPresenter) videoController).showPasswordView(windowId);
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(password)) {
            password = deviceSnCode;
        }

        ((PlaybackPresenter) videoController).loadCover(windowId, coverUrl,
                imageLoadingListener,
                new CoverImageRequest(CoverUrlUtils.buildCoverUrl(password), deviceSnCode,  new CoverUrlUtils.CoverLoadCallback() {

                    @Override
                    public void onSuccess(String devSn) {
                        // loadingStates records a load failure under the cover URL: false on
                        // success, true on error.
                        loadingStates.put(coverUrl, false);
                        LogUtils.debug(logTag, "onSuccess");
                        if (getActivity() == null) {
                            return;
                        }
                    }

                    @Override
                    public void onError(int error) {
                        loadingStates.put(coverUrl, true);
                        LogUtils.debug(logTag, "onError" + error);
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After an error the cover state is refreshed unless this is still
                                // the message already known to have no record, so the no-record
                                // overlay stays.
                                if (!alarmInfo.equals(MediaAlarmMessagePlaybackFragment.this.alarmInfo) || !noRecordFound) {
                                    updateCoverState();
                                }
                            }
                        });

                    }
                }));
    }

    /**
     * With a camera playing or paused, the encrypted cover is removed. Otherwise the password view
     * is shown when no password is stored for deviceSnCode, and the cover is cleared when one is.
     */
    private void updateCoverState() {
        final int windowId = getWindowId();
        PlayState state = videoView.getPlayState(windowId);
        if (videoView.hasCamera(windowId) && (state == PlayState.PAUSE || state == PlayState.PLAYING)) {
            ((PlaybackPresenter) videoController).hideEncryptedCover(windowId);
            ((PlaybackPresenter) videoController).refreshCover(windowId);
        } else {
            String password = !TextUtils.isEmpty(this.deviceSnCode) ? UnifiedApi.getDeviceProvider().getPassword(this.deviceSnCode) : "";
            if (TextUtils.isEmpty(password)) {
                ((PlaybackPresenter) videoController).showPasswordView(getWindowId());
            } else {
                ((PlaybackPresenter) videoController).hideEncryptedCover(getWindowId());
                ((PlaybackPresenter) videoController).refreshCover(getWindowId());
            }

        }
    }


    @Override
    public void onSaveSuccess() {

        // Confirms that the file was saved to the user's files.
        showToastRes(R.string.common_saved_to_my_file);
    }

    @Override
    public void onSaveFailed() {
        showToastRes(R.string.mobile_common_bec_common_timeout);
    }

    public void onRecordModeSelected(int windowId) {
        // 101 selects manual recording and 100 turns it off; any other value is ignored.
        if (101 == windowId) {
            switchRecordMode(true);
        } else if (100 == windowId) {
            switchRecordMode(false);
        }
    }

    private void switchRecordMode(boolean manual) {
        UnifiedApi.getPlayService().setManualRecord(manual);
    }

    /**
     * Opens live view for the message's channel. A channel missing from the cache, or a lookup
     * exception, shows the generic error toast.
     */
    public void onCheckPreview(int windowId) {
        LogUtils.debug(logTag, "onCheckPreview");
        if (alarmInfo == null) {
            return;
        }
        String deviceId = alarmInfo.getDeviceId();
        String channelId = alarmInfo.getChildId();
        DHChannel channel = null;
        try {
            channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
            if (channel != null) {
                DeviceMainPageHelper.openLivePlayer(UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId()), channel.getChannelIdInterValue(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(channel == null){
            showToastRes(R.string.device_manager_password_error);
        }

    }

    /**
     * Starts the current window after refreshing the capability flags; it stops, with a toast,
     * when the channel or device is missing or when none of the three record capabilities is
     * present.
     */
    void startPlayback() {
        if (!isDetectCheckOk(alarmInfo)) {
            return;
        }

        if (!(videoRecordSupported || localRecordSupported || cloudRecordSupported)) {
            showToastRes(R.string.common_no_authority);
            return;
        }
        startPlay(getWindowId());
    }

    /**
     * Unlike resolveCoverUrl, a null list gives "" before the record fallback, and an empty list
     * uses only the thumbnail, never the launch image.
     */
    private String getCurrentCoverUrl() {
        String coverUrl = "";
        if (alarmInfo != null) {
            List<String> urls = alarmInfo.getPicurlArray();
            if (urls == null) {
                coverUrl = "";
            } else if (urls.isEmpty()) {
                coverUrl = alarmInfo.getThumbUrl();
            } else {
                coverUrl = urls.get(0);
            }
        }
        if (TextUtils.isEmpty(coverUrl)) {
            if (recordInfo != null) {
                coverUrl = recordInfo.getBackgroudThumbUrl();
            }
        }
        return coverUrl;
    }

    /**
     * Handles a password typed into the encrypt dialog; the base field windowIndex decides what
     * the password unlocks. 101 checks it by loading the cover. 102, 259 and 260 apply it and
     * play. 104 starts a download. 261 checks it with the device when RTSP authentication failed.
     * Any other value applies it and plays.
     */
    @Override
    public void onPasswordRequest(final int winId, final String password) {


        if (alarmInfo == null) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return;
        }
    if (windowIndex == 101) {
            UnifiedApi.getStatistics().onEvent("mine_settings_messagePush_sound_type", "mine_settings_messagePush_sound_type");
            final String connectUrl = getCurrentCoverUrl();
            final int windowId = getWindowId();
            // With no cover to check against, the dialog is closed and the encrypted cover
            // cleared, without saving or applying the password.
            if (TextUtils.isEmpty(connectUrl)) {
                VideoEncryptInputDialog lastDialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                if (lastDialog != null && lastDialog.isVisible()) {
                    lastDialog.clearPassword();
                    lastDialog.hideSoftInput();
                    lastDialog.dismiss();
                }
                ((PlaybackPresenter) videoController).hideEncryptedCover(windowId);
                ((PlaybackPresenter) videoController).refreshCover(windowId);
                return;
            }
            ((PlaybackPresenter) videoController).loadCover(windowId, connectUrl,
                    imageLoadingListener,
                    new CoverImageRequest(CoverUrlUtils.buildCoverUrl(password), alarmInfo.getDeviceId(),new CoverUrlUtils.  CoverLoadCallback() {

                        @Override
                        public void onSuccess(String savedPath) { final String confirmedPassword = password;
                            loadingStates.put(connectUrl, false);
                            LogUtils.debug(logTag, "confirm---->onSuccess");

                            String deviceId = alarmInfo.getDeviceId();
                            // A password equal to the device id is only the fallback key, so it is
                            // neither saved nor applied. Other passwords are saved only for
                            // devices that are not security devices.
                            if (!confirmedPassword.equals(deviceId)) {
                                if (device2 != null && !MediaPlayFuncSupportUtils.isSecurityDevice(device2)) {
                                    UnifiedApi.getDeviceProvider().savePassword(deviceId, confirmedPassword, true);
                                }
                                videoView.setPassword(getWindowId(), confirmedPassword);
                                videoView.setProperty(getWindowId(),
                                        "lc.player.property.CAN_PLAY", true);
                            }

                            if (getActivity() == null) {
                                return;
                            }
                            // The dialog and the cover are changed on the UI thread, because the
                            // cover callback may run on another thread; playback starts after the
                            // dialog is closed.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.debug(logTag, "confirm---->onSuccess--->runOnUiThread");
                                    ((PlaybackPresenter) videoController).hideEncryptedCover(windowId);
                                    ((PlaybackPresenter) videoController).refreshCover(windowId);
                                    VideoEncryptInputDialog lastDialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
                                    if (lastDialog != null && lastDialog.isVisible()) {
                                        lastDialog.clearPassword();
                                        lastDialog.hideSoftInput();
                                        lastDialog.dismiss();
                                    }
                                    startPlay(getWindowId());
                                }
                            });

                        }

                        @Override
                        public void onError(int error) {
                            loadingStates.put(connectUrl, true);
                            LogUtils.debug(logTag, "confirm---->onError");
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On a failed check the dialog is shown again for the same
                                    // window index and the cover state is refreshed.
                                    PlayDialogHelper.showEncryptDialog(getActivity(), MediaAlarmMessagePlaybackFragment.this, winId, PlayDialogHelper.getEncryptTip(alarmInfo.getDeviceId()), false, windowIndex);
                                    updateCoverState();
                                }
                            });
                        }
                    }));
        } else if (windowIndex == 102 ||
                windowIndex == 260 || windowIndex == 259) {
            videoView.setPassword(getWindowId(), password);
            videoView.setProperty(getWindowId(),
                    "lc.player.property.CAN_PLAY", true);
            videoView.play(getWindowId());
        } else if (windowIndex == 104) {
            if (recordInfo != null) {
                // A download needs a record, so without one the password is dropped.
                startDownload(recordInfo.getDeviceSnCode(), password);
            }
        } else if (windowIndex == 261) {
            UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video",
                    "common_input_password_unlock_video");

            final LCVideoView player = videoView;
            final String deviceSnCode = alarmInfo.getDeviceId();
            // Only an earlier RTSP auth failure leads to verification; without one this branch
            // does nothing.
            boolean isPasswordError = player.getBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED");
            boolean tcm;
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceSnCode);
            if (device == null) {
                tcm = false;
            } else {
                tcm = device.hasAbility("TCM");
            }
            if (isPasswordError) {
                // The password is sent and cached only in encrypted form, keyed by the device
                // serial; the player still gets the plain text.
                final String newPassword = CryptoUtils.encrypt(password, deviceSnCode);
                String username = "";
                if(device != null)
                    username = device.getDeviceUsername();
                    final boolean finalTcm = tcm;
                    UnifiedApi.getDeviceProvider().verifyPassword(deviceSnCode, username,
                            newPassword, new MessageCallback() {

                                @Override
                                public void handleBusiness(Message msg) {
                                    if (isViewActive()) {
                                        if (msg.what == 1) {
                                            // A true result applies the password, clears the
                                            // failure flag and plays. A false result, or error
                                            // 3036, shows the dialog again with the usual tip.
                                            // Other errors show the message for that code.
                                            boolean reset = (Boolean) msg.obj;
                                            if (reset) {
                                                player.setProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", false);
                                                player.setPassword(winId, password);
                                                if (finalTcm) {
                                                    videoView.setPassword(winId, password);
                                                }
                                                videoView.setProperty(winId,
                                                        "lc.player.property.CAN_PLAY", true);
                                                videoView.play(winId);
                                                UnifiedApi.getDeviceCacheManager().cacheDevicePwd(deviceSnCode, newPassword, null);
                                            } else {
                                                showEncryptDialog(winId, PlayDialogHelper.getEncryptTip(deviceSnCode), true);
                                            }
                                        } else if (msg.arg1 == 3036) {
                                            showEncryptDialog(winId, PlayDialogHelper.getEncryptTip(deviceSnCode), true);
                                        } else {
                                            showEncryptDialog(winId, ErrorCodeUtils.getErrorMessage(msg.arg1), true);
                                        }
                                    }
                                }

                            });

            }
        } else {
            DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(alarmInfo.getDeviceId());
            boolean tcm;
            if (device != null) {
                tcm = device.hasAbility("TCM");
            } else {
                tcm = false;
            }
            videoView.setPassword(getWindowId(), password);
            if (tcm) {
                videoView.setPassword(getWindowId(), password);
            }
            videoView.setProperty(getWindowId(),
                    "lc.player.property.CAN_PLAY", true);
            videoView.play(getWindowId());
        }
    }

    public void onEncryptCoverClick(int windowId) {
        // Sends the next password request down the cover-check path in onPasswordRequest.
        windowIndex = 101;
        showEncryptInputDialog(windowId, false);
    }

    public void onUnlockVideoClick(int windowId) {
        // Uses window index 261, so the entered password goes through device verification when
        // RTSP auth has failed.
        showPasswordDialog(this, windowId, PlayDialogHelper.getEncryptTip(alarmInfo.getDeviceId()), false, 261);
    }

    @Override
    public void onTimeChanged(int winID, long date) {
        verticalToolBar.setCurrentTime(date);
        horizontalToolBar.setCurrentTime(date);
    }

    /**
     * Disables recording, snapshot, sound, play and dragging on both bars, but only for the
     * current window.
     */
    public void onPlayError(int winID) {
        if (winID != getWindowId()) {
            return;
        }
        recordIcon.setEnabled(false);
        screenshotIcon.setEnabled(false);
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setRecordProgressBarTouchable(false);

        horizontalToolBar.setRecordEnabled(false);
        horizontalToolBar.setPlayEnabled(false);
        horizontalToolBar.setSoundEnabled(false);
        horizontalToolBar.setSnapshotEnabled(false);
        horizontalToolBar.setRecordProgressBarTouchable(false);

        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), !fullScreen);
    }

    public void onStreamInterrupted(int winID) {
        // An interrupted stream gets the same control lockdown as a play error.
        onPlayError(winID);
    }

    /**
     * Handles a rejected password. Without retry, the camera password is cleared, the thumbnail is
     * marked failed and the cover reloaded. The window becomes unplayable, with RTSP_AUTH_FAILED
     * set to showRetry and VIDEO_KEY_ERROR to its opposite. The dialog comes back only if it is
     * already open for this window and a password was set.
     */
    @Override
    public void onPasswordError(int winID, boolean showRetry) {
        if (!showRetry) {
            videoView.getCamera(winID).setPassword("");
            if(recordInfo != null){
                loadingStates.put(recordInfo.getBackgroudThumbUrl(), true);
            }
            ((PlaybackPresenter) videoController).refreshCover(winID);
            loadCover(alarmInfo);
        }
        videoView.setProperty(winID, "lc.player.property.CAN_PLAY", false);

        videoView.setProperty(winID, "lc.player.property.RTSP_AUTH_FAILED", showRetry);
        videoView.setProperty(winID, "lc.player.property.VIDEO_KEY_ERROR", !showRetry);

        VideoEncryptInputDialog encryptInputDialog = getEncryptInputDialog();

        if (encryptInputDialog != null && isEncryptPasswordSet() && winID == encryptInputDialog.getWinId()) {
            showEncryptDialog(winID, PlayDialogHelper.getEncryptTip(alarmInfo.getDeviceId()), showRetry);
        }

        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), !fullScreen);
    }

    /**
     * Runs once a window starts playing, and returns early when registerActionReceiver gives
     * false. recordInfo is read without a null check, so a record must be set by now. Cloud
     * playback re-applies the speed and allows recording and sound only at speed 1. A camera
     * password other than the serial is saved, and the encrypt dialog is closed.
     */
    @Override
    public void onWindowPlaying(int winId) {
        if (!registerActionReceiver()) {
            return;
        }

        super.onWindowPlaying(winId);
        String deviceSnCode = recordInfo.getDeviceSnCode();

        PlaybackCamera camera = videoView.getCamera(winId);
        if (camera != null) {
            boolean cloudRecordCamera = camera instanceof CloudRecordCamera;
            boolean isDevRecord = camera instanceof DevRecordCamera;
            if (cloudRecordCamera) {
                loadingStates.put(recordInfo.getBackgroudThumbUrl(), false);

                int speed = videoView.getPlaySpeed(winId);
                boolean isNormalSpeed = speed == 1;
                videoView.setPlaySpeed(winId, speed);

                recordIcon.setEnabled(isNormalSpeed);
                horizontalToolBar.setRecordEnabled(isNormalSpeed);

                if (camera != null) {
                    DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
                    DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
                    boolean enable = MediaPlayFuncSupportUtils.isSupportSound(channel, device);
                    if (!enable) {
                        verticalToolBar.setSound(0);
                        verticalToolBar.setSoundEnabled(false);
                        horizontalToolBar.setSound(0);
                        horizontalToolBar.setSoundEnabled(false);
                    } else {
                        verticalToolBar.setSoundEnabled(isNormalSpeed);
                        verticalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
                        horizontalToolBar.setSoundEnabled(isNormalSpeed);
                        horizontalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
                    }
                }
            }

            // A camera password equal to the device serial is the fallback and is not saved; cloud
            // and device cameras pass different flags to savePassword.
            String absPasswordString = camera.getPassword();
            if (!deviceSnCode.equals(absPasswordString)) {
                if (cloudRecordCamera) {
                    UnifiedApi.getDeviceProvider().savePassword(deviceSnCode, absPasswordString, true);
                } else if (isDevRecord) {
                    UnifiedApi.getDeviceProvider().savePassword(deviceSnCode, absPasswordString, false);
                }
            }
        }

        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), false);
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    @Override
    protected void applyOrientation(Configuration config) {
        super.applyOrientation(config);

        // The pause view's visibility is updated only when paused or with no state, and it is
        // shown only in portrait.
        PlayState playState = videoView.getPlayState(videoView.getSelectedWinID());
        if (playState == null || playState == PlayState.PAUSE) {
            ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), config.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPlayFinished(int winID) {
        // Stops any local recording and resets both bars, leaving the progress bars draggable for
        // a replay and hiding the pause view.
        if (winID != getWindowId()) {
            return;
        }
        if (videoView.isRecording(winID)) {
            videoView.stopRecord(winID);
        }
        verticalToolBar.resetControls();
        verticalToolBar.setRecordProgressBarTouchable(true);
        screenshotIcon.setEnabled(false);
        recordIcon.setEnabled(false);

        horizontalToolBar.resetControls();
        horizontalToolBar.setRecordProgressBarTouchable(true);
        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), false);
    }

    @Override
    public void onPlayStateChanged(int windowId) {
        ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), !fullScreen && PlayState.PAUSE == videoView.getPlayState(windowId));
        // The pause view shows only outside full screen while paused; the base handler runs
        // afterwards.
        super.onPlayStateChanged(windowId);
    }

    /**
     * After a stop, the camera is rewound so the next play starts from the beginning: a cloud
     * camera's start goes to 0, and a device camera's goes to the record start, or to 0 without a
     * record, with its offset cleared.
     */
    @Override
    public void onPlayStopped(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        super.onPlayStopped(windowId);

        PlaybackCamera camera = videoView.getCamera(getWindowId());
        if (camera != null) {
            if (camera instanceof CloudRecordCamera) {
                CloudRecordCamera cloudRecordCamera = (CloudRecordCamera) camera;
                cloudRecordCamera.setStartTime(0);
            } else if (camera instanceof DevRecordCamera) {
                DevRecordCamera devRecordCamera = (DevRecordCamera) camera;
                if (recordInfo != null) {
                    devRecordCamera.setStartTime(recordInfo.getStartTime());
                } else {
                    devRecordCamera.setStartTime(0L);
                }
                devRecordCamera.setOffsetTime(0);
            }
        }
            ((CloudPlaybackPresenter) videoController).setPauseViewVisible(getWindowId(), false);
            verticalToolBar.resetProgress();
            horizontalToolBar.resetProgress();
    }

    @Override
    public void onPlayError(int windowID, String message, int code) {
        if (windowID != getWindowId()) {
            return;
        }
        // Shows an error dialog keyed by the code, for the current window only.
        PlayDialogHelper.showErrorDialog(getActivity(), code, false);
    }

    @Override
    public void onSoundStateChanged(int windowID) {
        if (windowID != getWindowId()) {
            return;
        }
        // Both bars show 1 when sound is open and 0 when it is closed.
        verticalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
        horizontalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
    }


    /**
     * Three labels (human, vehicle, pet), each keyed by its LabelType name, which getLabelType
     * maps to a report code.
     */
    protected void initLabelItems() {
        labelItems = new ArrayList<CommonData>();
        CommonData humanData =new CommonData<String>(getString(R.string.human), R.drawable.livepreview_icon_person, R.drawable.livepreview_bottom_check, UniAlarmMessageInfo.LabelType.humanAlarm.name());
        labelItems.add(humanData);
        CommonData carData =new CommonData<String>(getString(R.string.play_module_event_type_vehicle), R.drawable.livepreview_icon_vehicle, R.drawable.livepreview_bottom_check, UniAlarmMessageInfo.LabelType.carAlarm.name());
        labelItems.add(carData);
        CommonData petData =new CommonData<String>(getString(R.string.play_moudle_message_pet), R.drawable.livepreview_icon_vehicle_petdetection, R.drawable.livepreview_bottom_check, UniAlarmMessageInfo.LabelType.petAlarm.name());
        labelItems.add(petData);
    }

    /**
     * After confirmation, builds one RecommendDetect per label: type from getLabelType, submit "0"
     * if the label was selected and "1" if not. For example, with only human chosen, the result is
     * {1,"0"}, {3,"1"}, {4,"1"}. The list is handed to detectReportLayout and submitted.
     */
    private void showFeedbackDialog() {
        final GridDialog gridDialog = GridDialog.newInstance(getString(R.string.play_think_it_no_right_place), labelItems);
        gridDialog.setOnConfirmListener(new GridDialog.OnConfirmListener() {
            @Override
            public void onConfirm(ArrayList<CommonData> items, ArrayList<CommonData> selectedItems) {
                gridDialog.dismiss();
                if (!selectedItems.isEmpty()) {
                    LogUtils.debug("225650"," select type = "+ selectedItems.get(0).getKey());
                }

                List<RecommendDetect> ends = new ArrayList<RecommendDetect>();
                for(CommonData item:items){
                    if (item.getKey() instanceof String) {
                        RecommendDetect recommendDetect = new RecommendDetect();
                        recommendDetect.type = getLabelType((String) item.getKey());
                        recommendDetect.submit = (selectedItems !=null && containsLabel(selectedItems, (String) item.getKey())) ? "0" : "1";
                        ends.add(recommendDetect);
                    }
                }

                detectReportLayout.setDetects(ends);
                detectReportLayout.submitFeedback();


            }
        });
        gridDialog.setMultiSelect(true);
        gridDialog.setCancelable(true);
        gridDialog.setConfirmVisible(true);
        gridDialog.show(getFragmentManager(), "GridDialog");
    }


    /**
     * True if any String key in the list equals val; a null or empty list gives false.
     */
    public boolean containsLabel(List<CommonData> list, String val) {
        boolean contains = false;
        if (list != null && list.size() != 0) {
            for (CommonData c : list) {
                if (c.getKey() instanceof String) {
                   if(val.equals(c.getKey())){
                       contains = true;
                   }
                }
            }
        }
        return contains;
    }


    /**
     * Maps a label key to its report code: human gives "1", car "3", pet "4", and an empty or
     * unknown key gives "".
     */
    public   String getLabelType(String key) {
        String text = "";
        if(TextUtils.isEmpty(key)){
            return text;
        }
        if (key.equals(UniAlarmMessageInfo.LabelType.humanAlarm.name())) {
            text = "1";
        } else if (key.equals(UniAlarmMessageInfo.LabelType.carAlarm.name())) {
            text = "3";
        } else if (key.equals(UniAlarmMessageInfo.LabelType.petAlarm.name())) {
            text = "4";
        } else {
            text = "";
        }
        return text;
    }



    /** A cloud record plays between its own times: the bars are sized to it. */
    private void prepareCloudRecord(RecordInfo record) {
        verticalToolBar.setAbsoluteStartTime(record.getStartTime());
        horizontalToolBar.setAbsoluteStartTime(record.getStartTime());
        verticalToolBar.setAbsoluteEndTime(record.getEndTime());
        horizontalToolBar.setAbsoluteEndTime(record.getEndTime());
        // durationSeconds follows the record's own span, so the 3-second margin in clampSeekTime
        // applies to it.
        durationSeconds = (int) ((record.getEndTime() - record.getStartTime()) / 1000);
    }

    /** While the cover popup is up the bars stay; they hide again after it closes. */
    private void onPopupShowing() {
        PlayDialogHelper.setAutoHide(getHandler(), false);
    }

    /**
     * Runs on every popup dismissal, whether or not the user closed it, so auto-hide of the bars
     * always comes back on.
     */
    private void onPopupClosed() {
        PlayDialogHelper.setAutoHide(getHandler(), true);
    }
}
