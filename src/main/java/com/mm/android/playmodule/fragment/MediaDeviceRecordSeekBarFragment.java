/*
 * Plays back recordings stored on a device in window 0 of an LCVideoView, with a date seek bar,
 * day stepping, a calendar picker, snapshots, local recording, and speed and sound toggles.
 * initViews reads the record, device and channel from the arguments, and initSubViews wires the
 * views and sets up the RecordManager singleton. onActivityCreated then plays the passed record or
 * installs an empty DevRecordCamera, and queries that day's records. RecordManager calls back
 * onRecordSelected, which hands the record to RecordPlaybackPresenter, and player callbacks keep
 * the portrait and landscape toolbars in step. Play requests go through startPlayback, a network
 * check and handleAuthResult.
 */
package com.mm.android.playmodule.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoLog;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.listener.PlaybackCallback;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.mvp.NetworkCheckCallback;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.alarmrecord.fragment.RecordCalendarFragment;
import com.mm.android.playmodule.liveplaybackmix.RecordManager;
import com.mm.android.playmodule.ui.DateSelectForRecordLayout;
import com.mm.android.playmodule.ui.HorizontalPlaybackWithSeekBarBottomToolBar;
import com.mm.android.playmodule.ui.PlayToolBar;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 设备录像回放Fragment
 * <p/>
 * 窗口号固定为0
 */
