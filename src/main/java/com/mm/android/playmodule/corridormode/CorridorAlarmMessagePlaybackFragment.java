/*
 * Plays back the video recording tied to one alarm message in the corridor-mode player, building
 * on the record playback fragment. initData reads the message, an optional record and the
 * message-switch flag from the arguments. For notOpenedDoor messages it opens an image-only
 * fragment; otherwise it schedules picture loading, and onActivityCreated loads the cover and
 * queries for a matching record. A found record goes through bindRecordInfo to the record
 * presenter for cloud or device playback, and prepareCamera sets the window's times and stream
 * password before play. The fields alarmMessage, recordInfo, noRecordFound and the three
 * permission flags are shared by the query, seek, cover and password callbacks.
 */
package com.mm.android.playmodule.corridormode;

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
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmimage.ImageAlarmFragment;
import com.mm.android.playmodule.controller.AlarmPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.PresenterConfig;
import com.mm.android.playmodule.dialog.MediaPlayGuideTapDialog;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.listener.PlaybackWindowListener;
import com.mm.android.playmodule.popupwindow.CoverPopupWindow;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.ui.PlaybackSeekBar;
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
 * One instance serves as window, popup action, message selection and thumbnail listener, so the
 * presenter, the cover popup and the image alarm fragment all call back into this fragment and
 * read or change the same fields.
 */
public class CorridorAlarmMessagePlaybackFragment extends CorridorRecordPlaybackFragment implements PlaybackWindowListener, CoverPopupWindow.PopupActionListener, CoverPopupWindow.PopupMessageSelectListener<UniAlarmMessageInfo>, ThumbImageView.ThumbClickListener {
    /**
     * Log tag passed to the LogUtils.debug calls in this class.
     */
    private final String tag = "CorridorAlarmMessagePlaybackFragment";
    /**
     * The message being played. It is replaced when another message is selected and when a
     * message_id query returns, and many callbacks read it, so queries must not run before
     * initData has set it.
     */
    private UniAlarmMessageInfo alarmMessage;
    /**
     * Length of the bound clip in whole seconds, set by bindRecordInfo and by prepareCamera for
     * device cameras. Seek handling keeps positions 3 seconds before this end; a clip from
     * 10:00:00 to 10:01:30 gives 90.
     */
    private int durationSeconds;
    /**
     * Permission flags read from the channel by initData and again by isDeviceInvalid; when all
     * three are false, play and seek show the no-authority toast instead.
     */
    private boolean hasLocalRecordAuth;
    private boolean hasDeviceRecordAuth;
    /**
     * Taken from the arguments; when true the cover popup and the image fragment receive the full
     * message list, and the swipe guide may be shown.
     */
    private boolean messageSwitchSupported = false;
    /**
     * The single pending record query. Any earlier one is cancelled before a new query starts and
     * again in onDestroy, so a stale result never replaces a newer one.
     */
    private MessageCallback messageHandler;
    /**
     * Kept so showOpenCloudDialog and onDestroy can close a dialog that is still visible.
     */
    private LCAlertDialog cloudDialog;
    /**
     * Set when the no-record view is shown; while it is set, a failed cover load leaves that view
     * in place instead of refreshing the cover.
     */
    private boolean noRecordFound = false;
    /**
     * Starts true, unlike the other two flags, so if the channel lookup in initData throws, cloud
     * playback is still allowed until isDeviceInvalid reads the channel again.
     */
    private boolean hasCloudRecordAuth = true;
    /**
     * True for notOpenedDoor messages, which have no video; it makes initData and
     * onMessageSelected open the image fragment and stops onActivityCreated from querying records.
     */
    private boolean notOpenedDoorAlarm = false;

