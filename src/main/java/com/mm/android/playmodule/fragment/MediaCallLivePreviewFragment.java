package com.mm.android.playmodule.fragment;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.AppLauncher;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.helper.DeviceNameHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.SettingsUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.SinglePlayActivity;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.liveplaybackmix.event.CallFinishEvent;
import com.mm.android.playmodule.media.MediaPresenter;
import com.mm.android.playmodule.mvp.NetworkCheckCallback;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.media.MediaPlayerManager;
import com.mm.android.playmodule.popupwindow.RingtoneReplyPopupWindow;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.LivePresenter;
import com.mm.android.playmodule.utils.ChannelConverter;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 呼叫直播播放界面
 */
public class MediaCallLivePreviewFragment extends MediaPlayBaseFragment implements View.OnClickListener,
        VideoEncryptInputDialog.EncryptInputListener, MediaPlayerManager.ControllerListener, PlayerListener {
    private List<String> channelUuids;
    private View refuseView;
    private View answerView;
    private View voiceReplyView;
    private ImageView hangUpView;
    private ImageView openTalkView;
    private ImageView landscapeHangUpView;
    private ImageView landscapeOpenTalkView;
    private LinearLayout portraitToolBar;
    private LinearLayout landscapeToolBar;
    private ImageView fullScreenView;
    private TextView titleView;
    private TextView subTitleView;
    private RelativeLayout landscapeTitleBar;
    private ImageView landscapeLockView;
    private TextView landscapeTitleView;

    /**
     * Action strings passed to the call service for answer, refuse and hang up.
     */
    private final String actionAnswer = "answer";
    private final String actionRefuse = "refuse";
    private final String actionHangup = "hangup";
    private static final int msgTalkTimeout = 0x511;
    private boolean landscapeTitleVisible = true;

    /**
     * 控制取消来电铃声
     */
    private static MediaPlayer ringtonePlayer;

    private MediaPlayFuncSupportUtils.TalkType talkType;
    private boolean talkOpened = false;
    /**
     * 回复留言铃声播放的popupwindow
     */
    private RingtoneReplyPopupWindow ringtonePopup;
    private MessageCallback ringtoneListHandler;
    private MessageCallback ringtonePlayHandler;
    private MessageCallback answerHandler;

    private int notifyId;
    private String deviceId;
    private DHChannel channelInfo;
    private DHDevice deviceInfo;
    /**
     * waitingForStream marks a talk start deferred until the stream plays; talkAutoOpen holds the
     * needStopStream value for it.
     */
    private boolean waitingForStream;
    private boolean talkAutoOpen;

    /**
     * Codes handled by handleNetworkAction.
     */
    private static final int codeStopStream = 0x101;
    private static final int codePauseStream = 0x102;
    private static final int codeResumeStream = 0x103;
    private static final int codeMuteStream = 0x104;
    private static final int codeUnmuteStream = 0x105;

    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        return buildPresenter(videoView);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Armed in initViews and again after a failed answer. It ends the call only if the
        // selected window is not talking by then, so an open talk keeps the page.
        if (msg.what == msgTalkTimeout) {
            if (!isViewActive()){
                return;
            }
            if (!videoView.isTalking(videoView.getSelectedWinID())) {
                finishCall();
            }
        } else if (msg.what == PlayDialogHelper.MSG_HIDE_TOOLBARS) {
            hideLandscapeTitleBar();
        }
    }

    /**
     * Only a RenameSuccessEvent with this code ends the call; other events are ignored.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof RenameSuccessEvent
                && "event_message_finish_call_page".equals(event.getCode())) {
            finishCall();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_module_fragment_media_call_layout, null);
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    protected LCVideoView createVideoView(View contentView) {
        return (LCVideoView) contentView.findViewById(R.id.video_view);
    }

    /**
     * The last argument is true only when exactly one channel uuid was passed.
     */
    @Override
    protected void bindVideoView(LCVideoView videoView) {
        ((MediaPresenter) getPlayPresenter()).bindVideoView(videoView, this, true, channelUuids.size() == 1);
    }

    @Override
    protected void initSubViews(View root) {
        refuseView = root.findViewById(R.id.tv_refuse);
        answerView = root.findViewById(R.id.tv_answer);
        voiceReplyView = root.findViewById(R.id.tv_voice_reply);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        landscapeTitleBar = (RelativeLayout) root.findViewById(R.id.rl_landscape_title);
        ImageView landscapeTitleBackView = (ImageView) root.findViewById(R.id.iv_landscape_title_back);
        landscapeTitleView = (TextView) root.findViewById(R.id.tv_landscape_title);
        landscapeLockView = (ImageView) root.findViewById(R.id.iv_landscape_lock);
        fullScreenView = (ImageView) root.findViewById(R.id.iv_full_screen);

        hangUpView = (ImageView) root.findViewById(R.id.tv_hang_up);
        openTalkView = (ImageView) root.findViewById(R.id.iv_open_talk);
        portraitToolBar = (LinearLayout) root.findViewById(R.id.ll_portrait_tool_bar_bottom);

        landscapeHangUpView = (ImageView) root.findViewById(R.id.tv_landscape_hang_up);
        landscapeOpenTalkView = (ImageView) root.findViewById(R.id.iv_landscape_open_talk);
        landscapeToolBar = (LinearLayout) root.findViewById(R.id.ll_landscape_tool_bar_bottom);

        subTitleView = (TextView) root.findViewById(R.id.sub_title);

        landscapeLockView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        answerView.setOnClickListener(this);
        hangUpView.setOnClickListener(this);
        openTalkView.setOnClickListener(this);

        landscapeHangUpView.setOnClickListener(this);
        landscapeOpenTalkView.setOnClickListener(this);

        landscapeTitleBackView.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
        voiceReplyView.setOnClickListener(this);
        subTitleView.setText(R.string.play_call_bell_calling);
    }

    /**
     * Replaces any earlier answer callback so a late reply to a previous tap cannot act on this
     * one. NORMAL talk sends the answer command and waits for the reply; RTSP and HTTP talk skip
     * the command and open talk at once with needStopStream true.
     */
    private void answerCall() {
        if (talkType == null) {
            showIconToastRes(R.string.play_call_answer_failed);
            if (getHandler() != null) {
                getHandler().removeMessages(msgTalkTimeout);
                getHandler().sendEmptyMessageDelayed(msgTalkTimeout, 30 * 1000);
            }
            return;
        }
        if (answerHandler != null) {
            answerHandler.cancel();
            answerHandler = null;
        }
        answerHandler = new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (!isViewActive()){
                    return;
                }
                answerView.setAlpha(1.0f);
                answerView.setEnabled(true);
                MediaCallLivePreviewFragment.this.dismissProgress();
                // what 1 carries a Boolean result in obj; any other what carries an error code in
                // arg1. On every failure the 30 second timeout is armed again, so the page still
                // closes if talk never opens.
                if (message.what == 1) {
                    boolean result = (boolean) message.obj;
                    if (result) {
                        showAnsweringState(false);
                    } else {
                        showIconToastRes(R.string.play_call_answer_failed);
                        if (getHandler() != null) {
                            getHandler().removeMessages(msgTalkTimeout);
                            getHandler().sendEmptyMessageDelayed(msgTalkTimeout, 30 * 1000);
                        }
                    }
                } else {
                    if (getHandler() != null) {
                        getHandler().removeMessages(msgTalkTimeout);
                        getHandler().sendEmptyMessageDelayed(msgTalkTimeout, 30 * 1000);
                    }
                    if (message.arg1 == 14800) {
                        showIconToastRes(R.string.play_call_answer_failed);
                    } else if (message.arg1 == 14801) {
                        showIconToastRes(R.string.play_call_be_answering);
                    } else {
                        showIconToastRes(ErrorCodeUtils.getErrorTipRes(message.arg1));
                    }
                }
            }
        };
        showProgress(R.layout.mobile_common_progress_dialog);
        setProgressCancelable(true);
        answerView.setEnabled(false);
        answerView.setAlpha(0.3f);
        switch (talkType) {
            case NORMAL:
                UnifiedApi.getCallService().sendCallCommand(deviceId, actionAnswer, answerHandler);
                break;
            case CALL_BY_RTSP:
            case CALL_BY_HTTP:
                showAnsweringState(true);
                break;
            default:
                break;
        }
    }

    /**
     * needStopStream is false after a NORMAL answer command succeeds and true for RTSP and HTTP
     * talk. talkOpened is set before talk starts, which enables the landscape title toggle and the
     * talk handling in onResume and onPause.
     */
    private void showAnsweringState(boolean needStopStream) {
        fullScreenView.setVisibility(View.VISIBLE);
        answerView.setVisibility(View.GONE);
        refuseView.setVisibility(View.GONE);
        voiceReplyView.setVisibility(View.GONE);
        if (fullScreen) {
            landscapeHangUpView.setVisibility(View.VISIBLE);
            landscapeOpenTalkView.setVisibility(View.VISIBLE);
            landscapeToolBar.setVisibility(View.VISIBLE);
        } else {
            portraitToolBar.setVisibility(View.VISIBLE);
            hangUpView.setVisibility(View.VISIBLE);
            openTalkView.setVisibility(View.VISIBLE);
        }
        // Orientation was fixed to portrait in onActivityCreated and is released only once the
        // call is answered.
        unblockOrientation();
        refreshControls();
        subTitleView.setText(R.string.play_call_bell_answering);
        talkOpened = true;
        startTalk(needStopStream);
    }

    /**
     * TALK_OPENED is cleared in both branches; only a successful onTalkResult sets it again.
     * Reopening talk from here never stops the stream.
     */
    private void toggleTalk() {
        int windowIndex = videoView.getSelectedWinID();
        if (videoView.isTalking(windowIndex)) {
            videoView.setBooleanProperty(windowIndex, "TALK_OPENED", false);
            closeTalk(windowIndex);
        } else {
            videoView.setBooleanProperty(windowIndex, "TALK_OPENED", false);
            showProgress(R.layout.mobile_common_progress_dialog);
            setProgressCancelable(true);
            answerView.setEnabled(false);
            answerView.setAlpha(0.3f);
            videoView.pauseAudio();
            openTalkView.setSelected(false);
            openTalkView.setEnabled(false);
            landscapeOpenTalkView.setSelected(false);
            landscapeOpenTalkView.setEnabled(false);
            playPreviewStream(false);
        }
    }

    /**
     * Clears TALK_OPENED, disables the answer button and both talk buttons, and mutes playback
     * until onTalkResult enables them again.
     */
    private void startTalk(boolean needStopStream) {
        int winId = videoView.getSelectedWinID();
        videoView.setBooleanProperty(winId, "TALK_OPENED", false);
        showProgress(R.layout.mobile_common_progress_dialog);
        setProgressCancelable(true);
        answerView.setEnabled(false);
        answerView.setAlpha(0.3f);
        openTalkView.setEnabled(false);
        openTalkView.setSelected(false);
        landscapeOpenTalkView.setSelected(false);
        landscapeOpenTalkView.setEnabled(false);
        videoView.pauseAudio();
        playPreviewStream(needStopStream);
    }

    /**
     * Registers this fragment for talk state changes on the selected window, then starts talk.
     * When the camera reuses its stream and that stream is still loading or stopped, the start is
     * deferred: waitingForStream is set, and onPlaySuccess or onStreamStarted starts talk later
     * with the saved talkAutoOpen value.
     */
    private void playPreviewStream(boolean needStopStream) {
        int windowIndex = videoView.getSelectedWinID();
        MediaPlayerManager.getInstance().register(getActivity(), this, windowIndex);
        if (1 == videoView.getCamera(windowIndex).isReuseSupport()) {
            if (PlayState.LOADING == videoView.getPlayState(windowIndex)
                    || PlayState.STOPPED == videoView.getPlayState(windowIndex)) {
                waitingForStream = true;
                talkAutoOpen = needStopStream;
                return;
            }
        }
        waitingForStream = false;
        talkAutoOpen = needStopStream;
        videoView.startTalk(windowIndex, deviceInfo != null && deviceInfo.isMultiDevice(),
                MediaPlayFuncSupportUtils.hasUnsetEncryptKey(channelInfo, deviceInfo), needStopStream);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (ClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Every accepted click silences the ringtone and cancels the 30 second timeout; only a
        // failed answer arms it again. Fast double clicks return before this and are only tracked.
        stopRingtone();
        if (getHandler() != null) {
            getHandler().removeMessages(msgTalkTimeout);
        }
        // Only NORMAL talk tells the service to hang up; other types just stop audio sampling and
        // close the page. Refuse is always sent.
        if (id == R.id.tv_hang_up || id == R.id.tv_landscape_hang_up) {
            if (MediaPlayFuncSupportUtils.TalkType.NORMAL == talkType) {
                UnifiedApi.getCallService().sendCallCommand(deviceId, actionHangup, null);
            }
            LCSDK_Talk.stopSampleAudio();
            finishCall();
        } else if (id == R.id.tv_refuse) {
            UnifiedApi.getCallService().sendCallCommand(deviceId, actionRefuse, null);
            finishCall();
        } else if (id == R.id.tv_answer) {
            commonHelper2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    answerCall();
                }
            });
        } else if (id == R.id.iv_open_talk || id == R.id.iv_landscape_open_talk) {
            commonHelper2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    toggleTalk();
                }
            });
        }
        // These are separate ifs rather than part of the chain above; each compares against a
        // different id, so at most one matches.
        if (R.id.iv_landscape_title_back == v.getId()) {
            if (isOrientationLocked()) {
                toggleLock();
            }
            UnifiedApi.getStatistics().onEvent("A03_realPlay_fullScreen_switch","A03_realPlay_fullScreen_switch");
            switchToPortrait();
        }
        if (R.id.iv_landscape_lock == v.getId()) {
            toggleLock();
        }
        if (R.id.iv_full_screen == v.getId()) {
            switchToLandscape();
        }
        if (R.id.tv_voice_reply == v.getId()){
            loadRingtoneList();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Cancels an earlier query callback so only the latest reply shows the list.
     */
    private void loadRingtoneList() {
        if (ringtoneListHandler != null) {
            ringtoneListHandler.cancel();
            ringtoneListHandler = null;
        }
        ringtoneListHandler = new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                if (!isViewActive()){
                    return;
                }
                dismissProgress();
                if (message.what == 1) {//收到消息回调，隐藏进度条,1代表SUCCESS
                    showRingtoneList(((RingstoneConfig)message.obj).getList());
                } else {
                    showIconToastRes(ErrorCodeUtils.getErrorTipRes(message.arg1));//显示错误码
                }
            }
        };
        showProgressDialog();
        UnifiedApi.getCallService().queryRingtoneConfig(deviceId, ringtoneListHandler);
    }

    private void showRingtoneList(List<RingstoneConfig.RingBean> ringtoneList) {
        RingtoneReplyPopupWindow popupWindow = getRingtonePopup();
        popupWindow.setRingList(ringtoneList);
        popupWindow.showAtLocation(getContentView(), Gravity.START | Gravity.BOTTOM, 0, 0);
    }

    /**
     * Created once and reused, so the selection listener is set only at creation. A null selection
     * is ignored.
     */
    private RingtoneReplyPopupWindow getRingtonePopup() {
        if (ringtonePopup == null) {
            ringtonePopup = new RingtoneReplyPopupWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ringtonePopup.setOnRingSelectedListener(new RingtoneReplyPopupWindow.OnRingSelectedListener() {
                @Override
                public void onRingSelected(RingstoneConfig.RingBean ringtone) {
                    if (ringtone == null) {
                        return;
                    }
                    // Replaces the previous reply callback so a late reply cannot close the page
                    // twice.
                    if (ringtonePlayHandler != null) {
                        ringtonePlayHandler.cancel();
                        ringtonePlayHandler = null;
                    }
                    ringtonePlayHandler = new MessageCallback() {
                        @Override
                        public void handleBusiness(Message message) {
                            if (!isViewActive()){
                                return;
                            }
                            dismissProgress();
                            // Success dismisses the popup and ends the call. arg1 12 or 11 shows
                            // the error and keeps the page; any other failure also ends the call.
                            if (message.what == 1) {
                                if (ringtonePopup != null) {
                                    ringtonePopup.dismiss();
                                }
                                finishCall();
                            } else if (message.arg1 == 12 || message.arg1 == 11) {
                                //失败回调
                                showIconToastRes(ErrorCodeUtils.getErrorTipRes(message.arg1));//显示错误码
                            } else {
                                finishCall();
                            }
                        }
                    };
                    showProgressDialog();
                    UnifiedApi.getCallService().replyRingtone(deviceId, ringtone.getIndex(), ringtonePlayHandler);
                }
            });
        }
        return ringtonePopup;
    }

    /**
     * The selected state is set from the current lock before it flips, so it ends up matching the
     * new locked state.
     */
    private void toggleLock() {
        sendDelayedMessage(false, true);
        landscapeLockView.setSelected(!isOrientationLocked());
        setOrientationLocked(!isOrientationLocked());
    }

    /**
     * Starts the ringtone 200 ms later. prepareRingtone stops any existing player first, so
     * repeated calls leave only one playing.
     */
    private void playRingtoneDelayed() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewActive()) {
                    return;
                }
                prepareRingtone();
                ringtonePlayer.start();
            }
        }, 200);
    }

    /**
     * ringtonePlayer is static, so this stops a ringtone started by any instance of this fragment.
     * It does nothing when no player exists.
     */
    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Cancels the timeout and the ringtone and clears the call-playing flag set in initViews
     * before the view goes.
     */
    @Override
    public void onDestroyView() {
        getHandler().removeMessages(msgTalkTimeout);
        stopRingtone();
        LCConfiguration.isCallPlaying = false;
        super.onDestroyView();
    }

    /**
     * Events from SinglePlayActivity are ignored; others end the call the same way the hang up
     * button does, with an extra toast.
     */
    @Subscribe
    public void onCallFinishEvent(CallFinishEvent event) {
        if (! event.getSource().equals(SinglePlayActivity.class.getName())) {
            showToastRes(R.string.play_call_ended);
            if (MediaPlayFuncSupportUtils.TalkType.NORMAL == talkType) {
                UnifiedApi.getCallService().sendCallCommand(deviceId, actionHangup, null);
            }
            LCSDK_Talk.stopSampleAudio();
            finishCall();
        }
    }

    private void prepareRingtone() {
        stopRingtone();
        int id;
        // App type 0 plays play_call_bell and any other type plays vto. The player loops on the
        // music stream until stopRingtone.
        if (UnifiedApi.getAppProvider().getAppType() == 0) {
            id = R.raw.play_call_bell;
        } else {
            id = R.raw.vto;
        }
        ringtonePlayer = MediaPlayer.create(getContext(), id);
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ringtonePlayer.setLooping(true);
    }

    /**
     * Forces portrait and fullScreen false before channels load; the presenter is initialised
     * before buildChannelList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ClickUtils.showStatusBar(getActivity());
        resetPlayback();
        setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        ((MediaPresenter) getPlayPresenter()).init();
        fullScreen = false;
        buildChannelList();
    }

    /**
     * Portrait shows the title, the full screen button and the portrait toolbar and hides the
     * landscape bar. Landscape hides the status bar and shows the landscape toolbar and title bar
     * instead.
     */
    private void applyOrientation(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setVisibility(View.VISIBLE);
            fullScreenView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.VISIBLE);

            landscapeOpenTalkView.setVisibility(View.GONE);
            landscapeHangUpView.setVisibility(View.GONE);
            landscapeToolBar.setVisibility(View.GONE);

            openTalkView.setVisibility(View.VISIBLE);
            hangUpView.setVisibility(View.VISIBLE);
            portraitToolBar.setVisibility(View.VISIBLE);
            landscapeTitleBar.setVisibility(View.GONE);
            landscapeLockView.setVisibility(View.GONE);
            ClickUtils.showStatusBar(getActivity());
            hideLandscapeTitleBar();
        } else {
            ClickUtils.hideStatusBar(getActivity());
            titleView.setVisibility(View.GONE);
            fullScreenView.setVisibility(View.GONE);
            subTitleView.setVisibility(View.GONE);

            openTalkView.setVisibility(View.GONE);
            hangUpView.setVisibility(View.GONE);
            portraitToolBar.setVisibility(View.GONE);
            landscapeOpenTalkView.setVisibility(View.VISIBLE);
            landscapeHangUpView.setVisibility(View.VISIBLE);
            landscapeToolBar.setVisibility(View.VISIBLE);
            landscapeTitleBar.setVisibility(View.VISIBLE);
            landscapeLockView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * fullScreen is updated before applyOrientation and the super call, so both see the new state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds one LCChannel per uuid. Consecutive channels of the same multi-channel device share
     * one LCDevice; a single-channel device gets a new LCDevice for each channel. Example: uuids
     * for multi device A channels 0 and 1, then single device B: A0 and A1 share one LCDevice, and
     * B gets its own.
     */
    private void buildChannelList() {
        List<LCChannel> channelArray = new ArrayList<>();

        String hDeviceId = "";
        LCDevice hDevice = null;
        for (String uuid : channelUuids) {
            try {
                DeviceCacheManager manager = UnifiedApi.getDeviceCacheManager();
                // Without a cache manager nothing is shown, because setChannels is never reached.
                if (manager == null) {
                    showToastText("ARoute Error!!!");
                    return;
                }
                DHChannel hChannel = manager.getChannel(ChannelUuidUtils.getDeviceSn(uuid),
                        ChannelUuidUtils.getChannelId(uuid));
                DHDevice hDHDevice = null;
                if (hChannel != null) {
                    hDHDevice = manager.getDevice(hChannel.getDeviceId());
                }
                // A channel or device missing from the cache skips the uuid and resets the
                // grouping, so the next channel starts a new LCDevice.
                if (hChannel == null || hDHDevice == null) {
                    hDeviceId = "";
                    hDevice = null;
                    continue;
                } else if (!hDHDevice.isMultiDevice() || !hDHDevice.getDeviceId().equals(hDeviceId)) {
                    hDeviceId = hDHDevice.getDeviceId();
                    hDevice = new LCDevice(hDeviceId, hChannel.isStreamEncrypt(), hChannel.getDeviceId(), hDHDevice
                            .getSalt());
                }
                channelArray.add(ChannelConverter.toLCChannel(hDevice, hChannel, hDHDevice));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        videoView.setChannels(channelArray);
    }

    /**
     * Resolves the window's camera to its cached channel and device, records deviceId, and loads
     * only LCChannel windows. A failure anywhere falls back to the default cover and clears the
     * title of the selected window.
     */
    @Override
    public void loadWindowChannel(final int windowIndex) {
        final PlaybackCamera camera = videoView.getCamera(windowIndex);
        if (null == camera) {
            return;
        }
        try {
            DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(((PlayCommandTarget) camera).getDeviceSn(),
                    "" + ((PlayCommandTarget) camera).getChannelIndex());
            if (null != channel) {
                DHDevice deviceInfo = UnifiedApi.getDeviceCacheManager().getDevice(channel.getDeviceId());
                if (null != deviceInfo) {
                    deviceId = deviceInfo.getDeviceId();
                    if (camera instanceof LCChannel) {
                        videoView.setBooleanProperty(windowIndex, "OFF_LINE_STATE_IGNORE", true);
                        ((MediaPresenter) getPlayPresenter()).loadWindow(channel, deviceInfo, videoView);
                        if (windowIndex == videoView.getSelectedWinID()) {
                            onWindowSelected(windowIndex, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ((PlaybackPresenter) videoController).setDefaultCover(windowIndex, R.drawable.play_module_common_defaultcover_big);
            if (windowIndex == videoView.getSelectedWinID()) {
                setTitle("");
            }
            e.printStackTrace();
        }
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        return new LivePresenter(this, this.getClass().getSimpleName());
    }


    @Override
    protected void handleDisconnect(String reason) {
        ((MediaPresenter) getPlayPresenter()).handleDisconnect(videoView, reason);
    }

    @Override
    protected void reconnectDevice(String uuid, String sn) {
        ((MediaPresenter) getPlayPresenter()).reconnect(videoView, false);
    }

    /**
     * CHANNEL_UUID takes precedence; CHANNEL_UUID_ARRAY is read only when it is absent. Without
     * arguments the list stays empty.
     */
    @Override
    protected void initViews() {
        channelUuids = new ArrayList<>();

        Bundle argument = getArguments();
        if (argument != null) {
            if (argument.containsKey("CHANNEL_UUID")) {
                channelUuids.add(argument.getString("CHANNEL_UUID"));
            } else if (argument.containsKey("CHANNEL_UUID_ARRAY")) {
                channelUuids.addAll(argument.getStringArrayList("CHANNEL_UUID_ARRAY"));
            }
            if (argument.containsKey("NOTIFY_ID")) {
                notifyId = argument.getInt("NOTIFY_ID");
            }
        }
        playRingtoneDelayed();
        // 设置正在播放呼叫视频
        LCConfiguration.isCallPlaying = true;
        // An unanswered call page ends itself after 30 s (30 * 1000 ms). Any accepted click in
        // onClick, and the key dialog, cancel it.
        getHandler().sendEmptyMessageDelayed(msgTalkTimeout, 30 * 1000);
    }

    protected PlaybackPresenter buildPresenter(LCVideoView videoView) {
        return new VideoPlayerPresenter(videoView, this, this, new CoverPresenterBuilder().setShowToolBar(false)
                .setActivity(getActivity()).build());
    }

    /**
     * Runs the stream action for code after a network check. Wi-Fi, allowed mobile data and mobile
     * network all run the same action; the mobile network case adds a toast for the three stream
     * codes. With no network, only codeStopStream still restarts the window.
     */
    private void handleNetworkAction(final int code, final int index) {
        ((MediaPresenter) getPlayPresenter()).checkNetwork(new NetworkCheckCallback() {
            @Override
            public void onWifi() {
                switch (code) {
                    case codeStopStream:
                        videoView.restart(index);
                        break;
                    case codePauseStream:
                        videoView.resumeAll();
                        break;
                    case codeResumeStream:
                        videoView.play(index);
                        break;
                    case codeMuteStream:
                        requestEncryptKey(index, false);
                        break;
                    case codeUnmuteStream:
                        requestEncryptKey(index, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCheckStart() {
                resetPlayback();
            }

            @Override
            public void onCheckEnd() {
                // The window refresh is skipped for codeMuteStream only.
                if (code != codeMuteStream) {
                    ((MediaPresenter) getPlayPresenter()).refreshWindows(videoView);
                }
            }

            @Override
            public void onRefreshControls() {
                refreshControls();
            }

            @Override
            public void onMobileAllowed() {
                switch (code) {
                    case codeStopStream:
                        videoView.restart(index);
                        break;
                    case codePauseStream:
                        videoView.resumeAll();
                        break;
                    case codeResumeStream:
                        videoView.play(index);
                        break;
                    case codeMuteStream:
                        requestEncryptKey(index, false);
                        break;
                    case codeUnmuteStream:
                        requestEncryptKey(index, true);
                        break;
                    default:
                        break;
                }
                // Clears the shared tip flag once mobile data was allowed.
                MobileNetworkEvent.tipShowing = false;
            }

            @Override
            public void onMobileNetwork() {
                switch (code) {
                    case codeStopStream:
                        videoView.restart(index);
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case codePauseStream:
                        videoView.resumeAll();
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case codeResumeStream:
                        videoView.play(index);
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case codeMuteStream:
                        requestEncryptKey(index, false);
                        break;
                    case codeUnmuteStream:
                        requestEncryptKey(index, true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNoNetwork() {
                if (code == codeStopStream) {
                    videoView.restart(index);
                    showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                } else {
                    showToastRes(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        });
    }

    /**
     * showDlg true shows the password error view, false the input view. codeMuteStream passes
     * false and codeUnmuteStream passes true.
     */
    private void requestEncryptKey(int winId, boolean showDlg) {
        showEncryptKeyDialog(winId, 0, showDlg);
    }

    private void showEncryptKeyDialog(int winId, int channelCovertType, boolean showDlg) {
        if (!isViewActive()) {
            return;
        }
        PlaybackPresenter presenter = (PlaybackPresenter) videoController;
        if (showDlg) {
            presenter.showKeyErrorView(winId);
        } else {
            presenter.showPasswordView(winId);
        }
        // Stops the ringtone and the 30 second timeout so the page does not close while a key is
        // being typed.
        stopRingtone();
        if (getHandler() != null) {
            getHandler().removeMessages(msgTalkTimeout);
        }
        PlayDialogHelper.showEncryptDialog(getActivity(), this, winId,
                PlayDialogHelper.getEncryptTip(deviceId),
                showDlg, channelCovertType);
    }

    @Override
    public void dismissPasswordDialog() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    @Override
    public void onPasswordRequest(int currPlayWinID, String encryptionKey) {
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        DHChannel channel = ((DHChannel) videoView.getObjectProperty(currPlayWinID, "channelInfo"));
        DHDevice  device = ((DHDevice) videoView.getObjectProperty(currPlayWinID, "deviceInfo"));
        // Ignored when the window has no channel or device data.
        if (null == channel || null == device) {
            return;
        }
        ((MediaPresenter) getPlayPresenter()).verifyEncryptKey(videoView, currPlayWinID, device, channel, encryptionKey);
    }

    @Override
    public void onWindowZoom(int currPlayWinID, float sx, float sy) {
        onWindowSelected(currPlayWinID, true);
    }

    private void setTitle(String text) {
        titleView.setText(text);
        landscapeTitleView.setText(text);
    }

    private void sendDelayedMessage(boolean should, boolean touched) {
        if (should) {
            PlayDialogHelper.sendHideTitleMessage(getHandler(), touched);
        }
    }

    private void showLandscapeTitleBar() {
        landscapeTitleVisible = true;
        landscapeTitleBar.setVisibility(View.VISIBLE);
        landscapeLockView.setVisibility(View.VISIBLE);
        // Schedules an automatic hide and tells the presenter the bar height; hiding resets that
        // height to 0.
        sendDelayedMessage(true, true);
        ((PlaybackPresenter) videoController).setTitleBarHeight(videoView.getSelectedWinID(), landscapeTitleBar.getHeight());
    }

    private void hideLandscapeTitleBar() {
        landscapeTitleVisible = false;
        landscapeTitleBar.setVisibility(View.GONE);
        landscapeLockView.setVisibility(View.GONE);
        ((PlaybackPresenter) videoController).setTitleBarHeight(videoView.getSelectedWinID(), 0);
    }

    /**
     * Ignores every window except the selected one. Caches channelInfo, deviceInfo and talkType,
     * which answerCall and playPreviewStream read, so this has to run before answering. Both
     * cached fields are overwritten even when one of them is null, and talkType then keeps its old
     * value.
     */
    private void onWindowSelected(int windowIndex, boolean ignore) {
        if (windowIndex != videoView.getSelectedWinID()) {
            return;
        }
        // In portrait the landscape bar stays hidden; in landscape a tap toggles it only after
        // talk was opened.
        if (!fullScreen) {
            hideLandscapeTitleBar();
        } else if (talkOpened) {
            if (landscapeTitleVisible) {
                hideLandscapeTitleBar();
            } else {
                showLandscapeTitleBar();
            }
        }
        PlaybackCamera hCamera = videoView.getCamera(windowIndex);
        LogUtils.d("PlayBackManager_tag", "doSelectedAction: " + hCamera);
        if (null == hCamera) {
            deviceInfo = null;
        } else {
            DHChannel channel = ((DHChannel) videoView.getObjectProperty(windowIndex, "channelInfo"));
            DHDevice  device  = ((DHDevice)  videoView.getObjectProperty(windowIndex, "deviceInfo"));
            channelInfo = channel;
            deviceInfo = device;
            if (null == channel || null == device) {
                return;
            }
            talkType = MediaPlayFuncSupportUtils.getTalkType(deviceInfo);
            setTitle(DeviceNameHelper.getDisplayName(UnifiedApi.getAppProvider().getAppType() == 1, device, false,
                    channel.getChannelName()));
            // Voice reply is hidden for devices without the "CAV2" ability and for app type 1;
            // nothing here shows it again.
            if (null != voiceReplyView
                    && (!deviceInfo.hasAbility("CAV2") || UnifiedApi.getAppProvider().getAppType() == 1)) {
                voiceReplyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        int focusWindow = videoView.getSelectedWinID();
        // After onPause paused every window, they resume once the network check passes.
        if (videoView.isAllPaused()) {
            handleNetworkAction(codePauseStream, focusWindow);
        }
        if (talkOpened) {
            int selectedIndex = videoView.getSelectedWinID();
            // onPause closes talk without clearing TALK_OPENED, so a set flag here means talk was
            // open before the pause, and it is restarted without stopping the stream.
            if (videoView.getBooleanProperty(selectedIndex, "TALK_OPENED")) {
                openTalkView.setSelected(false);
                openTalkView.setEnabled(false);
                landscapeOpenTalkView.setSelected(false);
                landscapeOpenTalkView.setEnabled(false);
                showProgress(R.layout.mobile_common_progress_dialog);
                setProgressCancelable(true);
                videoView.pauseAudio();
                playPreviewStream(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        stopRingtone();
        videoView.pauseAll();
        ClickUtils.hideSoftInput(getActivity());
        // Closes an active talk, with its toast and button reset; otherwise stopTalk cancels a
        // talk start still in progress.
        if (talkOpened) {
            int windowIndex = videoView.getSelectedWinID();
            if (videoView.isTalking(windowIndex)) {
                closeTalk(windowIndex);
            } else {
                videoView.stopTalk(windowIndex);
            }
        }
        super.onPause();
    }

    
    /**
     * onOff true marks an RTSP auth failure; false marks a video key error and clears the stored
     * password of an LCChannel. In both cases the window is kept from playing, and an open key
     * dialog for this window is refreshed with the new state.
     */
    @Override
    public void onAuthRequired(int winId, boolean onOff) {
        PlaybackCamera camera = videoView.getCamera(winId);
        if (camera instanceof LCChannel) {
            if (!onOff) {
                ((ChannelCapabilities) camera).setPassword("");
            }
            DHChannel channel = ((DHChannel) videoView.getObjectProperty(winId, "channelInfo"));
            ((PlaybackPresenter) videoController).setCover(winId, (null == channel ? null : channel.getPicUrl()));
        }
        videoView.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
        videoView.setBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", onOff);
        videoView.setBooleanProperty(winId, "lc.player.property.VIDEO_KEY_ERROR", !onOff);
        VideoEncryptInputDialog dialog = PlayDialogHelper.getEncryptInputDialog(getActivity());
        if (null != dialog && dialog.isVisible() && winId == dialog.getWinId()) {
            DHDevice device = ((DHDevice) videoView.getObjectProperty(winId, "deviceInfo"));
            String sn = null == device ? "" : device.getDeviceId();
            PlayDialogHelper.refreshEncryptDialog(getActivity(), winId,
                    PlayDialogHelper.getEncryptTip(sn), onOff);
        }
    }

    @Override
    public void onWindowAuthState(int windowIndex, int failedCode, boolean forcedOriginalStream) {
        handleNetworkAction(codeUnmuteStream, windowIndex);
    }

    
    /**
     * Closes the key dialog for this window and clears a pending key error. For LCChannel windows
     * it saves the key under the device serial and reloads.
     */
    @Override
    public void onWindowPlaying(int windowIndex) {
        PlayDialogHelper.closeEncryptDialog(getActivity(), windowIndex);
        PlaybackCamera camera = videoView.getCamera(windowIndex);
        if (null == camera) {
            return;
        }

        String encryptionKey = ((ChannelCapabilities) camera).getPassword();
        String deviceSN = ((PlayCommandTarget) camera).getDeviceSn();

        if (videoView.getBooleanProperty(windowIndex, "lc.player.property.VIDEO_KEY_ERROR")) {
            videoView.setBooleanProperty(windowIndex, "lc.player.property.VIDEO_KEY_ERROR", false);
        }

        if (camera instanceof LCChannel) {
            UnifiedApi.getDeviceProvider().savePassword(deviceSN, encryptionKey, true);
            videoView.reload(windowIndex);
        }

        // This is the deferred talk start queued by playPreviewStream. The flag is cleared first
        // so a second success callback does not start talk twice; onStreamStarted does the same,
        // and whichever arrives first consumes it.
        if (waitingForStream) {
            waitingForStream = false;
            videoView.pauseAudio();
            videoView.startTalk(windowIndex, null != deviceInfo && deviceInfo.isMultiDevice(),
                    MediaPlayFuncSupportUtils.hasUnsetEncryptKey(channelInfo, deviceInfo), talkAutoOpen);
        }
    }

    @Override
    public void onPlayError(int windowIndex, String errorCode, int type) {
        PlayDialogHelper.closeEncryptDialog(getActivity(), windowIndex);
    }

    @Override
    public void onStreamStarted(int winId) {
        DHDevice device;
        // A paused window resumes as soon as its stream starts.
        if (videoView.isPaused(winId)) {
            videoView.resume(winId);
        }
        // Same deferred talk start as in onPlaySuccess; whichever callback arrives first consumes
        // waitingForStream.
        if (waitingForStream) {
            waitingForStream = false;
            videoView.pauseAudio();
            device = null == deviceInfo ? null : deviceInfo;
            videoView.startTalk(winId, null != device && deviceInfo.isMultiDevice(),
                    MediaPlayFuncSupportUtils.hasUnsetEncryptKey(channelInfo, deviceInfo), talkAutoOpen);
        }
    }

    @Override
    public void onTalkResult(final int windowIndex, final String errorCode, final int type) {
        if (!isViewActive()) {
            return;
        }

        // A type 5 result with code "4000" is ignored entirely; the progress dialog stays until a
        // later result.
        if (((type == 5) && TextUtils.equals(errorCode, "4000"))) {
            return;
        }

        dismissProgress();
        final DHChannel channel = (DHChannel) videoView.getObjectProperty(windowIndex, "channelInfo");
        final DHDevice device = (DHDevice) videoView.getObjectProperty(windowIndex, "deviceInfo");
        answerView.setEnabled(true);
        answerView.setAlpha(1.0f);
        // These three code and type pairs are treated as a successful talk open; every other
        // result goes to finishTalkWithError with a toast.
        if ((TextUtils.equals(errorCode, "4") && type == 0)
                || (TextUtils.equals(errorCode, "0") && type == 3)
                || (TextUtils.equals(errorCode, "1000") && type == 5)){
            ((VideoPlayerPresenter) videoController).showTalkView(windowIndex, (LCSDK_Talk.getCurStreamMode() == 0));
            // A success that arrives after the page left the resumed state is torn down without a
            // toast, so talk does not stay open while paused.
            if (!isResumed()) {
                finishTalkWithError(windowIndex, errorCode, type, false);
            } else {
                showIconToastText(videoView.getResources().getString(R.string.device_mid_open_talk_success));
                PlayDialogHelper.markTalkStarted(videoView, windowIndex, "p2pTalk");
                // Audio, sampling and the TALK_OPENED flag are set only for the selected window,
                // and only when it is an LCChannel.
                if (windowIndex == videoView.getSelectedWinID()) {
                    PlaybackCamera camera = videoView.getCamera(windowIndex);
                    if (camera instanceof LCChannel) {
                        boolean hasUnsetEncryptKey = MediaPlayFuncSupportUtils.hasUnsetEncryptKey(channel, device);
                        videoView.startTalkAudio(windowIndex, hasUnsetEncryptKey, true);
                        DHDevice deviceInfo = this.deviceInfo;
                        LCSDK_Talk.playSound();
                        LCSDK_Talk.startSampleAudio();
                        videoView.setBooleanProperty(windowIndex, "TALK_OPENED", true);
                        landscapeOpenTalkView.setSelected(true);
                        landscapeOpenTalkView.setEnabled(true);
                        openTalkView.setSelected(true);
                        openTalkView.setEnabled(true);
                    }
                }
            }
        } else { // Error
            finishTalkWithError(windowIndex, errorCode, type, true);
        }
    }

    /**
     * Resets TALK_OPENED and re-enables both talk buttons. When showErrorText is true it shows a
     * toast chosen by type and code, then tears talk down.
     */
    private void finishTalkWithError(int windowIndex, String errorCode, int type, boolean showErrorText) {
        videoView.setBooleanProperty(windowIndex, "TALK_OPENED", false);
        openTalkView.setEnabled(true);
        openTalkView.setSelected(false);
        landscapeOpenTalkView.setSelected(false);
        landscapeOpenTalkView.setEnabled(true);

        if (showErrorText) {
            if (type == 0) {
                if (TextUtils.equals(errorCode, "7")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_talk_key_error));
                } else if (TextUtils.equals(errorCode, "10")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_be_answering));
                } else if (TextUtils.equals(errorCode, "11")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_answer_failed));
                } else {
                    showIconToastText(videoView.getResources().getString(R.string.play_module_video_preview_talk_failed));
                }
            } else if (type == 99) {
                if (TextUtils.equals(errorCode, "13800")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_answer_failed));
                } else if (TextUtils.equals(errorCode, "13801")) {
                    showIconToastRes(R.string.play_call_be_answering);
                } else {
                    showToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else if (type == 5) {
                if (TextUtils.equals(errorCode, "1000005")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_talk_key_error));
                } else if (TextUtils.equals(errorCode, "503009")) {
                    showToastRes(R.string.play_call_be_answering);
                } else if (TextUtils.equals(errorCode, "503008")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_answer_failed));
                } else {
                    showToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else {
                showIconToastText(videoView.getResources().getString(R.string.play_module_video_preview_talk_failed));
            }
        }
        // The teardown matches closeTalk; unmuteAll undoes the muteAll done before talk started.
        videoView.stopTalk(windowIndex);
        closeRtspTalk(windowIndex);
        videoView.resumeAudio();
        ((VideoPlayerPresenter) videoController).hideTalkView(windowIndex);
    }

    /**
     * Closes talk on a window and restores the audio muted by startTalk or toggleTalk. TALK_OPENED
     * is not cleared here: toggleTalk clears it before calling, and onResume relies on it staying
     * set after onPause.
     */
    private void closeTalk(int windowIndex) {
        videoView.stopTalk(windowIndex);
        closeRtspTalk(windowIndex);
        videoView.resumeAudio();
        ((VideoPlayerPresenter) videoController).hideTalkView(windowIndex);
        showIconToastText(getString(R.string.play_module_video_close_talk));
        openTalkView.setSelected(false);
        openTalkView.setEnabled(true);
        landscapeOpenTalkView.setSelected(false);
        landscapeOpenTalkView.setEnabled(true);
    }

    @Override
    public void onTalkWindowChanged(int windowIndex,int code) {
        PlayDialogHelper.switchTalkWindow("p2pTalk", windowIndex, videoView, code);
    }

    public void closeRtspTalk(int windowIndex) {
        PlayDialogHelper.stopTalkStream(videoView, windowIndex, "p2pTalk", "rtsp");
    }

    /**
     * Leaves full screen first, then stops talk on the selected window. If SettingsUtils reports
     * the app as not launched, the launcher starts it before this activity finishes; with no
     * activity attached it only launches.
     */
    private void finishCall() {
        if (fullScreen) {
            setOrientationLocked(false);
            setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        int selected = videoView.getSelectedWinID();
        videoView.stopTalk(selected);

        if(!SettingsUtils.isAppLaunched()) {
            AppLauncher.getInstance(getContext()).launch();
        }
        if(getActivity()==null){
            return;
        }
        getActivity().finish();
    }

    @Override
    public void onWindowRestart(int index) {
        // A window without a camera is also retried; STOP_BY_USER is cleared before the network
        // check resumes play.
        PlaybackCamera camera = videoView.getCamera(index);
        if (null == camera || camera instanceof LCChannel) {
            videoView.setBooleanProperty(index, "lc.player.property.STOP_BY_USER", false);
            handleNetworkAction(codeResumeStream, index);
        }
    }

    @Override
    public void onWindowLoading(int index) {
        // Retries only when the window reports it can play.
        if (!videoView.canPlay(index)) {
            return;
        }
        handleNetworkAction(codeResumeStream, index);
    }

    @Override
    public void onEncryptKeyEmpty(int index) {
        handleNetworkAction(codeMuteStream, index);
    }

    /**
     * While the fragment is added, back never leaves the call page: it closes the key dialog,
     * leaves landscape, or is swallowed in portrait. The call ends only through hang up, refuse, a
     * voice reply, the timeout or events.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (PlayDialogHelper.isEncryptInputDialogShowing(getActivity())) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return true;
        }
        if (!isAdded()) {
            return false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOrientationLocked()) {
                toggleLock();
            }
            UnifiedApi.getStatistics().onEvent("A03_realPlay_fullScreen_switch","A03_realPlay_fullScreen_switch");
            switchToPortrait();
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the talk state controller registered in playPreviewStream and drops the popup
        // so a new one is built next time.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        MediaPlayerManager.getInstance().unregister();
        if (null != ringtonePopup) {
            ringtonePopup.dismiss();
            ringtonePopup = null;
        }
        super.onDestroy();
    }

    @Override
    protected CommonTitle createTitleBar(View contentView) {
        // There is no shared title; this page updates its own portrait and landscape titles.
        return null;
    }

    /** The call's buttons as before an answer. */
    private void resetPlayback() {
        answerView.setEnabled(true);
        answerView.setAlpha(1.0f);
        openTalkView.setSelected(false);
        landscapeOpenTalkView.setSelected(false);
    }

    /** Shows the bars of the orientation the screen is in. */
    private void refreshControls() {
        applyOrientation(getResources().getConfiguration());
    }

}