public class MediaDeviceRecordSeekBarFragment extends MediaPlayBaseFragment
        implements View.OnClickListener,
        VideoEncryptInputDialog.EncryptInputListener, PlayerListener, PlaybackCallback, HorizontalPlaybackWithSeekBarBottomToolBar.OnToolBarClickListener, ThumbImageView.ThumbClickListener, VideoControlBar.ControlClickListener, PlaybackToolBarListener {
    /**
     * One LayoutParams instance shared by every move of the date seek bar:
     * adjustLayoutForOrientation changes its width and swapSeekBarParent applies it. It is
     * match-parent in portrait; in landscape the width is three fifths of the screen, e.g. 2340 px
     * gives 1404.
     */
    private final LinearLayout.LayoutParams fullScreenParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Record currently loaded in the window. While it is null, loadWindowChannel disables the
     * controls, and onResume and onPause leave the player alone. onRecordSelected and
     * onPlayFinished replace it.
     */
    RecordInfo recordInfo;
    /**
     * Cleared by initViews when the argument record type is -1, -2 or -3. While false,
     * loadWindowChannel does not toggle playback. registerActionReceiver, onReportWrong, the
     * calendar listener and loadWindowChannel set it back to true.
     */
    private boolean autoPlayRecord = true;
    protected DHDevice device;
    protected DHChannel channel;
    /**
     * Whether the landscape overlay is logically shown; onWindowZoom flips between showing and
     * hiding based on it, even when the overlay view itself stays GONE in portrait.
     */
    boolean landscapeShown;
    /**
     * Holds the last status handed to checkPlayPermission (259, 260 or 261), or 102 written by
     * resumePlayback and onSwitchToLandscape.
     */
    int pendingAction;
    /**
     * Stream key looked up from the device provider by device id. loadWindowChannel and
     * configurePlayer use it when the device encrypt mode is 1. It is refreshed after the record
     * manager returns and after onWindowPlaying saves a new key, and onAuthRequired empties it.
     */
    private String encryptPassword = "";
    /**
     * Decrypted device login password, given to the DevRecordCamera in loadWindowChannel. A
     * RenameSuccessEvent or a password verified in onPasswordRequest replaces it.
     */
    private String devicePassword;
    private RelativeLayout landscapeView;
    private ImageView landscapeLockIcon;
    private ImageView landscapeSpeedIcon;
    /**
     * Day whose records are browsed. It starts as today and is shared with RecordManager through
     * setDate. loadRecordsAt moves it one day at a time, and the calendar listener replaces it.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Speed to apply when the next record loads. loadWindowChannel pushes any value other than 1
     * to the player and then resets it to 1.
     */
    private int speedLevel = 1;
    private HorizontalPlaybackWithSeekBarBottomToolBar landscapeToolBar;
    private ThumbImageView thumbImage;
    private RelativeLayout playbackController;
    private VideoControlBar controlBar;
    private TextView timeText;
    private VerticalToolBar verticalToolBar;
    /**
     * Record passed in the arguments. loadWindowChannel compares its id with the loaded record to
     * decide when to re-enable autoPlayRecord.
     */
    RecordInfo initialRecord;
    private RecyclerView alarmPicList;
    private RecordManager recordManager;
    private DateSelectForRecordLayout dateLayout;
    /**
     * Result of the last findNextRecord lookup in onPlayFinished; null when the day has no later
     * record.
     */
    private RecordInfo nextRecord;
    private LinearLayout searchTimeBar;
    private DateSeekBar dateSeekBar;
    /**
     * Record type read from the arguments; only used in initViews to decide autoPlayRecord.
     */
    private Long recordType;
    /**
     * Wall-clock start of the local recording in milliseconds. It is the fallback when the
     * player's window property is missing, and goes back to 0 after each recording stops.
     */
    private Long recordStartTime = 0L;

    /**
     * The controller comes from buildPresenter, a protected method that a subclass can override.
     */
    @Override
    protected VideoPlayer createVideoController(LCVideoView lcvideoView) {
        return buildPresenter(lcvideoView);
    }

    public LCVideoView getPlayerController() {
        return super.getVideoView();
    }

    /**
     * Reads every input from the fragment arguments; missing keys simply leave the fields at their
     * defaults, so device and channel may stay null.
     */
    @Override
    protected void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(RecordInfo.RecordType.class.getSimpleName())) {
                this.recordType = (Long) args.getSerializable(RecordInfo.RecordType.class.getSimpleName());
                // A null type or any value other than -1, -2 or -3 keeps autoPlayRecord true.
                if (recordType != null && (recordType == -2L || recordType == -3L || recordType == -1L)) {
                    this.autoPlayRecord = false;
                }
            }
            if (args.containsKey("MediaPlayBackRecordItem")) {
                recordInfo = (RecordInfo) args.getSerializable("MediaPlayBackRecordItem");
                // The same serialized record is stored both as the current record and as the
                // initial one used by loadWindowChannel's id comparison.
                initialRecord = recordInfo = (RecordInfo) this.getArguments().getSerializable("MediaPlayBackRecordItem");
            }
            if (args.containsKey("CHANNEL_INFO")) {
                this.channel = (DHChannel) args.getSerializable("CHANNEL_INFO");
            }
            if (args.containsKey("DEVICE_INFO")) {
                this.device = (DHDevice) args.getSerializable("DEVICE_INFO");
                if (device != null) {
                    // The device id is both the lookup key for the stored stream key and the key
                    // used to decrypt the device password.
                    encryptPassword = UnifiedApi.getDeviceProvider().getPassword(device.getDeviceId());
                    devicePassword = CryptoUtils.decrypt(device.getDevicePassword(), device.getDeviceId());
                }
            }
        }
    }

    /**
     * Handles delayed messages posted through PlayDialogHelper on this fragment's handler: one
     * hides the landscape overlay, the other the snapshot thumbnail.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case PlayDialogHelper.MSG_HIDE_TOOLBARS:
                hideLandscapeControls();
                break;
            case PlayDialogHelper.MSG_HIDE_THUMB:
                // The thumbnail is hidden only if it is still up, because the user may have
                // already closed it.
                if (thumbImage.isShowing()) {
                    thumbImage.hide();
                }
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class attaches the returned view.
        return inflater.inflate(R.layout.play_module_fragment_play_back_layout_new, null);
    }

    @Override
    protected CommonTitle createTitleBar(View rootView) {
        return (CommonTitle) rootView.findViewById(R.id.common_title);
    }

    /**
     * Mirrors a speed level onto the vertical toolbar and onto the landscape speed icon, whose
     * drawable level picks the matching image.
     */
    private void applySpeed(int speedLevel) {
        verticalToolBar.setPlaySpeed(speedLevel);
        landscapeSpeedIcon.setImageLevel(speedLevel);
    }

    @Override
    protected void bindTitleListener(CommonTitle titleBar) {
        super.bindTitleListener(titleBar);
        // Back icon on the left, no right icon, and the device record title.
        titleBar.initView(R.drawable.play_module_common_title_back, 0, R.string.play_module_device_record);
        titleBar.setVisibleBottom(View.GONE);
    }

    @Override
    protected LCVideoView createVideoView(View rootView) {
        return (LCVideoView) rootView.findViewById(R.id.video_view);
    }

    /**
     * The player runs one window in freeze mode and reports to this fragment, and the controller
     * supplies the window covers.
     */
    @Override
    protected void bindVideoView(LCVideoView lcVideoView) {
        dismissProgressDialog();
        lcVideoView.initSingleWindow();
        lcVideoView.setFreezeMode(true);
        lcVideoView.addListener(this);
        lcVideoView.setCoverViewAdapter(getVideoController());
    }

    /**
     * Looks up all child views, wires their listeners to this fragment, sizes the alarm picture
     * strip, creates the date seek bar, and sets up RecordManager once.
     */
    @Override
    protected void initSubViews(View rootView) {
        this.landscapeView = (RelativeLayout) rootView.findViewById(R.id.play_back_landscape_view_new);
        landscapeLockIcon = (ImageView) landscapeView.findViewById(R.id.iv_landscape_lock);
        landscapeSpeedIcon = (ImageView) landscapeView.findViewById(R.id.iv_landscape_speed_change);
        landscapeToolBar = (HorizontalPlaybackWithSeekBarBottomToolBar) landscapeView.findViewById(R.id.play_back_landscape_bottom_toolbar_layout);
        playbackController = (RelativeLayout) rootView.findViewById(R.id.media_playback_controller);
        controlBar = (VideoControlBar) rootView.findViewById(R.id.ll_video_control_btn_list);
        thumbImage = (ThumbImageView) rootView.findViewById(R.id.iv_thumb_img);
        dateLayout = (DateSelectForRecordLayout) rootView.findViewById(R.id.ll_date_layout);
        searchTimeBar = (LinearLayout) rootView.findViewById(R.id.ll_record_search_time_bar_layout);
        verticalToolBar = (VerticalToolBar) rootView.findViewById(R.id.vertical_tool_bar);
        alarmPicList = (RecyclerView) rootView.findViewById(R.id.rv_alarm_pic);
        timeText = (TextView) rootView.findViewById(R.id.tv_record_player_time);

        TextView fullTitle = (TextView) landscapeView.findViewById(R.id.tv_landscape_title);
        fullTitle.setText(R.string.play_module_device_record);

        verticalToolBar.setTalkVisible(false);
        verticalToolBar.setDefinitionVisible(false);
        verticalToolBar.setToolBarListener(this);
        // The following line finds the same speed icon again and sets it GONE, so the icon ends
        // hidden.
        landscapeSpeedIcon.setVisibility(View.VISIBLE);
        landscapeView.findViewById(R.id.iv_landscape_speed_change).setVisibility(View.GONE);
        thumbImage.hide();
        landscapeToolBar.setListener(this);
        thumbImage.setThumbImageOnClickListener(this);
        dateLayout.setToolbarListener(this);
        landscapeLockIcon.setOnClickListener(this);
        landscapeSpeedIcon.setOnClickListener(this);
        landscapeView.findViewById(R.id.iv_landscape_preview_back).setOnClickListener(this);
        controlBar.setListener(this);
        controlBar.resetControlVisibility();
        // The application context is used, and the list scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(alarmPicList.getContext().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        alarmPicList.setLayoutManager(layoutManager);
        ViewGroup parent = (ViewGroup) alarmPicList.getParent();
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        // Integer arithmetic runs left to right: a 1080 px wide screen gives 1080*2/5 = 432, then
        // 432*9/16 = 243 px for the strip's parent.
        params.height = alarmPicList.getResources().getDisplayMetrics().widthPixels * 2 / 5 * 9 / 16;
        parent.setLayoutParams(params);
        // The seek bar is created only once and only while attached to an activity; for app type 1
        // its thumb gets colour c10.
        if (dateSeekBar == null && getActivity() != null) {
            dateSeekBar = new DateSeekBar(getActivity());
            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                dateSeekBar.setThumbColor(getActivity().getResources().getColor(R.color.c10));
            }
        }
        // In full screen the bar moves from searchTimeBar into the landscape toolbar's seek bar
        // holder; in portrait it moves the other way.
        swapSeekBarParent(fullScreen ? searchTimeBar : landscapeToolBar.getDataSeekBar(), !fullScreen ? searchTimeBar : landscapeToolBar.getDataSeekBar());
        // RecordManager is a singleton, so it is configured only when this fragment has no
        // reference yet. The fragment becomes its listener, and the seek bar, time view, picture
        // list and date are set before init.
        if (recordManager == null) {
            recordManager = RecordManager.getInstance();
            recordManager.setListener(this);
            recordManager.setDateSeekBar(dateSeekBar);
            recordManager.setTimeView(timeText);
            recordManager.setAlarmPicList(alarmPicList);
            recordManager.setDate(selectedDate);
            recordManager.init();
        }
        applySpeed(speedLevel);
    }

    /**
     * Asks RecordManager to load the records of a day. seekOffset and switchPlay are passed
     * through unchanged, and the result returns through onRecordSelected.
     */
    public void queryRecords(final Calendar date, final long seekOffset, final RecordInfo.RecordType type, boolean switchPlay) {
        // Item 1002 steps forward a day, so it is enabled only for dates before today.
        dateLayout.getItemView(1002).setEnabled(DateUtils.isBeforeToday(date));
        if (recordManager == null) {
            // Without a RecordManager, for example after onDestroy released it, the fragment
            // closes instead of querying.
            finish();
            return;
        }
        recordManager.setDate(date);
        // The date text comes from RecordManager after setDate, so the label and the query use the
        // same formatting.
        String dateString = recordManager.getDateText();
        ((TextView) dateLayout.getItemView(1003)).setText(dateString);
        recordManager.queryRecords(dateString, channel, seekOffset, type, switchPlay);
    }

    /**
     * Resets window 0 to its default cover and, when record, camera, channel and device are all
     * known, sets the camera's encryption and password. It then chooses the password cover or the
     * play cover.
     */
    private void configurePlayer() {
        int windowId = getWindowId();
        ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
        PlaybackCamera camera = videoView.getCamera(windowId);

        if (recordInfo != null && camera != null && channel != null && device != null) {

            boolean tcmEnabled = channel.isStreamEncrypt();
            String cameraPwd = "";

            ((ChannelCapabilities) camera).setEncrypt(tcmEnabled);

            // For an encrypted stream, mode 1 uses the stored stream key, or an empty string if
            // there is none. Mode 0 uses the record's device serial code. Any other mode leaves
            // the password empty.
            if (tcmEnabled) {
                if (device.getEncryptModeIntValue() == 1) {
                    cameraPwd = TextUtils.isEmpty(encryptPassword) ? "" : encryptPassword;
                } else if (device.getEncryptModeIntValue() == 0) {
                    cameraPwd = recordInfo.getDeviceSnCode();
                }
            } else {
                videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", true);
            }

            videoView.setPassword(windowId, cameraPwd);
            // The check is on the mode alone, so mode 1 with an empty password shows the password
            // cover, e.g. an encrypted channel with no stored key, and also an unencrypted one.
            if (device.getEncryptModeIntValue() == 1 && TextUtils.isEmpty(cameraPwd)) {
                ((PlaybackPresenter) videoController).showPasswordView(windowId);
            } else {
                ((PlaybackPresenter) videoController).showPlayView(windowId);
            }
        } else {
            ((PlaybackPresenter) videoController).showPlayView(windowId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Playback presenter tagged with this class's simple name.
     */
    @Override
    protected BasePlaybackPresenter createPresenter() {
        RecordPlaybackPresenter presenter = new RecordPlaybackPresenter(this, this.getClass().getSimpleName());
        return presenter;
    }

    /**
     * On disconnect, a window that is not playing is stopped and its covers and password are set
     * up again through stopOrientationDetector; a playing window is left running.
     */
    @Override
    protected void handleDisconnect(String device) {
        if (videoView != null && videoView.getPlayState(videoView.getSelectedWinID()) != PlayState.PLAYING) {
            videoView.stop(videoView.getSelectedWinID());
            stopOrientationDetector();
        }
    }

    /**
     * After reconnection a paused window is resumed; any other non-null state except FINISHED
     * restarts through startPlayback. Null and FINISHED do nothing.
     */
    @Override
    protected void reconnectDevice(String device, String channel) {
        if (videoView == null) {
            return;
        }
        int windowId = videoView.getSelectedWinID();
        PlayState playState = videoView.getPlayState(windowId);
        if (playState == PlayState.PAUSE) {
            resumePlayback(windowId, false);
        } else {
            if (playState != null && playState != PlayState.FINISHED) {
                startPlayback(windowId);
            }
        }
    }

    /**
     * The lock and back icons are handled in one chain and the speed icon separately. Every click
     * is passed to the tracking helper at the end.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_landscape_lock) {
            toggleLandscapeLock();
        } else if (id == R.id.iv_landscape_preview_back) {
            // Runs the same steps as the system back key; the returned flag is not needed here.
            isBackPressBlocked();
        }
        if (id == R.id.iv_landscape_speed_change) {
            toggleSpeed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The icon's selected state is set to the new lock value before the lock itself flips, so both
     * end equal.
     */
    private void toggleLandscapeLock() {
        landscapeLockIcon.setSelected(!isOrientationLocked());
        setOrientationLocked(!isOrientationLocked());
    }

    /**
     * Starts landscape with the overlay visible, then loads the day's records. With a record
     * passed in, the presenter plays it and the query uses offset 0 when autoPlayRecord is true,
     * else -1. Without one, an empty DevRecordCamera carrying the device's TLS flag and stream
     * entry address goes into the window, and the query uses -1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeControls();
        }
        if (recordInfo != null) {
            ((RecordPlaybackPresenter) getPlayPresenter()).playRecord(videoView, recordInfo);
            queryRecords(selectedDate, autoPlayRecord ? 0L : -1L, RecordInfo.RecordType.DeviceLocal, true);
        } else {
            DevRecordCamera camera = new DevRecordCamera();
            camera.setTlsEnable(device == null ? false : device.isTlsEnable());
            if (device != null) {
                camera.setStreamEntryAddr(device.getStreamEntryAddr());
            }
            videoView.setCamera(getWindowId(), camera);
            queryRecords(selectedDate, -1L, RecordInfo.RecordType.DeviceLocal, true);
        }
    }

    /**
     * Hands the current record back to RecordManager to select.
     */
    public void updateOrientationDetector() {
        recordManager.selectRecord(recordInfo);
    }

    /**
     * Shows the key error cover when tcmEnabled is true, else the password cover, then opens the
     * encrypt dialog. The dialog is told whether a stored key exists for the device, looked up
     * with an empty id when device is null.
     */
    private void notifyPlayState(int windowId, int error, boolean tcmEnabled) {
        if (!isViewActive())
            return;
        if (tcmEnabled) {
            ((PlaybackPresenter) videoController).showKeyErrorView(windowId);
        } else {
            ((PlaybackPresenter) videoController).showPasswordView(windowId);
        }
        boolean isEncryptPasswordSet = !TextUtils.isEmpty(UnifiedApi.getDeviceProvider().getPassword(device == null ? "" : device.getDeviceId()));
        showEncryptDialog(this, windowId, tcmEnabled, isEncryptPasswordSet, error);
    }

    /**
     * Only reruns configurePlayer, refreshing the window cover, encryption flag and password.
     */
    protected void stopOrientationDetector() {
        configurePlayer();
    }

    /**
     * The cover's play button toggles playback like the toolbar play item.
     */
    @Override
    public void onPlayButtonClick(int wid, String tag) {
        registerActionReceiver();
    }

    public void onPlayResumeRequested(int wid) {
        registerActionReceiver();
    }

    /**
     * fullScreen follows the new orientation before applyOrientation, because the seek bar move
     * and showLandscapeControls read it. The overlay and snapshot thumbnail are hidden on every
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.fullScreen = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        applyOrientation(newConfig);
        hideLandscapeControls();
        thumbImage.hide();
    }

    /**
     * Opens the record manager screen through ARouter with request code 514, passing device and
     * channel ids and feature flags. onActivityResult handles its return. It stops early when
     * detached or when device or channel is missing.
     */
    public void canShowProgress() {
        if (getActivity() == null) {
            return;
        }

        UnifiedApi.getStatistics().onEvent("E02_realPlay_alarmRecord", "E02_realPlay_alarmRecord");
        DHDevice device = this.device;
        DHChannel channel = this.channel;
        if (device == null || channel == null) {
            return;
        }
        boolean isCloudServiceNeedOpen;
        if (device.hasAbility("CloudStorage")) {
            // Cloud storage needs opening only if the device has the CloudStorage ability and the
            // channel's strategy status is notExist or expired.
            isCloudServiceNeedOpen = DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus()) || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus());
        } else {
            isCloudServiceNeedOpen = false;
        }
        Bundle arg = new Bundle();
        arg.putString("DEVICE_SNCODE", channel.getDeviceId());
        arg.putString("CHANNEL_INDEX", channel.getChannelId());
        arg.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.localVideoRecord));
        // Users who do not own the device get both the video record and cloud record manage flags
        // false, whatever the channel's functions say.
        if (!MediaPlayFuncSupportUtils.isDeviceOwner(device, channel)) {
            arg.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            arg.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            arg.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.videoRecord));
            arg.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.cloudRecordManage));
        }
        arg.putString("CHANNEL_UUID", channel.getUuid());
        arg.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", device.hasAbility("HeaderDetect"));
        arg.putBoolean("issharefrom", channel.isShared());
        arg.putBoolean("cloud_storage_not_open", isCloudServiceNeedOpen);
        arg.putBoolean("IS_DEFAULT_SHOW_CLOUD", false);
        arg.putInt("request_code", 514);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/playModule/activity/RecordManagerActivity").with(arg).navigation(getActivity(), arg.getInt("request_code"));
    }

    /**
     * 根据当前屏幕方向调整视图
     */
    protected void applyOrientation(Configuration configuration) {
        // Portrait shows the playback controller, title bar and status bar; any other orientation
        // hides all three, leaving only the video and overlay.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playbackController.setVisibility(View.VISIBLE);
            getTitleBar().setVisibility(View.VISIBLE);
            ClickUtils.showStatusBar(getActivity());
        } else {
            getTitleBar().setVisibility(View.GONE);
            playbackController.setVisibility(View.GONE);
            ClickUtils.hideStatusBar(getActivity());
        }
        adjustLayoutForOrientation(configuration);
    }

    /**
     * 在不同屏幕方向下调整布局
     */
    private void adjustLayoutForOrientation(Configuration configuration) {
        // Resources are unavailable once detached, so the fragment must still be added.
        if (!isAdded())
            return;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreenParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            fullScreenParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // Portrait sends the seek bar back to searchTimeBar with match-parent size.
            swapSeekBarParent(landscapeToolBar.getDataSeekBar(), searchTimeBar);
        } else {
            // take three fifths of the screen width
            fullScreenParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 5;
            fullScreenParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            swapSeekBarParent(searchTimeBar, landscapeToolBar.getDataSeekBar());
        }
    }

    /**
     * Moves the date seek bar between containers 50 ms later on the fragment handler. It skips if
     * the fragment is detached or the bar was never created. Both containers are emptied first so
     * the bar has no parent when added, since a view that still has one cannot be added. Any other
     * child in either container is removed too.
     */
    private void swapSeekBarParent(final ViewGroup fromParent, final ViewGroup toParent) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (dateSeekBar != null) {
                    fromParent.removeAllViews();
                    toParent.removeAllViews();
                    dateSeekBar.setLayoutParams(fullScreenParams);
                    toParent.addView(dateSeekBar);
                }
            }
        }, 50);
    }

    /**
     * Cloud playback presenter built with sharing turned off in the cover builder and no third
     * argument.
     */
    protected PlaybackPresenter buildPresenter(LCVideoView videoView) {
        return new CloudPlaybackPresenter(videoView, this, null,
                new CoverPresenterBuilder().setSupportShare(false).setActivity(getActivity()).build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.log("cacheLog", "_", getClass().getSimpleName(),
                Thread.currentThread().getId(), "onActivityResult ");

        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives right after another click is dropped entirely.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        // Back from the record manager (514), the stored stream key may have changed, so it is
        // read again. Playback restarts unless the window is already paused or playing.
        if (requestCode == 514) {
            if (device != null) {
                encryptPassword = UnifiedApi.getDeviceProvider().getPassword(device.getDeviceId());
            }
            if (PlayState.PAUSE == videoView.getPlayState(getWindowId())
                    || PlayState.PLAYING == videoView.getPlayState(getWindowId())) {

            } else {
                startPlayback(getWindowId());
            }
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof RenameSuccessEvent) {
            // Only the event with this code carries a new device password. It takes effect the
            // next time loadWindowChannel sets the camera password.
            if ("RECORD_INFO_UPDATE_DEVICE_PASSWORD".equalsIgnoreCase(event.getCode())) {
                String password = (String) ((RenameSuccessEvent) event).getData();
                this.devicePassword = password;
            }
        }
    }

    /**
     * Restores playback before super.onResume: a paused window resumes, and other non-null states
     * except FINISHED restart. Nothing happens while no record is loaded.
     */
    @Override
    public void onResume() {
        if (recordInfo != null) {
            int windowId = videoView.getSelectedWinID();
            PlayState playState = videoView.getPlayState(windowId);
            if (playState == PlayState.PAUSE) {
                resumePlayback(windowId, false);
            } else {
                if (playState != null && playState != PlayState.FINISHED) {
                    startPlayback(windowId);
                }
            }
        }
        super.onResume();
    }

    /**
     * Pauses a playing window and stops any state other than PAUSE or PLAYING, including null; an
     * already paused window is left as is. onPause, day stepping and the calendar listener call
     * it.
     */
    private void togglePlayback() {
        PlayState playState = videoView.getPlayState(getWindowId());
        if (playState != PlayState.PAUSE) {
            if (playState == PlayState.PLAYING) {
                videoView.pause(getWindowId());
            } else {
                videoView.stop(getWindowId());
            }
        }
    }

    @Override
    public void onPause() {
        // Pause only applies once a record is loaded.
        if (recordInfo != null) {
            togglePlayback();
        }
        super.onPause();
    }

    /**
     * On pause, any local recording is stopped and the record controls are turned off. On playing
     * they are turned back on. Other states change nothing.
     */
    @Override
    public void onPlayStateChanged(int windowId) {
        UnifiedApi.getStatistics().onEvent("C02_playBack_playOrPause", "C02_playBack_playOrPause");
        if (PlayState.PAUSE == videoView.getPlayState(windowId)) {
            if (videoView.isRecording(windowId)) {
                videoView.stopRecord(windowId);
            }
            verticalToolBar.setRecordPlay(false);
            controlBar.setControlEnabled(false, "control_btn_record");
            landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
            landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        } else if (PlayState.PLAYING == videoView.getPlayState(windowId)) {
            verticalToolBar.setRecordPlay(true);
            landscapeToolBar.setButtonSelected(true, "control_btn_record_play");
            controlBar.setControlEnabled(true, "control_btn_record");
            landscapeToolBar.setButtonEnabled(true, "control_btn_record");
        }
    }

    /**
     * The flag is set even in portrait, where the overlay view stays GONE. The show-toolbars
     * message goes to the handler either way.
     */
    private void showLandscapeControls() {
        landscapeShown = true;
        if (fullScreen) {
            landscapeView.setVisibility(View.VISIBLE);
        } else {
            landscapeView.setVisibility(View.GONE);
        }
        PlayDialogHelper.sendShowToolbars(getHandler(), true);
    }

    private void hideLandscapeControls() {
        landscapeShown = false;
        landscapeView.setVisibility(View.GONE);
    }

    /**
     * A tap on the video flips the overlay, and the speed icons are refreshed from the player.
     */
    @Override
    public void onWindowZoom(int wid, float scale, float scaleY) {
        if (landscapeShown) {
            hideLandscapeControls();
        } else {
            showLandscapeControls();
        }
        applySpeed(videoView.getPlaySpeed(wid));
    }

    /**
     * Shows the no-record cover, turns off play, sound, record and snapshot on both toolbars,
     * clears their selected states, and opens the default dialog.
     */
    void disableControls(int windowId) {
        ((CloudPlaybackPresenter) videoController).showNoRecordCover(windowId);
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setRecordPlay(false);
        controlBar.setControlEnabled(false, "control_btn_record");
        controlBar.setControlSelected(false, "control_btn_record");
        controlBar.setControlEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
        landscapeToolBar.setButtonSelected(false, "control_btn_record");
        showDefaultDialog();
    }

    /**
     * Runs when a camera has been added to the window. It resets the controls for the new record,
     * sets the camera's encryption and passwords, picks the cover, and then either starts playback
     * or selects the record in RecordManager.
     */
    @Override
    public void loadWindowChannel(int wid) {
        LogUtils.log("cacheLog", "_", getClass().getSimpleName(),
                Thread.currentThread().getId(), "onAddCameraSuccess ");

        if (recordInfo == null) {
            disableControls(getWindowId());
            return;
        }
        // Controls start disabled; onWindowPlaying turns them on once frames arrive.
        int speed = videoView.getPlaySpeed(wid);
        applySpeed(speed);
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setPlayEnabled(true);
        controlBar.setControlEnabled(false, "control_btn_pic");
        controlBar.setControlEnabled(false, "control_btn_record");
        controlBar.setControlSelected(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonSelected(false, "control_btn_record");
        PlaybackCamera camera = videoView.getCamera(wid);
        // For time-based playback the camera must not name a file, so the file name is emptied.
        if (MediaPlayFuncSupportUtils.isPlaybackByTime(device, RecordInfo.RecordType.DeviceLocal)) {
            ((DevRecordCamera) camera).setFileName("");
        }
        // Stored on the window so onWindowStateChanged, onWindowPlaying and onAuthRequired can
        // read them back per window.
        videoView.setObjectProperty(getWindowId(), "deviceInfo", device);
        videoView.setObjectProperty(getWindowId(), "channelInfo", channel);
        if (speedLevel != 1) {
            videoView.setPlaySpeed(wid, speedLevel);
            speedLevel = 1;
        }

        // Same encryption rules as configurePlayer: mode 1 uses the stored key, mode 0 uses the
        // record's serial code, and unencrypted streams are marked playable.
        boolean tcmEnabled = channel.isStreamEncrypt();
        String cameraPwd = "";

        ((ChannelCapabilities) camera).setEncrypt(tcmEnabled);
        if (tcmEnabled) {
            if (device.getEncryptModeIntValue() == 1) {
                cameraPwd = TextUtils.isEmpty(encryptPassword) ? "" : encryptPassword;
            } else if (device.getEncryptModeIntValue() == 0) {
                cameraPwd = recordInfo.getDeviceSnCode();
            }
        } else {
            videoView.setBooleanProperty(wid, "lc.player.property.CAN_PLAY", true);
        }
        // Clears any earlier auth failure, so startPlayback does not pick status 261 for the new
        // record.
        videoView.setBooleanProperty(getWindowId(), "lc.player.property.RTSP_AUTH_FAILED", false);
        videoView.setPassword(wid, cameraPwd);
        ((DevRecordCamera) camera).setPwd(devicePassword);
        ((PlaybackPresenter) videoController).setDefaultCover(wid, R.drawable.play_module_common_defaultcover_big);
        if (device.getEncryptModeIntValue() == 1 && TextUtils.isEmpty(cameraPwd)) {
            ((PlaybackPresenter) videoController).showPasswordView(wid);
        } else {
            ((PlaybackPresenter) videoController).showPlayView(wid);
        }
        // With autoPlayRecord false, the record passed in is only loaded, not played. A record
        // with a different id, or any record when there is none from the arguments, is selected in
        // RecordManager instead, and autoPlayRecord goes back to true. Otherwise
        // registerActionReceiver starts, resumes or pauses the window.
        if (!autoPlayRecord) {
            if (initialRecord == null || recordInfo.getId() != initialRecord.getId()) {
                if (recordManager != null) {
                    recordManager.selectRecord(recordInfo);
                }
                autoPlayRecord = true;
            }
        } else {
            registerActionReceiver();
        }
    }

    /**
     * Re-enables automatic playback for the next loaded record.
     */
    public void onReportWrong() {
        autoPlayRecord = true;
    }

    /**
     * Refreshes speed icons, stops any local recording, and recomputes which buttons the new state
     * allows.
     */
    @Override
    public void onWindowStateChanged(int windowId) {
        int speed = videoView.getPlaySpeed(windowId);
        applySpeed(speed);
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        PlayState playState = videoView.getPlayState(windowId);
        // Sound needs the window playing or paused, speed 1, and a channel and device that support
        // sound. Recording needs playing at speed 1. At speed 2 while playing, both are off.
        boolean toogleSound = (playState == PlayState.PLAYING || playState == PlayState.PAUSE) && (speed == 1) && (MediaPlayFuncSupportUtils.isSupportSound((DHChannel) videoView.getObjectProperty(windowId, "channelInfo"), (DHDevice) videoView.getObjectProperty(windowId, "deviceInfo")));
        boolean enableRecord = (playState == PlayState.PLAYING) && (speed == 1);
        verticalToolBar.setSoundEnabled(toogleSound);
        controlBar.setControlEnabled(enableRecord, "control_btn_record");
        landscapeToolBar.setButtonEnabled(toogleSound, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(enableRecord, "control_btn_record");
    }

    /**
     * Only a playing window changes speed. The next value comes from PlayDialogHelper given the
     * current speed and whether the camera is a CloudRecordCamera.
     */
    private void toggleSpeed() {
        int wid = videoView.getSelectedWinID();
        if (videoView.getPlayState(wid) != PlayState.PLAYING) {
            return;
        }
        int speed = videoView.getPlaySpeed(wid);
        boolean isDevRecordCamera = videoView.getCamera(wid) instanceof CloudRecordCamera;
        videoView.setPlaySpeed(wid, PlayDialogHelper.getNextSpeed(speed, isDevRecordCamera));
    }

    /**
     * Keeps the camera's restart position in line with the seek bar, then advances the bar and
     * time label while playing. It does nothing until a camera and seek bar exist.
     */
    @Override
    public void onTimeChanged(int windowId, long playedTime) {
        PlaybackCamera pbCamera = videoView.getCamera(windowId);
        if (pbCamera == null || dateSeekBar == null) {
            return;
        }
        DevRecordCamera camera = (DevRecordCamera) pbCamera;
        // With a file name the position becomes an offset: the bar's current time minus the record
        // start time divided by 1000, or 0 when the bar reads 0. Without one, the bar's time
        // scaled by 1000 becomes the start time.
        if (!TextUtils.isEmpty(camera.getFileName())) {
            long curTime = dateSeekBar.getCurTime();
            camera.setOffsetTime(curTime != 0 ? (int) (curTime - camera.getRecordStartTime() / 1000) : 0);
        } else {
            camera.setStartTime(dateSeekBar.getCurTime() * 1000);
        }
        // A pressed bar means the user is dragging, so the bar is not moved under their finger.
        if (recordManager == null || dateSeekBar == null || dateSeekBar.isPressed() || pbCamera == null) {
            return;
        }
        if (videoView.getPlayState(windowId) == PlayState.PLAYING && recordManager.canUpdateProgress(false)) {
            // playedTime is in seconds, so the bar's start date is divided by 1000 too. Midnight
            // at 1,700,000,000,000 ms and playedTime 1,700,003,600 gives progress 3600.
            dateSeekBar.setProgress(playedTime - dateSeekBar.getStartDate().getTime() / 1000);
            if (timeText != null) {
                timeText.setText(recordManager.formatTime(playedTime * 1000));
            }
        }
    }

    /**
     * Only window 0 is handled. All play, sound, record and snapshot buttons are turned off until
     * the next playing or paused event.
     */
    @Override
    public void onPlayStopped(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setPlayEnabled(false);
        controlBar.setControlEnabled(false, "control_btn_record");
        controlBar.setControlEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
    }

    /**
     * An error leaves the toolbars in the same state as a stop.
     */
    @Override
    public void onPlayError(int windowId, String code, int type) {
        onPlayStopped(windowId);
    }

    /**
     * failed true marks an RTSP login failure; false marks a stream key problem, which also clears
     * the stored key and camera password and shows the password cover. CAN_PLAY is cleared either
     * way, so startPlayback will not play until a password arrives.
     */
    @Override
    public void onAuthRequired(int windowId, boolean failed) {
        ((PlaybackPresenter) videoController).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_big);
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (!failed) {
            encryptPassword = "";
            ((ChannelCapabilities) camera).setPassword("");
            ((PlaybackPresenter) videoController).showPasswordView(windowId);
        }
        videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", false);
        videoView.setBooleanProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED", failed);
        videoView.setBooleanProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR", !failed);
        VideoEncryptInputDialog encryptInputDialog = this.getEncryptInputDialog();
        // The password dialog is reopened only if one already exists for this window and the
        // encrypt password flag is set.
        if (encryptInputDialog != null && this.isEncryptPasswordSet() && windowId == encryptInputDialog.getWinId()) {
            DHDevice device_ = (DHDevice) this.videoView.getObjectProperty(windowId, "deviceInfo");
            boolean isEncryptPasswordSet = !TextUtils.isEmpty(UnifiedApi.getDeviceProvider().getPassword(device_ == null ? "" : device_.getDeviceId()));
            showPasswordDialog(this, windowId, "", failed, 0);
        }
    }

    /**
     * Turns play and snapshot on once frames arrive. Record and landscape sound also need speed 1,
     * and sound needs channel and device support.
     */
    @Override
    public void onWindowPlaying(int windowId) {
        controlBar.setControlEnabled(true, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(true, "control_btn_pic");
        verticalToolBar.setPlayEnabled(true);
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        verticalToolBar.setRecordPlay(true);
        landscapeToolBar.setButtonSelected(true, "control_btn_record_play");


        int speed = videoView.getPlaySpeed(windowId);
        boolean speedValid = speed == 1;
        // The current speed is written back to the player unchanged.
        videoView.setPlaySpeed(windowId, speed);
        controlBar.setControlEnabled(speedValid, "control_btn_record");
        if (!MediaPlayFuncSupportUtils.isSupportSound((DHChannel) videoView.getObjectProperty(windowId, "channelInfo"), (DHDevice) videoView.getObjectProperty(windowId, "deviceInfo"))) {
            verticalToolBar.setSound(0);
            verticalToolBar.setSoundEnabled(false);
            landscapeToolBar.setButtonSelected(false, "control_btn_sound");
            landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        } else {
            verticalToolBar.setSound(videoView.isSoundOpen(windowId) ? 1 : 0);
            verticalToolBar.setSoundEnabled(true);
            landscapeToolBar.setButtonSelected(videoView.isSoundOpen(windowId), "control_btn_sound");
            landscapeToolBar.setButtonEnabled(speedValid, "control_btn_sound");
        }
        landscapeToolBar.setButtonEnabled(speedValid, "control_btn_record");
        // This value is the device id; the camera password is saved under it when the two differ,
        // and the stored key is then reloaded.
        String devicePswd = device.getDeviceId();
        ChannelCapabilities camera = (ChannelCapabilities) videoView.getCamera(windowId);
        if (camera != null) {
            String rtSPAuthPwd = camera.getPassword();
            if (!TextUtils.equals(devicePswd, rtSPAuthPwd)) {
                UnifiedApi.getDeviceProvider().savePassword(devicePswd, rtSPAuthPwd, true);
                encryptPassword = UnifiedApi.getDeviceProvider().getPassword(devicePswd);
            }
        }
        ((CloudPlaybackPresenter) videoController).hideCover(getWindowId());
        PlayDialogHelper.closeEncryptDialog(getActivity(), windowId);
    }

    /**
     * Only window 0 is handled. A running local recording is stopped because pausing disables
     * recording, and only play stays enabled.
     */
    @Override
    public void onPlayPaused(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        verticalToolBar.setPlayEnabled(true);
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setRecordPlay(false);
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
        landscapeToolBar.setButtonSelected(false, "control_btn_record");
        controlBar.setControlEnabled(false, "control_btn_pic");
        controlBar.setControlEnabled(false, "control_btn_record");
    }

    /**
     * Any player message for window 0 closes an open encrypt dialog.
     */
    public void onPlayerMessage(int windowId, String message, int messageID) {
        if (windowId != getWindowId()) {
            return;
        }
        PlayDialogHelper.closeEncryptDialog(getActivity(), windowId);
    }

    /**
     * Mirrors the player's sound state onto both toolbars as 1 or 0 and as selected.
     */
    @Override
    public void onSoundChanged(int windowId) {
        if (windowId != getWindowId()) {
            return;
        }
        verticalToolBar.setSound(videoView.isSoundOpen(windowId) ? 1 : 0);
        landscapeToolBar.setButtonSelected(videoView.isSoundOpen(windowId), "control_btn_sound");
    }

    /**
     * The statistics event is sent before the double-click guard, so ignored taps are counted too.
     * The snapshot is requested with the device id.
     */
    void captureSnapshot() {
        UnifiedApi.getStatistics().onEvent("C14_video_snapshot", "C14_video_snapshot");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        playLocalFile(device.getDeviceId());
    }

    @Override
    public void onRecordFailed(int windowId) {
        showCustomToast(videoView.getResources().getString(R.string.play_module_media_play_record_failed), R.drawable.play_module_toast_failed_icon);
    }

    @Override
    public void onCaptureFailed(int windowId) {
        showToastRes(R.string.play_module_media_play_capture_failed);
    }

    @Override
    public void onWindowReset(int windowId) {

    }

    /**
     * The shade is shown for every window, but only the selected window gets the thumbnail, the
     * click sound and the media scan.
     */
    @Override
    public void onSnapshotTaken(int windowId) {
        showDefaultShade();
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        String picPath = videoView.getStringProperty(windowId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        // A maximised window is reported as index 5, otherwise as its own index.
        int devType = videoView.isMaxWindow() ? 5 : videoView.getWindowIndex(windowId);
        if (thumbImage != null) {
            thumbImage.show(picPath, videoView, devType);
        }
        getSoundPlayer().play(0, 0);
        // Scanning the file lets the media store and galleries list the new image;
        // scheduleThumbHide then hides the thumbnail later.
        MediaScannerConnection.scanFile(getActivity(), new String[]{picPath}, null, null);
        PlayDialogHelper.scheduleThumbHide(getHandler());
    }

    /**
     * On start, the start time goes both into the field and onto the window. On stop, the window
     * value is preferred and the field is the fallback. The files are then renamed, and the second
     * element of the result is shown as the thumbnail.
     */
    @Override
    public void onRecordToggled(int windowId) {
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        String filePath = null;
        if (videoView.isRecording(windowId)) {
            controlBar.setControlSelected(true, "control_btn_record");
            landscapeToolBar.setButtonSelected(true, "control_btn_record");
            showCustomToast(videoView.getResources().getString(R.string.play_module_video_media_start_record), R.drawable.play_module_menu_record_hor_normal);
            recordStartTime = System.currentTimeMillis();
            VideoLog.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + recordStartTime);
            videoView.setObjectProperty(windowId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", recordStartTime);
        } else {
            controlBar.setControlSelected(false, "control_btn_record");
            landscapeToolBar.setButtonSelected(false, "control_btn_record");
            filePath = videoView.getStringProperty(windowId, "lc.player.property.PLAYER_RECORD_PATH");
            Serializable recordStartTimeObject = (Serializable) videoView.getObjectProperty(windowId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            Long recordStartTime = this.recordStartTime;
            if (recordStartTimeObject != null) {
                recordStartTime = (Long) recordStartTimeObject;
            }
            VideoLog.log("record", "onRecordStateChanged: System.currentTimeMillis() == " + recordStartTime);
            showDefaultShade();
            int devType = videoView.isMaxWindow() ? 5 : videoView.getWindowIndex(windowId);
            String[] arr = renameRecordFiles(recordStartTime, filePath);
            if (thumbImage != null) {
                thumbImage.show(arr[1], videoView, devType);
            }
            PlayDialogHelper.scheduleThumbHide(getHandler());
            this.recordStartTime = 0L;
        }
    }

    void toggleRecording() {
        UnifiedApi.getStatistics().onEvent("C13_video_Record", "C13_video_Record");
        // A longer 1200 ms guard stops a quick second tap from ending a recording that has just
        // started.
        if (ClickUtils.isFastDoubleClick(1200L)) {
            return;
        }
        startRecord(device.getDeviceId());
    }

    /**
     * Every item first asks for the toolbars to be shown. 1001 and 1002 step the day back and
     * forward, 1003 opens the calendar, 1004 opens the record manager, and 13 changes speed.
     */
    @Override
    public void onToolbarClick(View view, int item) {
        PlayDialogHelper.sendShowToolbars(getHandler(), true);
        if (item == PlayToolBar.PLAY) {
            registerActionReceiver();
        } else if (item == PlayToolBar.SOUND) {
            toggleSound();
        } else if (item == PlayToolBar.FULL_SCREEN) {
            switchToLandscape();
        } else if (item == 1001) {
            stepBackDay();
        } else if (item == 1002) {
            stepForwardDay();
        } else if (item == 1003) {
            showCalendar(selectedDate);
        } else if (item == 1004) {
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            canShowProgress();
        } else if (item == 13) {
            toggleSpeed();
        }
    }

    /**
     * Shows the record calendar for the given date, reusing the fragment already at root_layout or
     * adding one with animation on the back stack. A new date listener is set on each call.
     */
    public void showCalendar(Calendar date) {
        if (getActivity() == null) {
            return;
        }
        DHChannel channel = this.channel;
        DHDevice device = this.device;
        if (channel == null || device == null) {
            return;
        }
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        RecordCalendarFragment recordCalendarFragment = (RecordCalendarFragment) fm.findFragmentById(R.id.root_layout);
        Bundle args = new Bundle();
        args.putSerializable("calendar", date);
        args.putSerializable("TYPE", RecordInfo.RecordType.DeviceLocal);
        boolean isCloudServiceNeedOpen;
        if (device.hasAbility("CloudStorage")) {
            isCloudServiceNeedOpen = DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus()) || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus());
        } else {
            isCloudServiceNeedOpen = false;
        }
        args.putString("DEVICE_SNCODE", channel.getDeviceId());
        args.putString("CHANNEL_INDEX", channel.getChannelId());
        args.putString("CHANNEL_UUID", channel.getUuid());
        args.putBoolean("issharefrom", channel.isShared());
        args.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", device.hasAbility("HeaderDetect"));
        args.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.localVideoRecord));
        if (!MediaPlayFuncSupportUtils.isDeviceOwner(device, channel)) {
            args.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            args.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            args.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.videoRecord));
            args.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.cloudRecordManage));
        }
        args.putBoolean("cloud_storage_not_open", isCloudServiceNeedOpen);
        if (recordCalendarFragment == null) {
            recordCalendarFragment = RecordCalendarFragment.newInstance(args);
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim.play_module_popup_window_exit)
                    .add(R.id.root_layout, recordCalendarFragment, RecordCalendarFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .show(recordCalendarFragment).commit();
        }
        recordCalendarFragment.setDateListener(new RecordCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                // Compared before selectedDate is replaced: picking the 12th while on the 10th
                // gives -2, the same day also gives -2, and the 8th gives -1.
                long seekOffset = calendar.getTime().getTime() >= selectedDate.getTime().getTime() ? -2L : -1L;
                selectedDate = calendar;
                // The window is paused or stopped and re-covered before the new day is queried.
                togglePlayback();
                stopOrientationDetector();
                autoPlayRecord = true;
                queryRecords(calendar, seekOffset, RecordInfo.RecordType.DeviceLocal, true);
            }
        });
    }

    private void stepBackDay() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        loadRecordsAt(-1L, false);
    }

    private void stepForwardDay() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        loadRecordsAt(-2L, false);
    }

    /**
     * Moves selectedDate one day unless seekIgnoreMax is true, then pauses or stops playback,
     * refreshes the cover, and queries that day with the same offset.
     */
    @SuppressLint("WrongConstant")
    public void loadRecordsAt(long seekOffset, boolean seekIgnoreMax) {
        if (!seekIgnoreMax) {
            // An offset of -1 moves back one day and any other value
            // moves forward one day.
            selectedDate.add(Calendar.DAY_OF_MONTH, seekOffset == -1L ? -1 : 1);
        }
        togglePlayback();
        stopOrientationDetector();
        queryRecords(selectedDate, seekOffset, RecordInfo.RecordType.DeviceLocal, true);
    }

    /**
     * Back is handled in this order: close an open calendar, show the default dialog while the
     * encrypt password flag is set, unlock and leave landscape, or finish the activity. Once the
     * fragment is added it always reports the back press as consumed.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (PlayDialogHelper.isFragmentShowing(getActivity(), RecordCalendarFragment.class.getSimpleName())) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        if (isEncryptPasswordSet()) {
            showDefaultDialog();
            return true;
        }
        if (!isAdded()) {
            return false;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOrientationLocked()) {
                toggleLandscapeLock();
            }
            switchToPortrait();
            return true;
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
    }

    /**
     * Toggles playback and re-enables automatic play. A paused window resumes; null, STOPPED or
     * FINISHED starts; PLAYING pauses; any other state does nothing.
     */
    void registerActionReceiver() {
        autoPlayRecord = true;
        int windowId = this.getWindowId();
        PlayState playState = videoView.getPlayState(windowId);
        if (playState == PlayState.PAUSE) {
            resumePlayback(windowId, true);
        } else {
            if (playState == null || playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
                startPlayback(windowId);
            } else if (playState == PlayState.PLAYING) {
                videoView.pause(windowId);
            }
        }
    }

    /**
     * Picks a status and lets checkPlayPermission run the network check before anything plays. An
     * auth failure gives 261, an encrypted camera with no password gives 260, and anything else
     * gives 259 with CAN_PLAY set.
     */
    void startPlayback(int windowId) {
        ChannelCapabilities channelInfo = (ChannelCapabilities) videoView.getCamera(windowId);
        String devicePawd = channelInfo.getPassword();

        int playStatus;

        if (videoView.getBooleanProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED")) {
            videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", false);
            playStatus = 261;
        } else {
            if (TextUtils.isEmpty(devicePawd) && channelInfo.isEncrypt()) {
                videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", false);
                playStatus = 260;
            } else {
                videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", true);
                playStatus = 259;
            }
        }

        checkPlayPermission(windowId, playStatus);
    }

    /**
     * Needs a camera in the window. Any non-empty camera password marks it playable, even with
     * status 260 or 261. Wifi and both mobile outcomes go to handleAuthResult, and no network only
     * shows a toast.
     */
    private void checkPlayPermission(final int windowId, final int playStatus) {
        if (videoView.getCamera(windowId) == null) {
            return;
        }
        if (!TextUtils.isEmpty(((ChannelCapabilities) videoView.getCamera(windowId)).getPassword())) {
            videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", true);
        }
        pendingAction = playStatus;
        PlayDialogHelper.checkNetwork(getActivity(), new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                handleAuthResult(windowId, playStatus);
            }

            @Override
            public void onCheckStart() {
                showProgressDialog();
            }

            @Override
            public void onRefreshControls() {
                stopOrientationDetector();
            }

            @Override
            public void onCheckEnd() {
                dismissProgressDialog();
            }

            @Override
            public void onMobileAllowed() {
                handleAuthResult(windowId, playStatus);
                dismissProgressDialog();
                NetworkSwitchFlags.playMobileTipRequired = false;
            }

            @Override
            public void onMobileNetwork() {
                handleAuthResult(windowId, playStatus);
                // The mobile data toast is skipped while the window has PLAY_NEXT_RECORD set.
                if (videoView != null && !videoView.getBooleanProperty(windowId, "PLAY_NEXT_RECORD")) {
                    showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                }
            }

            @Override
            public void onNoNetwork() {
                showToastRes(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    /**
     * 261 opens the dialog as a key error and 260 as a password request, both on window 0; any
     * other status plays the window.
     */
    private void handleAuthResult(int windowId, int status) {
        switch (status) {
            case 261: {
                notifyPlayState(0, 0, true);
                break;
            }
            case 260: {
                notifyPlayState(0, 0, false);
                break;
            }
            default: {
                videoView.play(windowId);
            }
        }
    }

    /**
     * Resumes after the network check. Unlike startPlayback, it resumes even when there is no
     * network, adding the toast.
     */
    private void resumePlayback(final int windowId, final boolean isPlay) {
        pendingAction = 102;
        PlayDialogHelper.checkNetwork(getActivity(), new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                videoView.resume(windowId);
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
                videoView.resume(windowId);
                dismissProgressDialog();
                NetworkSwitchFlags.playMobileTipRequired = false;
            }

            @Override
            public void onMobileNetwork() {
                videoView.resume(windowId);
                if (videoView != null && !videoView.getBooleanProperty(windowId, "PLAY_NEXT_RECORD")) {
                    showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                }
            }

            @Override
            public void onNoNetwork() {
                videoView.resume(windowId);
                showToastRes(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    /**
     * Flips sound on the selected window; onSoundChanged then updates the toolbars.
     */
    private void toggleSound() {
        UnifiedApi.getStatistics().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        int wid = videoView.getSelectedWinID();
        if (videoView.isSoundOpen(wid)) {
            videoView.closeSound(wid);
        } else {
            videoView.openSound(wid);
        }
    }

    public void onSwitchToLandscape(int windowId) {
        pendingAction = 102;
        startPlayback(windowId);
    }

    /**
     * A window error is routed as status 261, so after the network check it opens the key error
     * dialog.
     */
    public void onWindowError(int windowId) {
        checkPlayPermission(windowId, 261);
    }

    public void onConfirmPlayback() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    /**
     * Applies a password typed into the encrypt dialog. After an RTSP auth failure it is verified
     * with the device provider before use; otherwise it is set as the stream password and played
     * at once.
     */
    @Override
    public void onPasswordRequest(final int windowId, final String password) {
        if (recordInfo == null) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return;
        }
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        final LCVideoView player = videoView;
        final String snCode = recordInfo.getDeviceSnCode();
        if (player.getBooleanProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED")) {
            // The password is encrypted with the record's serial code, and that form is both
            // verified and cached.
            final String encryptedPswd = CryptoUtils.encrypt(password, snCode);

            DHDevice dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(snCode);
            String userName = dhDevice == null ? "" : dhDevice.getDeviceUsername();

            final boolean tcmEnabled = dhDevice != null && dhDevice.hasAbility("TCM");
            UnifiedApi.getDeviceProvider().verifyPassword(snCode, userName, encryptedPswd, new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isViewActive()) {
                        return;
                    }
                    // A successful call with a true result stores the password, clears the failure
                    // flag, sets it on the camera, and plays. A false result reopens the dialog
                    // marked as failed.
                    if (msg.what == 1) {
                        if ((boolean) msg.obj) {
                            devicePassword = password;
                            player.setBooleanProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED", false);
                            ((DevRecordCamera) player.getCamera(windowId)).setPwd(password);
                            videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", true);
                            videoView.play(windowId);
                            UnifiedApi.getDeviceCacheManager().cacheDevicePwd(snCode, encryptedPswd, null);
                        } else {
                            showPasswordDialog(MediaDeviceRecordSeekBarFragment.this, windowId, "", true, 0);
                        }
                    } else {
                        // Error 3036 reopens the dialog without a message; other errors show the
                        // text from ErrorCodeUtils.
                        if (msg.arg1 == 3036) {
                            showPasswordDialog(MediaDeviceRecordSeekBarFragment.this, windowId, "", true, 0);
                        } else {
                            showPasswordDialog(MediaDeviceRecordSeekBarFragment.this, windowId, ErrorCodeUtils.getErrorMessage(msg.arg1), true, 0);
                        }
                    }
                }
            });
        } else {
            player.setPassword(windowId, password);
            videoView.setPassword(windowId, password);
            videoView.setBooleanProperty(windowId, "lc.player.property.CAN_PLAY", true);
            videoView.play(windowId);
        }
    }

    @Override
    public void onDestroyView() {
        // A playing or paused window is stopped before the view goes away.
        PlayState playState = videoView.getPlayState(getWindowId());
        if (playState == PlayState.PLAYING || playState == PlayState.PAUSE) {
            videoView.stop(getWindowId());
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The singleton is released and the reference dropped, so queryRecords closes the fragment
        // instead of using it.
        if (recordManager != null) {
            recordManager.release();
            recordManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStreamTypeChanged(int screenMode) {
        // Mode 101 turns the app's full screen mode on; any other value turns it off.
        UnifiedApi.getAppProvider().setFullScreenMode(101 == screenMode);
    }

    public void onPanelVisibilityChanged(boolean left, boolean right) {
        if (left || right) {
            PlayDialogHelper.sendShowToolbars(getHandler(), true);
        }
    }

    /**
     * Looks up the record that starts after the camera's end time. With none, the camera is
     * rewound to its record start with offset 0. The result, possibly null, is stored as the
     * window's NEXT_RECORD property.
     */
    public RecordInfo findNextRecord(int windowId, RecordManager manager) {
        PlaybackCamera pbCamera = videoView.getCamera(windowId);
        if (pbCamera == null || manager == null) {
            return null;
        }
        DevRecordCamera camera = (DevRecordCamera) pbCamera;
        RecordInfo nextRecord = manager.findRecordAfter(camera.getEndTime());
        if (nextRecord == null) {
            camera.setStartTime(camera.getRecordStartTime());
            camera.setOffsetTime(0);
        }
        this.videoView.setObjectProperty(windowId, "NEXT_RECORD", nextRecord);
        return nextRecord;
    }

    @Override
    public void onPlayFinished(int wid) {
        nextRecord = findNextRecord(wid, recordManager);
        verticalToolBar.setPlayEnabled(true);
        verticalToolBar.setRecordPlay(false);
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        landscapeToolBar.setButtonSelected(false, "control_btn_record_play");

        // At the end of the day the camera is rewound, so pressing play replays the last record
        // from its start.
        if (nextRecord == null) {
            PlaybackCamera pbCamera = videoView.getCamera(wid);
            if (pbCamera != null && pbCamera instanceof DevRecordCamera) {
                DevRecordCamera camera = (DevRecordCamera) pbCamera;
                camera.setStartTime(camera.getRecordStartTime());
                camera.setOffsetTime(0);
            }
            return;
        }

        // The next record becomes current and plays straight away.
        recordInfo = nextRecord;
        ((RecordPlaybackPresenter) getPlayPresenter()).playRecord(videoView, recordInfo);
    }

    /**
     * Synchronized because RecordManager can deliver a selection while another is handled. It
     * clears PLAY_NEXT_RECORD, stops the window, and either disables controls for no record or
     * resets the window and plays the record from the seek time.
     */
    @Override
    public synchronized void onRecordSelected(RecordInfo record, long seekTimeStamp) {
        final int windowId = getWindowId();
        videoView.setBooleanProperty(windowId, "PLAY_NEXT_RECORD", false);
        videoView.stop(windowId);
        if (record == null) {
            this.recordInfo = record;
            disableControls(windowId);
            return;
        } else {
            this.recordInfo = record;
        }
        videoController.resetWindow(windowId);
        if (dateSeekBar != null) {
            long startTime = seekTimeStamp;
            // A seek time of 0 means the record's own start. A start of 08:30 on a day beginning
            // at midnight gives progress (30,600,000 ms) / 1000 = 30600.
            if (seekTimeStamp == 0) {
                startTime = record.getStartTime();
            }
            dateSeekBar.setProgress((startTime - dateSeekBar.getStartDate().getTime()) / 1000);
        }
        // The label is only rewritten once it already shows text.
        if (!TextUtils.isEmpty(this.timeText.getText().toString())) {
            this.timeText.setText(recordManager.formatTime(seekTimeStamp == 0 ? record.getStartTime() : seekTimeStamp));
        }
        ((RecordPlaybackPresenter) getPlayPresenter()).playRecordAt(videoView, seekTimeStamp, 0, this.recordInfo);
    }

    /**
     * Portrait control bar actions run without the storage permission check used by the landscape
     * toolbar.
     */
    @Override
    public void onControlClick(View view, String tag) {
        if ("control_btn_pic".equals(tag)) {
            captureSnapshot();
        } else if ("control_btn_record".equals(tag)) {
            toggleRecording();
        }
    }

    /**
     * Snapshot and record first need both storage permissions; if either is missing, both are
     * requested and the action runs only on grant.
     */
    @Override
    public void onToolBarButtonClick(View view, String tag) {
        if ("control_btn_pic".equals(tag)) {
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        captureSnapshot();
                    }
                });
            } else {
                captureSnapshot();
            }
        } else if ("control_btn_record".equals(tag)) {
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        toggleRecording();
                    }
                });
            } else {
                toggleRecording();
            }
        } else if ("control_btn_record_play".equals(tag)) {
            registerActionReceiver();
        } else if ("control_btn_sound".equals(tag)) {
            toggleSound();
        }
    }

    /**
     * Every call in this fragment targets window 0, the only window set up in bindVideoView.
     */
    private int getWindowId() {
        return 0;
    }
}
