/*
 * Shows a live preview of one device channel so the user can check the picture, steer the camera
 * with an on-screen rudder, and then confirm a linkage setting. newInstance packs the ids and
 * LinkageInfo into arguments, and initViews reads them back and resolves the device and channel
 * from the device cache. onActivityCreated initializes the media presenter, loads the channel and
 * prepares the rudder. Player callbacks turn the setting button and rudder on or off, and only
 * onWindowPlaying enables them. Tapping the setting button sends the linkage request, and on
 * success the LinkageInfo is returned to the hosting activity with RESULT_OK.
 */
package com.mm.android.playmodule.previewsetting.p_linkagevideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Collections;

import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayController;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.contract.view.MediaPlayView;
import com.mm.android.playmodule.media.MediaPresenter;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.LivePresenter;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class LinkageVideoFragment extends MediaPlayBaseFragment implements View.OnClickListener, VideoEncryptInputDialog.EncryptInputListener, MediaPlayView, PlayerListener {

    /**
     * Resolved in initViews and replaced by refreshChannel with a fresh cache copy; it can stay
     * null when arguments are missing, so several methods check it first.
     */
    private DHChannel channel;
    protected DHDevice device;

    private LinkageInfo linkageInfo;
    private Button settingButton;
    private Rudder rudder;
    private String apParentId;
    private String apId;
    private String beLinkageDeviceId;
    private String beLinkageChannelId;
    /**
     * Last direction sent as a continuous move; kept so a stop for that same direction can be sent
     * when the rudder is released.
     */
    private Direction lastDirection;

    /**
     * Callback of the latest PTZ request; sendPtzCommand cancels and replaces it, so at most one
     * is held at a time.
     */
    private MessageCallback ptzCallback;

    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        // The video controller is a VideoPlayerPresenter built with its cover hidden, separate
        // from the LivePresenter returned by createPresenter().
        return createPresenter(videoView);
    }

    /**
     * The keys written here must match those read back in initViews; linkageInfo travels as a
     * Serializable.
     */
    public static LinkageVideoFragment newInstance(String deviceId, String channelId, LinkageInfo linkageInfo, String apParentId, String apId, String beLinkageDeviceId, String beLinkageChannelId) {
        LinkageVideoFragment fragment = new LinkageVideoFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        args.putString("device_id", deviceId);
        args.putSerializable("linkage_info", linkageInfo);
        args.putString("ap_id", apId);
        args.putString("ap_parent_id", apParentId);
        args.putString("be_linkage_device_id", beLinkageDeviceId);
        args.putString("be_linkage_channel_id", beLinkageChannelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        Bundle args = getArguments();
        // Without arguments the method returns before any field is set, so device, channel and
        // linkageInfo stay null.
        if (args == null) {
            return;
        }
        String deviceId = args.getString("device_id");
        String channelId = args.getString("channel_id");

        device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
        linkageInfo = (LinkageInfo)args.getSerializable("linkage_info");
        apParentId = args.getString("ap_parent_id");
        apId = args.getString("ap_id");
        beLinkageDeviceId = args.getString("be_linkage_device_id");
        beLinkageChannelId = args.getString("be_linkage_channel_id");
        // Missing data only asks the activity to finish; this method still returns normally, which
        // is why later code keeps its own null checks.
        if (device == null || channel == null || linkageInfo == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what) {
            case 12291:
                int channelId = msg.arg1;
                // The windows are refreshed in every case, but a replay follows only when the
                // channel was PLAYING and the message object is not "RECEIVE_CAMERA_OPEN_NOTIFY";
                // for example a playing window with a null object gives needReplay true, so
                // refreshChannel reloads the channel and reconnects.
                boolean isNotiErr = "RECEIVE_CAMERA_OPEN_NOTIFY".equals((String)msg.obj);
                boolean needReplay = videoView.getPlayState(channelId) == PlayState.PLAYING && !isNotiErr;
                ((MediaPresenter)getPlayPresenter()).refreshWindows(videoView);
                if(needReplay) {
                    refreshChannel(channelId);
                }
                break;
            case 12292:
                // The button stays disabled until onWindowPlaying enables it again.
                settingButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void handleDisconnect(String info) {
        ((MediaPresenter)getPlayPresenter()).handleDisconnect(videoView, info);
    }

    @Override
    public void reconnectDevice(String sn, String uuid) {
        ((MediaPresenter)getPlayPresenter()).reconnect(videoView, false);
    }

    @Override
    public void initSubViews(View rootView) {
        initControls(rootView);
    }

    @Override
    protected CommonTitle createTitleBar(View rootView) {
        return (CommonTitle)rootView.findViewById(R.id.common_title);
    }

    @Override
    protected void bindTitleListener(CommonTitle titleBar) {
        // Sets the back icon and centered title, then lets the base class finish binding the title
        // bar.
        titleBar.setTitleLeft(R.drawable.mobile_common_title_back);
        titleBar.setTitleTextCenter(R.string.setting_linkage_view);
        super.bindTitleListener(titleBar);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linkage_video, null);
    }

    @Override
    public LCVideoView createVideoView(View v) {
        return (LCVideoView)v.findViewById(R.id.video_view);
    }

    protected PlaybackPresenter createPresenter(LCVideoView view) {
        return (new VideoPlayerPresenter(view, this, this, (new CoverPresenterBuilder()).setCoverVisible(false).setActivity(getActivity()).build()));
    }

    @Override
    public BasePlaybackPresenter createPresenter() {
        // The play presenter is tagged with this class's simple name.
        return new LivePresenter(this, getClass().getSimpleName());
    }

    public PlayController getPlayConfig() {
        // The cast relies on createVideoController having returned a presenter that implements
        // PlayController.
        return (PlayController) getVideoController();
    }

    @Override
    public void bindVideoView(LCVideoView v) {
        ((MediaPresenter)getPlayPresenter()).bindVideoView(v, this, true, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // loadChannels receives a one-element list holding the channel uuid, or an empty list when
        // initViews left the channel null, together with the original arguments.
        super.onActivityCreated(savedInstanceState);
        ((MediaPresenter)getPlayPresenter()).init();
        ((MediaPresenter)getPlayPresenter()).loadChannels(channel == null ? Collections.<String>emptyList() : Collections.singletonList(channel.getUuid()), getArguments());
        // This installs the rudder listener. The next call shows the rudder only
        // when PTZ is supported; INVISIBLE keeps its layout space.
        installRudderListener();
        updateOrientationDetector();
    }

    private void updateOrientationDetector() {
        boolean orientation = MediaPlayFuncSupportUtils.isPtzVisible(channel, device);
        rudder.setVisibility(orientation ? View.VISIBLE : View.INVISIBLE);
    }

    private void installRudderListener() {
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onStartMove() {
            }

            @Override
            public void onDirectionChanged(Direction direction) {
                // A null direction after a move means release: a short Stop is sent for the last
                // direction and it is cleared. A new direction sends a long Move, and a repeated
                // one sends nothing; for example UP, UP, LEFT, null sends Move UP, Move LEFT, Stop
                // LEFT. A null with no last direction sends nothing.
                if (direction == null && lastDirection != null) {
                    sendPtzCommand(lastDirection, PtzReqParams.Duration.Short, true);
                    lastDirection = null;
                } else if (direction != lastDirection) {
                    lastDirection = direction;
                    sendPtzCommand(lastDirection, PtzReqParams.Duration.Long, false);
                }
            }

            @Override
            public void onDirectionClicked(Direction direction) {
                // A tap sends a single short Move with no following Stop.
                sendPtzCommand(direction, PtzReqParams.Duration.Short, false);
            }

            @Override
            public void onStopMove() {

            }
        });
    }

    private void sendPtzCommand(Direction direction, PtzReqParams.Duration action, boolean isDoubleOperation) {
        // Cancel the previous request's callback before starting a new one.
        if (ptzCallback != null) {
            ptzCallback.cancel();
            ptzCallback = null;
        }

        // The reply handler does nothing; the object exists so the next command can cancel it.
        ptzCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
            }
        };
        // The statistics event is recorded for every command, stops included.
        UnifiedApi.getStatistics().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");
        // Built as Move with the converted direction, then the operation is overwritten with Stop
        // when isDoubleOperation is true.
        PtzReqParams ptzReqParams = new PtzReqParams(PtzReqParams.Operation.Move, PlayDialogHelper.toPtzDirection(direction));
        ptzReqParams.setDuration(action);
        ptzReqParams.setOperation(isDoubleOperation ? PtzReqParams.Operation.Stop : PtzReqParams.Operation.Move);
        // With a null channel no request is sent, though the event is still recorded and the
        // callback still replaced.
        if (channel != null) {
            UnifiedApi.getDeviceProvider().controlPtz(channel.getUuid(), ptzReqParams, ptzCallback);
        }
    }

    private void initControls(View v) {
        settingButton = (Button)v.findViewById(R.id.setting_btn);
        // Both controls start disabled and are enabled only by onWindowPlaying.
        settingButton.setEnabled(false);
        settingButton.setOnClickListener(this);

        rudder = (Rudder) v.findViewById(R.id.rudder);
        rudder.setRudderEnabled(false);
    }


    @Override
    public void onResume() {
        ((MediaPresenter)getPlayPresenter()).resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        ((MediaPresenter)getPlayPresenter()).pause();
        super.onPause();
    }

    @Override
    public boolean isBackPressBlocked() {
        // While the password dialog is open, Back closes it and consumes the press.
        if (PlayDialogHelper.isEncryptInputDialogShowing(getActivity())) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return true;
        }
        return super.isBackPressBlocked();
    }

    @Override
    public void loadWindowChannel(int channelId) {
        // The channelId is not used; the fragment's single channel is loaded.
        canShowProgress();
    }

    @Override
    public void onPlayStopped(int channelId) {
        settingButton.setEnabled(false);
        rudder.setRudderEnabled(false);
    }

    @Override
    public void onAuthRequired(int channelId, boolean singleChannel) {
        // Marks the window as auth-failed, hides progress and asks for the password, which comes
        // back through onPasswordRequest; device must be non-null here.
        videoView.setProperty(channelId, "lc.player.property.RTSP_AUTH_FAILED", singleChannel);
        dismissProgressDialog();
        PlayDialogHelper.showEncryptDialog(getActivity(), this, channelId, PlayDialogHelper.getEncryptTip(device.getDeviceId()), singleChannel, 0);
        settingButton.setEnabled(false);
    }

    @Override
    public void onPlayError(int channelId, String errorMessage, int errorCode) {
        dismissProgressDialog();
        showDialogWithCode(errorCode);
    }

    @Override
    public void onWindowPlaying(int channelId) {
        // The camera is cast to LCChannel so the password that made playback succeed can be saved
        // for its device.
        PlaybackCamera camera = videoView.getCamera(channelId);
        videoView.setProperty(channelId, "lc.player.property.CAN_PLAY", true);
        UnifiedApi.getDeviceProvider().savePassword(((LCChannel)camera).getDeviceId(), ((LCChannel)camera).getDevice().getPassword(), false);
        PlayDialogHelper.closeEncryptDialog(getActivity(), channelId);
        settingButton.setEnabled(true);
        rudder.setRudderEnabled(true);
    }

    @Override
    public void onWindowZoom(int channelId, float showScale, float normalScale) {

    }

    @Override
    public void onPreviewStopped(int channelId) {
        settingButton.setEnabled(false);
        rudder.setRudderEnabled(false);
    }


    private void canShowProgress() {
        // Without a channel, a device or a camera in window 0, only the default cover is shown and
        // nothing is loaded.
        if (channel == null || device == null) {
            showDefaultCover();
            return;
        }

        if (videoView.getCamera(onReportWrong()) == null) {
            showDefaultCover();
            return;
        }

        // The rudder is disabled when the device is offline, the camera is closed, or a shared
        // device lacks videoMonitor, and the device or channel also reports PT or PTZ ability; the
        // window is loaded in either case.
        if ((!device.isOnline() || MediaPlayFuncSupportUtils.isCameraClosed(channel, device) ||
                (device.isShare() && !MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.videoMonitor)))
                && (device.isMultiDevice() && device.hasAbility("PT")
                    || device.hasAbility("PT")
                    || channel.hasAbility("PT")
                    || device.isMultiDevice() && device.hasAbility("PTZ")
                    || device.hasAbility("PTZ")
                    || channel.hasAbility("PTZ"))) {
            rudder.setRudderEnabled(false);
        }
        ((MediaPresenter)getPlayPresenter()).loadWindow(channel, device, videoView);
    }

    /**
     * Sets the default cover on window 0 and refreshes it so the new cover is drawn.
     */
    private void showDefaultCover() {
        ((PlaybackPresenter)videoController).setDefaultCover(onReportWrong(), R.drawable.play_module_common_defaultcover_big);
        ((PlaybackPresenter)videoController).refreshCover(onReportWrong());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The click is tracked for every view, not only the setting button.
        if (v.getId() == R.id.setting_btn) {
            startLinkage();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void startLinkage() {
        // Without linkage info nothing is sent and no progress is shown.
        if (linkageInfo == null) {
            return;
        }
        UnifiedApi.getStatistics().onEvent("F09_device_ap_linkage", "F09_device_ap_linkage");
        showProgress(R.layout.play_module_common_progressdialog_layout);
        // The progress cannot be cancelled, so it stays until the callback dismisses it.
        setProgressCancelable(false);

        DHDevice beLinkDevice = UnifiedApi.getDeviceCacheManager().getDevice(beLinkageDeviceId);
        MessageCallback callback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // Replies that arrive after the view is gone are dropped, so no dialog or toast
                // touches a dead view.
                if(!LinkageVideoFragment.this.isViewActive()) {
                    return;
                }
                LinkageVideoFragment.this.dismissProgressDialog();
                // what == 1 carries a boolean in obj; a false result only dismisses the progress.
                // Any other what carries an error code in arg1.
                if (msg.what == 1) {
                    boolean isSuccess = (boolean)msg.obj;
                    if (isSuccess) {
                        LinkageVideoFragment.this.showToastRes(R.string.ap_linkage_success);

                        // The result carries the same LinkageInfo under the same key used in the
                        // fragment arguments.
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("linkage_info", linkageInfo);
                        data.putExtras(bundle);
                        if (LinkageVideoFragment.this.getActivity() != null) {
                            LinkageVideoFragment.this.getActivity().setResult(Activity.RESULT_OK, data);
                            LinkageVideoFragment.this.getActivity().finish();
                        }
                    }
                } else {
                    Log.i("TAG", "Error Code:" + String.valueOf(msg.arg1));
                    // Codes 11, 12, 8003 and 3009 show the message ErrorCodeUtils maps for them;
                    // any other code shows the generic linkage-failed text.
                    if (msg.arg1 == 11 || msg.arg1 == 12) {
                        showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    } else if (msg.arg1 == 8003 || msg.arg1 == 3009) {
                        showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity()));
                    } else {
                        showToastRes(R.string.device_manager_linkage_failed);
                    }
                }
            }
        };
        // Devices that support device linkage get a device request with an empty second argument;
        // others fall back to the AP request built from apParentId and apId.
        if (DeviceStateChecker.supportsDeviceLinkage(beLinkDevice)) {
            UnifiedApi.getDeviceProvider().setDeviceLinkage(beLinkageDeviceId, "", linkageInfo, callback);
        } else {
            UnifiedApi.getDeviceProvider().setApLinkage(apParentId,apId, linkageInfo, callback);
        }
    }

    public void refreshChannel(int channelId) {

        // Re-reads the channel from the cache by its device and channel ids; if the cache has
        // none, the old channel is kept and no replay starts. channel must be non-null on entry.
        DHChannel updateChannel = UnifiedApi.getDeviceCacheManager().getChannel(channel.getDeviceId(), channel.getChannelId());
        if (updateChannel == null ) {
            return;
        }
        channel = updateChannel;
        startRealPlay(channelId);
    }

    public void startRealPlay(int channelId) {
        ((MediaPresenter)getPlayPresenter()).reconnect(videoView, true);
    }

    public void stopPlayer(int channelId) {
        ((MediaPresenter)getPlayPresenter()).updatePlayState(this, channelId, false);
    }

    @Override
    public void beforePlay(int channelId) {
        ((MediaPresenter)getPlayPresenter()).updatePlayState(this, channelId, true);
    }

    @Override
    public void onDestroy() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        super.onDestroy();
    }

    public void releaseResources() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    /**
     * Always returns 0, so the cover and camera lookups use window 0.
     */
    public int onReportWrong() {
        return 0;
    }

    @Override
    public void onPasswordRequest(int channelId, String password) {
        // The entered password is verified against this fragment's device and channel.
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        ((MediaPresenter)getPlayPresenter()).verifyEncryptKey(videoView, channelId, device, channel, password);
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only camera close state changes are listened for.
        intentFilter.addAction("DEVICE_CAMERA_CLOSE_STATE_CHANGE");
        return intentFilter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        LogUtils.debug("", "!!********onReceive" + intent.getAction());
        if ("DEVICE_CAMERA_CLOSE_STATE_CHANGE".equals(intent.getAction())) {
            // Broadcasts without extras are ignored; otherwise the close flag, defaulting to
            // false, and the sncode are passed on with the controller cast to
            // VideoPlayerPresenter.
            if (intent.getExtras() == null) {
                return;
            }
            boolean isCameraClose = intent.getExtras().getBoolean("CAMERA_CLOSE_STATE");
            String sncode = intent.getStringExtra("sncode");
            ((MediaPresenter)getPlayPresenter()).handleDeviceEvent((VideoPlayerPresenter) videoController, intent.getAction(), sncode, isCameraClose);
        }
    }

    /**
     * 播放信息回调
     */
    public void onPlayMessage(int streamId, String code) {
        ((MediaPresenter)getPlayPresenter()).showTalkPrompt(videoView, streamId, getHandler(), channel, code);
    }
}
