/*
 * Plays live video for one or more channels in a multi-window video view and keeps the title bar
 * and bottom toolbar in step with the selected window. initViews collects channel UUIDs from the
 * arguments, and onActivityCreated starts the presenter and turns those UUIDs, through the device
 * cache, into LCChannel objects for the view. From then on, player callbacks such as
 * onPlayLoading, onPlaySuccess, onPlayStopped, onPasswordError and onTalkResult drive the
 * controls. Toolbar and overlay actions go through permission requests and the network check in
 * showMenuAction before they play, replay or ask for a password. currentChannel and currentDevice
 * hold the selected window's channel and device, and the talk, share, alarm-list, settings and
 * resume paths read them.
 */
package com.mm.android.playmodule.corridormode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.WifiConnectCommand;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.CommandCallbacks;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.entity.ChannelUuid;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkTipEvent;
import com.mm.android.mobilecommon.eventbus.event.ShareEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.utils.ScreenUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.control.MediaPresenter;
import com.mm.android.playmodule.control.NetworkCheckCallback;
import com.mm.android.playmodule.control.TalkController;
import com.mm.android.playmodule.control.VideoWindowListener;
import com.mm.android.playmodule.dialog.MediaPlayGuideTapDialog;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.liveplaybackmix.MoreMenuPopup;
import com.mm.android.playmodule.mvp.BasePlaybackPresenter;
import com.mm.android.playmodule.mvp.LivePreviewPresenter;
import com.mm.android.playmodule.player.PlaybackPresenter;
import com.mm.android.playmodule.player.PlayerOptions;
import com.mm.android.playmodule.player.VideoPlayerPresenter;
import com.mm.android.playmodule.ui.BottomToolBar;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.utils.ChannelConverter;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlaybackFileUtils;
import com.mm.android.playmodule.utils.TimeRecorder;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for password input, talk results, window and player events,
 * toolbar taps and thumbnail clicks, so every callback that changes shared state lands in this one
 * class.
 */
public class CorridorLivePreviewFragment extends MediaPlayBaseFragment implements VideoEncryptInputDialog.OnPasswordInputListener, TalkController.ControllerListener, VideoWindowListener, BottomToolBar.OnToolClickListener, ThumbImageView.ThumbClickListener {

    /**
     * These codes tell showMenuAction what to do once the network check returns. ACTION_PLAY and
     * ACTION_STOP are also passed to bottomToolBar.setState, and onNoChannel passes the literal
     * 257, which equals ACTION_RESTART.
     */
    private final int ACTION_RESTART = 257;
    private final int ACTION_STOP = 258;
    private final int ACTION_PLAY = 259;
    private final int ACTION_INPUT_PASSWORD = 260;
    private final int ACTION_PASSWORD_ERROR = 261;
    /**
     * Created lazily by showMorePopup and rebuilt when it reports itself invalid.
     */
    private MoreMenuPopup morePopup;
    private BottomToolBar bottomToolBar;
    private ThumbImageView thumbImage;
    /**
     * Filled by initViews: either the single "CHANNEL_UUID" or every entry of
     * "CHANNEL_UUID_ARRAY". When both keys are present, the single key wins. onReportWrong
     * iterates this list, so it must already exist when that method runs.
     */
    private List<String> channelUuids;
    /**
     * Cache of the selected window's channel and device. refreshWindow sets them, while
     * onNoChannel and a window with no camera set both to null. Every reader therefore checks for
     * null first.
     */
    private DHChannel currentChannel;
    private DHDevice currentDevice;
    /**
     * Decides whether a window tap hides or shows the title bar and toolbar; showControls and
     * hideControls keep it matched to their visibility.
     */
    private boolean controlsVisible = true;

    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        // buildPresenter is protected, so a subclass can supply another presenter without
        // overriding this factory.
        return buildPresenter(videoView);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With a null parent the root's layout parameters are not resolved against a container,
        // and the view is not attached here.
        View rootView = layoutInflater.inflate(R.layout.play_module_fragment_corridor_live_preview_layout, null);
        return rootView;
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    protected CommonTitle createTitleBar(View rootView) {
        CommonTitle title = (CommonTitle) rootView.findViewById(R.id.common_title);
        return title;
    }

    @Override
    protected LCVideoView createVideoView(View rootView) {
        return rootView.findViewById(R.id.video_view);
    }

    @Override
    protected void bindTitleListener(CommonTitle titlebar) {
        super.bindTitleListener(titlebar);
        // The title bar gets a back icon, a settings icon and a share icon as its second right
        // item. refreshWindow and registerActionReceiver later enable or disable title items 2 and
        // 3.
        titlebar.initView(R.drawable.common_nav_back_w, R.drawable.common_nav_icon_setting_w, R.string.play_module_media_play_live_preview_title);
        titlebar.setIconRight2(R.drawable.play_module_nav_icon_share_nor_white);
        titlebar.setTextColorCenter(R.color.c43);
        titlebar.setBackgroundResource(R.drawable.play_module_background_mask_title);
        titlebar.setVisibleBottom(View.GONE);
    }

    @Override
    protected void bindVideoView(LCVideoView videoView) {
        ((MediaPresenter) getPlayPresenter()).bindVideoView(videoView, this, true, true);
    }

