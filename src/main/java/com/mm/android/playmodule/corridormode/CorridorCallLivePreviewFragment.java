/*
 * Runs an incoming door-station call screen: it rings, plays live video from the calling channel,
 * and lets the user answer, refuse, hang up, switch two-way talk on and off, and unlock the door
 * by holding a button. loadChannels turns the channel ids from the fragment arguments into player
 * channels. Once a window loads, onWindowLoaded and updateSelectedWindow fill currentDeviceId,
 * currentDevice, currentChannel and talkType, which the answer, talk and unlock paths all read.
 * Answering goes either through the call service or straight to talk, depending on talkType, and a
 * talk start can be held in waitingForPlay until onPlayReady or onPlayRecovered. A handler message
 * ends the call 30 seconds after setup unless a click, an unlock press or an open talk stops it.
 */
package com.mm.android.playmodule.corridormode;

import android.Manifest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.error.ErrorTipHelper;
import com.mm.android.mobilecommon.eventbus.event.PlaybackEvent;
import com.mm.android.mobilecommon.utils.ActivityUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.SinglePlayActivity;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.CallPresenter;
import com.mm.android.playmodule.player.PlaybackPresenter;
import com.mm.android.playmodule.player.VideoPlayerPresenter;
import com.mm.android.playmodule.player.config.CoverPresenterBuilder;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.media.ControllerManager;
import com.mm.android.playmodule.media.MediaPresenter;
import com.mm.android.playmodule.media.PlayCallback;
import com.mm.android.playmodule.media.TalkActionCallback;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.liveplaybackmix.event.CallEvent;
import com.mm.android.playmodule.ui.CountNumberImageView;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayChannelFactory;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener, password-dialog callback, controller listener and player
 * callback, so the video view reports window, auth and talk events straight into the methods
 * below.
 */
public class CorridorCallLivePreviewFragment extends MediaPlayBaseFragment implements View.OnClickListener, VideoEncryptInputDialog.Callback, ControllerManager.ControllerListener, PlayCallback {
    // views
    private TextView subTitleView;

    /**
     * Shown only before answering; showAnsweringState hides it along with answerView and reveals
     * hangUpView, openTalkView and openLockView.
     */
    private TextView refuseView;

    // 开启语音对讲
    private ImageView openTalkView;

    // 开门
    private TextView openLockView;

    // 接听
    private TextView answerView;

    // 挂断
    private TextView hangUpView;

    // 开锁倒计时视图容器
    private LinearLayout countLayout;

    // 开锁倒计时控件
    private CountNumberImageView countNumberView;

    // 开锁倒计数字表示
    private TextView countNumberText;

    /**
     * Action strings sent through sendCallAction: answer only on the NORMAL talk path, refuse on
     * every accepted refuse click, and hangup only when talkType is NORMAL.
     */
    private final String answerAction = "answer";

    private final String refuseAction = "refuse";

    private final String hangupAction = "hangup";

    /**
     * countdownMessage steps the hold-to-unlock count once per second, and timeoutMessage ends an
     * unanswered call; handleMessage switches on both.
     */
    private final int countdownMessage = 1298;

    private final int timeoutMessage = 1297;

    /**
     * Time of the last ACTION_DOWN on the unlock button; the final countdown step measures the
     * hold against it.
     */
    private long pressStartTime = 0;

    /**
     * Filled by initViews from the arguments and read by loadChannels; stays empty when neither
     * argument is given, so the view gets an empty channel list.
     */
    private List<String> channelUuids;

    /**
     * Before each new request the previous callback is cancelled and a fresh instance takes its
     * place.
     */
    private MessageCallback answerCallback;

    private MessageCallback unlockCallback;

    /**
     * Static, so one player is shared by every instance; prepareRingtone releases any earlier
     * player first, and stopRingtone nulls the field so repeated stops do nothing.
     */
    private static MediaPlayer ringtonePlayer;

    /**
     * Null until updateSelectedWindow finds channel and device info for the selected window;
     * startAnswer treats null as a failed answer.
     */
    private MediaPlayFuncSupportUtils.TalkType talkType;

    /**
     * Set in onWindowLoaded from the loaded channel's device; it is the target of every
     * call-service request and of the talk dialog.
     */
    private String currentDeviceId;

    private DHDevice currentDevice;

    private DHChannel currentChannel;

    /**
     * Read from the NOTIFY_ID argument; stays 0 when that key is absent.
     */
    private int notifyId;

    /**
     * Set when startStream finds the video still loading or stopped on a reuse-capable camera;
     * onPlayReady or onPlayRecovered then starts talk with pendingFlag as its audio-first flag and
     * clears the wait.
     */
    private boolean waitingForPlay;

    private boolean pendingFlag;

    /**
     * Codes passed to dispatchTalkAction; each network-check callback switches on them to restart,
     * resume or stop a window, or to open the talk dialog with the key-error or auth-failed cover.
     */
    private final int actionRestart = 257;

    private final int actionResume = 258;

    private final int actionStop = 259;

    private final int actionTalkOff = 260;

    private final int actionTalkOn = 261;

    /**
     * Set once the answering layout is shown; onPause and onResume touch talk only after this.
     */
    private boolean answered = false;