    @Override
    public VideoPlayer createVideoPlayer(LCVideoView topView) {
        return createPlayPresenter(topView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Orientation is read before anything else so layout code in the base class sees the
        // current value.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ((PlaybackPresenter) playPresenter).hideCoverProgress(getCurrentWinId());
        getCoverUrl(alarmMessage);
        ((AlarmPlaybackPresenter) playPresenter).setCoverPlayVisible(getCurrentWinId(), false);
        // A record passed in the arguments is bound and starts playing right away; with none,
        // bindRecordInfo returns and the query below finds one.
        bindRecordInfo(recordInfo);
        // Loads the message cover into the current window while the record is still being found.
        deleteRecord();
        if(getArguments()==null){
            return;
        }
        // Door alarms have no recording to look for. For messages with a message_id, queryRecord
        // itself returns early when a record is already bound.
        if (!notOpenedDoorAlarm) {
            queryRecord(true);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads the current message's cover into the current window, passing the cloud password saved
     * for the device (or the device id when none is saved) as the decryption key. With no cover
     * URL the default full-size cover is shown and its progress hidden. On success the URL is
     * marked as loaded and the progress hidden; on failure the URL is marked as failed and the
     * cover state is refreshed, unless the no-record view is up.
     */
    private void deleteRecord() {
        LogUtils.debug(tag, "showCoverPreviewByPassword");
        if (alarmMessage == null) {
            return;
        }
        final String deviceId = alarmMessage.getDeviceId();
        String devicePwd = UnifiedApi.getAccountModule().getCloudPassword(deviceId);
        // Falls back to the device id as key when no cloud password has been saved for this
        // device.
        if (TextUtils.isEmpty(devicePwd)) {
            devicePwd = deviceId;
        }
        final String coverUrl = getCoverUrl(alarmMessage);
        final int windowId = getCurrentWinId();
        if (TextUtils.isEmpty(coverUrl)) {
            ((PlaybackPresenter) playPresenter).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_full);
            ((PlaybackPresenter) playPresenter).hideCoverProgress(windowId);
        } else {
            ((PlaybackPresenter) playPresenter).loadCover(windowId, coverUrl, imageLoadingListener, new CoverImageRequest(CoverUrlUtils.createKey(devicePwd), deviceId, new CoverUrlUtils.CoverLoadCallback() {
                @Override
                public void onSuccess(String result) {
                    // loadingStates maps each cover URL to whether its last load failed: false
                    // here, true in onError.
                    loadingStates.put(coverUrl, false);
                    LogUtils.debug(tag, "onSuccess" + result);
                    hideCoverProgressOnUiThread(windowId);
                }

                @Override
                public void onError(int errorCode) {
                    loadingStates.put(coverUrl, true);
                    LogUtils.debug(tag, "onError" + errorCode);
                    // The load can finish after the fragment has left its activity; then there is
                    // no UI thread to post to and the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When no record was found, the no-record view must stay visible, so
                            // the cover is not shown over it.
                            if (noRecordFound) {
                                return;
                            }
                            refreshCoverState();
                        }
                    });
                }
            }));
        }
    }

    /**
     * Cover load callbacks are not promised to arrive on the main thread, so view changes are
     * posted to the activity's UI thread; without an activity nothing is done.
     */
    private void hideCoverProgressOnUiThread(final int windowId) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PlaybackPresenter) playPresenter).hideCoverProgress(windowId);
            }
        });
    }

    @Override
    protected void initTitle(CommonTitle title) {
        super.initTitle(title);
        if (alarmMessage != null) {
            title.setTitleTextCenter(alarmMessage.getName());
        }
    }

    /**
     * Picks the cover image URL for a message. The first entry of the picture list wins; an empty
     * list falls back to the thumbnail URL; a null list takes nothing from the message. If that
     * leaves the result empty, the bound record's background thumbnail is used. For example
     * ["a","b"] gives "a", while [] with thumbnail "t" gives "t". The result may be empty, and
     * callers test it with TextUtils.isEmpty.
     */
    private String getCoverUrl(UniAlarmMessageInfo uniAlarmMessageInfo) {
        String cover = "";
        if (uniAlarmMessageInfo != null) {
            List<String> picUrls = uniAlarmMessageInfo.getPicurlArray();
            if (picUrls != null) {
                if (picUrls.isEmpty()) {
                    cover = uniAlarmMessageInfo.getThumbUrl();
                } else {
                    cover = picUrls.get(0);
                }
            }
        }
        if (TextUtils.isEmpty(cover) && recordInfo != null) {
            cover = recordInfo.getBackgroudThumbUrl();
        }
        return cover;
    }

    @Override
    public void onPrepareCamera(int winId) {
        PlaybackCamera camera = videoView.getCamera(winId);
        prepareCamera(camera);
    }

    /**
     * Fills the camera with everything playback needs: channel and device as window properties,
     * start and end times, encryption flag and stream password. It then resets the title, control
     * bar and buttons for a new clip. It does nothing when no record is bound or the window has no
     * camera.
     */
    private void prepareCamera(PlaybackCamera camera) {
        if (recordInfo == null || camera == null) {
            return;
        }

        RecordInfo recordInfo = this.recordInfo;
        String password = null;
        DHChannel channel = null;
        DHDevice device = null;
        try {
            // Channel and device are stored as window properties so onPlayStateChanged and
            // onPlaySuccess can later check audio support without looking them up again.
            channel = UnifiedApi.getDeviceModule().getChannel(
                    recordInfo.getDeviceSnCode(), recordInfo.getChannelIndex());
            if (channel != null) {
                videoView.setProperty(getCurrentWinId(), "channelInfo", channel);
                device = UnifiedApi.getDeviceModule().getDevice(channel.getDeviceId());
                videoView.setProperty(getCurrentWinId(), "deviceInfo", device);
                if (device != null) {
                    if (camera != null) {
                        if (camera instanceof DevRecordCamera) {
                            // An empty file name makes the device camera play by time range
                            // instead of by file; this is done when the device supports time
                            // playback for this record type and for manual or normal device
                            // records.
                            if (MediaPlayFuncSupportUtils.isTimePlaybackSupported(device, recordInfo.getType())) {
                                ((DevRecordCamera) camera).setFileName("");
                            }
                            if (RecordInfo.RecordEventType.DeviceManual == recordInfo.getEventType()
                                    || RecordInfo.RecordEventType.DeviceNormal == recordInfo.getEventType()) {
                                ((DevRecordCamera) camera).setFileName("");
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (channel != null && device != null) {
            boolean isStreamEncrypt = channel.isStreamEncrypt();
            int encryptMode = 0;
            boolean isDevCamera = camera instanceof DevRecordCamera;
            boolean isCloudCamera = camera instanceof CloudRecordCamera;
            String cloudPassWord = "";
            if (isDevCamera) {
                DevRecordCamera devRecordCamera = (DevRecordCamera) camera;
                // Device playback runs from a start derived from the message time to an end
                // derived from the message time, its local recording stop time and the record. The
                // same bounds go to the control bar, and durationSeconds is their difference:
                // start 12:00:00.000 and end 12:00:45.000 give 45.
                long startTime = PlaybackTimeUtils.getStartTime(alarmMessage.getTime(), (DevRecordCamera) camera);
                long endTime = PlaybackTimeUtils.getEndTime(alarmMessage.getTime(), alarmMessage.getLrecordStopTime(), recordInfo);
                devRecordCamera.setEndTime(endTime);
                controlBar.setAbsoluteStartTime(startTime);
                controlBar.setAbsoluteEndTime(endTime);
                durationSeconds = (int) ((endTime - startTime) / 1000);
                if (camera != null) {
                    ((ChannelCapabilities) camera).setEncrypt(isStreamEncrypt);
                }
                // Encryption mode 1 on the device means the stream uses a password, so the saved
                // device password is fetched.
                encryptMode = device.getEncryptModeIntValue();
                if (encryptMode == 1) {
                    cloudPassWord = UnifiedApi.getAccountModule().getDevicePassword(channel.getDeviceId());
                }

            } else if (isCloudCamera) {
                // Cloud records take their encryption mode from the record itself, and mode 1 uses
                // the saved cloud password instead of the device password.
                resetControlBar(recordInfo);
                encryptMode = recordInfo.getEncryptMode();
                if (encryptMode == 1) {
                    cloudPassWord = UnifiedApi.getAccountModule().getCloudPassword(channel.getDeviceId());
                }
            }
            // Password choice: an unencrypted device stream gets an empty password and may play at
            // once. For mode 1 a saved password is used; if none is saved, a cloud camera uses
            // CryptoUtils.encrypt of the device password keyed by device id when the device has
            // the TCM ability, or the device id otherwise, and a device camera gets an empty one.
            // Any other mode uses the device id.
            if (!isStreamEncrypt && !isCloudCamera) {//不开启视频加密，且不是云录像
                videoView.setProperty(getCurrentWinId(), "lc.player.property.CAN_PLAY", true);
                password = "";
            } else {
                if (encryptMode == 1) {//视频加密
                    if (TextUtils.isEmpty(cloudPassWord)) {
                        boolean hasSupportTCMAbility = device.hasAbility("TCM");
                        if (isCloudCamera) {
                            password = hasSupportTCMAbility ? CryptoUtils.encrypt(device.getDevicePassword(), device.getDeviceId())
                                    : channel.getDeviceId();
                        } else {
                            password = "";
                        }
                    } else {
                        password = cloudPassWord;
                    }
                } else {
                    password = channel.getDeviceId();
                }
            }
            videoView.setPassword(getCurrentWinId(), password);
        }

        ((AlarmPlaybackPresenter) playPresenter).hideNoRecordView(0);
        if (alarmMessage != null) {
            getCommonTitle().setTitleTextCenter(alarmMessage.getName());
        }
        // Recording stays off for a new clip; onPlayStateChanged enables it once playback runs at
        // normal speed.
        controlBar.stopProgress();
        controlBar.setButtonSelected(false, "record");
        controlBar.setButtonEnabled(false, "record");
        controlBar.setRecordProgressBarTouchable(true);

        // Without the cloudRecordManage function, the share action (title slot 2) is disabled and
        // dimmed to 0.3 alpha, and download is disabled.
        if (!MediaPlayFuncSupportUtils.hasFunction
                (channel, DHDevice.Function.cloudRecordManage)) {
            getCommonTitle().setTitleEnabled(false, 2);
            getCommonTitle().getTextViewRight().setAlpha(0.3f);
            controlBar.setButtonEnabled(false, "download");
        }
        // Cloud video message records also lose share and download, and the player's audio
        // property is set for the window.
        if (recordInfo.getEventType() == RecordInfo.RecordEventType.CloudVideoMsg) {
            getCommonTitle().setTitleEnabled(false, 2);
            getCommonTitle().getTextViewRight().setAlpha(0.3f);
            controlBar.setButtonEnabled(false, "download");
            videoView.setProperty(getCurrentWinId(), "lc.player.property.PLAYER_AUDIO", true);
        }
        // The loading view stays up until onPlayLoaded, onPlaySuccess, onPlayPaused or
        // onPlayFinished hides it.
        ClickUtils.setVisibility(loadingView, View.VISIBLE);
    }

    /**
     * Resets the control bar for a cloud record only when the base class's shouldResetControlBar
     * allows it; with no record nothing happens.
     */
    private void resetControlBar(RecordInfo recordInfo) {
        if (recordInfo == null) {
            return;
        }

        if (shouldResetControlBar()) {
            controlBar.reset();
        }
    }

    @Override
    public void onControlClick(View view, String clickedViewTag) {
        if (TextUtils.equals(clickedViewTag, "download")) {
            downloadMessageRecord();
        } else if (TextUtils.equals(clickedViewTag, "play")) {
            if (recordInfo == null) {
                queryRecord(true);
            } else {
                checkAndPlay();
            }
        }
        super.onControlClick(view, clickedViewTag);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        getCommonTitle().setTitleRight(R.drawable.play_module_nav_icon_share_nor_white);
        getCommonTitle().setTitleEnabled(false, 2);
        getCommonTitle().getTextViewRight().setAlpha(0.3f);
        controlBar.setButtonEnabled(false, "download");
    }

    @Override
    protected void initData() {
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        if (arg.containsKey("MESSAGE_INFO")) {
            alarmMessage = (UniAlarmMessageInfo) getArguments().getSerializable("MESSAGE_INFO");
        }
        if (arg.containsKey("is_message_switch_support")) {
            messageSwitchSupported = getArguments().getBoolean("is_message_switch_support");
        }
        // If the lookup throws, the flags keep their earlier values and the error is only printed.
        try {
            DHChannel dhChannel = UnifiedApi.getDeviceModule().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());
            UnifiedApi.getDeviceModule().getDevice(alarmMessage.getDeviceId());
            hasLocalRecordAuth = MediaPlayFuncSupportUtils.hasFunction(dhChannel, DHDevice.Function.localVideoRecord);
            hasDeviceRecordAuth = MediaPlayFuncSupportUtils.hasFunction(dhChannel, DHDevice.Function.videoRecord);
            hasCloudRecordAuth = MediaPlayFuncSupportUtils.hasFunction(dhChannel, DHDevice.Function.cloudRecordManage);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The type is compared with the enum name ignoring case, so differently cased type strings
        // from the message still match.
        notOpenedDoorAlarm = UniAlarmMessageType.notOpenedDoor.name().equalsIgnoreCase(alarmMessage.getAlarmMessageType());
        if (arg.containsKey("MediaPlayBackRecordItem")) {
            recordInfo = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
        }

        // Door alarms return here, so the delayed picture load is never scheduled for them.
        if (notOpenedDoorAlarm) {
            showImageAlarm();
            return;
        }
        // Message 8199 reaches handleMessage after 500 ms and loads the alarm pictures there.
        getHandler().sendEmptyMessageDelayed(8199, 500);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 8199) {
            loadAlarmPictures();
        }
    }

    /**
     * Pictures are queried only when the message has none. The returned list is stored on the
     * message and shown as the cover, so later getCoverUrl calls pick its first entry.
     */
    private void loadAlarmPictures() {
        getCoverUrl(alarmMessage);
        if (alarmMessage.getPicurlArray() == null || alarmMessage.getPicurlArray().size() == 0) {
            UnifiedApi.getMessageModule().queryPicUrls(alarmMessage, new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    // The query can return after the fragment is gone; then the result is ignored.
                    if (!isFragmentAlive()) {
                        return;
                    }
                    ArrayList<String> urls = (ArrayList<String>) msg.obj;
                    alarmMessage.setPicurlArray(urls);
                    showCoverPreview(alarmMessage);
                }
            });
        }
    }

    private void showImageAlarm() {
        showImageAlarmFragment(alarmMessage);
    }

    /**
     * Shows a door alarm's pictures in ImageAlarmFragment, found by its simple class name so at
     * most one is added. A new fragment is added over root_layout on the back stack; an existing
     * one gets its arguments updated and is shown again. Both paths pass the device id, cover key,
     * cover URL, message and, when switching is supported, the message list, and pause playback
     * while the fragment is up.
     */
    private void showImageAlarmFragment(UniAlarmMessageInfo alarmMessageInfo) {
        if (alarmMessageInfo == null) {
            return;
        }
        if (getFragmentManager() == null) {
            return;
        }
        ImageAlarmFragment imageAlarmFragment = (ImageAlarmFragment) getFragmentManager().findFragmentByTag(ImageAlarmFragment.class.getSimpleName());
        String deviceId = alarmMessageInfo.getDeviceId();
        // Same key fallback as the cover loaders: the saved cloud password, or the device id when
        // none is saved.
        String devicePwd = UnifiedApi.getAccountModule().getCloudPassword(deviceId);
        if (TextUtils.isEmpty(devicePwd)) {
            devicePwd = deviceId;
        }

        ArrayList<UniAlarmMessageInfo> getAlarmMessageList = null;
        // The message list is passed only when switching is supported and the arguments carry one;
        // otherwise null is stored under the key.
        if (messageSwitchSupported && getArguments() != null && getArguments().containsKey("ALARM_MESSAGE_LIST")) {
            getAlarmMessageList = (ArrayList<UniAlarmMessageInfo>) getArguments().getSerializable("ALARM_MESSAGE_LIST");
        }
        String coverUrl = getCoverUrl(alarmMessageInfo);
        if (imageAlarmFragment == null) {
            Bundle args = new Bundle();
            args.putBoolean("IS_MESSAGE_SWITCH_SUPPORT", messageSwitchSupported);
            args.putString("DEVICE_SNCODE", deviceId);
            args.putString("CLOUD_PASSWORD", devicePwd);
            args.putSerializable("ALARM_MESSAGE_LIST", getAlarmMessageList);
            args.putSerializable("MESSAGE_INFO", alarmMessageInfo);
            args.putString("SINGLE_IMAGE_URL", coverUrl);
            imageAlarmFragment = ImageAlarmFragment.newInstance(args);

            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim.play_module_popup_window_exit)
                    .add(R.id.root_layout, imageAlarmFragment, ImageAlarmFragment.class.getSimpleName())
                    .addToBackStack((String) null)
                    .commit();
            // Registering this fragment lets selecting another message or a popup action in the
            // image view reach onMessageSelected and this class's action handlers.
            imageAlarmFragment.setPopupActionListener((CoverPopupWindow.PopupActionListener) this);
            imageAlarmFragment.setMessageSelectListener((CoverPopupWindow.PopupMessageSelectListener) this);
            imageAlarmFragment.setPlayListener(new CoverPopupWindow.PopupPlayListener() {
                @Override
                public void onShow() {
                    // Playback is paused while the pictures cover the screen and resumed when they
                    // close.
                    pauseForPopup();
                }

                @Override
                public void onDismiss(boolean usePlayer) {
                    resumeFromPopup();
                }
            });
        } else {
            Bundle alarmImageBundle = imageAlarmFragment.getArguments();
            if (getArguments() == null) {
                alarmImageBundle = new Bundle();
            }
            alarmImageBundle.putBoolean("IS_MESSAGE_SWITCH_SUPPORT", messageSwitchSupported);
            alarmImageBundle.putString("DEVICE_SNCODE", deviceId);
            alarmImageBundle.putString("CLOUD_PASSWORD", devicePwd);
            alarmImageBundle.putSerializable("ALARM_MESSAGE_LIST", getAlarmMessageList);
            alarmImageBundle.putSerializable("MESSAGE_INFO", alarmMessageInfo);
            alarmImageBundle.putString("SINGLE_IMAGE_URL", coverUrl);

            // The existing fragment gets the new message through updateArguments with false as its
            // second argument, then is shown again below.
            imageAlarmFragment.updateArguments(alarmImageBundle, false);
            imageAlarmFragment.setMessageSelectListener((CoverPopupWindow.PopupMessageSelectListener) this);
            imageAlarmFragment.setPlayListener(new CoverPopupWindow.PopupPlayListener() {
                @Override
                public void onShow() {
                    pauseForPopup();
                }

                @Override
                public void onDismiss(boolean usePlayer) {
                    resumeFromPopup();
                }
            });
            getFragmentManager().beginTransaction().show(imageAlarmFragment).commit();
        }

        if (getActivity() == null) {
            return;
        }
        // The swipe guide appears only while its preference flag is unset, message switching is
        // supported and the OEM config enables cover guides; the dialog is built with the same
        // preference key it is checked against.
        if (!PreferenceHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown")
                && messageSwitchSupported && OemConfig.getInstance().isCoverGuideEnabled()) {
            MediaPlayGuideTapDialog mediaPlayGuideTapDialog = new MediaPlayGuideTapDialog.Builder().setGravity(Gravity.CENTER).setOffset(0)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setImageRes(R.mipmap.play_module_guide_videotape_slide)
                    .setPreferenceKey("media_play_is_cover_preview_guide_shown")
                    .build();
            mediaPlayGuideTapDialog.show(getActivity().getSupportFragmentManager(), mediaPlayGuideTapDialog.getClass().getName());
        }
    }

    @Override
    public void onPlayClick(int windowId) {
        if (recordInfo == null) {
            queryRecord(true);
        } else {
            super.onPlayClick(windowId);
        }
    }

    /**
     * Finds the recording for alarmMessage and, when playIt is true, plays it. With a message_id
     * argument it asks the record module for the cloud video message and rebuilds alarmMessage
     * from the answer. Otherwise it searches records around the message time and binds the nearest
     * one. The device is checked first, and each call cancels any earlier pending query.
     */
    private void queryRecord(final boolean playIt) {
        // isDeviceInvalid shows its own toast when the device is gone, and also refreshes the
        // permission flags used later.
        if (isDeviceInvalid(alarmMessage)) {
            return;
        }

        if (getArguments() != null && getArguments().containsKey("message_id")) {
            // A message_id query is done at most once while a record is bound; resetPlayView
            // clears recordInfo to allow another.
            if (recordInfo != null) {
                return;
            }
            final long messageId = getArguments().getLong("message_id");
            if (messageHandler != null) {
                messageHandler.cancel();
                messageHandler = null;
            }
            messageHandler = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isFragmentAlive()) {
                        return;
                    }
                    dismissProgressDialog();
                    // what 1 carries the VideoMessageInfo; any other code goes to
                    // handleQueryError.
                    if (msg.what == 1) {
                        VideoMessageInfo videoMessageInfo = (VideoMessageInfo) msg.obj;
                        if (videoMessageInfo != null) {
                            // A new message is built from the result, keeping region and name from
                            // the old message and the id from the arguments. Its pictures are the
                            // old ones when present, otherwise the result's single picture URL.
                            // The name is set twice, and the one kept is the old message's name.
                            UniAlarmMessageInfo uniAlarmMessageInfo = new UniAlarmMessageInfo();
                            uniAlarmMessageInfo.setDeviceId(videoMessageInfo.getDeviceSnCode());
                            uniAlarmMessageInfo.setChildId(videoMessageInfo.getChanneIndex() + "");
                            uniAlarmMessageInfo.setTime(videoMessageInfo.getTime());
                            uniAlarmMessageInfo.setRegion(alarmMessage.getRegion());
                            uniAlarmMessageInfo.setId(messageId);
                            uniAlarmMessageInfo.setName(videoMessageInfo.mChannelName);

                            ArrayList<String> picUrls = new ArrayList<>();
                            if (alarmMessage.getPicurlArray() != null && alarmMessage.getPicurlArray().size() > 0) {
                                picUrls.addAll(alarmMessage.getPicurlArray());
                            } else {
                                picUrls.add(videoMessageInfo.mPicUrl);
                            }
                            uniAlarmMessageInfo.setPicurlArray(picUrls);
                            uniAlarmMessageInfo.setName(alarmMessage.getName());
                            alarmMessage = uniAlarmMessageInfo;
                            // The message was replaced, so its cover is loaded again.
                            deleteRecord();
                            // A record id of 0 is treated as no recording for this message.
                            if (videoMessageInfo.mRecordInfo.getId() != 0) {
                                RecordInfo info = videoMessageInfo.mRecordInfo;
                                info.setBackgroudThumbUrl(videoMessageInfo.mPicUrl);
                                info.setChannelIndex(videoMessageInfo.getChanneIndex() + "");
                                info.setDeviceSnCode(videoMessageInfo.getDeviceSnCode());
                                // Marking the record as a public cloud video message makes
                                // bindRecordInfo play it from the cloud and prepareCamera disable
                                // download for it.
                                info.setEventType(RecordInfo.RecordEventType.CloudVideoMsg);
                                info.setType(RecordInfo.RecordType.PublicCloud);
                                bindRecordInfo(info);
                                if (playIt) {
                                    checkAndPlay();
                                }
                            } else {
                                handleNoRecord();
                            }
                        } else {
                            handleNoRecord();
                        }
                    } else {
                        handleQueryError(msg);
                    }
                }
            };
            // The progress dialog can be cancelled by the user, and the callback closes it when
            // the answer arrives.
            showProgressDialog(R.layout.play_module_common_progressdialog_layout);
            setProgressDialogCancelable(true);
            RecordQuery rquery = new RecordQuery();
            rquery.setDeviceId(alarmMessage.getDeviceId());
            rquery.setChannelId(Integer.valueOf(alarmMessage.getChildId()));
            rquery.setEventType(RecordInfo.RecordEventType.CloudVideoMsg.getDescription());
            rquery.setRegion(alarmMessage.getRegion());
            rquery.setRecordId(alarmMessage.getRecordId());
            UnifiedApi.getRecordModule().queryMessageRecord(rquery, messageHandler);
        } else {
            if (alarmMessage == null) {
                return;
            }
            if (messageHandler != null) {
                messageHandler.cancel();
                messageHandler = null;
            }
            showProgressDialog(R.layout.play_module_common_progressdialog_layout);
            setProgressDialogCancelable(true);
            messageHandler = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isFragmentAlive()) {
                        return;
                    }
                    hideProgressDialog();
                    // Codes 1 and 3 both carry a record list and are handled alike, code 4 is
                    // ignored, and any other code is an error.
                    switch (msg.what) {
                        case 1:
                        case 3:
                            LogUtils.debug(tag, "HMC_BATCH_MIDDLE_RESULT ");
                            List<RecordInfo> lists = (List<RecordInfo>) msg.obj;
                            if (lists != null && !lists.isEmpty()) {
                                // findNearestRecord prefers a record that contains the message
                                // time.
                                RecordInfo info = findNearestRecord(lists);
                                if (info != null) {
                                    info.setChannelIndex(alarmMessage.getChildId());
                                    // When the message has no cover, the record's thumbnail
                                    // becomes its only picture and the cover is reloaded from it.
                                    if (TextUtils.isEmpty(getCoverUrl(alarmMessage))) {
                                        ArrayList<String> list = new ArrayList<>();
                                        list.add(info.getBackgroudThumbUrl());
                                        alarmMessage.setPicurlArray(list);
                                        deleteRecord();
                                    }
                                    bindRecordInfo(info);
                                    if (playIt) {
                                        checkAndPlay();
                                    }
                                } else {
                                    handleNoRecord();
                                }
                            } else {
                                handleNoRecord();
                            }
                            break;
                        case 4:
                            break;
                        default:
                            handleQueryError(msg);
                            break;
                    }
                }
            };
            // Human detection messages search head-detection cloud records; other types search all
            // event types.
            RecordInfo.RecordEventType recordEventType = RecordInfo.RecordEventType.All;
            if (TextUtils.equals(alarmMessage.getAlarmMessageType(), UniAlarmMessageType.human.name()))
                recordEventType = RecordInfo.RecordEventType.CloudHeaderDetect;

            try {
                // The search window runs from 30 s before to 60 s after the message: a message at
                // t ms searches t−30000 to t+60000, with at most 10 records.
                long startTime = alarmMessage.getTime() - 30 * 1000;
                long endTime = alarmMessage.getTime() + 60 * 1000;
                RecordQuery rquery = new RecordQuery();
                rquery.setDeviceId(alarmMessage.getDeviceId());
                rquery.setChannelId(Integer.valueOf(alarmMessage.getChildId()));
                rquery.setEventType(recordEventType.getDescription());
                rquery.setToken(alarmMessage.getToken());
                rquery.setStartTime(startTime);
                rquery.setEndTime(endTime);
                rquery.setPageSize(10);
                rquery.setMaxCount(10);
                DHDevice device = UnifiedApi.getDeviceModule().getDevice(alarmMessage.getDeviceId());
                // Devices without the LocalStorage ability are not asked for local records.
                if (device != null && !device.hasAbility("LocalStorage")) {
                    rquery.setQueryLocal(false);
                }
                UnifiedApi.getRecordModule().queryRecords(rquery, recordEventType, messageHandler);
            } catch (NumberFormatException e) {
                hideProgressDialog();
                showToast(R.string.play_module_message_query_video_failed);
                e.printStackTrace();
            } catch (Exception e) {
                hideProgressDialog();
                showToast(R.string.mobile_common_bec_device_has_deleted);
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the player, then explains a failed query. A deleted channel or device gets its own
     * toast. Otherwise, for time-window queries the no-record view is shown; then either the cloud
     * storage offer is shown or the error code is mapped to a toast.
     */
    private void handleQueryError(Message msg) {
        resetPlayView();
        LogUtils.debug(tag, "HMC_EXCEPTION errorCode " + msg.arg1);
        try {
            DHChannel channel = UnifiedApi.getDeviceModule().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());
            if (channel == null) {
                showToast(R.string.mobile_common_bec_device_has_deleted);
                return;
            }

            DHDevice device = UnifiedApi.getDeviceModule().getDevice(alarmMessage.getDeviceId());
            if (device == null) {
                showToast(R.string.mobile_common_bec_device_has_deleted);
                return;
            }
            if (getArguments() != null && !getArguments().containsKey("message_id")) {
                ((AlarmPlaybackPresenter) playPresenter).showNoRecordView(0);
                noRecordFound = true;
            }
            // The cloud offer needs all of: no message_id, a channel that isn't shared, an empty
            // SD card, the CloudStorage ability, a storage strategy that doesn't exist or has
            // expired, and cloud storage enabled in the OEM config.
            if (!getArguments().containsKey("message_id")
                    && !channel.isShared()
                    && DHDevice.SdcardStatus.empty.name().equals(device.getSdcardStatus())
                    && device.hasAbility("CloudStorage")
                    && (DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus())
                    || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus()))
                    && OemConfig.getInstance().isCloudStorageEnabled()) {
                showOpenCloudDialog();//提示开通云服务
            } else {
                int errorCode = msg.arg1;
                // Codes 23029, 4 and 14700 show the no-record toast; 12, 11, 5 and 3009 each have
                // their own toast; any other code shows query-failed.
                if (errorCode != 23029
                        && errorCode != 4
                        && errorCode != 14700) {
                    if (errorCode == 12) {
                        showToast(R.string.mobile_common_bec_common_network_unusual);
                    } else if (errorCode == 11) {
                        showToast(R.string.mobile_common_bec_common_timeout);
                    } else if (errorCode == 5) {
                        showToast(R.string.play_module_message_query_video_failed);
                    } else if (3009 == msg.arg1) {
                        showToast(R.string.mobile_common_bec_device_offline);
                    } else if (errorCode == 3016) {
                        // Code 3016 reads as query-failed when logged out and as device-deleted
                        // when logged in.
                        if (!UnifiedApi.getAccountModule().isLogin()) {
                            showToast(R.string.play_module_message_query_video_failed);
                        } else {
                            showToast(R.string.mobile_common_bec_device_has_deleted);
                        }
                    } else {
                        showToast(R.string.play_module_message_query_video_failed);
                    }
                } else {
                    showToast(R.string.play_record_no_record);
                }
            }
        } catch (BusinessException e) {
            e.printStackTrace();
            showToast(R.string.mobile_common_bec_device_has_deleted);
        }
    }

    /**
     * Handles a query that returned no recording. With a message_id only a toast is shown.
     * Otherwise the no-record view is shown and one message is chosen, in this order: device
     * deleted, no authority, cloud storage offer, or the plain no-record toast.
     */
    private void handleNoRecord() {
        resetPlayView();
        if (getArguments() != null && getArguments().containsKey("message_id")) {
            showToast(R.string.play_record_no_record);
        } else {
            ((AlarmPlaybackPresenter) playPresenter).showNoRecordView(0);
            noRecordFound = true;
            try {
                DHChannel channel = UnifiedApi.getDeviceModule().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());
                DHDevice device = UnifiedApi.getDeviceModule().getDevice(alarmMessage.getDeviceId());
                if (channel == null || device == null) {
                    showToast(R.string.mobile_common_bec_device_has_deleted);
                    return;
                }
                // Missing permissions are reported before the cloud offer, so a user who can't
                // view records isn't asked to buy storage.
                if (!hasLocalRecordAuth && !hasDeviceRecordAuth && !hasCloudRecordAuth) {
                    showToast(R.string.common_no_authority);
                    return;
                }
                if (!getArguments().containsKey("message_id")
                        && !channel.isShared()
                        && DHDevice.SdcardStatus.empty.name().equals(device.getSdcardStatus())
                        && device.hasAbility("CloudStorage")
                        && (DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus())
                        || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus()))
                        && OemConfig.getInstance().isCloudStorageEnabled()) {
                    showOpenCloudDialog();
                    return;
                }
                showToast(R.string.play_record_no_record);
            } catch (Exception e1) {
                e1.printStackTrace();
                showToast(R.string.mobile_common_bec_device_has_deleted);
            }
        }
    }

    /**
     * Clearing recordInfo makes the next play tap query again, since onPlayClick and
     * onControlClick test it for null. The buttons are disabled and the progress cleared so
     * nothing acts on the old clip.
     */
    private void resetPlayView() {
        if (recordInfo != null) {
            recordInfo = null;
        }
        setSpeedIconVisible(false);
        controlBar.setButtonEnabled(false, "capture");
        controlBar.setButtonEnabled(false, "record");
        controlBar.setButtonEnabled(false, "download");
        getCommonTitle().setTitleEnabled(false, 2);
        getCommonTitle().getTextViewRight().setAlpha(0.3f);
        controlBar.stopProgress();
        controlBar.clearProgress();
        controlBar.setRecordProgressBarTouchable(false);
        ClickUtils.setVisibility(loadingView, View.VISIBLE);
    }

    /**
     * Any visible cloud dialog is dismissed first, so at most one is open; confirming opens cloud
     * storage for this channel.
     */
    private void showOpenCloudDialog() {
        if (getActivity() == null) {
            return;
        }
        dismissCloudDialog();
        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_hint);
        builder.setMessage(R.string.play_record_is_open_cloud_while_not_store_record);
        builder.setLeftButton(R.string.common_cancel, null);
        builder.setConfirmButton(R.string.play_module_storage_strategy_open_service, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(LCAlertDialog dialog, int index, boolean isPositive) {
                gotoCloudService();
            }
        });
        cloudDialog = builder.build();
        cloudDialog.show(getActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    /**
     * Opens the cloud storage page with the channel's uuid, device id, numeric channel index and
     * request code 10086.
     */
    private void gotoCloudService() {
        if (alarmMessage == null) {
            return;
        }
        String deviceSnCode = alarmMessage.getDeviceId();
        String channelIndex = alarmMessage.getChildId();
        try {
            DHChannel channelInfo = UnifiedApi.getDeviceModule().getChannel(deviceSnCode, channelIndex);
            if (channelInfo == null) {
                showToast(R.string.mobile_common_bec_device_has_deleted);
                return;
            }
            Bundle args = new Bundle();
            args.putString("CHANNEL_UUID", channelInfo.getUuid());
            args.putString("DEVICE_SNCODE", channelInfo.getDeviceId());
            args.putInt("CHANNEL_INDEX", channelInfo.getChannelIdInterValue());
            args.putInt("request_code", 10086);

            UnifiedApi.getAppModule().gotoCloudStorage(getActivity(), args);
        } catch (Exception e1) {
            e1.printStackTrace();
            showToast(R.string.mobile_common_bec_device_has_deleted);
        }
    }

    /**
     * Only a visible dialog is dismissed and its reference dropped; a hidden one keeps its
     * reference.
     */
    private void dismissCloudDialog() {
        if (cloudDialog != null && cloudDialog.isVisible()) {
            cloudDialog.dismissAllowingStateLoss();
            cloudDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        if (messageHandler != null) {
            messageHandler.cancel();
            messageHandler = null;
        }
        dismissCloudDialog();
        super.onDestroy();
    }

    /**
     * The speed icon uses image levels, so the current speed value picks the drawable.
     */
    private void updateSpeedIcon(int speed) {
        speedIcon.setImageLevel(speed);
    }

    @Override
    public void onPlayStateChanged(int windowId) {
        super.onPlayStateChanged(windowId);
        int speed = videoView.getSpeed(windowId);
        updateSpeedIcon(speed);
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        PlayState curtState = videoView.getPlayState(windowId);
        boolean isSoundOpen = (curtState == PlayState.PLAYING || curtState == PlayState.PAUSE)
                && speed == 1 &&
                MediaPlayFuncSupportUtils.isAudioSupported((DHChannel) videoView.getProperty(windowId, "channelInfo"),
                        (DHDevice) videoView.getProperty(windowId, "deviceInfo"));
        boolean isRecordable = !((curtState != PlayState.PLAYING) || speed != 1);
        controlBar.setButtonEnabled(isSoundOpen, "sound");
        controlBar.setButtonEnabled(isRecordable, "record");
    }

    @Override
    public void onWindowClick(int windowId, float startX, float startY) {
        super.onWindowClick(windowId, startX, startY);
        PlaybackCamera t = videoView.getCamera(windowId);
        if (t != null && t instanceof CloudRecordCamera) {
            updateSpeedIcon(videoView.getSpeed(windowId));
        }
    }

    /**
     * Steps the selected window to the next speed from PlayDialogHelper; 3x is allowed only for
     * cloud cameras. Windows with no camera are ignored.
     */
    private void switchSpeed() {
        int selectedWinID = videoView.getSelectedWinID();
        if (!videoView.hasCamera(selectedWinID)) {
            return;
        }
        int speed = videoView.getSpeed(selectedWinID);
        boolean canSetToThreeX = false;
        PlaybackCamera camera = videoView.getCamera(selectedWinID);
        if (camera instanceof CloudRecordCamera) {
            canSetToThreeX = true;
        }
        videoView.setSpeed(selectedWinID, PlayDialogHelper.getNextSpeed(speed, canSetToThreeX));
    }

    private void setSpeedIconVisible(boolean isEnabled) {
        speedIcon.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes info the current record: resets the progress, sets the bar's bounds and
     * durationSeconds, and starts playback through the record presenter. Public cloud records show
     * the speed icon and enable share and download; other types hide the icon and disable both.
     * Capture stays disabled here. Null is ignored.
     */
    private void bindRecordInfo(RecordInfo info) {
        if (info == null) {
            return;
        }
        controlBar.setButtonEnabled(false, "capture");
        recordInfo = info;
        controlBar.resetProgress();
        controlBar.setAbsoluteStartTime(recordInfo.getStartTime());
        controlBar.setAbsoluteEndTime(recordInfo.getEndTime());
        durationSeconds = (int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000);
        if (info.getType() == RecordInfo.RecordType.PublicCloud) {
            setSpeedIconVisible(true);
            updateSpeedIcon(videoView.getSpeed(getCurrentWinId()));
            getCommonTitle().getTextViewRight().setAlpha(1.0f);
            getCommonTitle().setTitleEnabled(true, 2);
            controlBar.setButtonEnabled(true, "download");
            ((RecordPlaybackPresenter) getPresenter()).playCloudRecord(videoView, recordInfo);
        } else {
            setSpeedIconVisible(false);
            getCommonTitle().setTitleEnabled(false, 2);
            getCommonTitle().getTextViewRight().setAlpha(0.3f);
            controlBar.setButtonEnabled(false, "download");
            ((RecordPlaybackPresenter) getPresenter()).playDeviceRecord(videoView, recordInfo);
        }
    }

    @Override
    public void onTitleClick(int windowId) {
        if (windowId == 2) {
            onTitleRightClick();
        } else {
            super.onTitleClick(windowId);
        }
    }

    /**
     * Chooses the record for the message time. The first record that contains the time wins. If
     * none does, the record whose start or end is closest wins, with ties keeping the earlier one.
     * For message time 100 and records [0,50], [120,200], [90,110], the third contains it; without
     * it, distances 50 and 20 pick [120,200].
     */
    private RecordInfo findNearestRecord(List<RecordInfo> lists) {
        RecordInfo result = null;
        double min = 0;
        List<RecordInfo> inRecordInfo = new ArrayList<>();

        if (lists == null || lists.isEmpty()) {
            return null;
        }
        result = lists.get(0);
        long messageTime = alarmMessage.getTime();
        min = Math.min(Math.abs(result.getStartTime() - messageTime), Math.abs(messageTime - result.getEndTime()));
        for (int i = 0; i < lists.size(); i++) {
            RecordInfo record = lists.get(i);
            long startTime = record.getStartTime();
            long endTime = record.getEndTime();
            if (messageTime >= startTime && messageTime <= endTime) {
                inRecordInfo.add(record);
            } else {
                double nearlyTime = Math.min(Math.abs(startTime - messageTime), Math.abs(messageTime - endTime));
                if (nearlyTime < min) {
                    min = nearlyTime;
                    result = record;
                }
            }
        }

        if (inRecordInfo.isEmpty()) {
            return result;
        }
        RecordInfo tRecord = inRecordInfo.get(0);
        return tRecord;
    }

    /**
     * Downloads the bound record for the message's device; with no message nothing happens.
     */
    private void downloadMessageRecord() {
        if (alarmMessage != null) {
            downloadRecord(alarmMessage.getDeviceId());
        }
    }

    @Override
    protected void onRecordClick() {
        UnifiedApi.getStatisticsModule().onEvent("C04_playBack_record", "C04_playBack_record");
        super.onRecordClick();
    }

    @Override
    protected void onCaptureClick() {
        UnifiedApi.getStatisticsModule().onEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");
        super.onCaptureClick();
    }

    @Override
    public PlaybackPresenter createPlayPresenter(LCVideoView topView) {
        return new AlarmPlaybackPresenter(topView, this, null,
                new PresenterConfig.CoverPresenterBuilder()
                        .setMultiWindow(false)
                        .setZoomEnabled(false)
                        .setCoverEnabled(true)
                        .setContext(getActivity())
                        .build());
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        return new RecordPlaybackPresenter(this, getClass().getSimpleName());
    }

    @Override
    protected void onCoverClick() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        showCoverPopupWindow();
    }

    /**
     * Opens the full-screen cover popup for the current message. Playback is paused first, and
     * dismissing with usePlayer resumes a paused window or restarts any other window that has a
     * state and hasn't finished. The popup gets the saved cloud password or the device id, and
     * then the message list, the single message or just the image, depending on whether switching
     * is supported.
     */
    private void showCoverPopupWindow() {
        if (alarmMessage == null) {
            return;
        }
        pauseForPopup();
        UnifiedApi.getStatisticsModule().onEvent("B11_message_see_alarm_message_cover", "B11_message_see_alarm_message_cover");
        if (getActivity() == null) {
            return;
        }
        CoverPopupWindow popupWindow = new CoverPopupWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new CoverPopupWindow.PopupPlayListener() {
            @Override
            public void onShow() {
                // The POPUP_WINDOW_SHOWN property marks the window while the popup covers it; a
                // paused window is left as it is, a playing one is paused, and any other is
                // stopped.
                videoView.setProperty(getCurrentWinId(), "POPUP_WINDOW_SHOWN", true);
                PlayState state = videoView.getPlayState(getCurrentWinId());
                if (state == PlayState.PAUSE) {
                    return;
                }
                if (state == PlayState.PLAYING) {
                    videoView.pause(getCurrentWinId());
                } else {
                    videoView.stop(getCurrentWinId());
                }
            }

            @Override
            public void onDismiss(boolean usePlayer) {
                videoView.setProperty(getCurrentWinId(), "POPUP_WINDOW_SHOWN", false);
                //弹窗关闭
                if (usePlayer) {//重新开始播放
                    int id = videoView.getSelectedWinID();
                    PlayState state = videoView.getPlayState(id);
                    if (state == PlayState.PAUSE) {
                        resumePlay(id);
                    } else {
                        if (state != null && state != PlayState.FINISHED) {
                            startPlay(id);
                        }
                    }
                }
                resumeFromPopup();
            }
        });
        popupWindow.init(getActivity().getSupportFragmentManager(), getActivity());
        String devicePwd = alarmMessage.getDeviceId();
        String realPwd = UnifiedApi.getAccountModule().getCloudPassword(devicePwd);
        popupWindow.setPassword(TextUtils.isEmpty(realPwd) ? devicePwd : realPwd);
        if (messageSwitchSupported) {
            if (getArguments() != null && getArguments().containsKey("ALARM_MESSAGE_LIST")) {
                ArrayList<UniAlarmMessageInfo> getAlarmMessageList = (ArrayList<UniAlarmMessageInfo>) getArguments().getSerializable("ALARM_MESSAGE_LIST");
                popupWindow.setMessageList(getAlarmMessageList, alarmMessage);
            } else {
                popupWindow.setMessage(alarmMessage);
            }
        } else {
            // Without message switching only the image is shown; its last argument is true for
            // messages that aren't picture messages.
            popupWindow.setImage(getCoverUrl(alarmMessage), devicePwd, !PlaybackTimeUtils.isPictureMessage(alarmMessage));
        }
        popupWindow.setMessageSelectListener((CoverPopupWindow.PopupMessageSelectListener) this);
        popupWindow.setPopupActionListener((CoverPopupWindow.PopupActionListener) this);
        popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        if (!PreferenceHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown") && messageSwitchSupported && OemConfig.getInstance().isCoverGuideEnabled()) {
            MediaPlayGuideTapDialog mediaPlayGuideTapDialog = new MediaPlayGuideTapDialog.Builder()
                    .setGravity(Gravity.CENTER).setOffset(0)
                    .setImageRes(R.mipmap.play_module_guide_videotape_slide)
                    .setPreferenceKey("media_play_is_cover_preview_guide_shown")
                    .build();
            mediaPlayGuideTapDialog.show(getActivity().getSupportFragmentManager(), mediaPlayGuideTapDialog.getClass().getName());
        }
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment baseFragment = PlayDialogHelper.findFragment(getActivity(), ImageAlarmFragment.class.getSimpleName());
        if (baseFragment != null && baseFragment.isVisible()) {
            return baseFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onSeekEnd(PlaybackSeekBar playbackSeekBar, int currentPos) {
        if (isDeviceInvalid(alarmMessage)) {
            return;
        }

        if (!hasDeviceRecordAuth && !hasLocalRecordAuth && !hasCloudRecordAuth) {
            showToast(R.string.common_no_authority);
            return;
        }

        if (!videoView.hasCamera(getCurrentWinId())) {
            return;
        }
        int winId = getCurrentWinId();

        PlayState state = videoView.getPlayState(winId);
        PlaybackCamera camera = videoView.getCamera(winId);
        if (camera == null) {
            return;
        }

        String fileName = null;
        int offsetTimeForNvrRecord = 0;
        DevRecordCamera devRecordCamera = null;
        CloudRecordCamera cloudRecordCamera = null;
        boolean isDevCamera = camera instanceof DevRecordCamera;
        boolean isCloudCamera = camera instanceof CloudRecordCamera;
        if (isDevCamera) {
            DevRecordCamera devRecordCamera1 = (DevRecordCamera) camera;
            devRecordCamera = devRecordCamera1;
            fileName = devRecordCamera1.getFileName();
            offsetTimeForNvrRecord = ((DevRecordCamera) camera).getOffsetTimeForNvrRecord();
        } else if (isCloudCamera) {
            cloudRecordCamera = (CloudRecordCamera) camera;
        }
        // Despite the name, useFileTag is true when the camera has no file name, meaning playback
        // by time.
        boolean useFileTag = TextUtils.isEmpty(fileName);

        if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            if (cloudRecordCamera != null) {
                if (currentPos >= durationSeconds - 3) {
                    // Near the end, cloud start time moves back 3, a time-based device camera
                    // moves back 3000 ms, and a file-based one moves its offset back 3.
                    cloudRecordCamera.setStartTime(cloudRecordCamera.getStartTime() - 3);
                }
            } else if (devRecordCamera != null) {
                if (currentPos >= durationSeconds - 3) {
                    if (useFileTag) {
                        long startTime = devRecordCamera.getStartTime();
                        devRecordCamera.setStartTime(startTime - 3 * 1000);
                    } else {
                        devRecordCamera.setOffsetTime(devRecordCamera.getOffsetTime() - 3);
                    }
                }
            }
            startPlay(winId);
        } else if (state == PlayState.PAUSE || state == PlayState.PLAYING) {
            // The NVR offset applies only to file-based device playback; time-based playback seeks
            // from 0.
            int offset = offsetTimeForNvrRecord;
            if (useFileTag) {
                offset = 0;
            }
            final int progress = offset + (currentPos == 0 ? 1 : clampSeekPosition(currentPos));
            videoView.seekTo(getCurrentWinId(), progress);
        }
    }

    /**
     * Returns true when the message is missing, or when its channel or device can't be found while
     * logged in, in which case the device-deleted toast is shown. When logged out, a missing
     * device still counts as valid. As a side effect the three permission flags are read again
     * from the channel.
     */
    private boolean isDeviceInvalid(UniAlarmMessageInfo alarmMessage) {
        if (alarmMessage == null) {
            return true;
        }
        DHChannel channelInfo = null;
        DHDevice deviceInfo = null;
        try {
            channelInfo = UnifiedApi.getDeviceModule().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());
            deviceInfo = UnifiedApi.getDeviceModule().getDevice(alarmMessage.getDeviceId());

            hasLocalRecordAuth = MediaPlayFuncSupportUtils.hasFunction(channelInfo, DHDevice.Function.localVideoRecord);
            hasDeviceRecordAuth = MediaPlayFuncSupportUtils.hasFunction(channelInfo, DHDevice.Function.videoRecord);
            hasCloudRecordAuth = MediaPlayFuncSupportUtils.hasFunction(channelInfo, DHDevice.Function.cloudRecordManage);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (channelInfo != null && deviceInfo != null) {
            return false;
        }
        try {
            if (!UnifiedApi.getAccountModule().isLogin()) {
                return false;
            }
            showToast(R.string.mobile_common_bec_device_has_deleted);
        } catch (BusinessException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    /**
     * Keeps a seek position at least 3 seconds before the clip end; with duration 60, any position
     * of 57 or more becomes 57.
     */
    private int clampSeekPosition(int secs) {
        if (secs >= durationSeconds - 3) {
            secs = durationSeconds - 3;
        }
        return secs;
    }

    @Override
    public void onSeeking(PlaybackSeekBar playbackSeekBar, final int currentPos) {
        int winId = getCurrentWinId();
        PlaybackCamera camera = videoView.getCamera(winId);
        if (camera == null) {
            return;
        }
        if (camera instanceof CloudRecordCamera) {
            ((CloudRecordCamera) camera).setStartTime(currentPos);
        } else if (camera instanceof DevRecordCamera) {
            boolean useFileTag = true;
            if (TextUtils.isEmpty(((DevRecordCamera) camera).getFileName())) {
                useFileTag = false;
            }
            if (useFileTag) {
                ((DevRecordCamera) camera).setOffsetTime(currentPos);
            } else {
                if (recordInfo != null) {
                    ((DevRecordCamera) camera).setStartTime(recordInfo.getStartTime() + currentPos * 1000);
                } else {
                    ((DevRecordCamera) camera).setStartTime(currentPos * 1000);
                }
            }
        }
    }

    @Override
    public void onMessageSelected(UniAlarmMessageInfo alarmMessageInfo, boolean needReload, String password) {
        if (alarmMessageInfo == null) {
            return;
        }
        DHChannel channelInfo = UnifiedApi.getDeviceModule().getChannel(alarmMessageInfo.getDeviceId(), alarmMessageInfo.getChildId());
        DHDevice deviceInfo = UnifiedApi.getDeviceModule().getDevice(alarmMessageInfo.getDeviceId());
        // The door flag is updated before the device check, so it reflects the selected message
        // even when that message is rejected.
        notOpenedDoorAlarm = UniAlarmMessageType.notOpenedDoor.name().equalsIgnoreCase(alarmMessageInfo.getAlarmMessageType());
        if (channelInfo == null || deviceInfo == null) {
            showToast(R.string.mobile_common_bec_device_has_deleted);
            return;
        }
        if (notOpenedDoorAlarm) {
            showImageAlarmFragment(alarmMessageInfo);
            return;
        }
        int windowId = videoView.getSelectedWinID();
        PlayState state = videoView.getPlayState(windowId);
        if (alarmMessageInfo.equals(alarmMessage)
                && (state == PlayState.PAUSE
                || state == PlayState.STOPPED)) {

        } else {
            ((AlarmPlaybackPresenter) playPresenter).hideNoRecordView(0);
            showCoverPreview(alarmMessageInfo);
        }
        if (alarmMessageInfo.equals(alarmMessage)) {
            updateCloudPassword(password);
            if (recordInfo != null) {
                return;
            }
        }

        ((AlarmPlaybackPresenter) playPresenter).setCoverPlayVisible(getCurrentWinId(), false);
        // Clearing the flag lets cover errors for the new message refresh the cover again.
        noRecordFound = false;
        alarmMessage = alarmMessageInfo;
        getCommonTitle().setTitleTextCenter(alarmMessage.getName());
        queryRecord(true);
    }

    /**
     * Applies a password from the popup only when the view is active, the password isn't empty,
     * the current window holds a cloud camera, a record is bound, and the password equals the
     * cloud password saved for that record's device.
     */
    private void updateCloudPassword(String password) {
        PlaybackCamera camera = videoView.getCamera(getCurrentWinId());
        boolean shouldUpdateDB = isViewActive() && !TextUtils.isEmpty(password) && videoView.hasCamera(getCurrentWinId()) && camera != null && camera instanceof CloudRecordCamera && recordInfo != null && password.equals(UnifiedApi.getAccountModule().getCloudPassword(recordInfo.getDeviceSnCode()));
        if (shouldUpdateDB) {
            videoView.setPassword(getCurrentWinId(), password);
            videoView.setProperty(getCurrentWinId(), "lc.player.property.CAN_PLAY", true);
        }
    }

    @Override
    protected void refreshCover() {
        deleteRecord();
        ClickUtils.setVisibility(loadingView, View.VISIBLE);
    }

    /**
     * Loads the cover of the given message, which may not yet be the current one, into the current
     * window. Unlike deleteRecord, success also hides the cover layer. On error, the cover refresh
     * is skipped only when this is the current message and no record was found.
     */
    private void showCoverPreview(final UniAlarmMessageInfo info) {
        LogUtils.debug(tag, "showCoverPreviewByPassword");
        if (info == null) {
            return;
        }
        String deviceId = info.getDeviceId();
        String devicePwd = UnifiedApi.getAccountModule().getCloudPassword(deviceId);
        if (TextUtils.isEmpty(devicePwd)) {
            devicePwd = deviceId;
        }
        final int windowId = getCurrentWinId();
        final String coverUrl = getCoverUrl(info);
        if (TextUtils.isEmpty(coverUrl)) {
            ((PlaybackPresenter) playPresenter).setDefaultCover(windowId, R.drawable.play_module_common_defaultcover_full);
            ((PlaybackPresenter) playPresenter).hideCoverProgress(windowId);
        } else {
            ((PlaybackPresenter) playPresenter).loadCover(windowId, coverUrl, imageLoadingListener, new CoverImageRequest(CoverUrlUtils.createKey(devicePwd), deviceId, new CoverUrlUtils.CoverLoadCallback() {
                @Override
                public void onSuccess(String result) {
                    loadingStates.put(coverUrl, false);
                    LogUtils.debug(tag, "onSuccess" + result);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((PlaybackPresenter) playPresenter).hideCover(windowId);
                            ((PlaybackPresenter) playPresenter).hideCoverProgress(windowId);
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    loadingStates.put(coverUrl, true);
                    LogUtils.debug(tag, "onError" + errorCode);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (info.equals(alarmMessage) && noRecordFound) {
                                return;
                            }
                            refreshCoverState();
                        }
                    });
                }
            }));
        }
    }

    /**
     * The cover is shown when the window has no camera or isn't playing or paused; otherwise the
     * video is visible, so cover and progress are hidden.
     */
    private void refreshCoverState() {
        int winId = getCurrentWinId();
        PlayState state = videoView.getPlayState(winId);
        if (!videoView.hasCamera(winId) || state != PlayState.PAUSE && state != PlayState.PLAYING) {
            ((PlaybackPresenter) playPresenter).showCover(winId);
        } else {
            ((PlaybackPresenter) playPresenter).hideCover(winId);
            ((PlaybackPresenter) playPresenter).hideCoverProgress(winId);
        }
    }

    @Override
    public void onDownloadSuccess() {
        showToast(R.string.common_saved_to_my_file);
    }

    @Override
    public void onDownloadTimeout() {
        showToast(R.string.mobile_common_bec_common_timeout);
    }

    @Override
    public void onEventChanged(int type) {
        if (101 == type) {
            setEventFlag(true);
        } else if (100 == type) {
            setEventFlag(false);
        }
    }

    private void setEventFlag(boolean bSet) {
        UnifiedApi.getAppModule().setEventFlag(bSet);
    }

    @Override
    public void onCheckPreview(int windowId) {
        LogUtils.debug(tag, "onCheckPreview");
        if (alarmMessage == null) {
            return;
        }
        final DHChannel channelInfo = UnifiedApi.getDeviceModule().getChannel(alarmMessage.getDeviceId(), alarmMessage.getChildId());
        if (channelInfo != null) {
            UnifiedApi.getAppModule().gotoPreview(getActivity(), channelInfo.getDeviceId(), channelInfo.getUuid());
        }
        if (channelInfo == null) {
            showToast(R.string.mobile_common_bec_device_has_deleted);
        }
    }

    /**
     * Plays only for a valid device and when at least one of the three record permissions is
     * granted.
     */
    private void checkAndPlay() {
        if (isDeviceInvalid(alarmMessage)) {
            return;
        }
        if (!hasDeviceRecordAuth && !hasLocalRecordAuth && !hasCloudRecordAuth) {
            showToast(R.string.common_no_authority);
            return;
        }
        playRecord();
    }

    /**
     * Shows the base password dialog for the message's device display name, with res as its
     * message.
     */
    private void showPasswordDialog(int windowId, int res) {
        if (alarmMessage == null) {
            return;
        }
        PlayDialogHelper.showPasswordDialog(getActivity(), this, windowId, PlayDialogHelper.getDisplayName(alarmMessage.getDeviceId()), false, res);
    }

    /**
     * Uses the same order as getCoverUrl, always for the current message.
     */
    private String getMessageCoverUrl() {
        String cover = "";
        if (alarmMessage != null) {
            List<String> picUrls = alarmMessage.getPicurlArray();
            if (picUrls != null) {
                if (picUrls.isEmpty()) {
                    cover = alarmMessage.getThumbUrl();
                } else {
                    cover = picUrls.get(0);
                }
            }
        }
        if (TextUtils.isEmpty(cover) && recordInfo != null) {
            cover = recordInfo.getBackgroudThumbUrl();
        }
        return cover;
    }

    @Override
    public void onPasswordConfirm(int code, final String pwd) {
        super.onPasswordConfirm(code, pwd);
        if (alarmMessage == null) {
            PlayDialogHelper.dismissPasswordDialog(getActivity());
            return;
        }

        String devicePwd = alarmMessage.getDeviceId();
        if (pendingAction == 101) {
            UnifiedApi.getStatisticsModule().onEvent("mine_settings_messagePush_sound_type", "mine_settings_messagePush_sound_type");
            final String coverUrl = getMessageCoverUrl();
            int winId = getCurrentWinId();
            if (TextUtils.isEmpty(coverUrl)) {
                VideoEncryptInputDialog videoDialog = PlayDialogHelper.findPasswordDialog(getActivity());
                if (videoDialog != null && videoDialog.isVisible()) {
                    videoDialog.clearInput();
                    videoDialog.hideSoftInput();
                    videoDialog.dismiss();
                }
                ((PlaybackPresenter) playPresenter).hideCover(winId);
                ((PlaybackPresenter) playPresenter).hideCoverProgress(winId);
                return;
            }
            ((PlaybackPresenter) playPresenter).loadCover(winId, coverUrl, imageLoadingListener, new CoverImageRequest(CoverUrlUtils.createKey(pwd), devicePwd, new CoverUrlUtils.CoverLoadCallback() {
                @Override
                public void onSuccess(String result) {
                    loadingStates.put(coverUrl, false);
                    LogUtils.debug(tag, "confirm" + "---->onSuccess" + result);

                    String deviceSNCode = alarmMessage.getDeviceId();
                    // A result equal to the device serial code isn't saved or applied.
                    if (!result.equals(deviceSNCode)) {
                        UnifiedApi.getAccountModule().saveCloudPassword(deviceSNCode, result);
                        videoView.setPassword(getCurrentWinId(), result);
                        videoView.setProperty(getCurrentWinId(), "lc.player.property.CAN_PLAY", true);
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug(tag, "confirm" + "---->onSuccess" + "--->runOnUiThread");
                            ((PlaybackPresenter) playPresenter).hideCover(winId);
                            ((PlaybackPresenter) playPresenter).hideCoverProgress(winId);
                            VideoEncryptInputDialog videoDialog = PlayDialogHelper.findPasswordDialog(getActivity());
                            if (videoDialog != null && videoDialog.isVisible()) {
                                videoDialog.clearInput();
                                videoDialog.hideSoftInput();
                                videoDialog.dismiss();
                            }
                            startPlay(getCurrentWinId());
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    loadingStates.put(coverUrl, true);
                    LogUtils.debug(tag, "confirm" + "---->onError");
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayDialogHelper.showPasswordErrorDialog(getActivity(), code, PlayDialogHelper.getDisplayName(alarmMessage.getDeviceId()), false);
                            refreshCoverState();
                        }
                    });
                }
            }));
        } else if (pendingAction == 102) {
            videoView.setPassword(getCurrentWinId(), pwd);
            videoView.setProperty(getCurrentWinId(), "lc.player.property.CAN_PLAY", true);
            videoView.replay(getCurrentWinId());
        }
    }

    @Override
    public void onPasswordRequired(int windowId) {
        pendingAction = 101;
        showPasswordInput(windowId);
    }

    @Override
    public void onPlayProgress(int windowId, long progress) {
        controlBar.setCurrentTime(progress);
    }

    @Override
    public void onPlayLoaded(int id) {
        if (id != getCurrentWinId()) {
            return;
        }
        controlBar.startProgress();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayResumed(int windowId) {
        onPlayLoaded(windowId);
    }

    @Override
    public void onPasswordError(int windowId, boolean isError) {
        PlaybackCamera camera = videoView.getCamera(windowId);

        if (!isError) {
            ((ChannelCapabilities) camera).setPassword("");
            if (recordInfo != null) {
                loadingStates.put(recordInfo.getBackgroudThumbUrl(), true);
            }
            ((PlaybackPresenter) playPresenter).showCover(windowId);
            deleteRecord();
        }

        videoView.setProperty(windowId, "lc.player.property.CAN_PLAY", false);
        VideoEncryptInputDialog videoDialog = PlayDialogHelper.findPasswordDialog(getActivity());
        if (videoDialog != null && videoDialog.isVisible()) {
            videoDialog.showErrorTip(R.string.device_manager_password_error);
        } else {
            if (TextUtils.isEmpty(((ChannelCapabilities) camera).getPassword())) {
                showPasswordInput(windowId);
            } else {
                showPasswordDialog(windowId, R.string.device_manager_password_error);
            }
        }
        ClickUtils.setVisibility(loadingView, View.VISIBLE);
    }

    @Override
    void initSpeedView(View root) {
        super.initSpeedView(root);
        speedIcon = (ImageView) root.findViewById(R.id.iv_corridor_play_speed);
        speedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                switchSpeed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onPlaySuccess(int windowId) {
        if (!isViewActive()) {
            return;
        }
        super.onPlaySuccess(windowId);
        // devicePwd holds the record's device serial code, which is both the save key and the
        // value the camera password is compared with.
        String devicePwd = recordInfo.getDeviceSnCode();
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera != null) {
            boolean isCloudCamera = camera instanceof CloudRecordCamera;
            boolean isDevCamera = camera instanceof DevRecordCamera;
            if (isCloudCamera) {
                boolean isSoundOpen = false;
                int speed = videoView.getSpeed(windowId);
                if (speed != 1 || !MediaPlayFuncSupportUtils.isAudioSupported((DHChannel) videoView.getProperty(windowId, "channelInfo"),
                        (DHDevice) videoView.getProperty(windowId, "deviceInfo"))) {
                } else {
                    isSoundOpen = true;
                }

                videoView.setSpeed(windowId, speed);
                controlBar.setButtonEnabled(isSoundOpen, "record");
                controlBar.setButtonEnabled(isSoundOpen, "sound");
                controlBar.setButtonSelected(videoView.isSoundOpen(windowId), "sound");
            }

            String realDevicePwd = ((ChannelCapabilities) camera).getPassword();
            if (!devicePwd.equals(realDevicePwd)) {
                if (isCloudCamera) {
                    UnifiedApi.getAccountModule().saveCloudPassword(devicePwd, realDevicePwd);
                } else if (isDevCamera) {
                    UnifiedApi.getAccountModule().saveDevicePassword(devicePwd, realDevicePwd, false);
                }
            }
        }
        ClickUtils.setVisibility(loadingView, View.INVISIBLE);
        PlayDialogHelper.dismissPasswordDialog(getActivity());
    }

    @Override
    public void onPlayPaused(int windowId) {
        if (windowId != getCurrentWinId()) {
            return;
        }
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        controlBar.pauseProgress();
        controlBar.setRecordProgressBarTouchable(true);
        controlBar.setButtonEnabled(false, "capture");
        controlBar.setButtonEnabled(false, "record");
        ClickUtils.setVisibility(loadingView, View.INVISIBLE);
    }

    @Override
    public void onPlayStateUpdated(int windowId) {
        ClickUtils.setVisibility(loadingView, PlayState.PAUSE == videoView.getPlayState(windowId) ? View.VISIBLE : View.INVISIBLE);
        super.onPlayStateUpdated(windowId);
    }

    @Override
    public void onPlayFinished(int windowId) {
        if (windowId != getCurrentWinId()) {
            return;
        }
        super.onPlayFinished(windowId);
        PlaybackCamera playbackCamera = videoView.getCamera(getCurrentWinId());
        if (playbackCamera != null) {
            if (playbackCamera instanceof CloudRecordCamera) {
                ((CloudRecordCamera) playbackCamera).setStartTime(0);
            } else if (playbackCamera instanceof DevRecordCamera) {
                if (recordInfo != null) {
                    ((DevRecordCamera) playbackCamera).setStartTime(recordInfo.getStartTime());
                } else {
                    ((DevRecordCamera) playbackCamera).setStartTime(0);
                }
                ((DevRecordCamera) playbackCamera).setOffsetTime(0);
            }
        }
        ClickUtils.setVisibility(loadingView, View.INVISIBLE);
        controlBar.resetProgress();
    }

    @Override
    public void onPlayError(int id, String tag, int errorCode) {
        if (id != getCurrentWinId()) {
            return;
        }

        PlayDialogHelper.showPlayErrorDialog(getActivity(), id);
    }

    @Override
    public void onSoundStateChanged(int winId) {
        if (winId != getCurrentWinId()) {
            return;
        }

        controlBar.setButtonSelected(videoView.isSoundOpen(winId), "sound");
    }
}
