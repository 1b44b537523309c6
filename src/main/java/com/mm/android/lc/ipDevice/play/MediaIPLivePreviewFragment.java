/*
 * Runs a live preview of one LAN device reached over P2P, showing one or more of its channels in
 * an LCVideoView. onActivityCreated registers the device with P2PClientManager on a worker thread,
 * then builds channels and hands them to the view. Window callbacks (opened, prepared, play
 * success, stopped, selected) keep the portrait toolbar, landscape toolbar, control bar and PTZ
 * rudders in step with the selected window's play state. Per-window data lives in view properties
 * such as "channelInfo", "deviceInfo", "PTZ_BTN_STATE" and "MEDIA_CONTROLLER_STATE": the open
 * callback writes them and selection reads them back. Child fragments for record playback and
 * device detail report through FragmentLifecycleListener, so playback pauses while they show and
 * back presses reach them first.
 */
package com.mm.android.lc.ipDevice.play;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.lc.ipDevice.R;
import com.mm.android.lc.ipDevice.play.callback.PlayerCallback;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.p2p.P2PClientManager;
import com.mm.android.mobilecommon.task.BusinessRunnable;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.ContextUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.utils.DialogUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.NetTimeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.ui.HorizontalToolBar;
import com.mm.android.playmodule.ui.PlayToolBar;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.playmodule.utils.LCChannelFactory;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MediaIPLivePreviewFragment extends MediaPlayBaseFragment implements
        View.OnClickListener, FragmentLifecycleListener, PlayerCallback,
        ThumbImageView.ThumbClickListener, VideoControlBar.ControlClickListener, PlaybackToolBarListener {
    /**
     * Set from the fragment arguments in initViews(); most methods read it without a null check,
     * so the argument must be present.
     */
    IPPlayParams playParams;
    private LinearLayout mainStreamRecordLayout, subStreamRecordLayout;
    private Rudder rudder, verticalRudder;
    /**
     * Direction of the rudder drag in progress, null when idle; rudderListener compares against it
     * so a move command goes out only when the direction changes.
     */
    private Direction ptzDirection;
    private ThumbImageView thumbImageView;
    private TextView pageText, landscapePageText, landscapeTitleText;
    private HorizontalToolBar horizontalToolBar;
    private VerticalToolBar verticalToolBar;
    private RelativeLayout mediaControlLayout, landscapeTopToolbar;
    private ImageView lockButton;
    private VideoControlBar videoControlBar;
    /**
     * Window handled by the previous refreshWindowState call; comparing against it tells a fresh
     * selection apart from a repeat tap on the same window.
     */
    private int lastWinId = 0;
    private FrameLayout ptContainer;
    /**
     * The HideViewsRunnable posted on the page labels. The same instance must be used for
     * postDelayed and removeCallbacks, because removal matches by reference.
     */
    private Runnable hideTask;
    /**
     * NetSDK login handle taken from the arguments. Zero counts as not logged in, so PTZ commands
     * and logouts are skipped.
     */
    private long loginHandle = 0;
    private LinearLayout checkTimeLayout;

    /**
     * Shared by both rudders. A drag sends a long Move each time the direction changes and a short
     * Stop on release, and a tap sends one short Move. Auto-hide is paused from start to stop of a
     * drag, so the toolbars stay up while steering.
     */
    private Rudder.RudderListener rudderListener = new Rudder.RudderListener() {
        @Override
        public void onStopMove() {
            PlayDialogHelper.setAutoHide(getHandler(), true);
            scheduleAutoHide();
        }

        @Override
        public void onDirectionChanged(Direction direction) {
            // Release: the direction turns null while a move is active, so the last direction is
            // sent as a Stop and then cleared. Example: dragging up, then left, then letting go
            // sends Move(up), Move(left), Stop(left).
            if (direction == null && ptzDirection != null) {
                sendPtzCommand(ptzDirection, PtzReqParams.Duration.Short, true);
                ptzDirection = null;
            } else if (direction != ptzDirection) {
                ptzDirection = direction;
                sendPtzCommand(ptzDirection, PtzReqParams.Duration.Long, false);
            }
        }

        @Override
        public void onDirectionClicked(Direction direction) {
            sendPtzCommand(direction, PtzReqParams.Duration.Short, false);
        }

        @Override
        public void onStartMove() {
            cancelAutoHide();
            PlayDialogHelper.setAutoHide(getHandler(), false);
        }
    };
    /**
     * Tags of child fragments currently shown, kept without duplicates. A non-empty list makes
     * onResume and onPause leave playback alone, and sends back presses to the child.
     */
    private ArrayList<String> fragmentTags = new ArrayList<>();

    /**
     * Locks orientation while a child is up. Only the record seek bar and device detail children
     * stop all windows; any other tag is just tracked.
     */
    @Override
    public void onFragmentViewCreated(String fragmentTag) {
        setOrientationLocked(true);
        if (!fragmentTags.contains(fragmentTag)) {
            fragmentTags.add(fragmentTag);
        }
        if ((fragmentTag.equals(MediaIPDeviceRecordSeekBarFragment.class.getSimpleName())) || fragmentTag.equals(IPDeviceDetailFragment.class.getSimpleName())) {
            videoView.stopAll();
        }
    }

    /**
     * Every destroyed child unlocks orientation, even while another tracked child remains. For the
     * two known children the selected window is played again, but only when the network is
     * available.
     */
    @Override
    public void onFragmentDestroyed(String fragmentTag) {
        setOrientationLocked(false);
        if (fragmentTags.contains(fragmentTag)) {
            fragmentTags.remove(fragmentTag);
        }
        if ((fragmentTag.equals(MediaIPDeviceRecordSeekBarFragment.class.getSimpleName())) || fragmentTag.equals(IPDeviceDetailFragment.class.getSimpleName())) {
            if (getActivity() != null) {
                if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    runWindowAction(258, videoView.getSelectedWinID());
                }
            }
        }
    }

    /**
     * Reads the play parameters and the login handle from the "IPPlayActivityParams" argument;
     * without that key both stay unset.
     */
    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("IPPlayActivityParams")) {
                playParams = (IPPlayParams) bundle.getSerializable("IPPlayActivityParams");
                loginHandle = playParams.loginSuccessHandle;
            }
        }
    }

    /**
     * Handles messages posted through PlayDialogHelper on this fragment's handler, such as the
     * thumbnail hide that showSnapshot schedules.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Hides the landscape toolbars and both page labels.
            case PlayDialogHelper.MSG_HIDE_TOOLBARS:
                hideOverlays();
                break;
            case PlayDialogHelper.MSG_HIDE_THUMB: {
                // Hides the snapshot thumbnail if it is showing.
                if (thumbImageView != null && thumbImageView.isShowing()) {
                    thumbImageView.hide();
                }
                break;
            }
        }
    }

    /**
     * Shows the page label for the current orientation and restarts its 5000 ms hide timer.
     * Removing first means repeated calls push the hide back instead of stacking posts. A
     * single-page view never shows the label here.
     */
    private void scheduleAutoHide() {
        if (videoView.isSinglePage())
            return;

        // Example: in landscape the landscape label is shown and timed, and the portrait label is
        // left untouched.
        TextView tv = fullScreen ? landscapePageText : pageText;
        tv.removeCallbacks(hideTask);
        tv.setVisibility(View.VISIBLE);
        tv.postDelayed(hideTask, 5000);
    }

    /**
     * Brings the overlays back. It restarts the page label timer, and in full screen shows the
     * landscape top bar, lock button and bottom toolbar. It then always asks PlayDialogHelper to
     * show the toolbars, since setRudderShown with shown=true ignores orientation.
     */
    private void onReportWrong() {
        scheduleAutoHide();

        if (fullScreen) {
            landscapeTopToolbar.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            horizontalToolBar.setVisibility(View.VISIBLE);
        }
        setRudderShown(true, true);
    }

    /**
     * Reports whether the page label for the current orientation is on screen; refreshWindowState
     * uses this to decide whether a selection should toggle the overlays off.
     */
    private boolean updateOrientationDetector() {
        TextView tv = fullScreen ? landscapePageText : pageText;
        return tv.isShown();
    }

    /** Stops the page labels' pending hide. */
    private void cancelAutoHide() {
        pageText.removeCallbacks(hideTask);
        landscapePageText.removeCallbacks(hideTask);
    }

    /** The page labels show the page of the window that started or failed, one channel a page. */
    private void handlePageChange(int windowID) {
        // Example: windowID 2 with channelNum 4 gives "3/4".
        String pageInfo = (windowID + 1) + "/" + playParams.channelNum;
        pageText.setText(pageInfo);
        landscapePageText.setText(pageInfo);
    }

    /**
     * Hides both page labels whatever the orientation. The top toolbar becomes INVISIBLE rather
     * than GONE, so it keeps its layout space while the others collapse.
     */
    private void hideOverlays() {
        landscapeTopToolbar.setVisibility(View.INVISIBLE);
        lockButton.setVisibility(View.GONE);
        horizontalToolBar.setVisibility(View.GONE);
        landscapePageText.setVisibility(View.GONE);
        pageText.setVisibility(View.GONE);
    }

    /**
     * Builds the channel list and starts the connection sequence; isAdded() guards against a
     * detached fragment. fullScreen is set before applyOrientationLayout, which reads it through
     * setPtzState to decide rudder visibility.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isAdded()) {
            return;
        }
        setProgressCancelable(true);
        int orientation = getResources().getConfiguration().orientation;
        fullScreen = orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientationLayout(getResources().getConfiguration());
        cancelAutoHide();

        final ArrayList<DHChannel> channels = new ArrayList<>();
        // The credentials go into the shared network info as bytes in the platform default
        // charset. The same ex object is later read by createChannel, onWindowOpened,
        // openDeviceDetail and onDestroy.
        playParams.ex.szUserName = playParams.username.getBytes();
        playParams.ex.szPassWord = playParams.password.getBytes();

        // Every channel carries the same device id, the trimmed serial, and differs only by
        // channelId. Example: channelNum 3 gives ids "0", "1" and "2", each named after the
        // serial.
        for (int i = 0; i < playParams.channelNum; i++) {
            DHChannel channel = createChannel(playParams.ex);
            channel.setChannelId("" + i);
            channel.setChannelName(channel.getDeviceId());
            channels.add(channel);
        }

        showProgressDialog();
        // Registration runs off the UI thread, followed by a fixed 1000 ms pause before channels
        // are opened. The activity is checked again on both threads because the fragment may have
        // been detached during the wait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                P2PClientManager.getInstance().addDevices(buildDeviceListJson(channels, new String(playParams.ex.szIP).trim()));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissProgress();

                        // With several channels, openChannels runs on yet another thread and posts
                        // each addChannel back to the UI thread. A single channel is set directly
                        // on the UI thread, and its selected window is then started through
                        // stopWindow, which plays it.
                        if (channels.size() > 1) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    openChannels(channels);
                                }
                            }).start();
                        } else {
                            openChannels(channels);

                            if (videoView != null) {
                                stopWindow(videoView.getSelectedWinID());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the JSON array passed to P2PClientManager.addDevices. The Sn is the P2P serial of the
     * device id plus "0", the same form that onDestroy removes and openChannels sets as the backup
     * did. Type is fixed at 2, and a non-positive port falls back to 37777. The user, password and
     * IP strings go through escapeJson.
     */
    private String buildDeviceListJson(ArrayList<DHChannel> channels, String ip) {
        StringBuilder jsBf = new StringBuilder();
        jsBf.append("[");
        int index = 0;
        for (DHChannel n : channels) {

            // Only the first channel is registered
            if (index > 0) {
                continue;
            }

            jsBf.append("{");
            jsBf.append("\"Sn\":").append("\"").append(
                    IPDeviceUtils.toP2PSn(n.getDeviceId() + "0"))
                    .append("\",");
            jsBf.append("\"Type\":").append("2,");
            jsBf.append("\"Port\":").append(playParams.ex.nPort <= 0 ? 37777 : playParams.ex.nPort).append(",");
            jsBf.append("\"User\":").append("\"").append(
                    escapeJson(playParams.username))
                    .append("\",");
            jsBf.append("\"Pwd\":").append("\"").append(
                    escapeJson(playParams.password))
                    .append("\",");
            jsBf.append("\"IP\":").append("\"").append(escapeJson(ip)).append("\"");
            jsBf.append("},");

            index++;
        }

        // Replaces the trailing comma after the last object with the closing bracket.
        jsBf.replace(jsBf.length() - 1, jsBf.length(), "]");

        return jsBf.toString();
    }

    /**
     * Backslashes are doubled before quotes are escaped; the reverse order would double the
     * backslash just added for each quote. Example: a"b\ becomes a\"b\\. A null value returns
     * null, which StringBuilder.append writes as the text null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Returns the base class title bar; callers use it to show, hide, retitle and enable buttons
     * on the portrait title.
     */
    private CommonTitle canShowProgress() {
        return getTitleBar();
    }

    /**
     * Portrait shows the title bar, vertical toolbar and control area, and always hides the
     * landscape rudder. Landscape hides them and rereads PTZ_BTN_STATE for the selected window, so
     * an open PTZ panel comes back with its rudder after rotation.
     */
    private void applyOrientationLayout(Configuration configuration) {
        int windowID = videoView.getSelectedWinID();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            canShowProgress().setVisibility(View.VISIBLE);
            verticalToolBar.setVisibility(View.VISIBLE);
            mediaControlLayout.setVisibility(View.VISIBLE);
            ClickUtils.exitFullScreen(getActivity());
            rudder.setVisibility(View.GONE);
        } else {
            ClickUtils.enterFullScreen(getActivity());
            canShowProgress().setVisibility(View.GONE);
            verticalToolBar.setVisibility(View.GONE);
            mediaControlLayout.setVisibility(View.GONE);
            boolean isPtzOn = videoView.getBooleanProperty(windowID, "PTZ_BTN_STATE");

            setPtzState(windowID, isPtzOn);
            rudder.setVisibility(isPtzOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds a channel for the device in the shared network info, using the trimmed serial as
     * device id. Callers overwrite channelId and, where needed, the name and share status.
     */
    private DHChannel createChannel(DEVICE_NET_INFO_EX n) {
        DHChannel channel = new DHChannel();
        channel.setDeviceId(new String(n.szSerialNo).trim());
        channel.setShareStatus("");
        channel.setAbility("PT");
        channel.setChannelId("0");
        channel.setAbility("HSEncrypt");
        return channel;
    }

    /**
     * Turns each DHChannel into an LCChannel and gives it to the video view. A null channel, or a
     * NumberFormatException while building, skips that channel. A null channel also breaks the
     * sharing chain, so the next channel gets a new LCDevice. The view is captured once, so every
     * posted runnable uses the same instance.
     */
    private void openChannels(final List<DHChannel> channels) {
        final LCVideoView view = videoView;
        String preDeviceId = "";
        LCDevice device = null;
        int index = 0;
        for (DHChannel channel : channels) {

            index++;
            final int position = index;
            final LCDevice tmpDevice;
            final LCChannel lcChannel;

            try {
                final DHDevice dhDevice = (channel != null) ? createDevice(channel) : null;
                if (channel == null || dhDevice == null) {
                    preDeviceId = "";
                    device = null;
                    continue;
                }
                //多设备
                if (device != null && dhDevice.isMultiDevice() && dhDevice.getDeviceId().equals(preDeviceId)) {
                    tmpDevice = device;
                } else {
                    tmpDevice = new LCDevice(dhDevice.getDeviceId(), channel.isStreamEncrypt(), playParams.password);
                }

                lcChannel = LCChannelFactory.create(tmpDevice, channel, dhDevice);
                lcChannel.setTlsEnable(false);
                // The backup did uses the same Sn form registered in buildDeviceListJson;
                // onMessageEvent compares incoming disconnect data against it.
                lcChannel.setBackupDid(IPDeviceUtils.toP2PSn(dhDevice.getDeviceId() + "0"));

                preDeviceId = dhDevice.getDeviceId();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }

            try {
                // Positions count from 1. Beyond position 128 a channel is not added to the view
                // at all, though the device chain is still updated.
                if (channels.size() > 1) {
                    if (position > 128) {
                        device = tmpDevice;
                        continue;
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || view == null) {
                                    return;
                                }
                                int winSize = view.getCellWindowSize();
                                view.addChannel(lcChannel);
                                // Autoplay starts when the last cell of the first page is filled,
                                // or, with fewer channels than cells, when the last channel is
                                // added. Example: 4 cells and 9 channels trigger at position 4; 4
                                // cells and 2 channels trigger at position 2. The play request
                                // goes to window 0.
                                if (position == winSize || (channels.size() < winSize && position == channels.size())
                                        ) {
                                    if (view.isAutoPlay()) {
                                        runWindowAction(258, 0);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    List<LCChannel> list = new ArrayList<>();
                    list.add(lcChannel);
                    view.setChannels(list);
                }

                device = tmpDevice;
            } catch (NumberFormatException e) {
                device = tmpDevice;
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a DHDevice from the params. Username and password are stored encrypted with the device
     * id as key, and onWindowOpened decrypts them with the same id for RTSP authentication.
     */
    private DHDevice createDevice(DHChannel channel) {
        DHDevice device = new DHDevice();
        device.setDeviceId(channel.getDeviceId());
        device.setBrand("general");
        device.setStatus("online");
        device.setChannelNum(playParams.channelNum);
        device.setShareStatus("owner");
        device.setAccessType(DHDevice.AccessType.P2P.name());
        device.setEncryptMode(DHDevice.EncryptMode.DEFAULT.name());
        device.setDevicePassword(CryptoUtils.encrypt(playParams.password, channel.getDeviceId()));
        device.setDeviceUsername(CryptoUtils.encrypt(playParams.username, channel.getDeviceId()));
        device.setAbility("PT");
        device.setName(channel.getChannelName());
        return device;
    }

    @Override
    public void initSubViews(View contentView) {
        initViews(contentView);
    }

    /**
     * Looks up and wires every view. hideTask must exist before scheduleAutoHide posts it, and the
     * first label reads "1/N" for N channels. setControlButtons(false, false) keeps snapshot and
     * record disabled until onPlaySuccess enables them.
     */
    private void initViews(View contentView) {
        landscapeTopToolbar = (RelativeLayout) contentView.findViewById(R.id.live_preview_landscape_top_toolbar_layout);
        lockButton = (ImageView) contentView.findViewById(R.id.iv_landscape_lock);
        pageText = (TextView) contentView.findViewById(R.id.tv_page);
        rudder = (Rudder) contentView.findViewById(R.id.rudder);
        verticalRudder = (Rudder) contentView.findViewById(R.id.vertical_rudder);
        landscapePageText = (TextView) contentView.findViewById(R.id.tv_landscape_page);
        landscapeTitleText = (TextView) contentView.findViewById(R.id.tv_landscape_title);
        verticalToolBar = (VerticalToolBar) contentView.findViewById(R.id.vertical_tool_bar);
        horizontalToolBar = (HorizontalToolBar) contentView.findViewById(R.id.live_preview_landscape_bottom_toolbar_layout);
        thumbImageView = (ThumbImageView) contentView.findViewById(R.id.iv_thumb_img);
        ptContainer = (FrameLayout) contentView.findViewById(R.id.fl_pt_content);
        mainStreamRecordLayout = (LinearLayout) contentView.findViewById(R.id.main_stream_record);
        subStreamRecordLayout = (LinearLayout) contentView.findViewById(R.id.sub_stream_record);
        checkTimeLayout = (LinearLayout) contentView.findViewById(R.id.check_time);
        mediaControlLayout = (RelativeLayout) contentView.findViewById(R.id.sv_media_control);
        videoControlBar = (VideoControlBar) contentView.findViewById(R.id.ll_video_control_btn_list);
        videoControlBar.setBackgroundResource(R.color.c54);
        ImageView closePtzButton = (ImageView) contentView.findViewById(R.id.iv_close_ptz);
        videoControlBar.setListener(this);
        videoControlBar.resetControlVisibility();
        setClickListeners((ImageView) contentView.findViewById(R.id.iv_landscape_preview_back),
                closePtzButton, mainStreamRecordLayout, subStreamRecordLayout, lockButton, checkTimeLayout);
        horizontalToolBar.setToolBarControl(this);
        horizontalToolBar.setStyle(257);
        verticalToolBar.setToolBarListener(this);
        setControlButtons(false, false);
        thumbImageView.hide();
        thumbImageView.setThumbImageOnClickListener(this);

        String pageInfo = "1" + "/" + playParams.channelNum;
        pageText.setText(pageInfo);
        landscapePageText.setText(pageInfo);
        hideTask = new HideViewsRunnable(this, pageText, landscapePageText);
        scheduleAutoHide();

        rudder.setRudderListener(rudderListener);
        verticalRudder.setRudderListener(rudderListener);
    }

    /**
     * Play and refresh tags clear lc.player.property.STOP_BY_USER, then play the window. Other
     * tags, and windows without a camera, do nothing.
     */
    @Override
    public void onButtonTag(int winId, String tag) {
        if ("BTN_TAG_PLAY".equals(tag) || "BTN_TAG_REFRESH_PLAY".equals(tag)) {
            if (!videoView.hasCamera(winId)) {
                return;
            }
            videoView.setProperty(winId, "lc.player.property.STOP_BY_USER", false);
            runWindowAction(259, winId);
        }
    }

    @Override
    public void onPlaybackModeChanged(int newMode) {
        UnifiedApi.getPlayService().setLiveMode(101 == newMode);
    }

    /**
     * Snapshot and record need both storage permissions. When either is missing, both are
     * requested and the action runs only from onGranted, so a denial does nothing. The PTZ button
     * toggles the panel without any permission check.
     */
    @Override
    public void onControlClick(View view, String tag) {
        if ("control_btn_pic".equals(tag)) {
            if (!commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    || !commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        takeSnapshot();
                    }
                });
            } else {
                takeSnapshot();
            }
        } else if ("control_btn_record".equals(tag)) {
            if (!commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    || !commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startRecording();
                    }
                });
                return;
            } else {
                startRecording();
            }
        } else if ("control_btn_ptz".equals(tag)) {
            togglePtz();
        }
    }

    /**
     * Enables or disables the landscape PTZ button and both rudders together; onPlaySuccess passes
     * hasPtzRight.
     */
    private void setPtzControlsEnabled(boolean enabled) {
        horizontalToolBar.setPtzEnabled(enabled);
        rudder.setRudderEnabled(enabled);
        verticalRudder.setRudderEnabled(enabled);
    }

    @Override
    protected CommonTitle createTitleBar(View contentView) {
        return (CommonTitle) contentView.findViewById(R.id.common_title);
    }

    @Override
    protected void bindTitleListener(CommonTitle titleBar) {
        super.bindTitleListener(titleBar);
        titleBar.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_common_title_setting_selector, R.string.mobile_common_lan_preview);
        titleBar.setVisibleBottom(View.GONE);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ip_device_live_preview_layout, null);
    }

    /**
     * The cover is refreshed for every window, but toolbar changes apply only to the selected one.
     * Pausing stops an active recording and disables the record buttons, and playing re-enables
     * them. Other states leave the toolbars unchanged.
     */
    @Override
    public void onPlayStateChanged(int winId) {
        super.onPlayStateChanged(winId);

        ((IPVideoController) videoController).updateCoverView(winId);

        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        if (PlayState.PAUSE == videoView.getPlayState(winId)) {

            if (videoView.isRecording(winId)) {
                videoView.stopRecord(winId);
            }
            verticalToolBar.setRecordPlay(false);
            videoControlBar.setControlEnabled(false, "control_btn_record");
            horizontalToolBar.setRecordPlay(false);
            horizontalToolBar.setRecordEnabled(false);
        } else if (PlayState.PLAYING == videoView.getPlayState(winId)) {
            verticalToolBar.setRecordPlay(true);
            horizontalToolBar.setRecordPlay(true);
            videoControlBar.setControlEnabled(true, "control_btn_record");
            horizontalToolBar.setRecordEnabled(true);
        }
    }

    @Override
    protected LCVideoView createVideoView(View contentView) {
        return (LCVideoView) contentView.findViewById(R.id.video_view);
    }

    /**
     * Sliding between pages is enabled only with more than one channel. The controller made in
     * createVideoController also serves as the cover adapter.
     */
    @Override
    protected void bindVideoView(LCVideoView videoView) {
        videoView.initWindows();
        videoView.setFreezeMode(false);
        videoView.setSupportSlide(playParams.channelNum > 1);
        videoView.setWindowListener(this);
        videoView.setCoverViewAdapter(getCoverAdapter());
    }

    /**
     * Builds the IPVideoController with a cover presenter that has share, cloud and talk turned
     * off. Other methods cast videoController back to IPVideoController to manage covers.
     */
    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        return new IPVideoController(videoView, this, new CoverPresenterBuilder().setSupportShare(false).setSupportCloud(false).setSupportTalk(false).setActivity(getActivity()).build());
    }

    public VideoPlayer getCoverAdapter() {
        return getVideoController();
    }

    /**
     * Every click first calls setRudderShown(false, true), which re-shows the toolbars only in
     * full screen. FULL_SCREEN calls switchToPortrait. The storage-gated actions return early when
     * permissions must be requested.
     */
    @Override
    public void onToolbarClick(View buttonView, int actionType) {
        setRudderShown(false, true);

        switch (actionType) {
            case PlayToolBar.DEFINITION:
                switchDefinition();
                break;
            case PlayToolBar.FULL_SCREEN:
                switchToPortrait();
                break;
            case PlayToolBar.SOUND:
                toggleSound();
                break;
            case PlayToolBar.PTZ:
                togglePtz();
                break;
            case PlayToolBar.RECORD:
                if (commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    startRecording();
                } else {
                    commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            startRecording();
                        }
                    });
                    return;
                }
                break;
            case PlayToolBar.SNAPSHOT:
                if (commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    takeSnapshot();
                } else {
                    commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            takeSnapshot();
                        }
                    });
                    return;
                }
                break;
            // A playing window is stopped as a user stop. Any other state clears the stop-by-user
            // flag and calls stopWindow, which plays the window.
            case PlayToolBar.PLAY:
                int winID = videoView.getSelectedWinID();
                PlayState playState = videoView.getPlayState(winID);
                if (playState == PlayState.PLAYING) {
                    videoView.stopPlayByUser(winID);
                } else {
                    videoView.setProperty(winID, "lc.player.property.STOP_BY_USER", false);
                    stopWindow(winID);
                }
            default:
                return;
        }
        return;
    }

    /**
     * Whatever action code is passed, this plays the given window. stopWindow, onResume,
     * onFragmentDestroyed, onButtonTag and the autoplay path all end here.
     */
    private void runWindowAction(int action, int windowID) {
        videoView.play(windowID);
    }

    private void setClickListeners(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Dispatches the clicks registered in initViews. The tracking call at the end runs for every
     * click, whether or not an id matched.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // The landscape back button goes through registerActionReceiver, which unlocks orientation
        // if needed and then calls switchToLandscape.
        if (id == R.id.iv_landscape_preview_back) {
            registerActionReceiver();
        } else if (id == R.id.iv_close_ptz) {
            int winId = videoView.getSelectedWinID();
            videoControlBar.setControlSelected(false, "control_btn_ptz");
            hidePtz(winId);
            setPtzState(winId, false);
            animateViews(ptContainer);
        } else if (id == R.id.iv_landscape_lock) {
            toggleLock();
        } else if (id == R.id.main_stream_record) {
            showRecordSeekBar(true);
        } else if (id == R.id.sub_stream_record) {
            showRecordSeekBar(false);
        } else if (id == R.id.check_time) {
            showProgressDialog();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    char[] cfgJsonBuf = new char[10 * 1024];
                    CFG_NTP_INFO stCfgs = new CFG_NTP_INFO();
                    Integer error = new Integer(0);
                    boolean bSuccess = INetSDK.GetNewDevConfig(loginHandle, "NTP", -1, cfgJsonBuf, cfgJsonBuf.length, error, 10000);
                    if (bSuccess) {
                        bSuccess = INetSDK.ParseData("NTP", cfgJsonBuf, stCfgs, null);
                        if (bSuccess) {
                            LogUtils.d("29217", "onClick(MediaIPLivePreviewFragment.java:715)------->>"+stCfgs.emTimeZoneType + "   stCfgs.bEnable="+stCfgs.bEnable+ "   stCfgs.szTimeZoneDesc="+ stCfgs.szTimeZoneDesc.toString());
                        }
                    }


                    NET_TIME time = NetTimeUtils.fromDate(new Date());
                    final boolean setupSuccess = INetSDK.SetupDeviceTime(loginHandle, time);

                    LogUtils.d("29217", "onClick(MediaIPLivePreviewFragment.java:707)------->>" + loginHandle + " ,NET_TIME == " + (time != null ? time.toString() : "NET_TIME == null"));
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                if (setupSuccess) {
                                    showToastRes(com.mm.android.playmodule.R.string.p2p_play_check_time_success);
                                } else {
                                    showToastRes(com.mm.android.playmodule.R.string.p2p_play_check_time_failed);
                                }
                            }
                        });
                    }
                }
            });
        }
        
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Debounced, and requires a logged-in account. The selected window's camera is cast to
     * PlayCommandTarget, and its device serial is passed to the base class playLocalFile.
     */
    private void takeSnapshot() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (!UnifiedApi.getAccountProvider().isLoggedIn()) {
            showToastRes(R.string.common_user_no_login_tip);
            return;
        }

        playLocalFile(((PlayCommandTarget) videoView.getCamera(videoView.getSelectedWinID())).getDeviceSn());
    }

    /**
     * Uses the same guards as takeSnapshot and hands the selected camera's serial to the base
     * class startRecord.
     */
    private void startRecording() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        if (!UnifiedApi.getAccountProvider().isLoggedIn()) {
            showToastRes(R.string.common_user_no_login_tip);
            return;
        }

        startRecord(((PlayCommandTarget) videoView.getCamera(videoView.getSelectedWinID())).getDeviceSn());
    }

    /**
     * Plays the selected window again only when no child fragment is tracked and the network is
     * up. While a child is shown, resuming leaves playback as it was.
     */
    @Override
    public void onResume() {

        if (fragmentTags.size() == 0 && NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            runWindowAction(258, videoView.getSelectedWinID());
        }
        super.onResume();
    }

    private void stopWindow(int winId) {
        runWindowAction(259, winId);
    }

    /**
     * Stops every window only when no child is tracked. When one of the two known children is
     * shown, onFragmentViewCreated has already stopped them.
     */
    @Override
    public void onPause() {
        if (fragmentTags.size() == 0) {
            videoView.stopAll();
        }
        super.onPause();

    }

    /**
     * fullScreen is updated before applyOrientationLayout, so rudder visibility uses the new
     * orientation. The overlays and the snapshot thumbnail are hidden on every rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d("back_test", "onConfigurationChanged: " + newConfig);
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientationLayout(newConfig);
        hideOverlays();
        if (thumbImageView != null) {
            thumbImageView.hide();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void registerActionReceiver() {
        if (isOrientationLocked()) {
            toggleLock();
        }
        switchToLandscape();
    }

    /**
     * Asks PlayDialogHelper to show the toolbars when in full screen or when shown is true.
     * Example: setRudderShown(false, true) does nothing in portrait but still shows the toolbars
     * in landscape.
     */
    public void setRudderShown(boolean shown, boolean animation) {
        if (fullScreen || shown) {
            PlayDialogHelper.sendShowToolbars(getHandler(), animation);
        }
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    /**
     * The lock state is read before it is flipped, so the button's selected state ends up equal to
     * the new lock state.
     */
    private void toggleLock() {
        setRudderShown(false, true);
        lockButton.setSelected(!isOrientationLocked());
        setOrientationLocked(!isOrientationLocked());
    }

    @Override
    protected void setScreenOrientation(int orientation) {
        super.setScreenOrientation(orientation);
    }

    /**
     * Builds a PTZ request from the rudder direction, and onRelease turns it into a Stop. The
     * channel is read from the selected window on the calling thread. The request reaches
     * IPDeviceUtils.controlPtz, with the login handle, PTZ mode 5 and that channel's id, only when
     * a login handle is set.
     */
    private void sendPtzCommand(Direction direction, PtzReqParams.Duration duration, boolean onRelease) {
        final PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move, PlayDialogHelper.toPtzDirection(direction));
        params.setDuration(duration);

        params.setOperation(onRelease ? PtzReqParams.Operation.Stop : PtzReqParams.Operation.Move);

        final LCChannel channel = (LCChannel) videoView.getCamera(videoView.getSelectedWinID());

        new BusinessRunnable(null) {
            @Override
            public void doBusiness() throws BusinessException {
                if (loginHandle != 0) {
                    params.setLoginHandle(loginHandle);
                    params.setPtzMode(5);
                    params.setChannelId(channel.getChannelId());
                    IPDeviceUtils.controlPtz(params);
                }

            }
        };

    }

    /**
     * MEDIA_CONTROLLER_STATE 2 is the mode in which updatePtzMode shows the PTZ container. Any
     * other value opens the panel, and 2 closes it through mode 0. The control bar selection is
     * set from the old state before the switch.
     */
    private void togglePtz() {
        int winID = videoView.getSelectedWinID();
        int state = videoView.getIntProperty(winID,
                "MEDIA_CONTROLLER_STATE");
        videoControlBar.setControlSelected(state != 2, "control_btn_ptz");

        if (state != 2) {
            updatePtzMode(2, winID);
            setPtzState(winID, true);
            animateViews(ptContainer);
        } else {
            hidePtz(winID);
            setPtzState(winID, false);
            animateViews(ptContainer);
        }
    }

    /**
     * Writes the PTZ flag to both window properties; PTZ_BTN_STATE is the one that
     * applyOrientationLayout and refreshWindowState read back. The flag is mirrored on the
     * landscape toolbar, and the rudder appears only in full screen.
     */
    private void setPtzState(int winID, boolean isOn) {
        videoView.setProperty(winID,
                "PTZ_BTN_STATE", isOn);
        videoView.setProperty(winID,
                "lc.player.property.PTZ_STATE_IS_OPENED", isOn);
        horizontalToolBar.setPTZ(isOn ? 1 : 0);
        rudder.setVisibility(
                fullScreen && isOn ? View.VISIBLE : View.GONE);
    }

    private void hidePtz(int winID) {
        updatePtzMode(0, winID);
    }

    /**
     * Opens the device record playback child for the selected window, with channel and device
     * taken from the properties written in onWindowOpened. The stream type is "main" or "extra1".
     * The tag equals the class name that onFragmentViewCreated checks to stop playback.
     */
    private void showRecordSeekBar(boolean mainStream) {
        int windowID = videoView.getSelectedWinID();
        DHChannel channel = (DHChannel) videoView.getObjectProperty(
                windowID, "channelInfo");
        DHDevice device = (DHDevice) videoView.getObjectProperty(windowID,
                "deviceInfo");
        Bundle bundle = new Bundle();
        RecordInfo info = new RecordInfo();
        info.setStringId("");
        info.setStreamType(mainStream ? "main" : "extra1");
        info.setPassword(playParams.password);
        info.setUsername(playParams.username);

        bundle.putLong("netsdk_login_handle", loginHandle);
        bundle.putSerializable(
                "MediaPlayBackRecordItem", info);
        bundle.putSerializable("CHANNEL_INFO", channel);
        bundle.putSerializable("DEVICE_INFO", device);
        bundle.putSerializable(RecordInfo.RecordType.class.getSimpleName(), RecordInfo.RecordType.DeviceLocal);
        MediaIPDeviceRecordSeekBarFragment fragment = MediaIPDeviceRecordSeekBarFragment.newInstance(bundle, this);

        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.mobile_common_slide_in_right,
                R.anim.mobile_common_slide_out_left,
                R.anim.mobile_common_slide_left_back_in,
                R.anim.mobile_common_slide_right_back_out)
                .add(R.id.root_layout, fragment, MediaIPDeviceRecordSeekBarFragment.class.getSimpleName()).addToBackStack(null).commit();

    }

    /**
     * Flips the selected channel's stream type with abs(type-1), so 0 becomes 1 and 1 becomes 0.
     * The new type is saved per device and channel, and the toolbars show definition 1 for type 0
     * and 0 otherwise. A playing or loading window is stopped and replayed so the new stream is
     * used.
     */
    private void switchDefinition() {

        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        int winID = videoView.getSelectedWinID();
        PlaybackCamera camera = videoView.getCamera(winID);

        if (camera != null) {
            LCChannel channel = (LCChannel) camera;
            channel.setStreamType(Math.abs(channel.getStreamType() - 1));
            PlayDialogHelper.savePreference(
                    "MEDIA_IP_PLAP_DEFINATION", channel.getDeviceId(), ""
                            + channel.getChannelId(), "" + channel.getStreamType());

            verticalToolBar.setDefinition(channel.getStreamType() == 0 ? 1 : 0);

            horizontalToolBar.setDefinition(channel.getStreamType() == 0 ? 1 : 0);

            PlayState playerState = videoView.getPlayState(winID);

            if (playerState == PlayState.PLAYING || playerState == PlayState.LOADING) {
                videoView.stop(winID);
                videoView.play(winID);
            }
        }
    }

    private void toggleSound() {

        final int winId = videoView.getSelectedWinID();
        if (videoView.isSoundOpen(winId)) {
            videoView.closeSound(winId);
        } else {
            videoView.openSound(winId);
        }
    }

    /**
     * Attaches fresh channel and device records to a window that has received a camera. Both are
     * rebuilt from the shared network info, then the camera supplies the share state, channel
     * index and serial. They are stored as window properties that later callbacks read.
     */
    @Override
    public void onWindowOpened(int windowID) {
        PlaybackCamera camera = videoView.getCamera(windowID);
        if (camera == null)
            return;

        DEVICE_NET_INFO_EX n = playParams.ex;
        DHChannel channel = createChannel(n);
        DHDevice device = (channel != null) ? createDevice(channel) : null;
        PlayCommandTarget t = (PlayCommandTarget) camera;
        channel.setShareStatus(t.getShareState());
        if (device == null)
            return;
        channel.setChannelId("" + t.getChannelIndex());
        channel.setChannelName(t.getDeviceSn());

        videoView.setProperty(windowID, "channelInfo", channel);
        videoView.setProperty(windowID, "deviceInfo", device);

        boolean hasPtz = playParams.supportPtz;
        String ownerDeviceId = device.getDeviceId();
        ((LCChannel) camera).setRTSPAuthUserName(CryptoUtils.decrypt(device.getDeviceUsername(), ownerDeviceId));
        ((LCChannel) camera).setRTSPAuthPassword(CryptoUtils.decrypt(device.getDevicePassword(), ownerDeviceId));
        ((LCChannel) camera).isP2PDevice(true);

        // PTZ button visibility follows supportPtz, while enabling elsewhere follows hasPtzRight.
        horizontalToolBar.setPTZVisibility(hasPtz ? View.VISIBLE : View.GONE);

        if (windowID == videoView.getSelectedWinID()) {
            refreshWindowState(windowID, false);
        }

        ((IPVideoController) videoController).setDefaultCover(windowID, R.drawable.play_module_common_defaultcover_big);

        ((IPVideoController) videoController).setCover(windowID, PlayDialogHelper.getCover(device, camera));
        // The window is marked playable and its cover shown only after the credentials and cover
        // have been set.
        videoView.setProperty(windowID, "lc.player.property.CAN_PLAY", true);
        ((IPVideoController) videoController).showCoverView(windowID);
    }

    /**
     * Acts on the selected window only: it clears the title and its right buttons, turns the play
     * controls off and hides the rudder. refreshWindowState also calls this when the selected
     * window has no camera.
     */
    @Override
    public void onWindowClosed(int windowID) {
        if (windowID == videoView.getSelectedWinID()) {
            clearTitle();
            setRecordControlsOff(false, false);
            verticalToolBar.setStyle(257);
            horizontalToolBar.setStyle(257);
            rudder.setVisibility(View.GONE);
        }
    }

    private void clearTitle() {
        canShowProgress().setTitleEnabled(false, CommonTitle.ID_RIGHT);
        canShowProgress().setTitleEnabled(false, CommonTitle.ID_RIGHT_2);
        setTitle("");
    }

    /**
     * Keeps the portrait title and the landscape title showing the same text.
     */
    private void setTitle(String title) {
        canShowProgress().setTitleTextCenter(title);
        landscapeTitleText.setText(title);
    }

    /**
     * When the selected window is prepared, the toolbars switch style and the sound icons match
     * the window. Play is disabled, and snapshot and record stay off until onPlaySuccess.
     */
    @Override
    public void onWindowPrepared(int windowID) {
        if (windowID == videoView.getSelectedWinID()) {
            verticalToolBar.setStyle(258);
            horizontalToolBar.setStyle(258);
            horizontalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
            verticalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
            setRecordControlsOff(false);
            setControlButtons(false, false);
        }
    }

    /**
     * The page label updates for any window; the rest applies only to the selected one. A leftover
     * VIDEO_KEY_ERROR flag is cleared once the window plays. The record button starts unselected,
     * and the PTZ controls follow hasPtzRight.
     */
    @Override
    public void onPlaySuccess(int windowID) {
        handlePageChange(windowID);
        PlaybackCamera camera = videoView.getCamera(windowID);
        if (camera == null) {
            return;
        }

        if (videoView.getBooleanProperty(windowID, "lc.player.property.VIDEO_KEY_ERROR")) {
            videoView.setProperty(windowID, "lc.player.property.VIDEO_KEY_ERROR", false);
        }

        if (windowID == videoView.getSelectedWinID()) {
            DHDevice device = (DHDevice) videoView
                    .getObjectProperty(windowID,
                            "deviceInfo");

            DHChannel channel = (DHChannel) videoView.getObjectProperty(windowID,
                    "channelInfo");

            ((IPVideoController) videoController).setCover(windowID, PlayDialogHelper.getCover(device, camera));
            verticalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
            horizontalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
            updateSoundState(windowID, channel, device);
            verticalToolBar.setOnline(true);
            setControlButtons(true, true);
            horizontalToolBar.setOnline(true);
            setToolbarButtons(true, true);
            horizontalToolBar.setRecord(0);
            videoControlBar.setControlSelected(false, "control_btn_record");
            setPtzControlsEnabled(playParams.hasPtzRight);
            setRecordControlsOff(true, true);
        }
    }

    @Override
    public void onWindowSelected(int windowID) {
        refreshWindowState(windowID, true);
    }

    /**
     * checkDurance is true only from onWindowSelected. In that case visible overlays stay up for a
     * new window but are hidden for the same window, so tapping the selected window toggles them;
     * otherwise the overlays are shown. Example: with the page label showing, selecting window 1
     * after window 0 keeps the overlays, and selecting window 1 again hides them.
     */
    private void refreshWindowState(int windowID, boolean checkDurance) {
        boolean isNewWindow = windowID != lastWinId;

        if (checkDurance && (updateOrientationDetector() || landscapeTopToolbar.isShown())) {
            if (isNewWindow) {
                onReportWrong();
            } else {
                hideOverlays();
            }
        } else {
            onReportWrong();
        }

        lastWinId = windowID;
        // A window without a camera is treated as closed, and nothing else is restored.
        if (!videoView.hasCamera(windowID)) {
            onWindowClosed(windowID);
            return;
        }
        PlaybackCamera camera = videoView
                .getCamera(windowID);

        if (camera == null) {
            return;
        }

        DHChannel channel = (DHChannel) videoView.getObjectProperty(windowID,
                "channelInfo");
        DHDevice device = (DHDevice) videoView.getObjectProperty(windowID,
                "deviceInfo");

        if (channel == null || device == null) {
            return;
        }

        boolean hasPtz = playParams.hasPtzRight;
        mediaControlLayout
                .setVisibility(fullScreen ? View.GONE : View.VISIBLE);

        setTitle(channel.getChannelName());
        // The PTZ mode and button state are restored from the window's own properties, so each
        // window keeps its PTZ panel state across selections.
        int mode = videoView.getIntProperty(windowID, "MEDIA_CONTROLLER_STATE");
        updatePtzMode(mode, windowID);
        setPtzState(windowID, videoView.getBooleanProperty(windowID, "PTZ_BTN_STATE"));
        canShowProgress().setTitleEnabled(true, CommonTitle.ID_RIGHT);
        verticalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
        horizontalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);

        PlayState state = videoView.getPlayState(windowID);

        // A playing window gets full controls, with the record selection matching its live
        // recording state. Any other window gets disabled capture controls and the stopped style,
        // and play is enabled unless the window is loading.
        if (state == PlayState.PLAYING) {
            setRecordControlsOff(true, true);
            verticalToolBar.setOnline(true);
            horizontalToolBar.setOnline(true);
            horizontalToolBar.setPtzEnabled(hasPtz);
            rudder.setRudderEnabled(hasPtz);
            verticalRudder.setRudderEnabled(hasPtz);
            updateSoundState(windowID, channel, device);
            boolean recording = videoView.isRecording(windowID);
            videoControlBar.setControlSelected(recording, "control_btn_record");
            horizontalToolBar.setRecord(recording ? 1 : 0);
            setControlButtons(true, true);
            setToolbarButtons(true, true);
        } else {
            setControlButtons(false, false);
            verticalToolBar.setStyle(259);
            horizontalToolBar.setStyle(259);

            if (state != PlayState.LOADING) {
                setRecordControlsOff(true, false);
            }
        }
        // Online flags come from the channel record, whatever the play state.
        verticalToolBar
                .setOnline(channel.isOnline());
        horizontalToolBar
                .setOnline(channel.isOnline());
    }

    /**
     * Sound shows as open only if it is supported and open on this window. The sound buttons are
     * enabled only if sound is supported and no window is talking.
     */
    private void updateSoundState(int windowID,
                                  DHChannel channel, DHDevice device) {
        boolean enable = false;
        boolean sound = false;

        boolean support = MediaPlayFuncSupportUtils.isSupportSound(channel, device);

        enable = support && !videoView.hasTalkingWindow();

        sound = support && videoView.isSoundOpen(windowID);
        verticalToolBar.setSound(sound ? 1 : 0);
        horizontalToolBar.setSound(sound ? 1 : 0);
        setToolbarEnabled(enable);
    }

    public void setToolbarEnabled(boolean enabled) {
        verticalToolBar.setSoundEnabled(enabled);
        horizontalToolBar.setSoundEnabled(enabled);
    }

    /**
     * Single-channel setups always show a total of 1. Only page turns update the label and play
     * the new page, and every selection re-shows the overlays. Example: current 2 and total 3 give
     * "2/3".
     */
    @Override
    public void onPageSelected(int windowID, int current, int total,
                              PageChange direction) {

        total = playParams.channelNum == 1 ? 1 : total;
        if (direction == PageChange.NextPage
                || direction == PageChange.PrePage) {
            pageText.setText(current + "" + "/" + total);
            landscapePageText.setText(current + "" + "/" + total);
            handlePageChange(windowID, direction);
        }
        onReportWrong();
    }

    /**
     * Plays after a page change only when the activity is alive, autoplay is on, no dialog is
     * showing and the network is up; any failed check leaves the page unplayed. Page turns play
     * the whole current page, while ResumeWindow resumes only the given window.
     */
    public void handlePageChange(int newPage, final PageChange direction) {
        if (!ContextUtils.isActivityAlive(getActivity())) {
            return;
        }

        if (!videoView.isAutoPlay()) {
            return;
        }

        if (DialogUtils.hasShowingDialog(getActivity())) {
            return;
        }


        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            if (direction == PageChange.PrePage
                    || direction == PageChange.NextPage) {
                videoView.playCurrentPage();
            } else if (direction == PageChange.ResumeWindow) {
                videoView.resume(newPage);
            }
            return;
        }

    }

    /**
     * Updates the page label, and the cover from the window's stored device record.
     */
    @Override
    public void onPlayError(int windowID, String errorMsg, int errorCode) {
        handlePageChange(windowID);
        DHDevice device = (DHDevice) videoView
                .getObjectProperty(windowID,
                        "deviceInfo");
        ((IPVideoController) videoController).setCover(windowID, PlayDialogHelper.getCover(device,
                videoView.getCamera(windowID)));
    }

    /**
     * An active recording ends whenever its window stops. For the selected window, play is
     * enabled, live play and the capture controls are turned off, and both rudders are disabled.
     */
    @Override
    public void onWindowStopped(int windowID) {
        dismissProgress();
        if (videoView.isRecording(windowID)) {
            videoView.stopRecord(windowID);
        }
        ((IPVideoController) videoController).updateCoverView(windowID);
        if (windowID == videoView.getSelectedWinID()) {
            setRecordControlsOff(true, false);
            setControlButtons(false, false);
            verticalToolBar.setStyle(259);
            horizontalToolBar.setStyle(259);
            rudder.setRudderEnabled(false);
            verticalRudder.setRudderEnabled(false);
        }
    }

    /**
     * Takes up to two flags: the first enables play on both toolbars and the second sets live
     * play. Example: setRecordControlsOff(false) only disables play and leaves live play as it is;
     * any further flags are ignored.
     */
    private void setRecordControlsOff(boolean... states) {
        if (states.length > 0) {
            verticalToolBar.setPlayEnabled(states[0]);
            horizontalToolBar.setPlayEnabled(states[0]);
        }

        if (states.length > 1) {
            verticalToolBar.setLivePlay(states[1]);
            horizontalToolBar.setLivePlay(states[1]);
        }
    }

    private void setControlButtons(boolean pic, boolean record) {
        videoControlBar.setControlEnabled(pic, "control_btn_pic");
        videoControlBar.setControlEnabled(record, "control_btn_record");
    }

    private void setToolbarButtons(boolean snap, boolean record) {
        horizontalToolBar.setSnapshotEnabled(snap);
        horizontalToolBar.setRecordEnabled(record);
    }

    @Override
    public void onSoundChanged(int windowID) {
        if (windowID != videoView.getSelectedWinID()) {
            return;
        }
        horizontalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
        verticalToolBar.setSound(videoView.isSoundOpen(windowID) ? 1 : 0);
    }

    @Override
    public void onRecordFailed(int windowID) {
        if (windowID != videoView.getSelectedWinID()) {
            return;
        }
        showCustomToast(videoView.getResources().getString(
                R.string.play_module_media_play_record_failed),
                R.drawable.play_module_toast_failed_icon);
    }

    @Override
    public void onCaptureFailed(int windowID) {
        if (windowID != videoView.getSelectedWinID()) {
            return;
        }
        showToastRes(R.string.play_module_media_play_capture_failed);
    }

    /**
     * On start, the window stores its start time in a property. On stop, that time (or the current
     * time if missing) and the recorder's path go to renameRecordFiles. When the second entry of
     * its result is non-empty, that path is shown as a thumbnail.
     */
    @Override
    public void onRecordStatusChanged(int windowID) {
        if (videoView.isRecording(windowID)) {
            setRecordControls(windowID, true, true, 1);
            showCustomToast(videoView.getResources().getString(
                            R.string.play_module_video_media_start_record),
                    R.drawable.play_module_menu_record_hor_normal);
            videoView.setProperty(windowID, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", Long.valueOf(System.currentTimeMillis()));
        } else {
            setRecordControls(windowID, true, false, 0);

            Long startTime = (Long) videoView.getObjectProperty(windowID, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");

            showDefaultShade();
            String[] path = renameRecordFiles(startTime == null ? System.currentTimeMillis() : startTime.longValue(),
                    videoView.getStringProperty(windowID, "lc.player.property.PLAYER_RECORD_PATH"));
            if (!TextUtils.isEmpty(path[1])) {
                showSnapshot(path[1], windowID);
            }
        }
    }


    /**
     * Ignored for any window other than the selected one, so a background window's recording never
     * changes the buttons. recordState enables the record buttons, normalRecord selects the
     * control bar button and recordState2 is the landscape toolbar's record value.
     */
    private void setRecordControls(int windowID, boolean recordState,
                                   boolean normalRecord, int recordState2) {
        if (windowID != videoView.getSelectedWinID()) {
            return;
        }

        videoControlBar.setControlEnabled(recordState, "control_btn_record");
        videoControlBar.setControlSelected(normalRecord, "control_btn_record");
        horizontalToolBar.setRecordEnabled(recordState);
        horizontalToolBar.setRecord(recordState2);
    }

    /**
     * showDefaultShade runs for every window, before the selection check. For the selected window
     * a saved image is shown as a thumbnail, a sound is played and the file is passed to
     * MediaScannerConnection so the media store indexes it.
     */
    @Override
    public void onSnapshotResult(int windowID) {
        showDefaultShade();

        if (windowID != videoView.getSelectedWinID()) {
            return;
        }
        String imgPath = videoView.getStringProperty(
                windowID,
                "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        if (!TextUtils.isEmpty(imgPath)) {
            showSnapshot(imgPath, windowID);
            getSoundPlayer().play(0, 0);
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{imgPath}, null, null);
        }
    }

    /**
     * The thumbnail is placed in the video view's parent at the window's index, or at index 5 when
     * the view is maximized. The hide is scheduled even when there is no thumbnail view.
     */
    private void showSnapshot(String imgPath, int windowID) {
        if (thumbImageView != null) {
            final ViewGroup mainView = (ViewGroup) videoView.getParent();
            thumbImageView.show(
                    imgPath,
                    mainView,
                    videoView.isMaxWindow() ? 5 : videoView
                            .getWindowIndex(windowID));
        }
        PlayDialogHelper.scheduleThumbHide(getHandler());
    }

    /**
     * The left title button closes the activity, and the right one opens the device detail child.
     */
    @Override
    public void onTitleClick(int topActionType) {
        if (topActionType == CommonTitle.ID_LEFT) {
            closeActivity();
        } else if (topActionType == CommonTitle.ID_RIGHT) {
            openDeviceDetail();
        }
    }

    private boolean closeActivity() {
        if (getActivity() == null) {
            return false;
        }
        getActivity().finish();
        return true;
    }

    /**
     * Passes the trimmed serial, the device type and the compatibility flag. The fragment is added
     * with this fragment as listener and is tagged with its class name, which
     * onFragmentViewCreated recognises in order to stop playback.
     */
    private void openDeviceDetail() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("device_id", new String(playParams.ex.szSerialNo).trim());
        bundle.putString("deviceType", new String(playParams.ex.szDetailType).trim());
        bundle.putBoolean("USE_COMPATIBALE_MODE", playParams.useCompatibleMode);

        IPDeviceDetailFragment fragment = IPDeviceDetailFragment.newInstance(bundle, this);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.mobile_common_slide_in_right, R.anim.mobile_common_slide_out_left,
                        R.anim.mobile_common_slide_left_back_in, R.anim.mobile_common_slide_right_back_out)
                .add(R.id.root_layout, fragment, IPDeviceDetailFragment.class.getSimpleName()).addToBackStack(null).commit();
    }

    @Override
    public void onWindowReset(int windowId) {
    }

    /**
     * Plays a window on request, but only if it has a camera.
     */
    @Override
    public void onWindowPlayRequest(int windowId) {
        if (!videoView.hasCamera(windowId)) {
            return;
        }
        runWindowAction(259, windowId);
    }

    /**
     * A visible child takes the back press first. In landscape the press is consumed: orientation
     * is unlocked if locked, and switchToLandscape is called. In portrait the activity finishes,
     * and the result is false only when no activity is attached.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (!isAdded()) {
            return false;
        }

        if (dispatchBackToChild()) {
            return true;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOrientationLocked()) {
                toggleLock();
            }
            switchToLandscape();
            return true;
        } else {
            return closeActivity();
        }
    }

    /**
     * Forwards the press to the first tracked child that still exists and is visible, and reports
     * it consumed whatever the child returns.
     */
    private boolean dispatchBackToChild() {
        for (String tag : fragmentTags) {
            BaseFragment f = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (f == null || !f.isVisible()) {
                continue;
            }
            f.isBackPressBlocked();
            return true;
        }
        return false;
    }

    /**
     * Releases the rudders and removes hideTask from both labels before nulling it, since
     * removeCallbacks needs the posted instance. Logout and P2P removal run on TaskExecutor, with
     * the Sn rebuilt from the shared network info in the same form that buildDeviceListJson
     * registered.
     */
    @Override
    public void onDestroy() {
        dismissDialogFragments();
        if (rudder != null) {
            rudder.release();
        }

        if (verticalRudder != null) {
            verticalRudder.release();
        }

        if (landscapePageText != null) {
            landscapePageText.removeCallbacks(hideTask);
        }

        if (pageText != null) {
            pageText.removeCallbacks(hideTask);
        }

        hideTask = null;

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (loginHandle != 0) {
                    INetSDK.Logout(loginHandle);
                }

                DHChannel channel = createChannel(playParams.ex);
                String json = "[{\"Sn\":\"" + IPDeviceUtils.toP2PSn(channel.getDeviceId() + "0") + "\"}]";
                P2PClientManager.getInstance().removeDevices(json);
            }
        });
        super.onDestroy();
    }

    /**
     * Stores the mode on the window, then updates the controls for modes 0 and 2 only; any other
     * value is stored with no UI change. Returns early when the fragment is not added.
     */
    private void updatePtzMode(int mode, int windowID) {
        if (!isAdded()) {
            return;
        }
        videoView.setProperty(windowID, "MEDIA_CONTROLLER_STATE", mode);

        boolean hasPtz = playParams.supportPtz;

        switch (mode) {
            // Mode 0 hides the PTZ container. The button's visibility follows supportPtz and its
            // enabled state follows hasPtzRight, and the rudder shows only in full screen with the
            // toolbar PTZ on.
            case 0:
                boolean hasPtzRight = playParams.hasPtzRight;
                videoControlBar
                        .setControlEnabled(hasPtzRight, "control_btn_ptz");

                videoControlBar
                        .setControlVisibility(hasPtz ? View.VISIBLE : View.GONE,
                                "control_btn_ptz");
                rudder.setVisibility(
                        fullScreen
                                && horizontalToolBar.getPTZ() ? View.VISIBLE
                                : View.GONE);
                horizontalToolBar
                        .setPTZVisibility(hasPtz ? View.VISIBLE : View.GONE);
                horizontalToolBar.setPtzEnabled(hasPtzRight);
                ptContainer.setVisibility(View.GONE);
                break;
            // Mode 2 shows the container and selects the button. The rudders are enabled only
            // while the window plays, so opening PTZ on a stopped window leaves them disabled.
            case 2:
                boolean playSuccess = videoView.getPlayState(windowID) == PlayState.PLAYING;
                horizontalToolBar.setPTZVisibility(View.VISIBLE);
                rudder.setRudderEnabled(playSuccess);
                verticalRudder.setRudderEnabled(playSuccess);
                ptContainer.setVisibility(View.VISIBLE);
                videoControlBar.setControlVisibility(View.VISIBLE,
                        "control_btn_ptz");
                videoControlBar
                        .setControlSelected(true,
                                "control_btn_ptz");
                videoControlBar
                        .setControlEnabled(true,
                                "control_btn_ptz");
                break;
        }
    }

    /**
     * An existing animation on the view is restarted. Otherwise a 300 ms vertical slide is built
     * from the view's current geometry: bottom to top if the view is shown, top to bottom if not.
     * The first animation stays on the view, so later calls replay its original direction.
     */
    private void animateViews(View... views) {
        if (views == null) return;

        for (View v : views) {
            Animation anim = v.getAnimation();
            if (anim == null) {
                anim = new TranslateAnimation(v.getLeft(),
                        v.getLeft(),
                        v.isShown() ? v.getBottom() : v.getTop(),
                        v.isShown() ? v.getTop() : v.getBottom());
                anim.setDuration(300);
                v.setAnimation(anim);
            }
            anim.start();
        }
    }

    /**
     * Reacts to a RenameSuccessEvent with code IP_DEVICE_WIFI_DISCONNECTED whose data equals the
     * selected channel's backup did. It logs out in the background and shows a confirm dialog; the
     * button opens the device search activity with the disconnect flag and finishes this one.
     * Events that arrive after the view is destroyed are ignored.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);

        if (viewDestroyed) {
            return;
        }

        if (event instanceof RenameSuccessEvent && event.getCode().equals("IP_DEVICE_WIFI_DISCONNECTED")) {
            LCChannel channel = (LCChannel) videoView.getCamera(videoView.getSelectedWinID());
            if (channel != null && ((String) ((RenameSuccessEvent) event).getData()).equals(channel.getBackupDid())) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (loginHandle != 0) {
                            INetSDK.Logout(loginHandle);
                        }
                    }
                });
                DialogUtils.showConfirmDialog(getFragmentActivity(), new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean checked) {
                        ARouter.getInstance().build("/P2pDeviceModule/activity/IPDeviceSearchActivity").withBoolean("IP_DEVICE_WIFI_DISCONNECTED", true).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
                        getActivity().finish();
                    }
                }, getString(R.string.mobile_common_lan_preview), getString(R.string.device_alert_hint_local_network_disconnect), getString(R.string.common_confirm));
            }
        }
    }

    @Override
    protected void reconnectDevice(String reason, String deviceId) {

    }

    @Override
    protected void handleDisconnect(String disconnectMessage) {

    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        return null;
    }

    /**
     * Posted by scheduleAutoHide to hide the page labels. It holds the fragment weakly, so a
     * pending post does not keep the fragment reachable. Views are hidden only when the fragment
     * is alive and in full screen; otherwise the list is emptied, after which this instance hides
     * nothing on later runs.
     */
    static final class HideViewsRunnable implements Runnable {
        final List<View> views = new ArrayList<>();
        private final Reference<MediaIPLivePreviewFragment> fragmentRef;

        HideViewsRunnable(MediaIPLivePreviewFragment fragment, View... viewList) {
            fragmentRef = new WeakReference<>(fragment);
            Collections.addAll(views, viewList);
        }

        @Override
        public void run() {
            MediaIPLivePreviewFragment fragment;
            if (fragmentRef == null) {
                if (views != null) {
                    views.clear();
                }
            } else {
                fragment = fragmentRef.get();
                if (fragment != null && fragment.fullScreen) {
                    if (views != null) {
                        for (View view : views) {
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (views != null) {
                        views.clear();
                    }
                }
            }
        }
    }
}