    @Override
    protected void initSubViews(View rootView) {
        // The thumbnail stays hidden until a capture or a finished recording produces a file.
        // showThumb then reveals it and a handler message hides it again.
        bottomToolBar = (BottomToolBar) rootView.findViewById(R.id.bottom_tool_bar);
        thumbImage = (ThumbImageView) rootView.findViewById(R.id.iv_thumb_img);
        thumbImage.hide();
        thumbImage.setThumbImageOnClickListener(this);
        bottomToolBar.setListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading view and controls appear before the presenter starts, and onReportWrong then
        // hands the channel list to the video view. The guide dialog comes last and may be skipped
        // by the early return.
        showLoadingView();
        showControls();
        ((MediaPresenter) getPlayPresenter()).start();

        onReportWrong();

        // The guide dialog shows only while this preference flag is false. The dialog is built
        // with the same key that is checked here.
        if (PreferenceHelper.getInstance(UnifiedApi.getDeviceModule().getContext()).getBoolean("media_play_corridor_mode_more_action")) {
            return;
        }
        MediaPlayGuideTapDialog mediaPlayGuideTapDialog = new MediaPlayGuideTapDialog.Builder()
                .setGravity(Gravity.BOTTOM | Gravity.RIGHT).setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT).setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setImageRes(R.mipmap.play_module_guide_more).setKey("media_play_corridor_mode_more_action").build();
        mediaPlayGuideTapDialog.show(getFragmentManager(), mediaPlayGuideTapDialog.getClass().getName());
    }

    /**
     * Turns each UUID into an LCChannel and gives the whole list to the video view. Example: UUIDs
     * for channels 1 and 2 of multi-channel device A, then channel 1 of device B. A-1 creates a
     * new LCDevice, A-2 reuses it because lastDeviceId is A and A is multi-channel, and B-1
     * creates another. On a device that is not multi-channel, every channel gets its own LCDevice
     * even when the ids match.
     */
    private void onReportWrong() {
        List<LCChannel> channelList = new ArrayList<>();
        String lastDeviceId = "";
        LCDevice device = null;
        for (String channelUuid : channelUuids) {
            try {
                DeviceCacheManager deviceCacheManager = UnifiedApi.getDeviceCache();
                // Without a device cache the method shows a toast and returns before setChannels,
                // so the view receives no channels at all.
                if (deviceCacheManager == null) {
                    showToastText("ARoute Error!!!");
                    return;
                }
                DHChannel dhChannel = deviceCacheManager.getChannel(ChannelUuid.parseDeviceId(channelUuid), ChannelUuid.parseChannelId(channelUuid));
                DHDevice dhDevice = null;
                if (dhChannel != null) {
                    dhDevice = deviceCacheManager.getDevice(dhChannel.getDeviceId());
                }
                // A UUID whose channel or device is not in the cache is skipped. The reset also
                // makes the next known channel build a fresh LCDevice even if it belongs to the
                // previous device.
                if (dhChannel == null || dhDevice == null) {
                    // an unknown channel ends the run of channels sharing one device
                    device = null;
                    lastDeviceId = "";
                    continue;
                }
                // channels of one multi-channel device share the same LCDevice
                if (!dhDevice.isMultiDevice() || !dhDevice.getDeviceId().equals(lastDeviceId)) {
                    device = new LCDevice(dhDevice.getDeviceId(), dhChannel.isStreamEncrypt(), dhChannel.getDeviceId(), dhDevice.getSalt());
                }
                LCChannel channel = ChannelConverter.toLCChannel(device, dhChannel, dhDevice);
                channelList.add(channel);
                lastDeviceId = dhDevice.getDeviceId();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Can receive an empty list when no UUID resolved.
        videoView.setChannels(channelList);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8192:
                hideControls();
                break;
            case 8193:
                if (thumbImage != null && thumbImage.isShowing()) {
                    thumbImage.hide();
                }
                break;
        }
    }

    @Override
    public void playChannel(int windowId) {
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera == null) {
            return;
        }
        try {
            DHChannel dhChannel = UnifiedApi.getDeviceCache().getChannel(((PlayCommandTarget) camera).getDeviceSn(), ((PlayCommandTarget) camera).getChannelIndex() + "");
            if (dhChannel != null) {
                DHDevice device = UnifiedApi.getDeviceCache().getDevice(dhChannel.getDeviceId());
                if (device != null) {
                    if (camera instanceof LCChannel) {
                        // The property key is the RecordType class's simple name; openAlarmList
                        // reads it back to fill IS_DEFAULT_SHOW_CLOUD.
                        videoView.setWindowProperty(windowId, RecordInfo.RecordType.class.getSimpleName(), RecordInfo.RecordType.PublicCloud);
                        ((MediaPresenter) getPlayPresenter()).playChannel(dhChannel, device, videoView);
                        if (windowId == videoView.getSelectedWinID()) {
                            refreshWindow(windowId, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ((PlaybackPresenter) videoController).setCoverRes(windowId, R.drawable.play_module_common_defaultcover_full);
            // After any exception in the lookup or the play call, the window gets the default full
            // cover, and the title is cleared if it is the selected window.
            if (windowId == videoView.getSelectedWinID()) {
                setTitle("");
            }
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFunc(ShareEvent event){
        // Only the "share_device" action starts sharing; every other ShareEvent is ignored.
        if("share_device".equals(event.action)){
            shareDevice();
        }
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        // The presenter is tagged with this class's simple name.
        return new LivePreviewPresenter(this, this.getClass().getSimpleName());
    }

    @Override
    protected void handleDisconnect(String state) {
        ((MediaPresenter) getPlayPresenter()).onDisconnect(videoView, state);
    }

    @Override
    protected void reconnectDevice(String sncode, String token) {
        ((MediaPresenter) getPlayPresenter()).reconnect(videoView, false);
    }

    @Override
    protected void initViews() {
        // The list is created even with no arguments, so onReportWrong then loops over an empty
        // list.
        channelUuids = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("CHANNEL_UUID")) {
                channelUuids.add(bundle.getString("CHANNEL_UUID"));
            } else if (bundle.containsKey("CHANNEL_UUID_ARRAY")) {
                channelUuids.addAll(bundle.getStringArrayList("CHANNEL_UUID_ARRAY"));
            }
        }
    }

    protected PlaybackPresenter buildPresenter(LCVideoView videoView) {
        // The options ask for windowed (not full-screen) playback with covers shown. The fragment
        // is passed twice because it fills two listener roles of the presenter.
        return new VideoPlayerPresenter(videoView, this, this, new PlayerOptions.Builder()
                .setFullScreen(false).setShowCover(true)
                .setActivity(getActivity()).build()
        );
    }

    /**
     * Runs the network check and then performs the action. On Wi-Fi, every action runs. On
     * available mobile data, every action runs, and restart, stop and play also show the
     * mobile-data toast. After the user confirms mobile data, only restart, stop and play run, and
     * the two password actions do nothing. ACTION_STOP resumes all windows, which onResume relies
     * on after onPause paused them.
     */
    private void showMenuAction(int action, int winId) {
        ((MediaPresenter) getPlayPresenter()).checkNetwork(new NetworkCheckCallback() {

            @Override
            public void onWifiAvailable() {
                switch (action) {
                    case ACTION_RESTART:
                        videoView.replay(winId);
                        break;
                    case ACTION_STOP:
                        videoView.resumeAll();
                        break;
                    case ACTION_PLAY:
                        videoView.play(winId);
                        break;
                    case ACTION_INPUT_PASSWORD:
                        applyStreamMode(winId, false);
                        break;
                    case ACTION_PASSWORD_ERROR:
                        applyStreamMode(winId, true);
                        break;
                }
            }

            @Override
            public void onCheckStart() {
                // The loading view spans the check and is hidden in onCheckEnd.
                showLoadingView();
            }

            @Override
            public void onNetworkDisconnected() {
                // When the network is down, the network error view appears for every action except
                // the password prompt, which then does nothing.
                if (action != ACTION_INPUT_PASSWORD) {
                    ((MediaPresenter) getPlayPresenter()).showNetworkError(videoView);
                }
            }

            @Override
            public void onCheckEnd() {
                hideLoadingView();
            }

            @Override
            public void onMobileConfirmed() {
                switch (action) {
                    case ACTION_RESTART:
                        videoView.replay(winId);
                        break;
                    case ACTION_STOP:
                        videoView.resumeAll();
                        break;
                    case ACTION_PLAY:
                        videoView.play(winId);
                        break;
                }
                // The static tip flag is cleared after any confirmed action, including the
                // password actions that do nothing in this branch.
                MobileNetworkTipEvent.showTip = false;
            }

            @Override
            public void onMobileAvailable() {
                switch (action) {
                    case ACTION_RESTART:
                        videoView.replay(winId);
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case ACTION_STOP:
                        videoView.resumeAll();
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case ACTION_PLAY:
                        videoView.play(winId);
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case ACTION_INPUT_PASSWORD:
                        applyStreamMode(winId, false);
                        break;
                    case ACTION_PASSWORD_ERROR:
                        applyStreamMode(winId, true);
                        break;
                }
            }

            @Override
            public void onOtherNetwork() {
                // On any other network only a restart goes ahead, with the mobile-data toast.
                // Every other action just shows the network-unusual toast.
                if (action == ACTION_RESTART) {
                    videoView.replay(winId);
                    showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                } else {
                    showToastRes(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        });
    }

    /**
     * Stream type 0 is always passed, whichever stream the window is playing.
     */
    private void applyStreamMode(int windowId, boolean isInputPswdWhenError) {
        showStreamDialog(windowId, 0, isInputPswdWhenError);
    }

    /**
     * Does nothing once the fragment is inactive. Otherwise it puts the password-error or encrypt
     * overlay on the window first, then opens the dialog. The dialog's element id comes from the
     * window's device id, or from an empty string when the window has no device info.
     */
    private void showStreamDialog(int windowId, int streamType, boolean isInputPswdWhenError) {
        if (!isFragmentActive()) {
            return;
        }
        if (isInputPswdWhenError) {
            ((PlaybackPresenter) videoController).showPasswordErrorView(windowId);
        } else {
            ((PlaybackPresenter) videoController).showEncryptView(windowId);
        }
        DHDevice device = (DHDevice) videoView.getWindowProperty(windowId, "deviceInfo");
        String objectid = "";
        if (device != null) {
            objectid = device.getDeviceId();
        }
        PlayDialogHelper.showEncryptDialog(getActivity(), this, windowId, PlayDialogHelper.getElementId(objectid), isInputPswdWhenError, streamType);
    }

    @Override
    public void onInputCancel() {
        // Only the dialog is dismissed; the overlay put on the window by showStreamDialog stays.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    @Override
    public void onPasswordInput(int windowId, String pswd) {
        // Nothing is verified unless the window carries both channel and device info. The
        // presenter then checks the password against that pair for the given window.
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        DHChannel channel = (DHChannel) videoView.getWindowProperty(windowId, "channelInfo");
        DHDevice device = (DHDevice) videoView.getWindowProperty(windowId, "deviceInfo");
        if (channel == null || device == null) {
            return;
        }
        ((MediaPresenter) getPlayPresenter()).verifyPassword(videoView, windowId, device, channel, pswd);
    }

    /**
     * Toggles two-way talk on the selected window and runs only after RECORD_AUDIO is granted.
     * Stopping ends talk, restores sound, reports the stop, re-enables the sound button when
     * supported and resets the talk item. Starting shows a loading dialog and then starts talk on
     * both TalkController and the view. The statistics event is logged even when the
     * fast-double-click check then returns.
     */
    private void updateOrientationDetector() {
        UnifiedApi.getStatistics().onEvent("A11_realPlay_talk;", "A11_realPlay_talk;");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int windowId = videoView.getSelectedWinID();
        if (videoView.isTalking(windowId)) {
            videoView.stopTalk(windowId);
            videoView.restoreSound();
            stopTalk(windowId);
            if (MediaPlayFuncSupportUtils.isSupportSound(currentChannel, currentDevice)) {
                bottomToolBar.setItemEnabled(true, "sound");
            }
            ((VideoPlayerPresenter) videoController).hideTalkView(windowId);
            bottomToolBar.setItemSelected(false, "talk");
            bottomToolBar.setItemEnabled(true, "talk");
            showCustomToast(videoView.getResources().getString(R.string.play_module_video_close_talk), R.drawable.play_module_toast_talk_off);
        } else {
            showLoadingDialog(R.layout.play_module_loading_dialog_layout);
            videoView.prepareTalk();
            TalkController.getInstance().startTalk(getActivity(), this, windowId);
            // The two flags tell the view whether the device is multi-channel and whether this is
            // its primary channel. onTalkResult later dismisses the loading dialog shown above.
            videoView.startTalk(windowId, currentDevice != null && currentDevice.isMultiDevice(), MediaPlayFuncSupportUtils.isPrimaryChannel(currentChannel, currentDevice), false);
        }
    }

    /**
     * Runs for the capture toolbar action. It logs the snapshot event, drops fast double taps and
     * passes the selected camera's device serial to playLocalFile; onCaptureSuccess or
     * onCaptureFailed handle what follows for the selected window.
     */
    private void stopOrientationDetector() {
        UnifiedApi.getStatistics().onEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int currentWindowId = videoView.getSelectedWinID();
        PlaybackCamera camera = videoView.getCamera(currentWindowId);
        playLocalFile(((PlayCommandTarget) camera).getDeviceSn());
    }

    /**
     * Runs for the record toolbar action. It queues a task with a record file path built from the
     * selected camera's device serial and the fixed arguments "LCORRIDOR" and "L";
     * onRecordStateChanged reacts when recording starts or stops.
     */
    private void canShowProgress() {
        UnifiedApi.getStatistics().onEvent("A05_realPlay_record", "A05_realPlay_record");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int windowId = videoView.getSelectedWinID();
        PlaybackCamera camera = videoView.getCamera(windowId);
        addTask(PlaybackFileUtils.getRecordFilePath(((PlayCommandTarget) camera).getDeviceSn(), "LCORRIDOR", "L"));
    }

    /**
     * Shows both bars and queues the hide-toolbar message with isBegin true. The selected window's
     * top margin becomes the title bar height, so its overlay sits below the bar.
     */
    private void showControls() {
        controlsVisible = true;
        bottomToolBar.setVisibility(View.VISIBLE);
        getTitleBar().setVisibility(View.VISIBLE);
        scheduleHideToolbar(true, true);
        ((PlaybackPresenter) videoController).setTopMargin(videoView.getSelectedWinID(), getTitleBar().getHeight());
    }

    /**
     * Hides both bars and sets the selected window's top margin back to 0.
     */
    private void hideControls() {
        controlsVisible = false;
        getTitleBar().setVisibility(View.GONE);
        bottomToolBar.setVisibility(View.GONE);
        ((PlaybackPresenter) videoController).setTopMargin(videoView.getSelectedWinID(), 0);
    }

    @Override
    public void onWindowClick(int windowId, float detleX, float detleY) {
        // The tap offsets are ignored. Passing clickable true is what lets a tap toggle the bars.
        refreshWindow(windowId, true);
    }

    private void setTitle(String title) {
        getTitleBar().setTitleTextCenter(title);
    }

    /**
     * Acts only on the selected window. Only clickable calls toggle the title bar and toolbar;
     * calls from playChannel leave them as they are. It also caches currentChannel and currentDevice from the window
     * properties, and a window without a camera clears both. Title and toolbar items are refreshed
     * only when both the channel and the device are known.
     */
    private void refreshWindow(int windowId, boolean clickable) {
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        if (clickable && controlsVisible) {
            hideControls();
        } else if (clickable) {
            showControls();
        }
        // A window with no channel is reset through onNoChannel, the same path the player uses.
        if (!videoView.hasChannel(windowId)) {
            onNoChannel(windowId);
        } else {
            PlaybackCamera camera = videoView.getCamera(windowId);
            if (camera == null) {
                currentChannel = null;
                currentDevice = null;
                return;
            }
            DHChannel channel = (DHChannel) videoView.getWindowProperty(windowId, "channelInfo");
            DHDevice device = (DHDevice) videoView.getWindowProperty(windowId, "deviceInfo");
            currentChannel = channel;
            currentDevice = device;
            if (channel == null || device == null) {
                return;
            }
            // Title item 2 is always enabled here. Item 3 and the second right icon are turned off
            // and dimmed to 0.3 alpha for a shared device.
            setTitle(channel.getChannelName());
            getTitleBar().setTitleEnabled(true, 2);
            getTitleBar().setItemEnabled(!device.isShare(), 3);
            getTitleBar().getTextViewRight2().setAlpha(device.isShare() ? 0.3f : 1.0f);
            boolean showAlarm = MediaPlayFuncSupportUtils.isSupportAlarmList(channel, device);
            bottomToolBar.setItemEnabled(showAlarm, "alarm_list");
            // Stream type 0 shows "definition" as selected; switchDefinition flips the type
            // between 0 and 1.
            bottomToolBar.setItemSelected(((LCChannel) camera).getStreamType() == 0, "definition");
            PlayState state = videoView.getPlayState(windowId);
            // This isTalkEnabled result later becomes the "talk" enable flag through
            // setFunctionButtonsEnabled, replacing the isTalking value set for "talk" just before
            // it.
            boolean showScreenShot = MediaPlayFuncSupportUtils.isTalkEnabled(currentChannel, currentDevice);
            boolean showTalkBack = MediaPlayFuncSupportUtils.isSupportTalk(currentChannel, currentDevice);
            bottomToolBar.setItemVisibility(showTalkBack ? View.VISIBLE : View.GONE, "talk");
            // Only a playing window gets working function buttons. The "definition" enable set
            // inside this branch is replaced for every state by the channel-online value after the
            // if/else.
            if (state == PlayState.PLAYING) {
                setPlayButtonState(true, true);
                bottomToolBar.setItemEnabled(true, "definition");
                refreshSoundButton(windowId, channel, device);
                boolean openTalk = videoView.isTalking(windowId);
                bottomToolBar.setItemEnabled(openTalk, "talk");
                boolean openRecord = videoView.isRecording(windowId);
                bottomToolBar.setItemSelected(openRecord, "record");
                setFunctionButtonsEnabled(true, showScreenShot, true);
            } else {
                setFunctionButtonsEnabled(false, false, false);
                bottomToolBar.setState(ACTION_PLAY);
                // While the window is loading, the play button keeps the state onPlayLoading gave
                // it. In other non-playing states it is enabled only for an online channel and
                // shown unselected.
                if (state != PlayState.LOADING) {
                    setPlayButtonState(channel.isOnline(), false);
                }
            }
            bottomToolBar.setItemEnabled(channel.isOnline(), "definition");
        }
    }

    /**
     * Called from onNoChannel: both title items are disabled, the second right icon is dimmed and
     * the title is cleared.
     */
    private void registerActionReceiver() {
        getTitleBar().setTitleEnabled(false, 2);
        getTitleBar().setTitleEnabled(false, 3);
        getTitleBar().getTextViewRight2().setAlpha(0.3f);
        setTitle("");
    }

    @Override
    public void onResume() {
        // Uses the device cached by the last refresh. A device with the "Dormant" ability is woken
        // without a result handler before the windows resume.
        if (currentDevice != null && currentDevice.hasAbility("Dormant")) {
            UnifiedApi.getDeviceService().wakeUp(currentDevice.getDeviceId(), (Handler) null);
        }
        int windowId = videoView.getSelectedWinID();
        // onPause pauses all windows, so after a plain return here ACTION_STOP resumes them once
        // the network check passes.
        if (videoView.isPausedAll()) {
            showMenuAction(ACTION_STOP, windowId);
        }
        super.onResume();
    }

    /**
     * Decides how a stopped window restarts when the user presses play. RTSP auth failed leads to
     * the password-error dialog. An encrypted channel with an empty password leads to the input
     * dialog. Anything else marks the window playable and plays it. Example: an encrypted channel
     * whose stored password is "" and with no RTSP failure sets CAN_PLAY false and opens the input
     * dialog.
     */
    private void handlePlayFailure(int windowId, PlaybackCamera camera) {
        int menuAction = 0;
        ChannelCapabilities channnel = (ChannelCapabilities) camera;
        String pswd = channnel.getPassword();
        if (videoView.getBooleanProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED")) {
            videoView.setWindowProperty(windowId, "lc.player.property.CAN_PLAY", false);
            menuAction = ACTION_PASSWORD_ERROR;
        } else if (TextUtils.isEmpty(pswd) && channnel.isEncrypt()) {
            videoView.setWindowProperty(windowId, "lc.player.property.CAN_PLAY", false);
            menuAction = ACTION_INPUT_PASSWORD;
        } else {
            videoView.setWindowProperty(windowId, "lc.player.property.CAN_PLAY", true);
            menuAction = ACTION_PLAY;
        }
        showMenuAction(menuAction, windowId);
    }

    @Override
    public void onToolClick(View view, String action) {
        scheduleHideToolbar(false, true);
        if (TextUtils.equals("live_play", action)) {
            int windowId = videoView.getSelectedWinID();
            if (videoView.getPlayState(windowId) == PlayState.PLAYING) {
                videoView.stopByUser(windowId);
            } else {
                videoView.setWindowProperty(windowId, "lc.player.property.STOP_BY_USER", false);
                handlePlayFailure(windowId, videoView.getCamera(windowId));
            }
        } else if (TextUtils.equals("definition", action)) {
            switchDefinition();
        } else if (TextUtils.equals("sound", action)) {
            toggleSound();

        } else if (TextUtils.equals("capture", action)) {
            // Capture runs at once when storage permission is held. Otherwise it runs from the
            // grant callback, and the return keeps it from also running immediately.
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        stopOrientationDetector();
                    }

                });
                return;
            }
            stopOrientationDetector();
        } else if (TextUtils.equals("talk", action)) {
            commonHelper2.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    updateOrientationDetector();
                }

            });
        } else if (TextUtils.equals("record", action)) {
            // Recording needs both write and read storage permission, with the same run-now or
            // run-on-grant pattern as capture.
            if (!commonHelper2.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !commonHelper2.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                commonHelper2.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        canShowProgress();
                    }

                });
                return;
            }
            canShowProgress();
        } else if (TextUtils.equals("more_action", action)) {
            bottomToolBar.toggleMorePanel();
        } else if (TextUtils.equals("alarm_list", action)) {
            openAlarmList();
        }
    }

    @Override
    public void onPause() {
        TimeRecorder.record("fragment_on_pause_begin_time");
        videoView.pauseAll();
        ScreenUtils.clearKeepScreenOn(getActivity());
        super.onPause();
        TimeRecorder.record("fragment_on_pause_end_time");
    }

    /**
     * Shares only when a channel is cached. Request code 0x201 is one of the two codes on which
     * onActivityResult refreshes the video view.
     */
    private void shareDevice() {
        if (currentChannel != null) {
            UnifiedApi.getStatistics().onEvent("A13_realPlay_device_share", "A13_realPlay_device_share");
            Bundle bundle = new Bundle();
            bundle.putString("device_id", currentChannel.getDeviceId());
            bundle.putString("channel_id", currentChannel.getChannelId());
            bundle.putInt("request_code", 0x201);
            UnifiedApi.getDeviceModule().goDeviceShare(getActivity(), bundle);
        }
    }

    /**
     * Posts the hide-toolbar message only when show is true; isBegin is passed through to
     * PlayDialogHelper.
     */
    private void scheduleHideToolbar(boolean show, boolean isBegin) {
        if (show) {
            PlayDialogHelper.sendHideToolbarMessage(getHandler(), isBegin);
        }
    }

    /**
     * Opens the record manager for the cached channel, with request code 0x202 so the view
     * refreshes on return. cloud_storage_not_open is true only when the device has the
     * "CloudStorage" ability and the channel's storage status is notExist or expired. Limited
     * devices get false for both the video-record and the cloud-record-manage authority, whatever
     * the channel's functions say.
     */
    private void openAlarmList() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        UnifiedApi.getStatistics().onEvent("E02_realPlay_alarmRecord", "E02_realPlay_alarmRecord");
        if (currentChannel == null || currentDevice == null || getActivity() == null) {
            return;
        }
        DHDevice device = currentDevice;
        DHChannel channel = currentChannel;
        boolean cloudNotOpen = device.hasAbility("CloudStorage") && (DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus()) || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus()));
        Bundle extra = new Bundle();
        extra.putString("DEVICE_SNCODE", channel.getDeviceId());
        extra.putString("CHANNEL_INDEX", channel.getChannelId());
        extra.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.localVideoRecord));
        if (MediaPlayFuncSupportUtils.isLimitedDevice(device)) {
            extra.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            extra.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            extra.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.videoRecord));
            extra.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.cloudRecordManage));
        }
        extra.putSerializable("calendar", (Calendar) Calendar.getInstance().clone());
        extra.putString("CHANNEL_UUID", channel.getUuid());
        extra.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", device.hasAbility("HeaderDetect"));
        extra.putBoolean("issharefrom", channel.isShared());
        extra.putBoolean("cloud_storage_not_open", cloudNotOpen);
        // True only when playChannel marked the selected window PublicCloud; a missing property
        // compares unequal and gives false.
        extra.putBoolean("IS_DEFAULT_SHOW_CLOUD", (RecordInfo.RecordType) videoView.getWindowProperty(videoView.getSelectedWinID(), RecordInfo.RecordType.class.getSimpleName()) == RecordInfo.RecordType.PublicCloud);
        extra.putInt("request_code", 0x202);
        // The request code is read back from the bundle, so it always matches the 0x202 stored
        // above.
        ARouter.getInstance().build("/playModule/activity/RecordManagerActivity").with(extra).navigation(getActivity(), extra.getInt("request_code"));
    }

    /**
     * Switches the selected LCChannel between stream types 0 and 1 and saves the choice under
     * "MEDIA_DEFINATION" for its device and channel. A playing or loading window is stopped and
     * played again so it uses the new stream; a stopped window only keeps the new type for its
     * next play.
     */
    private void switchDefinition() {
        UnifiedApi.getStatistics().onEvent("A08_realPlay_stream_switch", "A08_realPlay_stream_switch");
        int windowId = videoView.getSelectedWinID();
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera == null || !(camera instanceof LCChannel)) {
            return;
        }
        LCChannel channel = (LCChannel) videoView.getCamera(windowId);
        int streamType = channel.getStreamType();
        // Math.abs(type - 1) maps 0 to 1 and 1 to 0; a value of 2 would also give 1.
        channel.setStreamType(Math.abs(streamType - 1));
        LCChannel channel1 = (LCChannel) camera;
        PlayDialogHelper.saveStreamSetting("MEDIA_DEFINATION", channel1.getDeviceId(), channel1.getChannelId() + "", channel1.getStreamType() + "");
        bottomToolBar.setItemSelected(channel.getStreamType() == 0, "definition");
        PlayState state = videoView.getPlayState(windowId);
        if (state == PlayState.PLAYING || state == PlayState.LOADING) {
            videoView.stop(windowId);
            videoView.play(windowId);
        }
    }

    private void toggleSound() {
        UnifiedApi.getStatistics().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        int windowId = videoView.getSelectedWinID();
        // The new sound state reaches the toolbar through onSoundChanged, not here.
        if (videoView.isSoundOpen(windowId)) {
            videoView.closeSound(windowId);
        } else {
            videoView.openSound(windowId);
        }
    }

    @Override
    public void onNoChannel(int windowId) {
        if (windowId == videoView.getSelectedWinID()) {
            currentChannel = null;
            currentDevice = null;
            registerActionReceiver();
            setPlayButtonState(false, false);
            bottomToolBar.setState(257);
            setFunctionButtonsEnabled(false, false, false);
            bottomToolBar.setItemEnabled(true, "more_action");
        }
    }

    @Override
    public void onPlayLoading(int windowId) {
        // During loading the toolbar enters the ACTION_STOP state. Only the play button's enabled
        // flag changes, and its selected state is left as it was.
        if (windowId == videoView.getSelectedWinID()) {
            bottomToolBar.setState(ACTION_STOP);
            setPlayButtonState(false);
            setFunctionButtonsEnabled(false, false, false);
        }
    }

    @Override
    public void onPasswordError(int windowId, boolean rtspFirstEvent) {
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera instanceof LCChannel) {
            if (!rtspFirstEvent) {
                ((ChannelCapabilities) camera).setPassword("");
            }
            DHChannel channel = (DHChannel) videoView.getWindowProperty(windowId, "channelInfo");
            ((PlaybackPresenter) videoController).setCoverUrl(windowId, channel == null ? null : channel.getPicUrl());
        }
        videoView.setWindowProperty(windowId, "lc.player.property.CAN_PLAY", false);
        videoView.setWindowProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED", rtspFirstEvent);
        videoView.setWindowProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR", !rtspFirstEvent);
        VideoEncryptInputDialog encryptDialog = PlayDialogHelper.getEncryptDialog(getActivity());
        if (encryptDialog != null && encryptDialog.isVisible() && windowId == encryptDialog.getWindowId()) {
            DHDevice device = (DHDevice) videoView.getWindowProperty(windowId, "deviceInfo");
            String objectid = "";
            if (device != null) {
                objectid = device.getDeviceId();
            }
            PlayDialogHelper.updateEncryptDialog(getActivity(), windowId, PlayDialogHelper.getElementId(objectid), rtspFirstEvent);
        }
    }

    @Override
    public void onPasswordRetry(int windowId) {
        // A retry reopens the password-error dialog through the same network check as the other
        // actions.
        showMenuAction(ACTION_PASSWORD_ERROR, windowId);
    }

    @Override
    public void onPlaySuccess(int windowId) {
        PlayDialogHelper.dismissWindowDialog(getActivity(), windowId);
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera == null) {
            return;
        }
        String password = ((ChannelCapabilities) camera).getPassword();
        String deviceSn = ((PlayCommandTarget) camera).getDeviceSn();
        if (videoView.getBooleanProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR")) {
            videoView.setWindowProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR", false);
        }
        if (camera instanceof LCChannel) {
            if (UnifiedApi.getApService().isApMode(deviceSn, ((PlayCommandTarget) camera).getChannelIndex())) {
                String ssid = "";
                ssid = UnifiedApi.getDeviceModule().getApSsid(deviceSn, ((PlayCommandTarget) camera).getChannelIndex());
                videoView.sendCommand(windowId, new WifiConnectCommand(ssid, false, new CommandCallbacks.ResultListener() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", deviceSn);
                        bundle.putString("channel_id", ((PlayCommandTarget) camera).getChannelIndex() + "");
                        ApPairEvent event = new ApPairEvent(ApPairEvent.AP_PAIR_ERROR);
                        event.setBundle(bundle);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFinished(int errorCode) {

                    }
                }));
            }
            // Stored with the flag true for this device serial, including when the password is
            // empty.
            UnifiedApi.getDeviceService().savePassword(deviceSn, password, true);
            if (windowId == videoView.getSelectedWinID()) {
                // The toolbar is refreshed only if refreshWindow has already cached this window's
                // channel and device.
                if (currentChannel == null || currentDevice == null) {
                    return;
                }
                bottomToolBar.setItemSelected(((LCChannel) camera).getStreamType() == 0, "definition");
                refreshSoundButton(windowId, currentChannel, currentDevice);
                boolean showScreenShot = MediaPlayFuncSupportUtils.isTalkEnabled(currentChannel, currentDevice);
                bottomToolBar.setItemEnabled(true, "definition");
                setFunctionButtonsEnabled(true, showScreenShot, true);
                bottomToolBar.setItemSelected(false, "talk");
                bottomToolBar.setItemSelected(false, "record");
                setPlayButtonState(true, true);
            }
        }
    }

    @Override
    public void onPlayError(int windowId, String deviceSn, int channelId) {
        // Only the window's dialog is dismissed; the toolbar keeps its current state.
        PlayDialogHelper.dismissWindowDialog(getActivity(), windowId);
    }

    @Override
    public void onPlayStopped(int windowId) {
        // Recording and talk on the stopped window end before the toolbar reset, and the loading
        // dialog from a pending talk start is dismissed. Only the selected window's controls
        // change: play enabled but unselected, function buttons disabled and state ACTION_PLAY.
        dismissLoadingDialog();
        if (videoView.isRecording(windowId)) {
            videoView.stopRecord(windowId);
        }
        if (videoView.isTalking(windowId)) {
            videoView.stopTalk(windowId);
            stopTalk(windowId);
            videoView.restoreSound();
        }
        if (windowId == videoView.getSelectedWinID()) {
            setPlayButtonState(true, false);
            setFunctionButtonsEnabled(false, false, false);
            bottomToolBar.setState(ACTION_PLAY);
        }
    }

    @Override
    public void onSoundChanged(int windowId) {
        // Sound, record-failure and capture-failure events for windows other than the selected one
        // are ignored.
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        bottomToolBar.setItemSelected(videoView.isSoundOpen(windowId), "sound");
    }

    @Override
    public void onRecordFailed(int windowId) {
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        showCustomToast(videoView.getResources().getString(R.string.play_module_media_play_record_failed), R.drawable.play_module_toast_failed_icon);
    }

    @Override
    public void onCaptureFailed(int windowId) {
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        showToastRes(R.string.play_module_media_play_capture_failed);
    }

    @Override
    public void onRecordStateChanged(int windowId) {
        boolean isRecord = videoView.isRecording(windowId);
        if (isRecord) {
            setRecordButtonState(windowId, true, true);
            showCustomToast(videoView.getResources().getString(R.string.play_module_video_media_start_record), R.drawable.play_module_menu_record_hor_normal);
            videoView.setWindowProperty(windowId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", System.currentTimeMillis());
            ((PlaybackPresenter) videoController).setTopMargin(videoView.getSelectedWinID(), getTitleBar().isShown() ? getTitleBar().getHeight() : 0);
        } else {
            setRecordButtonState(windowId, true, false);
            Long curTime = (Long) videoView.getWindowProperty(windowId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            dismissProgress();
            String[] paths = renameRecordFiles(curTime == null ? System.currentTimeMillis() : curTime, videoView.getStringProperty(windowId, "lc.player.property.PLAYER_RECORD_PATH"));
            if (!TextUtils.isEmpty(paths[1])) {
                showThumb(paths[1], windowId);
            }
        }
    }

    private boolean closeActivity() {
        // Returns true even without an activity, so back handling always counts as consumed.
        if (getActivity() == null) {
            return true;
        }
        getActivity().finish();
        return true;
    }

    private void openDeviceSettings() {
        UnifiedApi.getStatistics().onEvent("E06_realPlay_deviceSettings", "E06_realPlay_deviceSettings");
        int windowId = videoView.getSelectedWinID();
        // Settings open only for a window holding a channel and a cached channel. Request code
        // 0x201 makes onActivityResult refresh the view.
        if (!videoView.hasChannel(windowId)) {
            return;
        }
        if (currentChannel == null) {
            return;
        }
        UnifiedApi.getDeviceModule().goDeviceSetting(getActivity(), PlayDialogHelper.buildSettingBundle(Constants.ChildType.CHANNEL, currentChannel.getDeviceId(), currentChannel.getChannelId(), Constants.DeviceSettingType.DEV_SETTING, 0x201));
    }

    @Override
    public void onReplayClick(int windowId) {
        // A window with no camera, or with an LCChannel, clears the user-stop flag and plays after
        // the network check; other camera types are ignored.
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera == null || camera instanceof LCChannel) {
            videoView.setWindowProperty(windowId, "lc.player.property.STOP_BY_USER", false);
            showMenuAction(ACTION_PLAY, windowId);
        }
    }

    @Override
    public void onRefreshClick(int windowId) {
        if (!videoView.hasChannel(windowId)) {
            return;
        }
        showMenuAction(ACTION_PLAY, windowId);
    }

    @Override
    public void onEncryptClick(int windowId) {
        showMenuAction(ACTION_INPUT_PASSWORD, windowId);
    }

    @Override
    public boolean isBackPressBlocked() {
        if (PlayDialogHelper.isEncryptDialogShowing(getActivity())) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return true;
        }
        return closeActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives while ClickUtils reports a fast double click returns before both
        // the refresh and the super call.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // 0x201 (settings, share) and 0x202 (alarm list) are the codes this fragment starts
        // screens with, and both reload the video view.
        if (requestCode == 0x201 || requestCode == 0x202) {
            videoView.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The password dialog is dismissed before TalkController's shared instance is released.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        TalkController.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onCaptureSuccess(int windowId) {
        // The progress indicator is dismissed for any window. The thumbnail, shutter sound and
        // media scan happen only for the selected window with a non-empty snapshot path. The scan
        // registers the file with the media store so other apps can see it.
        dismissProgress();
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        String path = videoView.getStringProperty(windowId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        if (!TextUtils.isEmpty(path)) {
            showThumb(path, windowId);
            getSoundPlayer().playSound(0, 0);
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
        }
    }

    @Override
    public void onTitleClick(int action) {
        // Action 0 goes to the base handler, 2 opens device settings and 3 opens the more popup;
        // other values do nothing.
        if (action == 0) {
            super.onTitleClick(action);
        } else if (action == 2) {
            openDeviceSettings();
        } else if (action == 3) {
            showMorePopup();
        }
    }

    private void showMorePopup() {
        // The existing popup is reused while valid; otherwise it is dismissed and replaced. The
        // second right icon is hidden while the popup shows and made visible again on dismiss. The
        // negative vertical offset of one title-bar height lifts the popup onto the title bar.
        if (morePopup == null || !morePopup.isValid()) {
            if (morePopup != null) {
                morePopup.dismiss();
                morePopup = null;
            }
            morePopup = new MoreMenuPopup(getActivity());
        }
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getTitleBar() != null) {
                    getTitleBar().setVisibleRight2(View.VISIBLE);
                }
            }
        });
        morePopup.setItemsEnabled(true);
        morePopup.showAsDropDown(getTitleBar().getTextViewRight2(), 0, -getTitleBar().getHeight());
        getTitleBar().setVisibleRight2(View.INVISIBLE);
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only "DEVICE_LIST_CHANGED" broadcasts reach onActionReceived.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_LIST_CHANGED");
        return intentFilter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        if ("DEVICE_LIST_CHANGED".equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                return;
            } else if (!UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type")) && !UniAlarmMessageType.offlineNotify.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                return;
            }
            String sncode = intent.getStringExtra("sncode");
            for (int i = 0; i < videoView.getCurPageCellCount(); i++) {
                PlaybackCamera camera = videoView.getCamera(i);
                if (camera == null || !(camera instanceof LCChannel)) {
                    continue;
                }
                if (((PlayCommandTarget) camera).getDeviceSn().equals(sncode)) {
                    videoView.stop(i);
                    videoController.updateWindowState(i, null, 0);
                    videoView.setWindowProperty(i, "lc.player.property.PROPERTY_CHANNEL_ONLINE", false);
                    ((VideoPlayerPresenter) videoController).showOfflineView(i);
                    if (i == videoView.getSelectedWinID()) {
                        bottomToolBar.setItemEnabled(false, "definition");
                    }
                }
            }
        }
    }

    private void setRecordButtonState(int windowId, boolean can, boolean isRecording) {
        // Changes only the selected window's record button; events from other windows leave the
        // toolbar as it is.
        if (windowId == videoView.getSelectedWinID()) {
            bottomToolBar.setItemEnabled(can, "record");
            bottomToolBar.setItemSelected(isRecording, "record");
        }
    }

    private void showThumb(String path, int windowId) {
        if (thumbImage != null) {
            // In full screen the thumbnail is placed at position 5, otherwise at the window's
            // index. A hide-thumb message is queued whether or not the thumbnail view exists.
            thumbImage.show(path, videoView, videoView.isFullScreen() ? 5 : videoView.getWindowIndex(windowId));
        }
        PlayDialogHelper.sendHideThumbMessage(getHandler());
    }

    /**
     * Example: sound supported, another window talking and this window's sound open gives "sound"
     * selected but disabled. When sound is unsupported, the button is both unselected and
     * disabled.
     */
    private void refreshSoundButton(int windowId, DHChannel channel, DHDevice device) {
        boolean soundSupported = MediaPlayFuncSupportUtils.isSupportSound(channel, device);
        boolean supportSound = soundSupported && !videoView.isAnyTalking();
        boolean isOpenSound = soundSupported && videoView.isSoundOpen(windowId);
        bottomToolBar.setItemSelected(isOpenSound, "sound");
        bottomToolBar.setItemEnabled(supportSound, "sound");
    }

    /**
     * The first flag sets whether "live_play" is enabled and the second whether it is selected. A
     * single argument, as in onPlayLoading, leaves the selection unchanged.
     */
    private void setPlayButtonState(boolean... type) {
        if (type.length > 0) {
            bottomToolBar.setItemEnabled(type[0], "live_play");
        }
        if (type.length > 1) {
            bottomToolBar.setItemSelected(type[1], "live_play");
        }
    }

    /**
     * The three flags map in order to the "capture", "talk" and "record" items.
     */
    private void setFunctionButtonsEnabled(boolean showscreen, boolean showTalk, boolean showRecord) {
        bottomToolBar.setItemEnabled(showscreen, "capture");
        bottomToolBar.setItemEnabled(showTalk, "talk");
        bottomToolBar.setItemEnabled(showRecord, "record");
    }

    @Override
    public void onTalkStart(int windowId, int arg2) {
        // Reports the talk start for this window with the "p2pTalk" label and the callback's
        // second argument.
        PlayDialogHelper.reportTalkStart("p2pTalk", windowId, videoView, arg2);
    }

    public void stopTalk(int windowId) {
        // Only reports the stop. The callers stop talk on the view themselves.
        PlayDialogHelper.reportTalkStop(videoView, windowId, "p2pTalk", "rtsp");
    }

    @Override
    public void onTalkResult(int windowId, String id, int errorId) {
        if (!isFragmentActive()) {
            return;
        }
        dismissLoadingDialog();
        DHChannel channel = (DHChannel) videoView.getWindowProperty(windowId, "channelInfo");
        DHDevice device = (DHDevice) videoView.getWindowProperty(windowId, "deviceInfo");

        boolean DevChn_TO_Talk = TextUtils.equals(id, "4") && (errorId == 0);
        boolean DevChn_CANNOT_TALK = TextUtils.equals(id, "0") && errorId == 3;

        if (!(DevChn_TO_Talk || DevChn_CANNOT_TALK)) {
            showToastRes(R.string.play_module_video_preview_talk_failed);
            videoView.stopTalk(windowId);
            stopTalk(windowId);
            videoView.restoreSound();
            ((VideoPlayerPresenter) videoController).hideTalkView(windowId);
            if (windowId == videoView.getSelectedWinID()) {
                if (videoView.getPlayState(windowId) == PlayState.PLAYING && MediaPlayFuncSupportUtils.isSupportSound(channel, device)) {
                    bottomToolBar.setItemEnabled(true, "sound");
                }
                bottomToolBar.setItemEnabled(true, "talk");
                bottomToolBar.setItemSelected(false, "talk");
            }
        } else if (videoView.getPlayState(windowId) != PlayState.PLAYING) {
            showToastRes(R.string.play_module_video_preview_talk_failed);
            videoView.stopTalk(windowId);
            stopTalk(windowId);
            ((VideoPlayerPresenter) videoController).hideTalkView(windowId);
            if (windowId == videoView.getSelectedWinID()) {
                bottomToolBar.setItemSelected(false, "talk");
                bottomToolBar.setItemEnabled(true, "talk");
            }
        } else {
            ((VideoPlayerPresenter) videoController).showTalkView(windowId, LCSDK_Talk.getCurStreamMode() == 0);
            PlayDialogHelper.reportTalkOpened(videoView, windowId, "p2pTalk");
            showCustomToast(videoView.getResources().getString(R.string.device_mid_open_talk_success), R.drawable.play_module_toast_talk_on);
            if (windowId == videoView.getSelectedWinID()) {
                PlaybackCamera camera = videoView.getCamera(windowId);
                // A selected window whose camera is not an LCChannel keeps the talk view but skips
                // the toolbar update and audio sampling.
                if (!(camera instanceof LCChannel)) {
                    return;
                }
                boolean isPrimaryChannel = MediaPlayFuncSupportUtils.isPrimaryChannel(channel, device);
                videoView.enableTalkAudio(windowId, isPrimaryChannel, true);
                bottomToolBar.setItemEnabled(false, "sound");
                bottomToolBar.setItemSelected(true, "talk");
                bottomToolBar.setItemEnabled(true, "talk");

                DHDevice dhDevice = currentDevice;
                LCSDK_Talk.playSound();
                LCSDK_Talk.startSampleAudio();
            }
        }
    }

    @Override
    public void onLightStatusChanged(int lightStatuS) {
        // A status of 101 turns the light on; any other value turns it off.
        UnifiedApi.getDeviceModule().setLightOn(101 == lightStatuS);
    }
}