    public CorridorCallLivePreviewFragment() {

    }

    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        // Delegates to buildPresenter, which is protected, so a subclass can supply another
        // presenter.
        return buildPresenter(videoView);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Arrives 30 seconds after setup or after a failed answer; the call ends only when the
            // selected window is not in talk, so an open talk keeps the screen.
            case timeoutMessage: {
                if (!isActive()) {
                    return;
                }
                if (!videoView.isTalking(videoView.getSelectedWinID())) {
                    finishCall();
                }
                break;
            }
            case countdownMessage:
                if (!isActive()) {
                    return;
                }
                // counts 3, 2, 1 while the unlock button is held, then unlocks
                if (countNumberText != null && countNumberText.isShown()) {
                    // Each step queues the next one a second later until the text reads 1, so a
                    // press at t=0 shows 3 at 0 ms, 2 at 1000 ms, 1 at 2000 ms and reaches the
                    // unlock step at about 3000 ms; releasing early removes the queued step.
                    if (!countNumberText.getText().equals("1")) {
                        getHandler().sendEmptyMessageDelayed(countdownMessage, 1000);
                    }
                    if (countNumberText.getText().equals("3")) {
                        countNumberText.setText("2");
                    } else if (countNumberText.getText().equals("2")) {
                        countNumberText.setText("1");
                    } else if (countNumberText.getText().equals("")) {
                        countNumberText.setText("3");
                    } else if (countNumberText.getText().equals("1")) {
                        // The elapsed hold time guards the request: it goes out only when at least
                        // 3000 ms have passed since pressStartTime, and the count view is reset
                        // either way.
                        long timeM = System.currentTimeMillis() - pressStartTime;
                        countLayout.setVisibility(View.GONE);
                        countNumberView.reset();
                        if (timeM >= 3000) {
                            if (unlockCallback != null) {
                                unlockCallback.cancel();
                                unlockCallback = null;
                            }
                            // The reply restores the button, closes the progress dialog and shows
                            // a toast: what 1 reports the result through a Boolean obj, while for
                            // other replies arg1 14800 gets the plain unlock-failed text and other
                            // codes are looked up by ErrorTipHelper.
                            unlockCallback = new MessageCallback() {
                                @Override
                                public void handleBusiness(Message msg) {
                                    if (!isActive()) {
                                        return;
                                    }
                                    if (CorridorCallLivePreviewFragment.this.openLockView != null) {
                                        CorridorCallLivePreviewFragment.this.openLockView.setAlpha(1);
                                    }
                                    dismissProgress();
                                    if (msg.what == 1) {
                                        if ((Boolean) msg.obj) {
                                            showIconToastRes(R.string.play_call_unlock_success);
                                        } else {
                                            showIconToastRes(R.string.play_call_unlock_failed);
                                        }
                                    } else {
                                        if (msg.arg1 == 14800) {
                                            showIconToastRes(R.string.play_call_unlock_failed);
                                        } else {
                                            showIconToastRes(ErrorTipHelper.getTipRes(msg.arg1));
                                        }
                                    }
                                }
                            };
                            // A cancelable progress dialog covers the request; unlockCallback
                            // dismisses it.
                            showLayoutDialog(R.layout.play_module_common_progressdialog_layout);
                            setProgressCancelable(true);
                            UnifiedApi.getCallService().unlockDoor(currentDeviceId, unlockCallback);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_module_fragment_corridor_call_layout, null);
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    protected CommonTitle createTitleBar(View rootView) {
        return (CommonTitle) rootView.findViewById(R.id.common_title);
    }

    @Override
    protected LCVideoView createVideoView(View rootView) {
        return (LCVideoView) rootView.findViewById(R.id.video_view);
    }

    @Override
    protected void bindTitleListener(CommonTitle commonTitle) {
        super.bindTitleListener(commonTitle);
        // updateSelectedWindow later replaces this title text with the channel name.
        commonTitle.initView(0, 0, R.string.play_module_media_play_live_preview_title);
        commonTitle.setVisibleBottom(View.GONE);
        commonTitle.setTextColorCenter(R.color.c43);

    }

    @Override
    protected void bindVideoView(LCVideoView videoView) {
        ((MediaPresenter) getPlayPresenter()).bindVideo(videoView, this, true, true);
    }

    @Override
    protected void initSubViews(View parentView) {
        countNumberView = (CountNumberImageView) parentView.findViewById(R.id.iv_count_number);
        openLockView = (TextView) parentView.findViewById(R.id.open_lock);
        refuseView = (TextView) parentView.findViewById(R.id.refuse);
        answerView = (TextView) parentView.findViewById(R.id.answer);
        hangUpView = (TextView) parentView.findViewById(R.id.hang_up);
        openTalkView = (ImageView) parentView.findViewById(R.id.open_talk);
        subTitleView = (TextView) parentView.findViewById(R.id.sub_title);


        countLayout = (LinearLayout) parentView.findViewById(R.id.rl_count_view);
        // Hidden until the unlock button is pressed; the countdown and release paths hide it
        // again.
        countLayout.setVisibility(View.GONE);
        countNumberText = (TextView) parentView.findViewById(R.id.tv_count_number);
        openLockView.setOnClickListener(this);
        openLockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press stops the ring and the auto-hangup timer first, so holding to unlock
                // never lets the call time out; if the count view is already shown, the press is
                // consumed and ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stopRingtone();
                    if (getHandler() != null) {
                        getHandler().removeMessages(timeoutMessage);
                    }
                    if (countNumberView.isShown()) return true;
                    openLockView.setAlpha(0.3f);
                    pressStartTime = System.currentTimeMillis();
                    countLayout.setVisibility(View.VISIBLE);
                    countNumberView.start();
                    countNumberText.setText("");
                    getHandler().removeMessages(countdownMessage);
                    // The text starts blank so that the first message, sent at once, turns it into
                    // 3; earlier queued steps are removed so two counts never run together.
                    getHandler().sendEmptyMessage(countdownMessage);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A release or cancel before the count finishes removes the queued step and
                    // resets the view, so no unlock request goes out; returning true consumes the
                    // event.
                    openLockView.setAlpha(1);
                    getHandler().removeMessages(countdownMessage);
                    countNumberText.setText("");
                    countLayout.setVisibility(View.GONE);
                    countNumberView.reset();
                    return true;
                }
                return false;
            }
        });
        refuseView.setOnClickListener(this);
        answerView.setOnClickListener(this);
        hangUpView.setOnClickListener(this);
        openTalkView.setOnClickListener(this);
        subTitleView.setText(R.string.play_call_bell_calling);
    }

    private void startAnswer() {
        // talkType is null until the selected window's device is known; the answer is reported as
        // failed and the 30 second timeout is re-armed, so the call still ends if no retry
        // follows.
        if (talkType == null) {
            showIconToastRes(R.string.play_call_answer_failed);
            if (getHandler() != null) {
                getHandler().removeMessages(timeoutMessage);
                getHandler().sendEmptyMessageDelayed(timeoutMessage, 30000);
            }
            return;
        }
        if (answerCallback != null) {
            answerCallback.cancel();
            answerCallback = null;
        }
        // Reply for the NORMAL path: success switches to the answering layout with audioFirst
        // false, while a false result or an error re-arms the timeout; error arg1 14800 and 14801
        // get fixed texts and other codes go through ErrorTipHelper.
        answerCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isActive()) {
                    return;
                }
                answerView.setAlpha(1);
                answerView.setEnabled(true);
                dismissProgress();
                if (msg.what == 1) {
                    if ((Boolean) msg.obj) {
                        showAnsweringState(false);
                    } else {
                        showIconToastRes(R.string.play_call_answer_failed);
                        if (getHandler() != null)
                        {
                            getHandler().removeMessages(timeoutMessage);
                            getHandler().sendEmptyMessageDelayed(timeoutMessage, 30000);
                        }
                    }
                } else {
                    if (getHandler() != null)
                    {
                        getHandler().removeMessages(timeoutMessage);
                        getHandler().sendEmptyMessageDelayed(timeoutMessage, 30000);
                    }
                    if (msg.arg1 == 14800) {
                        showIconToastRes(R.string.play_call_answer_failed);
                    } else if (msg.arg1 == 14801) {
                        showIconToastRes(R.string.play_call_be_answering);
                    } else {
                        showIconToastRes(ErrorTipHelper.getTipRes(msg.arg1));
                    }
                }
            }
        };
        // On the NORMAL path answerCallback releases the dialog and the disabled answer button.
        // The RTSP and HTTP paths answer by starting talk at once with audioFirst true, and
        // onTalkResult releases them there.
        showLayoutDialog(R.layout.play_module_common_progressdialog_layout);
        setProgressCancelable(true);
        answerView.setEnabled(false);
        answerView.setAlpha(0.3f);
        switch (talkType) {
            case NORMAL:
                UnifiedApi.getCallService().sendCallAction(currentDeviceId, answerAction, answerCallback);
                break;
            case CALL_BY_RTSP:
                showAnsweringState(true);
                break;
            case CALL_BY_HTTP:
                showAnsweringState(true);
                break;
            default:
                break;
        }
    }

    private void showAnsweringState(boolean audioFirst) {
        answerView.setVisibility(View.GONE);
        refuseView.setVisibility(View.GONE);
        hangUpView.setVisibility(View.VISIBLE);
        openTalkView.setVisibility(View.VISIBLE);
        openLockView.setVisibility(View.VISIBLE);
        subTitleView.setText(R.string.play_call_bell_answering);
        // answered gates the talk handling in onPause and onResume.
        answered = true;
        startCallTalk(audioFirst);
    }

    private void openTalk() {
        int curWindowId = videoView.getSelectedWinID();
        boolean isTalking = videoView.isTalking(curWindowId);
        // Toggle: an active talk is closed; otherwise talk is prepared and started with audioFirst
        // false, and onTalkResult later re-enables and selects the button.
        if (isTalking) {
            // Cleared before closing so that onResume does not reopen a talk the user switched
            // off.
            videoView.setProperty(curWindowId, "TALK_OPENED", false);
            closeTalk(curWindowId);
        } else {
            showLayoutDialog(R.layout.play_module_loading_dialog_layout);
            videoView.setProperty(curWindowId, "TALK_OPENED", false);
            setProgressCancelable(true);
            answerView.setEnabled(false);
            videoView.prepareTalk();
            openTalkView.setSelected(false);
            openTalkView.setEnabled(false);
            startStream(false);
        }
    }

    /**
     * Same start sequence as the off branch of openTalk, but it passes audioFirst through and
     * keeps the answer button disabled until onTalkResult.
     */
    private void startCallTalk(boolean audioFirst) {
        int curWindowId = videoView.getSelectedWinID();
        videoView.setProperty(curWindowId, "TALK_OPENED", false);
        showLayoutDialog(R.layout.play_module_loading_dialog_layout);
        setProgressCancelable(true);
        answerView.setEnabled(false);
        openTalkView.setEnabled(false);
        openTalkView.setSelected(false);
        videoView.prepareTalk();
        startStream(audioFirst);
    }

    private void startStream(boolean b) {
        int selectedId = videoView.getSelectedWinID();
        // Registers this fragment with ControllerManager for the selected window; onDestroy
        // unregisters it.
        ControllerManager.getInstance().register(getActivity(), this, selectedId);
        PlaybackCamera camera = videoView.getCamera(selectedId);
        // When the camera reports reuse support 1 and its video is loading or stopped, talk is
        // held back: the flag goes into pendingFlag and onPlayReady or onPlayRecovered completes
        // the start.
        if (camera.isReuseSupport() == 1 && (PlayState.LOADING == videoView.getPlayState(selectedId) || PlayState.STOPPED == videoView.getPlayState(selectedId))) {
            waitingForPlay = true;
            pendingFlag = b;
        } else {
            waitingForPlay = false;
            pendingFlag = b;
            // The multi-device argument is false when currentDevice is null.
            videoView.startTalk(selectedId, currentDevice != null && currentDevice.isMultiDevice(), MediaPlayFuncSupportUtils.isStreamTalkSupported(currentChannel, currentDevice), b);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int btId = v.getId();
        // A fast repeat is only tracked, so neither the ring nor the timeout is touched.
        if (ClickUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Every accepted click silences the ring and cancels the auto-hangup timer, including
        // answer and talk clicks that then wait for the permission result.
        stopRingtone();
        if (getHandler() != null) {
            getHandler().removeMessages(timeoutMessage);
        }
        if (btId == R.id.hang_up) {
            // The hangup action is sent only on the NORMAL path, while refuse below is sent
            // whatever talkType is; both then close the activity.
            if (MediaPlayFuncSupportUtils.TalkType.NORMAL == talkType) {
                UnifiedApi.getCallService().sendCallAction(currentDeviceId, hangupAction, null);
            }
            LCSDK_Talk.stopSampleAudio();
            finishCall();
        } else if (btId == R.id.refuse) {
            UnifiedApi.getCallService().sendCallAction(currentDeviceId, refuseAction, null);
            finishCall();
        } else if (btId == R.id.answer) {
            // Answer and talk both need RECORD_AUDIO; the action runs only from onGranted.
            permissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startAnswer();
                }
            });
        } else if (btId == R.id.open_talk) {
            permissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    openTalk();
                }
            });
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * prepareRingtone builds a fresh looping player each time, so a second call replaces the first
     * player instead of stacking another.
     */
    private void startRingtone() {
        prepareRingtone();
        ringtonePlayer.start();
    }

    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Stops the view's talk, notifies the RTSP talk listener, finishes talk, then clears the
     * button and lets the presenter update. TALK_OPENED is left as it is, which lets onResume
     * reopen a talk closed by onPause.
     */
    private void closeTalk(int windowId) {
        videoView.stopTalk(windowId);
        showRtspTalk(windowId);
        videoView.finishTalk();
        openTalkView.setSelected(false);
        ((VideoPlayerPresenter) videoController).onTalkClosed(windowId);
        showCustomToast(getString(R.string.play_module_video_close_talk), R.drawable.play_module_toast_talk_off);
        openTalkView.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        getHandler().removeMessages(timeoutMessage);
        stopRingtone();
        // Pairs with the flag set to true in initViews.
        LCConfiguration.isCallPlaying = false;
        super.onDestroyView();
    }

    @Subscribe
    public void onCallFinishEvent(CallEvent event) {
        // Events posted with SinglePlayActivity as their source are ignored; any other source ends
        // this call the same way the hang-up button does.
        String cls = event.getSourceName();
        if (!cls.equals(SinglePlayActivity.class.getName())) {
            showToastRes(R.string.play_call_ended);
            if (MediaPlayFuncSupportUtils.TalkType.NORMAL == talkType) {
                UnifiedApi.getCallService().sendCallAction(currentDeviceId, hangupAction, null);
            }
            LCSDK_Talk.stopSampleAudio();
            finishCall();
        }
    }

    private void prepareRingtone() {
        stopRingtone();
        ringtonePlayer = MediaPlayer.create(getContext(), R.raw.play_call_bell);
        // Plays on the music stream and loops until stopRingtone.
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ringtonePlayer.setLooping(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadChannels runs last, after data refresh and presenter init, and hands the built
        // channels to the video view.
        refreshData();
        ((MediaPresenter) getPlayPresenter()).init();
        loadChannels();
    }

    private void loadChannels() {
        List<LCChannel> lcChannels = new ArrayList<>();
        // Device id of the previous channel, used to decide whether the next channel can share its
        // LCDevice.
        String channelUuid = "";
        DHChannel dhChannel;
        DHDevice dhDevice;
        LCDevice lcDevice = null;
        for (String uuid : channelUuids) {
            try {
                DeviceCacheManager proxy = UnifiedApi.getDeviceCacheManager();
                // Without a cache manager nothing is loaded and setChannels is never reached.
                if (proxy == null) {
                    showToastText("ARoute Error!!!");
                    return;
                }
                // Each uuid is split into device serial and channel index; a NumberFormatException
                // skips only that uuid and leaves the sharing state unchanged.
                dhChannel = proxy.getChannel(ChannelUuidUtils.parseDeviceSn(uuid), ChannelUuidUtils.parseChannelIndex(uuid));
                if (dhChannel != null) {
                    dhDevice = proxy.getDevice(dhChannel.getDeviceId());
                } else {
                    dhDevice = null;
                }
                // A channel or device missing from the cache is skipped and breaks the sharing
                // chain, so the next channel gets its own LCDevice.
                if (dhChannel == null || dhDevice == null) {
                    lcDevice = null;
                    channelUuid = "";
                    continue;
                }
                // channels of the same multi-channel device share one LCDevice
                if (!dhDevice.isMultiDevice() || !dhDevice.getDeviceId().equals(channelUuid)) {
                    // For channels 0 and 1 of one multi-channel device, the first builds an
                    // LCDevice and the second reuses it; on a single-channel device every channel
                    // builds a new one.
                    lcDevice = new LCDevice(dhDevice.getDeviceId(), dhChannel.isStreamEncrypt(), dhChannel.getDeviceId(), dhDevice.getSalt());
                }
                lcChannels.add(PlayChannelFactory.createChannel(lcDevice, dhChannel, dhDevice));
                channelUuid = dhDevice.getDeviceId();

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        videoView.setChannels(lcChannels);
    }

    @Override
    public void onWindowLoaded(int id) {
        PlaybackCamera channel = videoView.getCamera(id);
        if (channel == null) {
            return;
        }
        try {
            // The player's serial and index are looked up again in the device cache; any exception
            // here goes to the default cover.
            DHChannel dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(((PlayCommandTarget) channel).getDeviceSn(), ((PlayCommandTarget) channel).getChannelIndex() + "");
            if (dhChannel != null) {
                DHDevice dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId());
                if (dhDevice != null) {
                    // currentDeviceId takes the device of whichever window loaded last, whether or
                    // not it is selected.
                    currentDeviceId = dhDevice.getDeviceId();
                    if (channel instanceof LCChannel) {
                        // For a player channel the offline state is ignored and the presenter
                        // takes over the channel; only the selected window then updates the title
                        // and talkType.
                        videoView.setProperty(id, "OFF_LINE_STATE_IGNORE", true);
                        ((MediaPresenter) getPlayPresenter()).onChannelLoaded(dhChannel, dhDevice, videoView);
                        if (id == videoView.getSelectedWinID()) {
                            updateSelectedWindow(id, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ((PlaybackPresenter) videoController).showDefaultCover(id, R.drawable.play_module_common_defaultcover_full);
            if (id == videoView.getSelectedWinID()) {
                setTitleText("");
            }
            e.printStackTrace();
        }
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        return new CallPresenter(this, getClass().getSimpleName());
    }

    @Override
    protected void handleDisconnect(String deviceId) {
        ((MediaPresenter) getPlayPresenter()).onDisconnect(videoView, deviceId);
    }

    @Override
    protected void reconnectDevice(String deviceId, String errorCode) {
        ((MediaPresenter) getPlayPresenter()).reconnect(videoView, false);
    }

    @Override
    protected void initViews() {
        channelUuids = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A single CHANNEL_UUID wins over CHANNEL_UUID_ARRAY when both are present.
            if (bundle.containsKey("CHANNEL_UUID")) {
                channelUuids.add(bundle.getString("CHANNEL_UUID"));
            } else if (bundle.containsKey("CHANNEL_UUID_ARRAY")) {
                channelUuids.addAll(bundle.getStringArrayList("CHANNEL_UUID_ARRAY"));
            }
            if (bundle.containsKey("NOTIFY_ID")) {
                notifyId = bundle.getInt("NOTIFY_ID");
            }
        }
        // The ring, the global call-playing flag and the 30 second auto-hangup all start here.
        startRingtone();
        LCConfiguration.isCallPlaying = true;
        getHandler().sendEmptyMessageDelayed(timeoutMessage, 30 * 1000);
    }

    /**
     * Covers on, full screen off; this becomes the videoController that the later casts to
     * PlaybackPresenter and VideoPlayerPresenter depend on.
     */
    protected PlaybackPresenter buildPresenter(LCVideoView videoView) {
        return new VideoPlayerPresenter(videoView, this, this, new CoverPresenterBuilder()
                .setFullScreenEnabled(false)
                .setCoverEnabled(true)
                .setActivity(getActivity())
                .build());
    }

    /**
     * Runs the requested action behind the presenter's network check, which reports back through
     * one of the methods below; each method chooses its work from the same action code.
     */
    private void dispatchTalkAction(final int action, final int windowId) {
        ((MediaPresenter) getPlayPresenter()).runWithNetworkCheck(new TalkActionCallback() {
            @Override
            public void onProceed() {
                // actionTalkOff opens the talk dialog with the key-error cover and returns;
                // actionTalkOn opens it with the auth-failed cover.
                switch (action) {
                    case actionRestart:
                        videoView.restart(windowId);
                        break;
                    case actionResume:
                        videoView.resume();
                        break;
                    case actionStop:
                        videoView.stop(windowId);
                        break;
                    case actionTalkOff: {
                        startTalkOnWindow(windowId, false);
                        return;
                    }
                    case actionTalkOn:
                        startTalkOnWindow(windowId, true);
                        break;
                }
            }

            @Override
            public void onPrepared() {
                CorridorCallLivePreviewFragment.this.refreshData();
            }

            @Override
            public void onResumed() {
                // Every action except actionTalkOff asks the presenter to start talk after
                // resuming.
                if (action != actionTalkOff) {
                    ((MediaPresenter) getPlayPresenter()).startTalk(videoView);
                }
            }

            @Override
            public void onCancel() {
                // Dismissal goes to onCallDismissed on this fragment.
                CorridorCallLivePreviewFragment.this.onCallDismissed();
            }

            @Override
            public void onFinished() {
                switch (action) {
                    case actionRestart:
                        videoView.restart(windowId);
                        break;
                    case actionResume:
                        videoView.resume();
                        break;
                    case actionStop:
                        videoView.stop(windowId);
                        break;
                }
                // After any playback action, PlaybackEvent.active is cleared.
                PlaybackEvent.active = false;
            }

            @Override
            public void onMobileNetwork() {
                // On a mobile network the action still runs, and the restart, resume and stop
                // actions also show the mobile-network tip.
                switch (action) {
                    case actionRestart:
                        videoView.restart(windowId);
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case actionResume:
                        videoView.resume();
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case actionStop:
                        videoView.stop(windowId);
                        showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                        break;
                    case actionTalkOff: {
                        startTalkOnWindow(windowId, false);
                        break;
                    }
                    case actionTalkOn:
                        startTalkOnWindow(windowId, true);
                        break;
                }
            }

            @Override
            public void onNetworkUnusual() {
                // On an unusual network only a restart goes ahead; every other action shows the
                // network tip and does nothing else.
                if (action == actionRestart) {
                    videoView.restart(windowId);
                    showToastRes(R.string.mobile_common_media_play_mobile_network_tip_title);
                } else {
                    showToastRes(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        });
    }

    /**
     * Passes 0 as the dialog argument.
     */
    private void startTalkOnWindow(int id, boolean showDialog) {
        startPreviewWindow(id, 0, showDialog);
    }

    private void startPreviewWindow(int windowId, int argument, boolean showDialog) {
        if (!isActive()) {
            return;
        }
        // showDialog true puts the auth-failed cover on the window behind the dialog, and false
        // puts the key-error cover there.
        if (showDialog) {
            ((PlaybackPresenter) videoController).showAuthFailedCover(windowId);
        } else {
            ((PlaybackPresenter) videoController).showKeyErrorCover(windowId);
        }
        // The ring and auto-hangup stop so the call stays open while the dialog is up.
        stopRingtone();
        if (getHandler() != null) {
            getHandler().removeMessages(timeoutMessage);
        }
        PlayDialogHelper.showTalkDialog(getActivity(), CorridorCallLivePreviewFragment.this, windowId, PlayDialogHelper.encodeDeviceId(currentDeviceId), showDialog, argument);
    }

    @Override
    public void onDismissInputDialog() {
        PlayDialogHelper.dismissDialogs(getActivity());
    }

    @Override
    public void onPasswordEntered(int windowId, String password) {
        UnifiedApi.getReportService().report("common_input_password_unlock_video", "common_input_password_unlock_video");
        DHChannel channel = (DHChannel) videoView.getProperty(windowId, "channelInfo");
        DHDevice device = (DHDevice) videoView.getProperty(windowId, "deviceInfo");
        // Without the channel and device stored for this window, the entered password is dropped.
        if (channel == null || device == null) {
            return;
        }
        ((MediaPresenter) getPlayPresenter()).playWithPassword(videoView, windowId, device, channel, password);
    }

    @Override
    public void onWindowTouched(int windowId, float x, float y) {
        updateSelectedWindow(windowId, true);
    }

    private void setTitleText(String text) {
        getTitleBar().setTitleTextCenter(text);
    }

    private void updateSelectedWindow(int windowId, boolean changed) {
        if (windowId != videoView.getSelectedWinID()) {
            return;
        }
        PlaybackCamera cameraInfo = videoView.getCamera(windowId);
        LogUtils.print("PlayBackManager_tag", "doSelectedAction: " + cameraInfo);
        if (cameraInfo == null) {
            // With no player only currentDevice is cleared; currentChannel and talkType keep their
            // values.
            currentDevice = null;
            return;
        }
        DHChannel dhChannel = (DHChannel) videoView.getProperty(windowId, "channelInfo");
        DHDevice dhDevice = (DHDevice) videoView.getProperty(windowId, "deviceInfo");
        currentChannel = dhChannel;
        currentDevice = dhDevice;
        // Missing info still overwrites currentChannel and currentDevice with null before
        // returning, and talkType keeps its earlier value.
        if (dhChannel == null || dhDevice == null) {
            return;
        }
        String title = dhChannel.getChannelName();
        setTitleText(title);
        talkType = MediaPlayFuncSupportUtils.getTalkType(currentDevice);
    }

    @Override
    public void onResume() {
        int selectedId = videoView.getSelectedWinID();
        // A window that needs resuming goes through the network check first.
        if (videoView.needResume()) {
            dispatchTalkAction(actionResume, selectedId);
        }
        if (answered) {
            int windowId = videoView.getSelectedWinID();
            // TALK_OPENED survives closeTalk in onPause, so a talk open before pausing restarts
            // here with audioFirst false; a talk the user closed or that failed has the flag
            // cleared and stays closed.
            if (videoView.getBooleanProperty(windowId, "TALK_OPENED")) {
                openTalkView.setSelected(false);
                openTalkView.setEnabled(false);
                showLayoutDialog(R.layout.play_module_loading_dialog_layout);
                setProgressCancelable(true);
                videoView.prepareTalk();
                startStream(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        stopRingtone();
        videoView.pause();
        // After answering, an open talk is closed with its toast; otherwise any talk start that is
        // still pending is stopped.
        if (answered) {
            int windowId = videoView.getSelectedWinID();
            if (videoView.isTalking(windowId)) {
                closeTalk(windowId);
            } else {
                videoView.stopTalk(windowId);
            }
        }
        ActivityUtils.restoreOrientation(getActivity());
        super.onPause();
    }


    @Override
    public void onAuthResult(int windowId, boolean success) {
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera instanceof LCChannel) {
            // A failed check clears the password stored on the player channel.
            if (!success) {
                ((ChannelCapabilities) camera).setPassword("");
            }
            DHChannel channel = (DHChannel) videoView.getProperty(windowId, "channelInfo");
            ((PlaybackPresenter) videoController).showCover(windowId, channel == null ? null : channel.getPicUrl());
        }
        // CAN_PLAY is cleared and exactly one of RTSP_AUTH_FAILED and VIDEO_KEY_ERROR is set:
        // success sets the first, failure the second.
        videoView.setProperty(windowId, "lc.player.property.CAN_PLAY", false);
        videoView.setProperty(windowId, "lc.player.property.RTSP_AUTH_FAILED", success);
        videoView.setProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR", !success);
        VideoEncryptInputDialog dialog = PlayDialogHelper.getInputDialog(getActivity());
        // An error dialog appears only when the password dialog is open for this same window.
        if (dialog != null && dialog.isVisible() && windowId == dialog.getWindowId()) {
            DHDevice device = (DHDevice) videoView.getProperty(windowId, "deviceInfo");
            String deviceId = device != null ? device.getDeviceId() : "";
            PlayDialogHelper.showErrorDialog(getActivity(), windowId, PlayDialogHelper.encodeDeviceId(deviceId), success);
        }
    }

    @Override
    public void onTalkOnRequested(int windowId) {
        dispatchTalkAction(actionTalkOn, windowId);
    }

    @Override
    public void onPlayReady(int windowId) {
        PlayDialogHelper.dismissWindowDialog(getActivity(), windowId);
        PlaybackCamera camera = videoView.getCamera(windowId);
        if (camera == null) {
            return;
        }
        String pwd = ((ChannelCapabilities) camera).getPassword();
        String deviceId = ((PlayCommandTarget) camera).getDeviceSn();
        // A successful start clears any earlier key error.
        if (videoView.getBooleanProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR")) {
            videoView.setProperty(windowId, "lc.player.property.VIDEO_KEY_ERROR", false);
        }
        if (camera instanceof LCChannel) {
            // The password the player used is saved for the device serial before the window
            // refreshes.
            UnifiedApi.getPasswordService().savePassword(deviceId, pwd, true);
            videoView.refreshWindow(windowId);
        }
        // A talk held back by startStream starts here once, with the audio-first flag saved in
        // pendingFlag.
        if (waitingForPlay) {
            waitingForPlay = false;
            videoView.prepareTalk();
            videoView.startTalk(windowId, currentDevice != null && currentDevice.isMultiDevice(), MediaPlayFuncSupportUtils.isStreamTalkSupported(currentChannel, currentDevice), pendingFlag);
        }
    }

    @Override
    public void onPlayError(int windowId, String text, int result) {
        PlayDialogHelper.dismissWindowDialog(getActivity(), windowId);
    }

    @Override
    public void onPlayRecovered(int windowId) {
        // A paused window resumes first, then any held-back talk starts as in onPlayReady.
        if (videoView.isPaused(windowId)) {
            videoView.resumeWindow(windowId);
        }
        if (waitingForPlay) {
            waitingForPlay = false;
            videoView.prepareTalk();
            videoView.startTalk(windowId, currentDevice != null && currentDevice.isMultiDevice(), MediaPlayFuncSupportUtils.isStreamTalkSupported(currentChannel, currentDevice), pendingFlag);
        }
    }

    /**
     * Closes the host activity; does nothing once the fragment is detached.
     */
    private void finishCall() {
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Windows with no player, or with a player channel, have STOP_BY_USER cleared and are stopped
     * through the network check; other player types are left alone.
     */
    @Override
    public void onWindowStopped(int windowId) {
        PlaybackCamera cameraInfo = videoView.getCamera(windowId);
        if (cameraInfo == null) {
            videoView.setProperty(windowId, "lc.player.property.STOP_BY_USER", false);
            dispatchTalkAction(actionStop, windowId);
            return;
        }
        if (cameraInfo instanceof LCChannel) {
            videoView.setProperty(windowId, "lc.player.property.STOP_BY_USER", false);
            dispatchTalkAction(actionStop, windowId);
        }
    }

    @Override
    public void onWindowRemoved(int windowId) {
        // Only a window that is still playing gets a stop.
        if (!videoView.isPlaying(windowId)) {
            return;
        }
        dispatchTalkAction(actionStop, windowId);
    }

    /**
     * A reconnect opens the talk dialog with the key-error cover through actionTalkOff.
     */
    @Override
    public void onWindowReconnect(int windowId) {
        dispatchTalkAction(actionTalkOff, windowId);
    }

    /**
     * Back is consumed in both branches, so it never leaves the call from here; an open dialog is
     * dismissed first.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (PlayDialogHelper.isDialogShowing(getActivity())) {
            PlayDialogHelper.dismissDialogs(getActivity());
            return true;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        PlayDialogHelper.dismissDialogs(getActivity());
        ControllerManager.getInstance().unregister();
        super.onDestroy();
    }

    @Override
    public void onTalkParamChanged(int windowId, int mode) {
        PlayDialogHelper.notifyP2pTalk("p2pTalk", windowId, videoView, mode);
    }

    public void showRtspTalk(int windowId) {
        PlayDialogHelper.notifyRtspTalk(videoView, windowId, "p2pTalk", "rtsp");
    }

    @Override
    public void onTalkResult(int windowId, String errorCode, int talkResult) {
        if (!isActive()) {
            return;
        }
        // Closes the dialog from startCallTalk or openTalk and re-enables the answer button for
        // every result.
        dismissProgress();
        DHChannel dhChannel = (DHChannel) videoView.getProperty(windowId, "channelInfo");
        DHDevice dhDevice = (DHDevice) videoView.getProperty(windowId, "deviceInfo");
        answerView.setEnabled(true);
        // Success is errorCode 4 with talkResult 0, or errorCode 0 with talkResult 3; any other
        // pair goes to showTalkError with a toast.
        if ((TextUtils.equals(errorCode, "4") && talkResult == 0) || (TextUtils.equals(errorCode, "0") && talkResult == 3)) {
            ((VideoPlayerPresenter) videoController).showTalkState(windowId, LCSDK_Talk.getCurStreamMode() == 0);
            // A success that arrives while the fragment is not resumed is torn down without a
            // toast.
            if (!isResumed()) {
                showTalkError(windowId, errorCode, talkResult, false);
            } else {
                showIconToastText(videoView.getResources().getString(R.string.device_mid_open_talk_success));
                PlayDialogHelper.notifyTalkOpened(videoView, windowId, "p2pTalk");
                // The button and audio are wired up only for the selected window holding a player
                // channel; for any other window the toast is the only effect.
                if (windowId == videoView.getSelectedWinID()) {
                    PlaybackCamera player = videoView.getCamera(windowId);
                    if (!(player instanceof LCChannel)) {
                        return;
                    }
                    videoView.setProperty(windowId, "TALK_OPENED", true);
                    boolean support = MediaPlayFuncSupportUtils.isStreamTalkSupported(dhChannel, dhDevice);
                    videoView.setTalkAudio(windowId, support, true);
                    DHDevice bec = currentDevice;
                    LCSDK_Talk.playSound();
                    videoView.setProperty(windowId, "TALK_OPENED", true);
                    LCSDK_Talk.startSampleAudio();
                    openTalkView.setSelected(true);
                    openTalkView.setEnabled(true);
                }
            }
        } else {
            showTalkError(windowId, errorCode, talkResult, true);
        }
    }

    private void showTalkError(int windowId, String errorCode, int talkResult, boolean showToast) {
        // Clearing TALK_OPENED keeps onResume from retrying this talk.
        videoView.setProperty(windowId, "TALK_OPENED", false);
        openTalkView.setEnabled(true);
        openTalkView.setSelected(false);
        if (showToast) {
            // The error text is chosen first by talkResult (0, 99, 5 or any other value) and then
            // by errorCode; codes with no match fall back to the generic talk-failed text.
            if (talkResult == 0) {
                if (TextUtils.equals(errorCode, "7")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_talk_key_error));
                } else if (TextUtils.equals(errorCode, "10")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_be_answering));
                } else if (TextUtils.equals(errorCode, "11")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_answer_failed));
                } else {
                    showIconToastText(videoView.getResources().getString(R.string.play_module_video_preview_talk_failed));
                }
            } else if (talkResult == 99) {
                if (TextUtils.equals(errorCode, "13800")) {
                    showIconToastText(videoView.getResources().getString(R.string.play_call_answer_failed));
                } else if (TextUtils.equals(errorCode, "13801")) {
                    showIconToastRes(R.string.play_call_be_answering);
                } else {
                    showToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else if (talkResult == 5) {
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
        // Same teardown sequence as closeTalk, without its toast or its button re-enable.
        videoView.stopTalk(windowId);
        showRtspTalk(windowId);
        videoView.finishTalk();
        ((VideoPlayerPresenter) videoController).onTalkClosed(windowId);
    }
}
