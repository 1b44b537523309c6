/*
 * Fragment that drives the live preview of one or more camera channels inside an LCVideoView. It
 * reads channel ids from its arguments and asks the MediaPresenter to load them. It then answers
 * the player's window callbacks (loading, playing, stopped, error, auth required, page change) by
 * bringing the portrait vertical toolbar, the landscape horizontal toolbar, the control bar and
 * the PTZ rudder in line with the selected window. Per-window state is kept on the video view as
 * named properties: channelInfo, deviceInfo, MEDIA_CONTROLLER_STATE, PTZ_BTN_STATE, query states
 * and cached record and service lists. Switching windows therefore rebuilds the UI from those
 * properties, while currentChannel and currentDevice only mirror the selected window. Record and
 * charge-service queries run asynchronously, and their callbacks drop results whose captured
 * channel no longer equals currentChannel.
 */
package com.mm.android.playmodule.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.videoview.CoverLoadRequest;
import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.RecordSource;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.CoverLoadCallback;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageOpenedEvent;
import com.mm.android.mobilecommon.eventbus.event.ShareEvent;
import com.mm.android.mobilecommon.eventbus.event.ViewClickEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.p2pDevice.request.P2pDeviceRequest;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.SingleSeekBarPlayActivity;
import com.mm.android.playmodule.channel.PopupChannelController;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.liveplaybackmix.MoreMenuPopup;
import com.mm.android.playmodule.liveplaybackmix.PanoramaViewFragment;
import com.mm.android.playmodule.liveplaybackmix.SettingsPopup;
import com.mm.android.playmodule.liveplaybackmix.ShareController;
import com.mm.android.playmodule.liveplaybackmix.SoundLightController;
import com.mm.android.playmodule.liveplaybackmix.entity.ListContainer;
import com.mm.android.playmodule.media.MediaPlayerManager;
import com.mm.android.playmodule.media.MediaPresenter;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.popupwindow.RecordPopupWindow;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.ChannelPresenter;
import com.mm.android.playmodule.presenter.LivePresenter;
import com.mm.android.playmodule.ui.ChargeServiceLayout;
import com.mm.android.playmodule.ui.HorizontalToolBar;
import com.mm.android.playmodule.ui.PlayToolBar;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.ui.RecordTabLayout;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.MediaPlayPropertyKey;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.ShareLauncher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click, control-bar, toolbar, thumbnail, popup, panorama and player
 * listener, so most UI and player events arrive at methods of this class. Controller state 0 shows
 * the record tabs and the charge-service area, and state 2 shows the panorama/PTZ fragment;
 * switchControllerState moves between them.
 */
public class MediaLivePreviewFragmentNew extends MediaPlayBaseFragment implements
        View.OnClickListener, VideoEncryptInputDialog.EncryptInputListener,
        MediaPlayerManager.ControllerListener, PlayerListener,
        PanoramaViewFragment.PanoramaListener, RecordPopupWindow.PopupActionListener,
        ThumbImageView.ThumbClickListener, VideoControlBar.ControlClickListener, PlaybackToolBarListener {

    /**
     * HideViewsRunnable built in bindViews that hides both page indicators; scheduleHide posts it
     * with a 5000 ms delay and onDestroy removes it from both text views before nulling it.
     */
    private Runnable pageIndicatorHider;
    /**
     * Device of the selected window, assigned in refreshWindow from the window's deviceInfo
     * property and cleared in onWindowReset; it can be null while a window has no loaded channel.
     */
    private DHDevice currentDevice;
    /**
     * Channel of the selected window, set together with currentDevice. The query callbacks compare
     * their captured channel with it by identity, so a result for a window that is no longer
     * selected updates only the per-window cache and not the visible layouts.
     */
    private DHChannel currentChannel;
    /**
     * Channel uuids taken from the arguments in initViews; its size decides the initial page
     * count, whether the four-split button starts selected, and whether bindVideoView is told it
     * has a single channel.
     */
    private List<String> channelUuids;

    private FrameLayout panoramaContainer;

    private VerticalToolBar verticalToolBar;

    private Rudder rudderView;

    /**
     * Direction last sent as a long PTZ move while the rudder is dragged; a repeat of the same
     * direction sends nothing, and releasing (null direction) sends one stop for it and clears it.
     */
    private Direction pendingDirection;

    private RelativeLayout landscapeToolbarLayout;
    private RelativeLayout landscapeTopToolbarLayout;
    private RelativeLayout landscapeRightToolbarLayout;
    private ImageView fourScreenButton;
    private ImageView lockButton;
    private LinearLayout zoomSeekBarLayout;
    private ImageView moreButton;

    private ImageView sirenButton;
    private TextView sirenCountdownText;
    private ImageView whiteLightButton;


    private TextView pageText, landscapePageText, landscapeTitleText;

    /**
     * Window id handled by the last refreshWindow call; comparing it with the incoming id is how
     * refreshWindow tells a window switch from a repeat on the same window.
     */
    private int currentWinId = 0;

    private LinearLayout deleteViewLayout;

    private RecordPopupWindow popupWindow;

    /**
     * Set by onChannelSelected and cleared at the end of loadWindowChannel; while set,
     * loadWindowChannel updates the popup's channel entry and restarts a playable window.
     */
    private boolean previewPending = false;
    private HorizontalToolBar horizontalToolBar;
    private ShareController controlHelper;
    private ThumbImageView thumbImageView;
    private MoreMenuPopup moreMenu;
    private SettingsPopup settingsMenu;

    private RecordTabLayout recordTabLayout;

    private ChargeServiceLayout chargeServiceLayout;

    private SoundLightController soundLightController;
    private ScrollView mediaControlScrollView;
    private VideoControlBar videoControlBar;

    /**
     * Pending PTZ-authority callback; a new PTZ request cancels it so only the latest reply can
     * open the panel.
     */
    private MessageCallback ptzAuthHandler;
    /**
     * Pending callback of the cloud-record query; cloudRecordWinId records which window's
     * QueryCloudRecordState it set, so cancelling it can mark that window finished again.
     */
    private MessageCallback cloudRecordHandler;
    /**
     * Pending callback of the device-record query, paired with deviceRecordWinId in the same way
     * as the cloud-record pair.
     */
    private MessageCallback deviceRecordHandler;
    /**
     * Pending callback of the charge-service query, paired with chargeServiceWinId so a replaced
     * query can reset that window's GetChargeServiceDetailInfo state.
     */
    private MessageCallback chargeServiceHandler;
    private int cloudRecordWinId;
    private int deviceRecordWinId;
    private int chargeServiceWinId;

    /**
     * Monitor held only around videoView.reloadAll in onActivityResult.
     */
    private Object recordLock = new Object();

    /**
     * The base class obtains its controller here; createPlayerController builds a
     * VideoPlayerPresenter with cover, title and state overlays turned off.
     */
    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        return createPlayerController(videoView);
    }

    /**
     * Fills channelUuids from the arguments. CHANNEL_UUID wins over CHANNEL_UUID_ARRAY when both
     * are present, and with no arguments the list stays empty, which later makes the page
     * indicator read 1/1 in split mode.
     */
    @Override
    protected void initViews() {
        channelUuids = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("CHANNEL_UUID")) {
                channelUuids.add(args.getString("CHANNEL_UUID"));
            } else if (args.containsKey("CHANNEL_UUID_ARRAY")) {
                channelUuids.addAll(args.getStringArrayList("CHANNEL_UUID_ARRAY"));
            }
        }
    }

    /**
     * Dispatches handler messages. Besides the two PlayDialogHelper codes, three numeric codes are
     * handled: 8194 calls onRecordEmpty, 8197 refreshes the share controller for window arg1, and
     * 8198 shows the forced-original-stream (key error) auth state for window arg1 with failed
     * code 0.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PlayDialogHelper.MSG_HIDE_TOOLBARS:
                hideControls();
                break;
            case PlayDialogHelper.MSG_HIDE_THUMB:
                // The thumbnail is hidden only if it is still showing, so a late hide message
                // after a manual dismissal does nothing.
                if (thumbImageView != null && thumbImageView.isShowing()) {
                    thumbImageView.hide();
                }
                break;
            case 8194:
                onRecordEmpty();
                break;
            case 8197:
                if (controlHelper != null && videoView != null) {
                    controlHelper.refresh(msg.arg1);
                }
                break;
            case 8198:
                onWindowAuthState(msg.arg1, 0, true);
                break;
            default:
                break;
        }
    }


    /**
     * The PTZ control is enabled from the channel and device stored on the given window, not from
     * currentChannel, so it works for windows other than the selected one.
     */
    @Override
    public void refreshPtzButton(int winId) {
        if (videoView != null) {
            DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
            boolean isPtzEnabled = MediaPlayFuncSupportUtils.isPtzControllable(
                    (DHChannel) videoView.getObjectProperty(winId, "channelInfo"), device);
            videoControlBar.setControlEnabled(isPtzEnabled, "control_btn_ptz");
        }
    }

    /**
     * When the window was in the PTZ state (2) it is moved back to state 0, which hides the
     * panorama fragment and brings the record tabs back. Both toolbars then get their enabled and
     * playing flags cleared through the two-value forms of setLiveState and setPlayingState.
     */
    @Override
    public void onPlayStopped(int winId) {
        stopOrientationDetector();

        if (2 == videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE")) {
            switchControllerState(0, winId);
        }

        videoControlBar.setControlEnabled(false, "control_btn_ptz");
        setLiveState(new boolean[]{false, false});
        setPlayingState(new boolean[]{false, false});
    }

    /**
     * Receives ShareEvent on the main thread through EventBus. Live sharing goes through the share
     * controller; device sharing starts with request code 513, which onActivityResult handles by
     * refreshing devices and reloading all windows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFunc(ShareEvent event) {
        if ("share_live".equals(event.funcType)) {
            if (controlHelper != null) {
                controlHelper.share();
            }

        } else if ("share_device".equals(event.funcType) && currentChannel != null) {
            ShareLauncher.startDeviceShare(getActivity(), currentChannel.getDeviceId(),
                    currentChannel.getChannelIdInterValue(), 513);
        }
    }

    /**
     * Only RenameSuccessEvent instances with a non-empty code are acted on: a sound-camera alarm
     * is forwarded to the sound/light controller with its msgType and did bundle values, and a
     * channel-list refresh reloads the popup's channel list when the fragment still has an
     * activity.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        if (event == null || TextUtils.isEmpty(event.getCode())) {
            return;
        }

        if (event instanceof RenameSuccessEvent) {

            if ("event_message_sound_camera_received".equals(event.getCode()) && soundLightController != null) {
                Bundle data = ((RenameSuccessEvent) event).getBundle();
                soundLightController.onAlarmReceived(data.getString("msgType"), data.getString("did"));
            } else if ("event_message_refresh_channel_list".equals(event.getCode())) {
                if (getActivity() == null) {
                    return;
                }
                popupForActivity().refreshChannels(UnifiedApi.getAppProvider().getAppContext());
            }
        }

    }

    /**
     * Disconnect handling is delegated to the presenter together with the video view.
     */
    @Override
    protected void handleDisconnect(String sncode) {
        ((MediaPresenter) getPlayPresenter()).handleDisconnect(videoView, sncode);
    }

    /**
     * Stops every window and, when a window is available, sends presenter event 258 for the
     * selected window. The controller state is read before stopAll, and the sound/light panel is
     * reset only when that state was 0 and the channel supports white light or siren.
     */
    @Override
    protected void reconnectDevice(String from, String sncode) {
        if (videoView == null) {
            return;
        }
        int selterdID = videoView.getSelectedWinID();
        int sate = videoView.getIntProperty(selterdID, "MEDIA_CONTROLLER_STATE");

        videoView.stopAll();

        if (videoView.isWindowAvailable()) {
            sendPresenterEvent(258, selterdID);
        }

        DHDevice dhdevice = (DHDevice) videoView.getObjectProperty(selterdID, "deviceInfo");
        DHChannel channel = (DHChannel) videoView.getObjectProperty(selterdID, "channelInfo");

        boolean isLightPtzOpend = MediaPlayFuncSupportUtils.isSupportWhiteLight(channel, dhdevice);
        boolean isSirenPtzOpend = MediaPlayFuncSupportUtils.isSupportSiren(channel, dhdevice);
        if (sate == 0 && soundLightController != null
                && (isLightPtzOpend || isSirenPtzOpend)) {
            soundLightController.refreshState(false);
        }

    }

    /**
     * Restarts the page-indicator timer: the pending hide is removed before a new one is posted,
     * so repeated calls push the hide back to 5 s after the last call instead of stacking
     * runnables. Nothing happens while the video view is in drag mode.
     */
    private void scheduleHide() {
        if (!videoView.isInDragMode()) {
            // The indicator matching the current orientation is used; fullScreen is true in
            // landscape.
            TextView textView = fullScreen ? landscapePageText : pageText;
            textView.removeCallbacks(pageIndicatorHider);
            textView.setVisibility(View.VISIBLE);
            textView.postDelayed(pageIndicatorHider, 5000);
        }
    }

    /**
     * Shows the page indicator with its auto-hide and, in landscape, the top, right and bottom
     * toolbars, then asks PlayDialogHelper to show toolbars with a delay (which only takes effect
     * in full screen, see showToolbars).
     */
    private void showToolbarsAndHide() {
        scheduleHide();
        if (fullScreen) {
            landscapeTopToolbarLayout.setVisibility(View.VISIBLE);
            landscapeRightToolbarLayout.setVisibility(View.VISIBLE);
            horizontalToolBar.setVisibility(View.VISIBLE);
        }
        showToolbars(true, true);
    }

    /**
     * True when the indicator for the current orientation is on screen; refreshWindow uses it to
     * decide whether a tap should hide or show the controls.
     */
    private boolean isPageIndicatorShown() {
        return (fullScreen ? landscapePageText : pageText).isShown();
    }

    /**
     * Hides every landscape toolbar and both page indicators. The right toolbar stays visible when
     * isPanoramaCapable is true and the more button is selected and shown, so an open sound/light
     * panel keeps its buttons.
     */
    private void hideControls() {
        landscapeTopToolbarLayout.setVisibility(View.INVISIBLE);
        if (isPanoramaCapable() && moreButton.isSelected() && moreButton.isShown()) {
            landscapeRightToolbarLayout.setVisibility(View.VISIBLE);
        } else {
            landscapeRightToolbarLayout.setVisibility(View.GONE);
        }
        horizontalToolBar.setVisibility(View.GONE);

        landscapePageText.setVisibility(View.GONE);

        pageText.setVisibility(View.GONE);

    }

    /**
     * Returns true when the selected window's channel supports white light or siren, as reported
     * by MediaPlayFuncSupportUtils.
     */
    private boolean isPanoramaCapable() {
        int selterdID = videoView.getSelectedWinID();
        DHDevice dhdevice = (DHDevice) videoView.getObjectProperty(selterdID, "deviceInfo");
        DHChannel channel = (DHChannel) videoView.getObjectProperty(selterdID, "channelInfo");

        boolean isPtzOpend = MediaPlayFuncSupportUtils.isSupportWhiteLight(channel, dhdevice);
        boolean isVrPtz = MediaPlayFuncSupportUtils.isSupportSiren(channel, dhdevice);


        return isPtzOpend || isVrPtz;
    }

    /**
     * Creates the record popup as soon as an activity exists; getPopup creates it only once.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getActivity() == null) {
            return;
        }

        getPopup();
    }

    /**
     * Sets fullScreen from the current orientation, applies the layout for it and syncs the talk
     * buttons before channels are loaded. A uuid array is loaded on a new background thread that
     * works on its own copy of the list; a single uuid is loaded on the calling thread, followed
     * by device tips unless IS_LIVE_PREVIEW_FROM_ALARM is true.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (!isAdded()) {
            return;
        }
        fullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyConfiguration(getResources().getConfiguration());

        refreshTalkState();

        if (channelUuids.size() == 1) {
            // With exactly one channel the indicator reads 1/1 whatever bindViews computed from
            // the window mode.
            pageText.setText("1/1");
            landscapePageText.setText("1/1");
        }
        if (getArguments() != null && getArguments().containsKey("CHANNEL_UUID_ARRAY")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> uuids = new ArrayList<>();
                    uuids.addAll(channelUuids);
                    loadChannels(uuids);
                }
            }).start();
        } else {
            loadChannels(channelUuids);
            if (getArguments() != null && !getArguments().getBoolean("IS_LIVE_PREVIEW_FROM_ALARM", false)) {
                PlayDialogHelper.showDeviceTips(getActivity(), currentDevice, currentChannel);
            }
        }
    }

    /**
     * Returns null instead of throwing when the content view has not been created yet.
     */
    @Override
    public View findContentViewById(int id) {
        if (getContentView() == null) {
            return null;
        }
        return getContentView().findViewById(id);
    }

    private CommonTitle getTitleBarView() {
        return getTitleBar();
    }

    /**
     * Lays out the screen for an orientation. The selected window is first passed to the
     * controller; portrait shows the title bar, vertical toolbar and, if the window has a camera,
     * the control scroll view, and hides the rudder. Landscape enters full screen, hides the
     * portrait parts and restores the rudder from the window's PTZ_BTN_STATE.
     */
    private void applyConfiguration(Configuration configuration) {
        int selectedWinId = videoView.getSelectedWinID();
        videoController.setSelectedWindow(selectedWinId);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getTitleBarView().setVisibility(View.VISIBLE);
            verticalToolBar.setVisibility(View.VISIBLE);

            mediaControlScrollView.setVisibility(videoView.hasCamera(selectedWinId) ? View.VISIBLE : View.GONE);

            ClickUtils.exitFullScreen(getActivity());

            onRecordEmpty();
            getRudderView().setVisibility(View.GONE);
        } else {
            ClickUtils.enterFullScreen(getActivity());

            getTitleBarView().setVisibility(View.GONE);
            verticalToolBar.setVisibility(View.GONE);
            mediaControlScrollView.setVisibility(View.GONE);

            boolean isVisible = videoView.getBooleanProperty(selectedWinId, "PTZ_BTN_STATE");

            updatePtzState(selectedWinId, isVisible);
            // PTZ_BTN_STATE is stored per window by updatePtzState, so a PTZ panel opened in
            // portrait brings the rudder back after rotating to landscape.
            getRudderView().setVisibility(isVisible ? View.VISIBLE : View.GONE);

            // If white light or siren is selected on the control bar, landscape opens the
            // sound/light panel and marks the more button selected; onConfigurationChanged clears
            // that selection first so only this check can set it.
            if (soundLightController != null && (videoControlBar.isControlSelected("control_btn_light_white")
                    || videoControlBar.isControlSelected("control_btn_sound_alarm"))) {
                moreButton.setSelected(true);
                soundLightController.showLandscapePanel();
            }

        }

        // Popups are closed or kept according to the new orientation after the layout is applied.
        handleOrientationPopups(configuration);

    }

    /**
     * The presenter receives the full argument bundle along with the uuids.
     */
    private void loadChannels(List<String> uuids) {
        MediaPresenter presenter = ((MediaPresenter) getPlayPresenter());
        presenter.loadChannels(uuids, getArguments());
    }

    @Override
    public void initSubViews(View view) {
        this.bindViews(view);
    }

    /**
     * Binds views, wires listeners and sets the initial page indicator. Every lookup here assumes
     * the layout contains these ids; the page count and the share controller also need videoView,
     * which the base class creates.
     */
    private void bindViews(View view) {
        landscapeToolbarLayout = (RelativeLayout) view.findViewById(R.id.live_preview_landscape_toolbar_layout);
        landscapeTopToolbarLayout = (RelativeLayout) view.findViewById(R.id.live_preview_landscape_top_toolbar_layout);
        landscapeRightToolbarLayout = (RelativeLayout) view.findViewById(R.id.live_preview_landscape_right_toolbar_layout);
        fourScreenButton = (ImageView) view.findViewById(R.id.iv_landscape_fourscreen);
        lockButton = (ImageView) view.findViewById(R.id.iv_landscape_lock);
        zoomSeekBarLayout = (LinearLayout) view.findViewById(R.id.landscape_zoom_seek_bar_ll);
        moreButton = (ImageView) view.findViewById(R.id.iv_landscape_more);
        sirenButton = (ImageView) view.findViewById(R.id.iv_landscape_siren);
        sirenCountdownText = (TextView) view.findViewById(R.id.tv_landscape_siren_count_down);
        whiteLightButton = (ImageView) view.findViewById(R.id.iv_landscape_white_light);
        pageText = (TextView) view.findViewById(R.id.tv_page);
        rudderView = (Rudder) view.findViewById(R.id.rudder);
        landscapePageText = (TextView) view.findViewById(R.id.tv_landscape_page);
        landscapeTitleText = (TextView) view.findViewById(R.id.tv_landscape_title);
        deleteViewLayout = (LinearLayout) view.findViewById(R.id.delete_view_ll);
        verticalToolBar = (VerticalToolBar) view.findViewById(R.id.vertical_tool_bar);
        horizontalToolBar = (HorizontalToolBar) view.findViewById(R.id.live_preview_landscape_bottom_toolbar_layout);
        thumbImageView = (ThumbImageView) view.findViewById(R.id.iv_thumb_img);
        panoramaContainer = (FrameLayout) view.findViewById(R.id.fl_pt_content);
        recordTabLayout = (RecordTabLayout) view.findViewById(R.id.record_tab_layout);
        mediaControlScrollView = (ScrollView) view.findViewById(R.id.sv_media_control);
        videoControlBar = (VideoControlBar) view.findViewById(R.id.ll_video_control_btn_list);
        chargeServiceLayout = (ChargeServiceLayout) view.findViewById(R.id.charge_service_container);

        ImageView backButton = (ImageView) view.findViewById(R.id.iv_landscape_preview_back);

        // Only these six buttons are registered with onClick; null views are skipped by
        // setClickListeners.
        setClickListeners(backButton, moreButton, sirenButton, whiteLightButton, fourScreenButton, lockButton);

        videoControlBar.setListener(this);

        horizontalToolBar.setToolBarControl(this);
        horizontalToolBar.setSplitVisible(false);

        verticalToolBar.setToolBarListener(this);

        // Snapshot, talk and record start disabled until a window reports playing.
        setControlButtons(false, false, false);

        thumbImageView.hide();
        thumbImageView.setThumbImageOnClickListener(this);

        // Four-split starts selected unless there is exactly one channel.
        verticalToolBar.setFourSplite(channelUuids.size() != 1);
        fourScreenButton.setSelected(channelUuids.size() != 1);
        // Page count is capped at 128 channels before the split-mode division.
        int count = channelUuids.size() > 128 ? 128 : channelUuids.size();

        // In split mode four windows share one page.
        if (!videoView.isMaxWindow()) {
            // Split-mode pages are ceil(count / 4) written as (count - 1) / 4 + 1: 9 channels give
            // 8 / 4 + 1 = 3 pages, 4 give 1, and 0 gives -1 / 4 + 1 = 1 because Java division
            // truncates toward zero.
            count = count - 1;
            count = count / 4 + 1;
        }

        String text = "1/" + count;
        pageText.setText(text);
        landscapePageText.setText(text);
        // The runnable hides both indicators, whichever orientation posted it.
        pageIndicatorHider = new HideViewsRunnable(this, pageText, landscapePageText);
        scheduleHide();

        // The share controller needs the title bar, the controller and the handler, so it is built
        // after those exist; loadWindowChannel and onWindowPlaying use it later.
        controlHelper = new ShareController(this, this, this.videoView, getTitleBarView(), getVideoController(), getHandler());

        // Rudder callbacks turn drags and taps into PTZ commands and suspend toolbar auto-hide
        // while a drag lasts.
        rudderView.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onStartMove() {
                // Auto-hide is turned off for the drag and any running talk on the selected window
                // is stopped before moving.
                PlayDialogHelper.setAutoHide(getHandler(), false);
                stopTalkIfNeeded();
            }

            @Override
            public void onDirectionChanged(Direction direction) {
                // Releasing the rudder reports a null direction: the held direction gets a short
                // stop command and is forgotten. Example: drag up, hold, release sends
                // Move-Long-up once and then Stop-Short-up.
                if (direction == null) {
                    if (pendingDirection != null) {
                        sendPtzCommand(pendingDirection, PtzReqParams.Duration.Short, true);
                        pendingDirection = null;
                    }
                    return;
                }

                // A new direction replaces the held one with a long move; repeats of the same
                // direction send nothing more.
                if (direction != pendingDirection) {
                    pendingDirection = direction;
                    sendPtzCommand(pendingDirection, PtzReqParams.Duration.Long, false);
                }
            }

            @Override
            public void onDirectionClicked(Direction direction) {
                // A tap without a drag sends a single short move.
                sendPtzCommand(direction, PtzReqParams.Duration.Short, false);
            }

            @Override
            public void onStopMove() {
                // After the drag the talk buttons are resynced (talk may have been stopped at the
                // start) and auto-hide is turned back on.
                refreshTalkState();
                PlayDialogHelper.setAutoHide(getHandler(), true);
            }
        });
    }


    /**
     * Full-screen mode in the app provider is turned on only for window id 101 and off for any
     * other id.
     */
    @Override
    public void onDeviceSelected(int winId) {
        UnifiedApi.getAppProvider().setFullScreenMode(101 == winId);
    }

    /**
     * Handles control-bar buttons by type string. Talk asks for the RECORD_AUDIO permission first
     * and toggles only after it is granted. White light and siren send the opposite of the
     * button's current selection, so the controller decides the new state and the bar follows it.
     */
    @Override
    public void onControlClick(View view, String type) {
        if ("control_btn_talk".equals(type)) {
            commonHelper2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            toggleTalk();
                        }
                    });
        } else if ("control_btn_pic".equals(type)) {
            takeSnapshot();
        } else if ("control_btn_record".equals(type)) {
            toggleRecord();
        } else if ("control_btn_ptz".equals(type)) {
            togglePtzPanel();
        } else if ("control_btn_light_white".equals(type)) {
            showToolbars(false, true);
            soundLightController.setWhiteLight(!videoControlBar.isControlSelected("control_btn_light_white"));
        } else if ("control_btn_sound_alarm".equals(type)) {
            showToolbars(false, true);
            soundLightController.setSiren(!videoControlBar.isControlSelected("control_btn_sound_alarm"));

        }

    }

    /**
     * Enables or disables the landscape PTZ button and the rudder, then refreshes the panorama
     * fragment. When the zoom bar is shown its two buttons are set enabled and opaque whatever the
     * flag.
     */
    private void setToolbarsEnabled(boolean enabled) {
        horizontalToolBar.setPtzEnabled(enabled);
        getRudderView().setRudderEnabled(enabled);

        if (zoomSeekBarLayout != null && zoomSeekBarLayout.isShown()) {
            ImageView zoomIn = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_add);
            ImageView zoomOut = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_reduce);
            zoomOut.setEnabled(true);
            zoomOut.setAlpha(1f);
            zoomIn.setEnabled(true);
            zoomIn.setAlpha(1f);

        }
        refreshPanorama();
    }


    /**
     * The title bar comes from the inflated layout, not from the activity.
     */
    @Override
    protected CommonTitle createTitleBar(View contentView) {
        return (CommonTitle) contentView.findViewById(R.id.common_title);
    }

    /**
     * After the base setup the title gets a back icon, a right icon, a second right (share-styled)
     * icon and no bottom line; onTitleClick maps the right icon to playback and the second right
     * icon to the more menu.
     */
    @Override
    protected void bindTitleListener(CommonTitle title) {
        super.bindTitleListener(title);
        title.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_common_title_setting_selector, R.string.play_module_media_play_live_preview_title);
        title.setIconRight2(R.drawable.play_module_common_title_share_selector);
        title.setVisibleBottom(View.GONE);
    }

    /**
     * The layout is inflated with a null parent, so its root layout parameters are not resolved
     * against the container.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_module_fragment_media_live_preview_layout_new, null);
    }

    /**
     * Every window's overlay is refreshed, but the record buttons follow only the selected window.
     */
    @Override
    public void onWindowStateChanged(int winId) {

        ((VideoPlayerPresenter) videoController).refreshState(winId);

        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        // A paused window stops any recording and disables recording on both toolbars.
        if (PlayState.PAUSE == videoView.getPlayState(winId)) {
            if (videoView.isRecording(winId)) {
                videoView.stopRecord(winId);
            }
            verticalToolBar.setRecordPlay(false);
            videoControlBar.setControlEnabled(false, "control_btn_record");
            horizontalToolBar.setRecordPlay(false);
            horizontalToolBar.setRecordEnabled(false);

        } else if (PlayState.PLAYING == videoView.getPlayState(winId)) {
            // While playing, recording is allowed for a non-cloud camera, or for a
            // CloudRecordCamera whose record mode is 1. Example: a cloud camera in mode 0 gives
            // false on both toolbars, a cloud camera in mode 1 or a local channel gives true.
            int mode = videoView.getRecordMode(winId);
            PlaybackCamera camera = videoView.getCamera(winId);
            boolean isCloudRecord = false;
            if (camera != null && camera instanceof CloudRecordCamera) {
                isCloudRecord = true;
            }

            verticalToolBar.setRecordPlay(true);
            horizontalToolBar.setRecordPlay(true);

            videoControlBar.setControlEnabled(!isCloudRecord || mode == 1, "control_btn_record");
            horizontalToolBar.setRecordEnabled((isCloudRecord && mode != 1) ? false : true);

        }

    }

    /**
     * The video view is found inside the inflated content view by id.
     */
    @Override
    protected LCVideoView createVideoView(View contentView) {
        return (LCVideoView) contentView.findViewById(R.id.video_view);
    }

    /**
     * The presenter is told whether the preview holds a single channel; the false flag is passed
     * as is.
     */
    @Override
    protected void bindVideoView(LCVideoView videoView) {
        ((MediaPresenter) getPlayPresenter()).bindVideoView(videoView, this, false, channelUuids.size() == 1);
    }

    /**
     * Builds the window controller used for covers, titles, talk views and password views; the
     * cover builder turns all three overlays off and ties them to the current activity.
     */
    protected PlaybackPresenter createPlayerController(LCVideoView videoView) {
        return new VideoPlayerPresenter(videoView, this, this, new CoverPresenterBuilder().setCoverVisible(false)
                .setTitleVisible(false).setStateVisible(false).setActivity(getActivity()).build());
    }

    /**
     * The presenter is a LivePresenter keyed by this class's simple name.
     */
    @Override
    protected BasePlaybackPresenter createPresenter() {
        return new LivePresenter(this, getClass().getSimpleName());
    }

    /**
     * Recording goes through the same controller returned by getVideoController.
     */
    @Override
    public RecordSource getRecordSource() {
        return getVideoController();
    }

    /**
     * Handles toolbar buttons by id. Each click first requests a delayed toolbar show, which only
     * has effect in full screen or when forced.
     */
    @Override
    public void onToolbarClick(View view, int id) {
        showToolbars(false, true);
        switch (id) {
            case PlayToolBar.SPLIT:
                switchWindowFrames();
                break;
            case PlayToolBar.DEFINITION:
                switchStream();
                break;
            case PlayToolBar.FULL_SCREEN:
                UnifiedApi.getStatistics().onEvent("A03_realPlay_fullScreen_switch",
                        "A03_realPlay_fullScreen_switch");
                switchToLandscape();
                break;
            case PlayToolBar.SOUND:
                toggleSound();
                break;
            case PlayToolBar.PTZ:
                togglePtzPanel();
                break;
            case PlayToolBar.TALK:
                commonHelper2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"},
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                toggleTalk();
                            }
                        });
                break;
            case PlayToolBar.RECORD:
                toggleRecord();
                break;
            case PlayToolBar.SNAPSHOT:
                takeSnapshot();
                break;
            case PlayToolBar.PLAY: {
                // Play toggles the selected window: a playing window is stopped as a user stop,
                // any other state clears STOP_BY_USER and asks the presenter to play the window's
                // current camera.
                int selectedWinId = videoView.getSelectedWinID();
                if (videoView.getPlayState(selectedWinId) == PlayState.PLAYING) {
                    videoView.stopPlayByUser(selectedWinId);
                } else {
                    videoView.setBooleanProperty(selectedWinId, "lc.player.property.STOP_BY_USER", false);
                    bindPlayer(selectedWinId, videoView.getCamera(selectedWinId));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forwards a numeric action for a window to the presenter's event handler with its last
     * argument false; the fragment uses 258 to 261.
     */
    private void sendPresenterEvent(int action, int winId) {
        ((MediaPresenter) getPlayPresenter()).handleEvent(action, winId, false);
    }

    /**
     * Registers this fragment as click listener on every non-null view given.
     */
    private void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Landscape-only buttons are handled here; the call to the click-tracking helper at the end
     * runs for every click. The landscape siren and white-light buttons toggle from their own
     * selected state, the other siren and light ids from the control bar's selection.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        LogUtils.log("cacheLog javassist", "_", getClass().getSimpleName(), Long.valueOf(Thread.currentThread().getId()), "onClick ", view.getTag());
        int id = view.getId();
        if (id == R.id.iv_landscape_preview_back) {
            exitLandscape();
        } else if (id == R.id.iv_landscape_fourscreen) {
            toggleFourScreen();
        } else if (id == R.id.iv_landscape_lock) {
            toggleLock();
        } else if (id == R.id.iv_siren && soundLightController != null) {
            showToolbars(false, true);
            soundLightController.setSiren(!videoControlBar.isControlSelected("control_btn_sound_alarm"));
        } else if (id == R.id.iv_white_light && soundLightController != null) {
            showToolbars(false, true);
            soundLightController.setWhiteLight(!videoControlBar.isControlSelected("control_btn_light_white"));
        } else if (id == R.id.iv_landscape_more && soundLightController != null) {
            showToolbars(false, true);
            soundLightController.toggleMorePanel();
        } else if (id == R.id.iv_landscape_siren && soundLightController != null) {
            showToolbars(false, true);
            soundLightController.setSiren(!sirenButton.isSelected());
        } else if (id == R.id.iv_landscape_white_light && soundLightController != null) {
            showToolbars(false, true);
            soundLightController.setWhiteLight(!whiteLightButton.isSelected());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    /**
     * Starts or stops two-way talk on the selected window. The statistics event is sent before the
     * double-click guard, so rejected taps are still counted.
     */
    private void toggleTalk() {
        UnifiedApi.getStatistics().onEvent("A11_realPlay_talk;", "A11_realPlay_talk;");

        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int selectedWinID = videoView.getSelectedWinID();
        boolean isTalking = videoView.isTalking(selectedWinID);
        // Stopping ends both the player talk and the P2P talk stream, resumes the preview audio,
        // re-enables sound only if currentChannel supports it, and resets the talk buttons to
        // unselected but enabled.
        if (isTalking) {
            videoView.stopTalk(selectedWinID);
            stopP2pTalk(selectedWinID);

            videoView.resumeAudio();

            if (MediaPlayFuncSupportUtils.isSupportSound(currentChannel, currentDevice)) {
                setToolbarEnabled(true);
            }

            ((VideoPlayerPresenter) videoController).hideTalkView(selectedWinID);

            videoControlBar.setControlSelected(false, "control_btn_talk");
            videoControlBar.setControlEnabled(true, "control_btn_talk");
            horizontalToolBar.setTalk(0);
            horizontalToolBar.setTalkEnabled(true);

            String content = horizontalToolBar.getResources().getString(R.string.play_module_video_close_talk);
            showCustomToast(content, R.drawable.play_module_toast_talk_off);
        } else {
            // Starting shows a progress dialog that onTalkResult, onWindowPlaying, onPlayError or
            // onPreviewStopped dismiss. Any other window that is talking is stopped first, so at
            // most one window talks at a time, and the preview audio is paused before talk begins.
            showProgress(R.layout.mobile_common_progress_dialog);

            if (videoView.hasTalkingWindow()) {
                int winID = videoView.getCurTalkWinID();
                videoView.stopTalk(winID);
                stopP2pTalk(winID);
            }
            videoView.pauseAudio();
            startTalk();
        }
    }

    /**
     * Registers the selected window with MediaPlayerManager so talk callbacks reach this fragment,
     * then either starts talk or defers it.
     */
    private void startTalk() {
        int selectedWinID = videoView.getSelectedWinID();
        MediaPlayerManager.getInstance().register(getActivity(), this, selectedWinID);

        // A reused P2P link must wait until the preview is playing before talk starts.
        if (videoView.getCamera(selectedWinID).isReuseSupport() == 1 &&
                PlayState.STOPPED == videoView.getPlayState(selectedWinID)) {
            // A camera whose isReuseSupport is 1 and whose window is stopped gets WAIT_PREVIEW set
            // instead of talking now; onWindowPlaying starts talk once the preview plays, and
            // onPreviewStopped clears the flag.
            videoView.setBooleanProperty(selectedWinID, "WAIT_PREVIEW", true);
        } else {
            videoView.setBooleanProperty(selectedWinID, "WAIT_PREVIEW", false);
            // Talk options come from currentDevice and currentChannel: the multi-device flag
            // (false when there is no device) and whether new-style talk is supported.
            videoView.startTalk(selectedWinID, (currentDevice != null && currentDevice.isMultiDevice()), MediaPlayFuncSupportUtils.isSupportNewTalk(currentChannel, currentDevice), false);
        }
    }

    /**
     * After the statistics event and the double-click guard, the selected window's camera is cast
     * to PlayCommandTarget and its device serial is handed to the base class's playLocalFile.
     */
    private void takeSnapshot() {
        UnifiedApi.getStatistics().onEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");

        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        String snCode = ((PlayCommandTarget) videoView.getCamera(videoView.getSelectedWinID())).getDeviceSn();
        playLocalFile(snCode);
    }

    /**
     * Same pattern as takeSnapshot, handing the selected camera's device serial to the base
     * class's startRecord.
     */
    private void toggleRecord() {
        UnifiedApi.getStatistics().onEvent("A05_realPlay_record", "A05_realPlay_record");

        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        String snCode = ((PlayCommandTarget) videoView.getCamera(videoView.getSelectedWinID())).getDeviceSn();
        startRecord(snCode);
    }

    /**
     * A device with the Dormant ability is woken before the presenter resumes; the wake result is
     * ignored (null callback). The presenter resumes before the base class.
     */
    @Override
    public void onResume() {
        if (currentDevice != null && currentDevice.hasAbility("Dormant")) {
            UnifiedApi.getDeviceProvider().wakeUpDevice(currentDevice.getDeviceId(), (MessageCallback) null);
        }
        ((MediaPresenter) getPlayPresenter()).resume();
        super.onResume();
    }

    /**
     * Playback of a camera in a window is always started through the presenter.
     */
    private void bindPlayer(int winId, PlaybackCamera camera) {
        ((MediaPresenter) getPlayPresenter()).play(winId, camera);
    }

    /**
     * The presenter pauses before the base class does.
     */
    @Override
    public void onPause() {
        ((MediaPresenter) getPlayPresenter()).pause();
        super.onPause();
    }

    /**
     * fullScreen and the layout follow the new orientation. The more button is cleared before
     * applyConfiguration so that only its landscape branch can select it again, and the controls
     * and thumbnail are hidden so nothing stays drawn for the old orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.debug("back_test", "onConfigurationChanged: " + configuration);
        fullScreen = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        moreButton.setSelected(false);
        applyConfiguration(configuration);

        hideControls();

        if (thumbImageView != null) {
            thumbImageView.hide();
        }

        super.onConfigurationChanged(configuration);
    }

    /**
     * An active orientation lock is released first, then the statistics event is sent and the
     * screen is switched to portrait.
     */
    private void exitLandscape() {
        if (isOrientationLocked()) {
            toggleLock();
        }
        UnifiedApi.getStatistics().onEvent("A03_realPlay_fullScreen_switch",
                "A03_realPlay_fullScreen_switch");
        switchToPortrait();
    }

    /**
     * Asks for a delayed toolbar show and switches between single-window and split mode.
     */
    private void toggleFourScreen() {
        showToolbars(false, true);

        switchWindowFrames();
    }

    /**
     * @param isL    小屏是否弹出
     */
    public void showToolbars(boolean isL, boolean delay) {
        // The show request is posted only in full screen or when isL is true; delay is passed
        // through unchanged.
        if (fullScreen || isL) {
            PlayDialogHelper.sendShowToolbars(getHandler(), delay);
        }
    }


    @Override
    public View getContentView() {
        return super.getContentView();
    }

    /**
     * After the switch the video view reports the new mode through onPageChanged, which updates
     * the indicator and the four-split buttons.
     */
    private void switchWindowFrames() {
        UnifiedApi.getStatistics().onEvent("A09_realPlay_switchover_frames",
                "A09_realPlay_switchover_frames");

        videoView.switchWindowMode();
    }

    /**
     * The lock button is set to the new locked state before the state itself is flipped, so both
     * use the same negated value.
     */
    private void toggleLock() {
        showToolbars(false, true);
        lockButton.setSelected(!isOrientationLocked());
        setOrientationLocked(!isOrientationLocked());
    }

    private Rudder getRudderView() {
        return rudderView;
    }

    /**
     * Builds and sends one PTZ command for currentChannel. The operation given to the constructor
     * is always overwritten by the stop flag; with no current channel only the statistics event is
     * sent.
     */
    private void sendPtzCommand(Direction direction, PtzReqParams.Duration duration, boolean stop) {
        UnifiedApi.getStatistics().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");
        PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move, PlayDialogHelper.toPtzDirection(direction));
        params.setDuration(duration);
        params.setOperation(stop ? PtzReqParams.Operation.Stop : PtzReqParams.Operation.Move);

        if (currentChannel != null) {
            UnifiedApi.getDeviceProvider().controlPtz(currentChannel.getUuid(), params, null);
        }
    }

    /**
     * Opens or closes the PTZ/panorama panel for the selected window. It closes when the window is
     * in state 2 and either the screen is portrait or the panorama view already shows the PTZ icon
     * layout. Example: in landscape with state 2 and another panorama layout, the panel is not
     * closed but switched to the PTZ layout by the open path below.
     */
    private void togglePtzPanel() {
        final int winId = videoView.getSelectedWinID();
        int state = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
        int panoramaStatus = videoView.getIntProperty(winId, "PANORAMA_VIEW_STATE");
        if (state == 2 && (!fullScreen || panoramaStatus == R.layout.play_module_ptz_icon_layout)) {

            if (state == 2) {
                resetPanoramaState(winId);
                updatePtzState(winId, false);
                animateViews(panoramaContainer);
            }
            return;
        }

        // Devices that need a PTZ authority check, when the account also requires one, are checked
        // remotely first; the previous pending check is cancelled so only the newest reply can
        // open the panel.
        if (currentDevice != null && MediaPlayFuncSupportUtils.needPtzAuth(currentDevice) && UnifiedApi.getAccountProvider().needPtzAuthCheck()) {//显示进度
            showProgress(R.layout.mobile_common_progress_dialog);
            if (ptzAuthHandler != null) {
                ptzAuthHandler.cancel();
                ptzAuthHandler = null;
            }
            ptzAuthHandler = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    dismissProgress();
                    // The reply is dropped when the fragment is inactive or another window was
                    // selected in the meantime; winId is the id captured when the request was
                    // made.
                    if (!isActive() || videoView.getSelectedWinID() != winId) {
                        return;
                    }
                    // what == 1 carries a Boolean in obj: true opens the panel exactly like the
                    // direct path, false shows a no-authority toast; any other what shows the
                    // error message for arg1.
                    if (msg.what == 1) {
                        boolean open = (Boolean) msg.obj;
                        if (open) {
                            if (fullScreen) {
                                videoView.setIntProperty(winId, "PANORAMA_VIEW_STATE", R.layout.play_module_ptz_icon_layout);
                            }

                            switchControllerState(2, winId);

                            animateViews(panoramaContainer);

                            updatePtzState(winId, true);
                        } else {
                            showIconToastRes(R.string.common_no_authority);
                        }
                    } else {
                        showIconToastText(UnifiedApi.getAppProvider().getErrorMessage(msg.arg1));
                    }
                }
            };
            P2pDeviceRequest request = new P2pDeviceRequest();
            request.deviceId = currentDevice.getDeviceId();
            UnifiedApi.getDeviceProvider().checkPtzAuthority(request, ptzAuthHandler);
        } else {
            // Without an authority check, landscape forces the PTZ icon layout before the state
            // switch so the panorama fragment is created or updated with it.
            if (fullScreen) {
                videoView.setIntProperty(winId, "PANORAMA_VIEW_STATE", R.layout.play_module_ptz_icon_layout);
            }
            switchControllerState(2, winId);

            updatePtzState(winId, true);

            animateViews(panoramaContainer);
        }
    }

    /**
     * Zoom requests apply only to the selected window and only while it is playing.
     */
    @Override
    public void onZoomRequested(int winId, String direction) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        PlayState ps = videoView.getPlayState(winId);
        if (ps != PlayState.PLAYING) {
            return;
        }
        UnifiedApi.getStatistics().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");

        if (currentChannel != null) {
            // Channels with new-style PTZ zoom use zoomPtz with step 0.1 and the panorama
            // fragment's handler, which is null when no fragment is attached; others send a short
            // PtzReqParams move with ZoomIn or ZoomOut chosen from direction.
            boolean isNewPtz = MediaPlayFuncSupportUtils.isSupportNewPtzZoom(currentChannel, currentDevice);
            if (isNewPtz) {
                UnifiedApi.getDeviceProvider().zoomPtz(currentChannel.getUuid(), direction,
                        0.1, getPanoramaHandler());
            } else {
                PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move,
                        direction == "small" ?
                                PtzReqParams.Direction.ZoomIn : PtzReqParams.Direction.ZoomOut);
                params.setDuration(PtzReqParams.Duration.Short);
                UnifiedApi.getDeviceProvider().controlPtz(currentChannel.getUuid(), params, null);
            }
        }
    }

    /**
     * Returns the PTZ handler of the panorama fragment in panoramaContainer, or null when none is
     * attached.
     */
    private Handler getPanoramaHandler() {
        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager()
                .findFragmentById(panoramaContainer.getId());
        if (fragment != null) {
            return fragment.getPtzHandler();
        }
        return null;
    }

    /**
     * Stores whether the PTZ panel is open for a window and syncs the PTZ button, rudder and zoom
     * bar. PTZ_STATE_IS_OPENED is true only if the panel is open, the channel has the PTZ ability
     * and it supports either PTZ move or new-style zoom.
     */
    private void updatePtzState(int winId, boolean opened) {
        DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
        videoView.setBooleanProperty(winId, "PTZ_BTN_STATE", opened);
        boolean isNewPtz = MediaPlayFuncSupportUtils.isSupportNewPtzZoom(channel, device);

        boolean isPtzOpend = MediaPlayFuncSupportUtils.hasPtzAbility(channel, device);

        videoView.setBooleanProperty(winId, "lc.player.property.PTZ_STATE_IS_OPENED",
                opened && isPtzOpend && (MediaPlayFuncSupportUtils.isSupportPtzMove(channel, device) || isNewPtz));

        horizontalToolBar.setPTZ(opened ? 1 : 0);

        // The rudder is shown only in landscape with the panel open; the zoom bar additionally
        // needs the rudder to be on screen and new-style zoom support, and is hidden in every
        // other case.
        getRudderView().setVisibility(fullScreen && opened ? View.VISIBLE : View.GONE);
        if (getRudderView().isShown() && opened) {
            if (isNewPtz) {
                ImageView zoomIn = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_add);
                ImageView zoomOut = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_reduce);
                // Click listeners are replaced on every call, so only the latest pair is active;
                // each finds the panorama fragment at click time instead of holding one.
                zoomIn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Rejected clicks still reach the click-tracking helper on each
                        // early-return path.
                        if (ClickUtils.isFastDoubleClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (getFragmentManager() == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager()
                                .findFragmentById(panoramaContainer.getId());
                        if (fragment != null) {
                            fragment.zoom(true);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                zoomOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (ClickUtils.isFastDoubleClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (getFragmentManager() == null) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager()
                                .findFragmentById(panoramaContainer.getId());
                        if (fragment != null) {
                            fragment.zoom(false);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                zoomSeekBarLayout.setVisibility(View.VISIBLE);

                // Zoom buttons are usable only while the window is playing and are dimmed to 0.3
                // alpha otherwise.
                boolean isPaying = videoView.getPlayState(winId) == PlayState.PLAYING;
                zoomOut.setEnabled(isPaying);
                zoomOut.setAlpha(isPaying ? 1f : 0.3f);

                zoomIn.setEnabled(isPaying);
                zoomIn.setAlpha(isPaying ? 1f : 0.3f);

            } else {
                zoomSeekBarLayout.setVisibility(View.GONE);
            }
        } else {
            zoomSeekBarLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Moves the window back to state 0 and hides the visible panorama fragment. The state switch
     * runs even without a fragment manager; the fragment's listener is cleared before hiding so it
     * stops calling back into this fragment.
     */
    private void resetPanoramaState(int winId) {
        switchControllerState(0, winId);
        if (getFragmentManager() == null) {
            return;
        }
        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager().
                findFragmentById(panoramaContainer.getId());
        if (fragment != null && fragment.isVisible()) {
            fragment.setPanoramaListener((PanoramaViewFragment.PanoramaListener) null);
            getFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * Receives ViewClickEvent on the main thread through EventBus and routes it by the clicked
     * view's id, tag or attached data; a null event or view is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(ViewClickEvent event) {
        if (event == null || event.getView() == null) {
            return;
        }

        // The panorama close button does the same as closing the PTZ panel from togglePtzPanel.
        if (event.getView().getId() == R.id.iv_pano_view_close) {
            int winId = videoView.getSelectedWinID();
            resetPanoramaState(winId);
            updatePtzState(winId, false);
            animateViews(panoramaContainer);
        } else if (event.getView().getTag() instanceof RecordInfo) {
            RecordInfo recordInfo = (RecordInfo) event.getView().getTag();
            // Record items with id -3 or -2 open the seek bar at the first record of the list
            // while keeping their own id as the record type; any other id opens the tapped record.
            long recordType = recordInfo.getId();
            if (recordInfo.getId() == -3L || recordInfo.getId() == -2L) {
                openRecordSeekBar(recordTabLayout.getFirstRecordInList(), recordType);
            } else {
                openRecordSeekBar(recordInfo, recordType);
            }

        } else if (event.getView().getId() == R.id.tv_cloud_record_tab) {
            selectRecordType(RecordInfo.RecordType.PublicCloud.name());
        } else if (event.getView().getId() == R.id.tv_device_record_tab) {
            selectRecordType(RecordInfo.RecordType.DeviceLocal.name());
        } else if (event.getView().getId() == R.id.tv_none_tips) {
            // The empty-list tip carries a Boolean tag: true re-queries the selected tab, false or
            // no tag opens the seek bar with no record and type -1.
            if (event.getView().getTag() != null && (Boolean) event.getView().getTag()) {
                String selectType = recordTabLayout.isCloudSelected() ? RecordInfo.RecordType.PublicCloud.name() : RecordInfo.RecordType.DeviceLocal.name();
                selectRecordType(selectType);
            } else {
                openRecordSeekBar(null, -1L);
            }
        } else if (event.data != null && event.data instanceof ChargeServiceDetailInfo) {
            ChargeServiceDetailInfo info = (ChargeServiceDetailInfo) event.data;
            Bundle extras = new Bundle();
            extras.putString("url", info.getChargeUrl());
            extras.putString("DEVICE_SNCODE", info.getDeviceId());
            extras.putString("CHANNEL_INDEX", info.getChannelId());
            extras.putBoolean("IS_SUPORT_SHARE", false);
            extras.putInt("request_code", 520);
            UnifiedApi.getAppProvider().openChargeService(getActivity(), extras);

        } else if (event.getView().getId() == R.id.tv_charge_service_error_tips) {
            int winId = videoView.getSelectedWinID();
            DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
            if (channel != null) {
                queryChargeService(winId, channel);
            }

        }

    }

    /**
     * Opens SingleSeekBarPlayActivity for the selected window with request code 514; exactly one
     * of the cloud and device flags is true, following the selected tab. recordItem may be null.
     */
    private void openRecordSeekBar(RecordInfo recordItem, long recordType) {
        int selectedWinID = videoView.getSelectedWinID();
        DHChannel cahannelInfo = (DHChannel) videoView.getObjectProperty(selectedWinID, "channelInfo");
        DHDevice deviceInfo = (DHDevice) videoView.getObjectProperty(selectedWinID, "deviceInfo");
        Bundle bundle = new Bundle();
        boolean isCloudRecord = recordTabLayout.isCloudSelected();
        boolean isDeviceRecord = !recordTabLayout.isCloudSelected();
        bundle.putBoolean("IS_CLOUD_RECORD_SEEK_BAR", isCloudRecord);
        bundle.putBoolean("IS_DEVICE_RECORD_SEEK_BAR", isDeviceRecord);
        bundle.putSerializable("MediaPlayBackRecordItem", recordItem);
        bundle.putSerializable("CHANNEL_INFO", cahannelInfo);
        bundle.putSerializable("DEVICE_INFO", deviceInfo);
        bundle.putSerializable(RecordInfo.RecordType.class.getSimpleName(), recordType);

        Intent intent = new Intent(getActivity(), SingleSeekBarPlayActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 514);
    }


    /**
     * A tab selection always re-queries the server, unlike refreshWindow which reuses cached
     * lists.
     */
    private void selectRecordType(String type) {
        switchRecordType(type, true);
    }

    /**
     * Selects the matching tab and stores the type on the window before querying, because the
     * query callbacks check that property to decide whether to touch the UI. Unknown type strings
     * do nothing.
     */
    private void switchRecordType(String type, boolean isQueryCloudRecord) {
        int winId = videoView.getSelectedWinID();
        if (RecordInfo.RecordType.DeviceLocal.name().equals(type)) {
            recordTabLayout.selectDeviceTab();
            videoView.setStringProperty(winId, RecordInfo.RecordType.class.getSimpleName(), type);
            queryDeviceRecord(winId, isQueryCloudRecord);

        } else if (RecordInfo.RecordType.PublicCloud.name().equals(type)) {
            recordTabLayout.selectCloudTab();
            videoView.setStringProperty(winId, RecordInfo.RecordType.class.getSimpleName(), type);
            queryCloudRecord(winId, isQueryCloudRecord);
        }
    }


    @SuppressLint("WrongConstant")
    private void queryCloudRecord(final int winId, boolean queryByServer) {
        // While the window's QueryCloudRecordState holds the simple name of
        // MediaPlayPropertyKey.Querying, a query is in flight and further calls return. The callback
        // switches it to MediaPlayPropertyKey.QueryFinished.
        String queryState = videoView.getStringProperty(winId, "QueryCloudRecordState");
        if (MediaPlayPropertyKey.Querying.class.getSimpleName().equals(queryState)) {
            return;
        }
        // A window without channel info shows the no-channel state and sends no query.
        final DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");

        if (channel == null) {
            recordTabLayout.showNoChannel();
            return;
        }

        // Cloud records are offered when the channel has either the videoRecord or the
        // cloudRecordManage function.
        boolean isSupportCloudRecord = MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.videoRecord) || MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.cloudRecordManage);

        if (!isSupportCloudRecord) {
            recordTabLayout.showNotSupported();
        } else {
            ListContainer listContainer = (ListContainer) videoView.getObjectProperty(winId, "CLOUD_RECORDINFO_LIST");
            // A cached list that is not empty is shown without a request unless the server was
            // asked for; the device id is passed as the decrypt key.
            if (!queryByServer && listContainer != null && !listContainer.isNone()) {
                recordTabLayout.setRecords(listContainer.getList());
                recordTabLayout.setDecryptKey(channel.getDeviceId());
            } else {

                // The query covers today in local time, from 00:00:00.000 to 23:59:59.000, and
                // asks for up to 6 cloud alarm records starting from record id -1.
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                long startTime = start.getTimeInMillis();

                start.set(Calendar.HOUR_OF_DAY, 23);
                start.set(Calendar.MINUTE, 59);
                start.set(Calendar.SECOND, 59);
                start.set(Calendar.MILLISECOND, 0);
                long endTime = start.getTimeInMillis();

                final RecordQuery queryParams = new RecordQuery();
                queryParams.setDeviceId(channel.getDeviceId());
                queryParams.setChannelIndex(channel.getChannelIdInterValue());

                queryParams.setStartTime(startTime);
                queryParams.setEndTime(endTime);
                queryParams.setNextRecordId(-1L);
                queryParams.setRecordType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
                queryParams.setEventType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
                queryParams.setQueryCount(6);
                queryParams.setAction("action_description_live_data");

                // A query still running for any window is cancelled and its pending messages
                // dropped; the window it was for is marked finished so that window can query
                // again.
                if (cloudRecordHandler != null) {
                    cloudRecordHandler.cancel();
                    cloudRecordHandler.removeCallbacksAndMessages(null);
                    videoView.setStringProperty(cloudRecordWinId, "QueryCloudRecordState", MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                }
                videoView.setStringProperty(winId, "QueryCloudRecordState", MediaPlayPropertyKey.Querying.class.getSimpleName());
                cloudRecordWinId = winId;
                cloudRecordHandler = new MessageCallback() {
                    @Override
                    public void handleBusiness(Message msg) {
                        // Nothing happens after the fragment is inactive; otherwise the window is
                        // marked finished on success and failure alike.
                        if (!isActive()) {
                            return;
                        }
                        videoView.setStringProperty(winId, "QueryCloudRecordState", MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                        if (msg.what == 1) {
                            List<RecordInfo> datas = (List<RecordInfo>) msg.obj;
                            ListContainer<RecordInfo> container = new ListContainer<>();
                            container.setServices(datas);

                            // The result is cached on the window even when it is not selected, so
                            // switching back to it can use the list without a request.
                            videoView.setObjectProperty(winId, "CLOUD_RECORDINFO_LIST", container);

                            // The UI is updated only when the captured channel is still the
                            // current one and the window still has the cloud tab selected.
                            if (channel != currentChannel) {
                                return;
                            }

                            String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                            if (!RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
                                return;
                            }

                            if (datas != null && !datas.isEmpty()) {
                                recordTabLayout.setRecords(datas);
                                recordTabLayout.setDecryptKey(channel.getDeviceId());
                            } else {
                                // An empty result shows the no-record view with false; a failed
                                // request shows it with true.
                                recordTabLayout.showNoRecord(false);
                            }

                        } else {
                            String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                            if (!RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
                                return;
                            }
                            if (channel != currentChannel) {
                                return;
                            }
                            recordTabLayout.showNoRecord(true);
                        }

                    }
                };

                UnifiedApi.getRecordProvider().queryCloudRecords(queryParams, cloudRecordHandler);

            }
        }
    }


    /**
     * Queries today's local-device records for a window, following the same Querying guard, cache,
     * cancel and stale-result rules as queryCloudRecord.
     */
    @SuppressLint("WrongConstant")
    private void queryDeviceRecord(final int winId, boolean queryByServer) {

        String queryState = videoView.getStringProperty(winId, "QueryDeviceRecordState");
        if (MediaPlayPropertyKey.Querying.class.getSimpleName().equals(queryState)) {
            return;
        }
        final DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        if (channel == null) {
            recordTabLayout.showNoChannel();
            return;
        }

        // Device records need the localVideoRecord function; otherwise the not-supported view is
        // shown.
        boolean isSupportDeviceRecord = MediaPlayFuncSupportUtils.hasFunction(channel, DHDevice.Function.localVideoRecord);
        if (isSupportDeviceRecord) {
            ListContainer listContainer = (ListContainer) videoView.getObjectProperty(winId, "DEVICE_RECORDINFO_LIST");
            if (!queryByServer && listContainer != null && !listContainer.isNone()) {
                recordTabLayout.setRecords(listContainer.getList());
            } else {
                // The offline check comes after the cache check, so cached records are still shown
                // for an offline channel; only a new request is refused.
                if (!channel.isOnline()) {
                    recordTabLayout.showOffline();
                    return;
                }

                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                long startTime = start.getTimeInMillis();

                start.set(Calendar.HOUR_OF_DAY, 23);
                start.set(Calendar.MINUTE, 59);
                start.set(Calendar.SECOND, 59);
                start.set(Calendar.MILLISECOND, 0);
                long endTime = start.getTimeInMillis();

                final RecordQuery queryParams = new RecordQuery();
                queryParams.setDeviceId(channel.getDeviceId());
                queryParams.setChannelIndex(channel.getChannelIdInterValue());

                queryParams.setStartTime(startTime);
                queryParams.setEndTime(endTime);
                // Up to 6 records of all event types with file type 6 are requested for the same
                // local day range as the cloud query.
                queryParams.setQueryCount(6);
                queryParams.setFileType(6);
                queryParams.setAction("action_description_live_data");
                queryParams.setEventType(RecordInfo.RecordEventType.All.getDescription());

                if (deviceRecordHandler != null) {
                    deviceRecordHandler.cancel();
                    deviceRecordHandler.removeCallbacksAndMessages(null);
                    videoView.setStringProperty(deviceRecordWinId, "QueryDeviceRecordState", MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                }
                videoView.setStringProperty(winId, "QueryDeviceRecordState", MediaPlayPropertyKey.Querying.class.getSimpleName());
                deviceRecordWinId = winId;

                deviceRecordHandler = new MessageCallback() {
                    @Override
                    public void handleBusiness(Message msg) {
                        if (!isActive()) {
                            return;
                        }
                        videoView.setStringProperty(winId, "QueryDeviceRecordState", MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                        if (msg.what == 1) {
                            List<RecordInfo> datas = (List<RecordInfo>) msg.obj;
                            ListContainer<RecordInfo> container = new ListContainer<>();
                            container.setServices(datas);

                            videoView.setObjectProperty(winId, "DEVICE_RECORDINFO_LIST", container);

                            String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                            if (!RecordInfo.RecordType.DeviceLocal.name().equals(recordType)) {
                                return;
                            }
                            if (channel != currentChannel) {
                                return;
                            }
                            if (datas != null && !datas.isEmpty()) {
                                recordTabLayout.setRecords(datas);
                            } else {
                                recordTabLayout.showNoRecord(false);
                            }
                        } else {
                            String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                            if (!RecordInfo.RecordType.DeviceLocal.name().equals(recordType)) {
                                return;
                            }
                            if (channel != currentChannel) {
                                return;
                            }
                            // Error code 14700 shows the no-SD-card view; any other failure shows
                            // no-record with true.
                            if (14700 == msg.arg1) {
                                recordTabLayout.showNoSdCard();
                            } else {
                                recordTabLayout.showNoRecord(true);
                            }
                        }
                    }
                };
                UnifiedApi.getRecordProvider().queryDeviceRecords(queryParams, deviceRecordHandler);

            }
        } else {
            recordTabLayout.showNotSupported();
        }

    }

    /**
     * Flips the selected camera between stream types 0 and 1 with abs(type - 1): 0 gives 1 and 1
     * gives 0. The choice is saved per device and channel under MEDIA_DEFINATION, both toolbars
     * show definition 1 for stream 0 and 0 otherwise, and a playing or loading window is stopped
     * and replayed to apply it.
     */
    private void switchStream() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        UnifiedApi.getStatistics().onEvent("A08_realPlay_stream_switch", "A08_realPlay_stream_switch");

        int winId = videoView.getSelectedWinID();
        PlaybackCamera camera = videoView.getCamera(winId);
        if (camera != null) {
            LCChannel channel = (LCChannel) camera;

            channel.setStreamType(Math.abs(channel.getStreamType() - 1));
            PlayDialogHelper.savePreference("MEDIA_DEFINATION", channel.getDeviceId(), channel.getChannelId() + "", channel.getStreamType() + "");
            verticalToolBar.setDefinition(channel.getStreamType() == 0 ? 1 : 0);
            horizontalToolBar.setDefinition(channel.getStreamType() == 0 ? 1 : 0);
            PlayState state = videoView.getPlayState(winId);
            if (state == PlayState.PLAYING || state == PlayState.LOADING) {
                videoView.stop(winId);
                videoView.play(winId);
            }

        }
    }

    /**
     * Toggles the selected window's sound; the toolbars follow through the player's sound
     * callbacks.
     */
    private void toggleSound() {
        UnifiedApi.getStatistics().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");

        int selectedWinId = videoView.getSelectedWinID();
        if (videoView.isSoundOpen(selectedWinId)) {
            videoView.closeSound(selectedWinId);
        } else {
            videoView.openSound(selectedWinId);
        }
    }


    /**
     * Marks that the next channel load comes from a user choice, then lets the presenter switch to
     * the chosen channel among channelUuids.
     */
    @Override
    public void onChannelSelected(String uniqueKey) {
        previewPending = true;
        ((MediaPresenter) getPlayPresenter()).switchChannel(channelUuids, uniqueKey);
    }


    /**
     * Shows the record popup at the bottom in portrait, as wide as the display and as tall as the
     * space under the title bar, video and vertical toolbar. Example: content 2000 px, title 150,
     * video 600, toolbar 200 give a 1050 px high popup.
     */
    private void showMoreOrSettingsPopup() {
        if (getActivity() == null || getActivity().getWindowManager() == null) {
            return;
        }
        RecordPopupWindow popupWindow = popupForActivity();
        popupWindow.showAtLocation(getContentView(), Gravity.START | Gravity.BOTTOM, 0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.updateLayout(dm.widthPixels, getContentView().getHeight() - getTitleBarView().getHeight() - videoView.getHeight() - verticalToolBar.getHeight(), Gravity.CENTER | Gravity.BOTTOM);
    }

    /**
     * Landscape variant: the popup is anchored at the top end, 800 px wide and as tall as the
     * display.
     */
    private void showPopupRight() {
        if (getActivity() == null || getActivity().getWindowManager() == null) {
            return;
        }
        RecordPopupWindow popupWindow = popupForActivity();
        popupWindow.showAtLocation(getContentView(), Gravity.END | Gravity.TOP, 0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.updateLayout(800, dm.heightPixels, Gravity.END);
    }

    /**
     * Creates the record popup once and returns it; unlike popupForActivity it does not attach the
     * current activity.
     */
    private synchronized RecordPopupWindow getPopup() {
        if (popupWindow == null) {
            popupWindow = new RecordPopupWindow(getActivity(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setActionListener(this);
        }
        return popupWindow;

    }

    /**
     * Returns the record popup, creating it if needed, and attaches the current activity on every
     * call.
     */
    private RecordPopupWindow popupForActivity() {
        if (popupWindow == null) {
            popupWindow = new RecordPopupWindow(getActivity(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setActionListener(this);
        }
        popupWindow.attachActivity(getActivity());
        return popupWindow;
    }


    /**
     * The activity flag chooses between the plain popup and the activity-attached one; a missing
     * channel controller or null channel leaves the popup as is.
     */
    @Override
    public void updatePopupChannelWithState(boolean activity, boolean updateState, DHChannel channel) {
        if (getActivity() == null) {
            return;
        }
        RecordPopupWindow popupWindow = !activity ? getPopup() : popupForActivity();
        PopupChannelController controller = popupWindow.getChannelController();
        if (controller == null || channel == null) {
            return;
        }
        controller.updateChannel(channel, updateState);
    }

    /**
     * Same as updatePopupChannelWithState with the activity-attached popup.
     */
    private void updatePopupChannel(boolean updateState, DHChannel channel) {
        if (getActivity() == null) {
            return;
        }
        PopupChannelController controller = popupForActivity().getChannelController();
        if (controller == null || channel == null) {
            return;
        }
        controller.updateChannel(channel, updateState);
    }

    /**
     * Uses the current resource orientation, not fullScreen, to choose the right-side or bottom
     * popup, and hides the controls first.
     */
    @Override
    public void showPopupForOrientation(int winID) {
        if (!isAdded()) {
            return;
        }
        int ori = getResources().getConfiguration().orientation;
        hideControls();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            showPopupRight();
        } else {
            showMoreOrSettingsPopup();
        }
    }


    /**
     * Loads cached channel and device data for the camera in a window and decides whether the
     * window can play. The channel is looked up by the camera's device serial and channel index;
     * without both a channel and its device nothing is set.
     */
    @Override
    public void loadWindowChannel(int winId) {
        PlaybackCamera camera = videoView.getCamera(winId);
        if (camera == null) {
            return;
        }
        try {

            DHChannel dHChannel = UnifiedApi.getDeviceCacheManager().getChannel(((PlayCommandTarget) camera).getDeviceSn(), ((PlayCommandTarget) camera).getChannelIndex() + "");
            if (dHChannel != null) {
                DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(dHChannel.getDeviceId());
                // The share state comes from the camera rather than the cache.
                dHChannel.setShareStatus(((PlayCommandTarget) camera).getShareState());

                if (device != null) {

                    videoView.setObjectProperty(winId, "channelInfo", dHChannel);
                    videoView.setObjectProperty(winId, "deviceInfo", device);

                    DHDeviceExtra dHDeviceExtra = UnifiedApi.getDeviceCacheManager().getDeviceExtra(device.getDeviceId());
                    // The panorama url is empty when the device has no extra data.
                    String url = "";
                    if (dHDeviceExtra != null) {
                        url = dHDeviceExtra.getPanoUrl();
                    }
                    videoView.setObjectProperty(winId, "PANORAMA_URL", url);

                    // isIpc holds isCameraClosed and is stored as PROPERTY_CHANNEL_CAMERA_CLOSE;
                    // isP2p holds isAuthRequired; isCameraClose holds canOpenCamera and is only
                    // passed to showCameraClosed.
                    boolean isIpc = MediaPlayFuncSupportUtils.isCameraClosed(dHChannel, device);

                    boolean isP2p = MediaPlayFuncSupportUtils.isAuthRequired(dHChannel, device, camera);
                    boolean online = dHChannel.isOnline();

                    boolean isCameraClose = MediaPlayFuncSupportUtils.canOpenCamera(dHChannel);

                    videoView.setBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE", online);
                    videoView.setBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE", isIpc);

                    ChannelPresenter presenter = ((ChannelPresenter) getPlayPresenter());
                    presenter.initChannel((LCChannel) camera, device);

                    verticalToolBar.setSettingEnabled(true);

                    if (previewPending) {
                        updatePopupChannel(true, dHChannel);
                    }

                    boolean isLightPtzOpend = MediaPlayFuncSupportUtils.isSupportWhiteLight(dHChannel, device);
                    boolean isSirenPtzOpend = MediaPlayFuncSupportUtils.isSupportSiren(dHChannel, device);
                    // The sound/light controller is created the first time any loaded channel
                    // supports white light or siren and is then kept for all windows.
                    if ((isLightPtzOpend || isSirenPtzOpend) && soundLightController == null) {
                        soundLightController = new SoundLightController(this, this, videoView);
                        soundLightController.bindViews(mediaControlScrollView, videoControlBar, sirenButton, sirenCountdownText, whiteLightButton, moreButton, fourScreenButton);

                    }


                    // Only the selected window refreshes the surrounding UI; covers and titles are
                    // set for every window.
                    if (winId == videoView.getSelectedWinID()) {
                        refreshWindow(winId, false);
                    }

                    ((PlaybackPresenter) videoController).setCover(winId, dHChannel.getPicUrl());
                    ((VideoPlayerPresenter) videoController).setWindowTitle(winId, PlayDialogHelper.getWindowTitle(device, camera));
                    // Play eligibility is decided in order: offline, then camera closed, then auth
                    // required, and only a window passing all three gets CAN_PLAY true. Example:
                    // an offline channel that also needs auth shows the offline view.
                    if (!online) {
                        videoView.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
                        ((VideoPlayerPresenter) videoController).showOffline(winId);
                    } else if (isIpc) {
                        videoView.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
                        ((VideoPlayerPresenter) videoController).showCameraClosed(winId, isCameraClose);
                    } else if (isP2p) {
                        videoView.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
                        ((PlaybackPresenter) videoController).showPasswordView(winId);

                    } else {
                        videoView.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
                        ((PlaybackPresenter) videoController).showPlayView(winId);
                        // A channel chosen by the user is restarted right away once it is known to
                        // be playable.
                        if (previewPending) {
                            onWindowRestart(winId);
                        }
                    }

                    if (getArguments() != null) {
                        // is_go_live_share is a one-shot request: the share runs once and the flag
                        // is cleared in the arguments.
                        if (controlHelper != null && getArguments().getBoolean("is_go_live_share", false)) {
                            controlHelper.share();
                            getArguments().putBoolean("is_go_live_share", false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ((PlaybackPresenter) videoController).setDefaultCover(winId, R.drawable.play_module_common_defaultcover_big);
            if (winId == videoView.getSelectedWinID()) {
                setTitleText("");
            }
            e.printStackTrace();
        }
        // Reached after every load that gets past the null-camera check, whether it succeeded,
        // found nothing or threw.
        previewPending = false;
    }

    /**
     * Marks the window's channel as no longer playing in the popup and stops any recording. All
     * sound/light actions are stopped whichever window was closed.
     */
    @Override
    public void onWindowClosed(int winId) {
        DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        updatePopupChannel(false, channel);

        if (videoView.isRecording(winId)) {
            videoView.stopRecord(winId);
        }

        if (soundLightController != null) {
            soundLightController.stopAll();
        }
    }

    /**
     * Clears the selected window's channel, device, title and per-window controls when it is
     * emptied; other windows are ignored. The four-screen button is hidden and then shown again,
     * ending up visible.
     */
    @Override
    public void onWindowReset(int winId) {
        if (winId == videoView.getSelectedWinID()) {
            currentChannel = null;
            currentDevice = null;
            resetTitle();
            setLiveState(false, false);
            verticalToolBar.setStyle(257);
            horizontalToolBar.setStyle(257);
            zoomSeekBarLayout.setVisibility(View.GONE);
            getRudderView().setVisibility(View.GONE);
            ((VideoPlayerPresenter) getVideoController()).resetWindow(winId);

            mediaControlScrollView.setVisibility(View.GONE);

            moreButton.setVisibility(View.GONE);
            fourScreenButton.setVisibility(View.GONE);

            whiteLightButton.setVisibility(View.GONE);

            sirenButton.setVisibility(View.GONE);
            sirenCountdownText.setVisibility(View.GONE);
            fourScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables both right title actions and clears the title texts.
     */
    private void resetTitle() {
        getTitleBarView().setTitleEnabled(false, CommonTitle.ID_RIGHT);
        getTitleBarView().setTitleEnabled(false, CommonTitle.ID_RIGHT_2);
        setTitleText("");

    }

    /**
     * Keeps the portrait title and the landscape title text the same.
     */
    private void setTitleText(String text) {
        getTitleBarView().setTitleTextCenter(text);
        landscapeTitleText.setText(text);
    }

    /**
     * For the selected window both toolbars switch to style 258, show the window's sound state,
     * and snapshot, talk and record are disabled.
     */
    @Override
    public void onSoundStateChanged(int winId) {

        if (winId == videoView.getSelectedWinID()) {
            verticalToolBar.setStyle(258);
            horizontalToolBar.setStyle(258);
            horizontalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
            verticalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
            setLiveState(false);
            setPlayingState(false);
            setControlButtons(false, false, false);
        }

    }


    /**
     * Shows the locked state for a window that needs a password or key. Unless the password was
     * wrong the stored camera password is cleared. RTSP_AUTH_FAILED and VIDEO_KEY_ERROR are set as
     * opposites, so exactly one of them is true.
     */
    @Override
    public void onAuthRequired(int winId, boolean pwdError) {
        PlaybackCamera camera = videoView.getCamera(winId);
        DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");

        ((PlaybackPresenter) videoController).setCover(winId, channel == null ? null : channel.getPicUrl());
        ((VideoPlayerPresenter) videoController).setWindowTitle(winId, PlayDialogHelper.getWindowTitle(device, camera));

        if (!pwdError) {
            ((ChannelCapabilities) camera).setPassword("");
        }
        videoView.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
        videoView.setBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", pwdError);
        videoView.setBooleanProperty(winId, "lc.player.property.VIDEO_KEY_ERROR", !pwdError);
        VideoEncryptInputDialog dialog = getEncryptInputDialog();
        // The dialog is shown again only when one already exists, a password is set on it and it
        // belongs to this window.
        if (dialog != null && isEncryptPasswordSet() && winId == dialog.getWinId()) {
            showEncryptDialog(winId, PlayDialogHelper.getEncryptTip(device != null ? device.getDeviceId() : ""), pwdError);
        }
    }

    /**
     * A failed recording is reported to the presenter as event 261.
     */
    @Override
    public void onWindowRecordFailed(int winId) {
        sendPresenterEvent(261, winId);
    }

    /**
     * Handles a window that started playing: dismisses progress, clears a stale key error, may
     * refresh the cover, saves the password and, for the selected window, enables the playing
     * controls.
     */
    @Override
    public void onWindowPlaying(int winId) {
        onWindowCameraReady(winId);
        final PlaybackCamera camera = videoView.getCamera(winId);
        if (camera == null) {
            return;
        }
        final String password = ((ChannelCapabilities) camera).getPassword();
        PlayCommandTarget target = ((PlayCommandTarget) camera);
        final String deviceSn = target.getDeviceSn();
        if (videoView.getBooleanProperty(winId, "lc.player.property.VIDEO_KEY_ERROR")) {
            videoView.setBooleanProperty(winId, "lc.player.property.VIDEO_KEY_ERROR", false);
        }
        // When the account says so, a new cover is captured; on success the old cover url is
        // removed from Universal Image Loader's memory and disk caches so updateCover reloads it,
        // and a COVER_UPDATE event with device and channel ids is posted on EventBus.
        if (UnifiedApi.getAccountProvider().shouldRefreshCover(deviceSn, target.getChannelIndex())) {

            final String previousSnapshotUrl = UnifiedApi.getAppProvider().getSnapshotUrl(deviceSn,
                    target.getChannelIndex());

            videoView.loadCover(winId, new CoverLoadRequest(previousSnapshotUrl, false, new CoverLoadCallback.Listener() {
                @Override
                public void onCoverLoaded(int winId, String result) {
                    String url = UnifiedApi.getAppProvider().getCoverUrl(deviceSn, ((PlayCommandTarget) camera).getChannelIndex() + "");
                    MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());

                    ((VideoPlayerPresenter) videoController).updateCover(winId, url);
                    Bundle bundel = new Bundle();
                    bundel.putString("device_id", deviceSn);
                    bundel.putString("channel_id", ((PlayCommandTarget) camera).getChannelIndex() + "");

                    ApPairEvent event = new ApPairEvent(ApPairEvent.COVER_UPDATE);
                    event.setBundle(bundel);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onCoverFailed(int winId) {

                }
            }));
        }

        // The camera's current password is saved for the device serial on every successful play.
        UnifiedApi.getDeviceProvider().savePassword(deviceSn, password, true);

        // On the cloud tab the decrypt key is set to the device serial, and only when a non-empty
        // password differing from the serial is in use.
        if (!TextUtils.isEmpty(password) && !password.equals(deviceSn)) {
            String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
            if (RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
                recordTabLayout.setDecryptKey(deviceSn);
            }
        }

        if (winId == videoView.getSelectedWinID()) {
            DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
            DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
            ((VideoPlayerPresenter) videoController).setWindowTitle(winId, PlayDialogHelper.getWindowTitle(device, camera));
            if (controlHelper != null) {
                controlHelper.refresh(winId);
            }
            // Definition shows 1 for stream type 0 and 0 for any other type, the same mapping as
            // switchStream.
            verticalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
            horizontalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
            updateSound(winId, channel, device);

            // isPtzOpend holds isSupportTalk and decides whether the talk buttons are enabled.
            boolean isPtzOpend = MediaPlayFuncSupportUtils.isSupportTalk(channel, device);

            verticalToolBar.setOnline(true);
            setControlButtons(true, isPtzOpend, true);
            horizontalToolBar.setOnline(true);
            setHorizontalToolbarStates(true, isPtzOpend, true);
            horizontalToolBar.setTalk(0);
            horizontalToolBar.setRecord(0);
            videoControlBar.setControlSelected(false, "control_btn_talk");
            videoControlBar.setControlSelected(false, "control_btn_record");

            boolean isSupportCloudPlus = MediaPlayFuncSupportUtils.isPtzControllable(channel, device);
            setToolbarsEnabled(isSupportCloudPlus);
            setLiveState(true, true);
            setPlayingState(true, true);
            // A talk deferred by startTalk is started now that the preview plays; the flag is
            // cleared first so it runs once.
            if (videoView.getBooleanProperty(winId, "WAIT_PREVIEW")) {
                videoView.setBooleanProperty(winId, "WAIT_PREVIEW", false);
                videoView.pauseAudio();
                videoView.startTalk(winId, (currentDevice != null && currentDevice.isMultiDevice()), MediaPlayFuncSupportUtils.isSupportNewTalk(currentChannel, currentDevice), false);
            }
        }
    }

    /**
     * A zoom gesture refreshes the window with notify set, which lets a repeat on the same window
     * toggle the controls off.
     */
    @Override
    public void onWindowZoom(int winId, float scale, float start) {
        refreshWindow(winId, true);
    }

    /**
     * Syncs all controls with a window after selection or zoom. With notify set and controls
     * already visible, the same window hides them and a different window shows them; without
     * notify they are always shown. Example: two zoom gestures on one window show, then hide.
     */
    private void refreshWindow(int winId, boolean notify) {
        boolean switchWindow = winId != currentWinId;
        if (notify && (isPageIndicatorShown() || landscapeTopToolbarLayout.isShown())) {
            if (!switchWindow) {
                hideControls();
                onRecordEmpty();
            } else {
                showToolbarsAndHide();
            }
        } else {
            showToolbarsAndHide();
        }

        // currentWinId is updated before the camera checks, so a window without camera still
        // counts as the last one handled.
        currentWinId = winId;
        if (!videoView.hasCamera(winId)) {
            onWindowReset(winId);
        } else {
            PlaybackCamera camera = videoView.getCamera(winId);

            // currentChannel and currentDevice follow the window even when its info is missing;
            // callbacks comparing with currentChannel then ignore older results.
            if (camera == null) {
                currentChannel = null;
                currentDevice = null;
                return;
            }

            DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
            DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");

            currentChannel = channel;
            currentDevice = device;
            if (channel == null || device == null) {
                return;
            }

            boolean isLightPtzOpend = MediaPlayFuncSupportUtils.isSupportWhiteLight(channel, device);
            boolean isSirenPtzOpend = MediaPlayFuncSupportUtils.isSupportSiren(channel, device);
            boolean isSupportCloudPlus = MediaPlayFuncSupportUtils.isPtzControllable(channel, device);
            int state = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
            mediaControlScrollView.setVisibility(!fullScreen ? View.VISIBLE : View.GONE);
            // Sound/light state, charge services and records are reloaded only in state 0 and only
            // on a plain refresh or a window switch, not on a repeated zoom on the same window.
            if (state == 0 && soundLightController != null
                    && (isLightPtzOpend || isSirenPtzOpend) && (!notify || switchWindow)) {
                soundLightController.refreshState(false);
            }

            if (state == 0 && (!notify || switchWindow)) {

                queryChargeService(winId, channel);

                String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                // A window that has never chosen a tab starts on the cloud tab; queryByServer
                // false lets cached lists be used.
                if (TextUtils.isEmpty(recordType)) {
                    recordType = RecordInfo.RecordType.PublicCloud.name();
                }
                switchRecordType(recordType, false);
            }

            setTitleText(channel.getChannelName());

            // Re-applies the stored controller state, which also sets per-state visibility for the
            // panorama fragment and the record tabs.
            switchControllerState(state, winId);


            updatePtzState(winId, videoView.getBooleanProperty(winId, "PTZ_BTN_STATE"));

            getTitleBarView().setTitleEnabled(true, CommonTitle.ID_RIGHT);

            boolean shouldHide = PlayDialogHelper.isSettingHidden(device, channel);
            getTitleBarView().setTitleEnabled(!shouldHide, CommonTitle.ID_RIGHT_2);

            verticalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
            horizontalToolBar.setDefinition(((LCChannel) camera).getStreamType() == 0 ? 1 : 0);
            PlayState playState = videoView.getPlayState(winId);
            boolean isPtzOpend = MediaPlayFuncSupportUtils.isSupportTalk(currentChannel, currentDevice);
            boolean isTalkOpened = MediaPlayFuncSupportUtils.isTalkVisible(currentChannel, currentDevice);

            videoControlBar.setControlVisibility(isTalkOpened ? View.VISIBLE : View.GONE, "control_btn_talk");

            // A playing window gets its talk, record, sound and PTZ controls from the live player
            // state; any other window disables them and takes style 259.
            if (playState == PlayState.PLAYING) {
                if (controlHelper != null) {
                    controlHelper.update(winId, channel, device);
                }

                setPlayingState(true, true);
                setLiveState(true, true);

                verticalToolBar.setOnline(true);
                horizontalToolBar.setOnline(true);
                horizontalToolBar.setPtzEnabled(isSupportCloudPlus);
                getRudderView().setRudderEnabled(isSupportCloudPlus);
                refreshPanorama();

                updateSound(winId, channel, device);

                boolean isTalking = videoView.isTalking(winId);
                videoControlBar.setControlSelected(isTalking, "control_btn_talk");


                horizontalToolBar.setTalk(isTalking ? 1 : 0);

                boolean isRecording = videoView.isRecording(winId);
                videoControlBar.setControlSelected(isRecording, "control_btn_record");

                horizontalToolBar.setRecord(isRecording ? 1 : 0);

                setControlButtons(true, isPtzOpend, true);
                setHorizontalToolbarStates(true, isPtzOpend, true);
            } else {
                setControlButtons(false, false, false);

                verticalToolBar.setStyle(259);
                horizontalToolBar.setStyle(259);

                boolean online = videoView.getBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE");
                boolean cameraClosed = videoView.getBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE");

                // While loading, the live and playing flags keep their previous values; otherwise
                // they follow online and not camera closed.
                if (playState != PlayState.LOADING) {
                    setLiveState(online && !cameraClosed, false);
                    setPlayingState(online && !cameraClosed, false);
                }
            }
            // Both toolbars end with the channel's own online state, whatever branch ran before.
            verticalToolBar.setOnline(channel.isOnline());
            horizontalToolBar.setOnline(channel.isOnline());
        }

    }

    /**
     * Loads paid-service details for a window's channel. Missing or shared channels hide the area;
     * a query already running for this window returns early; a non-empty cached list is shown
     * without a request.
     */
    private void queryChargeService(final int winId, final DHChannel channel) {
        if (channel == null || channel.isShared()) {
            setChargeServiceVisible(false);
            return;
        }
        String queryState = videoView.getStringProperty(winId, "GetChargeServiceDetailInfo");
        if (MediaPlayPropertyKey.Querying.class.getSimpleName().equals(queryState)) {
            return;
        }
        ListContainer container = (ListContainer) videoView.getObjectProperty(winId, "checked_service");
        if (container == null || container.isNone()) {
            chargeServiceLayout.showLoading();

            // Only one service query runs at a time: the earlier one is cancelled and its window
            // marked finished.
            if (chargeServiceHandler != null) {
                chargeServiceHandler.cancel();
                chargeServiceHandler.removeCallbacksAndMessages(null);
                videoView.setStringProperty(chargeServiceWinId, "GetChargeServiceDetailInfo", MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
            }
            videoView.setStringProperty(winId, "GetChargeServiceDetailInfo", MediaPlayPropertyKey.Querying.class.getSimpleName());
            chargeServiceWinId = winId;
            chargeServiceHandler = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isActive()) {
                        return;
                    }
                    videoView.setStringProperty(winId, "GetChargeServiceDetailInfo", MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                    if (msg.what == 1) {
                        List<ChargeServiceDetailInfo> list = (List<ChargeServiceDetailInfo>) msg.obj;
                        // Results are stored into the window's existing container when there is
                        // one, otherwise into a new one, and cached whether or not the channel is
                        // still current.
                        ListContainer<ChargeServiceDetailInfo> services = (ListContainer<ChargeServiceDetailInfo>) videoView.getObjectProperty(winId, "checked_service");
                        if (services == null) {
                            services = new ListContainer<>();
                        }
                        services.setServices(list);

                        videoView.setObjectProperty(winId, "checked_service", services);
                        if (channel != currentChannel) {
                            return;
                        }
                        if (services.isNone()) {
                            setChargeServiceVisible(false);
                        } else {
                            chargeServiceLayout.setServices(services);
                        }
                    } else {
                        if (channel != currentChannel) {
                            return;
                        }
                        setChargeServiceVisible(true);
                    }
                }
            };
            UnifiedApi.getDeviceProvider().queryChargeServices(channel.getDeviceId(), channel.getChannelId(), chargeServiceHandler);
        } else {
            chargeServiceLayout.setServices(container);
        }
    }

    /**
     * Only forwards the flag to the charge-service layout's showNoService.
     */
    private void setChargeServiceVisible(boolean visible) {
        chargeServiceLayout.showNoService(visible);
    }

    /**
     * Asks the panorama fragment, if one is attached, to refresh; does nothing without a fragment
     * manager.
     */
    private void refreshPanorama() {
        if (getFragmentManager() == null) {
            return;
        }
        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager().findFragmentById(panoramaContainer.getId());
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * Returns the calendar stored on the window as RECORD_CALENDAR, or null when none was stored.
     */
    @Override
    public Calendar getRecordCalendar(int winID) {
        return (Calendar) videoView.getObjectProperty(winID, "RECORD_CALENDAR");
    }

    /**
     * The sound button shows open only when the channel supports sound and the window's sound is
     * on, and it is enabled only when sound is supported and no window is talking.
     */
    private void updateSound(int winId, DHChannel channel, DHDevice device) {
        boolean isSoundSupported = MediaPlayFuncSupportUtils.isSupportSound(channel, device);
        boolean isSoundEnable = isSoundSupported && !videoView.hasTalkingWindow();
        boolean isOpening = isSoundSupported && videoView.isSoundOpen(winId);
        verticalToolBar.setSound(isOpening ? 1 : 0);
        horizontalToolBar.setSound(isOpening ? 1 : 0);

        setToolbarEnabled(isSoundEnable);

    }


    /**
     * While a window is being dragged toward the delete bar, the indicators, controls and toolbars
     * are hidden and the delete bar is shown.
     */
    @Override
    public void onWindowConnectedRetry(int winId) {
        pageText.setVisibility(View.GONE);
        hideControls();
        onRecordEmpty();

        landscapePageText.setVisibility(View.GONE);
        deleteViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The delete bar is hidden and the indicator timer restarted.
     */
    @Override
    public void hideDeleteBar(int winId) {
        scheduleHide();
        deleteViewLayout.setVisibility(View.GONE);
    }

    /**
     * Despite its name it changes only the sound buttons on both toolbars.
     */
    @Override
    public void setToolbarEnabled(boolean enabled) {
        verticalToolBar.setSoundEnabled(enabled);
        horizontalToolBar.setSoundEnabled(enabled);
    }

    /**
     * The presenter prepares the windows before the video view changes page.
     */
    @Override
    public void onPageChangeRequested(int winId, int index, int pages, PageChange mode) {
        ((MediaPresenter) getPlayPresenter()).beforePageChange(winId, mode);
    }

    /**
     * Shows the new page as index/pages and updates the four-split buttons: MaxWindow deselects
     * them, ResumeWindow selects them, other modes leave them. The presenter runs its after-change
     * step last.
     */
    @Override
    public void onPageChanged(int winId, int index, int pages, PageChange mode) {
        pageText.setText(index + "/" + pages);
        landscapePageText.setText(index + "/" + pages);

        showToolbarsAndHide();

        if (mode == PageChange.MaxWindow) {
            verticalToolBar.setFourSplite(false);
            fourScreenButton.setSelected(false);
        } else if (mode == PageChange.ResumeWindow) {
            verticalToolBar.setFourSplite(true);
            fourScreenButton.setSelected(true);
        }
        ((MediaPresenter) getPlayPresenter()).afterPageChange(winId, mode);

    }

    /**
     * Switches the delete bar between its pulled and loosened looks; the text's selected flag
     * prevents setting the same look twice.
     */
    @Override
    public void setDeleteHover(int winId, boolean selected) {
        if (deleteViewLayout == null) {
            return;
        }
        TextView deleteViewText = (TextView) deleteViewLayout.findViewById(R.id.delete_view_tv);
        if (selected) {
            if (!deleteViewText.isSelected()) {
                deleteViewText.setText(R.string.play_module_media_play_delete_bar_loosen);
                if (deleteViewLayout != null) {
                    deleteViewLayout.setBackgroundColor(deleteViewLayout.getResources().getColor(R.color.c30));
                }
                deleteViewText.setSelected(true);
            }

        } else {
            if (deleteViewText.isSelected()) {
                if (deleteViewLayout != null) {
                    deleteViewLayout.setBackgroundColor(deleteViewLayout.getResources().getColor(R.color.c10));
                }
                deleteViewText.setSelected(false);
                deleteViewText.setText(R.string.play_module_media_play_delete_bar_pull);
            }
        }
    }


    /**
     * Dismisses the progress, sets the window title and shows a wake-up failure toast for service
     * response 99 with code 13009. Debug builds also show the raw service error code for response
     * 99 except codes -1 and -2.
     */
    @Override
    public void onPlayError(int winId, String errorCode, int serviceResponse) {
        onWindowCameraReady(winId);
        DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
        ((VideoPlayerPresenter) videoController).setWindowTitle(winId, PlayDialogHelper.getWindowTitle(device, videoView.getCamera(winId)));
        if (serviceResponse == 99 && TextUtils.equals(errorCode, "13009")) {
            showIconToastRes(R.string.common_wakeup_failed);
        } else if ((serviceResponse != 0 || !TextUtils.equals(errorCode, "12")) && serviceResponse == 99) {
            TextUtils.equals(errorCode, "13031");
        }

        if (LogUtils.isDebug && serviceResponse == 99 && !errorCode.equals("-1") && !errorCode.equals("-2")) {
            showIconToastText("服务错误码：" + errorCode + " , 请先确认服务是否异常！");
        }
    }

    /**
     * Cleans up a window whose preview stopped: clears a deferred talk, stops recording and stops
     * a talk that is not detached from the preview, then resumes audio.
     */
    @Override
    public void onPreviewStopped(int winId) {
        dismissProgress();

        videoView.setBooleanProperty(winId, "WAIT_PREVIEW", false);
        if (videoView.isRecording(winId)) {
            videoView.stopRecord(winId);
        }

        if (videoView.isTalking(winId) && !videoView.isTalkDetached(winId)) {
            videoView.stopTalk(winId);
            stopP2pTalk(winId);
            videoView.resumeAudio();
        }

        ((VideoPlayerPresenter) videoController).refreshState(winId);

        // The selected window keeps live and play enabled but not playing, disables snapshot, talk
        // and record, switches both toolbars to style 259 and disables the rudder.
        if (winId == videoView.getSelectedWinID()) {
            setLiveState(true, false);
            setPlayingState(true, false);
            setControlButtons(false, false, false);

            verticalToolBar.setStyle(259);
            horizontalToolBar.setStyle(259);

            refreshPanorama();
            getRudderView().setRudderEnabled(false);

        }
    }

    /**
     * The first value sets play enabled and the second record-play on both toolbars; missing
     * values leave those flags unchanged. Example: setPlayingState(false) disables play and keeps
     * record-play.
     */
    private void setPlayingState(boolean... active) {
        if (active.length > 0) {
            verticalToolBar.setPlayEnabled(active[0]);
            horizontalToolBar.setPlayEnabled(active[0]);
        }

        if (active.length > 1) {
            verticalToolBar.setRecordPlay(active[1]);
            horizontalToolBar.setRecordPlay(active[1]);
        }
    }

    /**
     * Same pattern for live: the first value sets live enabled, the second live-playing, on both
     * toolbars.
     */
    private void setLiveState(boolean... active) {
        if (active.length > 0) {
            verticalToolBar.setLiveEnabled(active[0]);
            horizontalToolBar.setLiveEnabled(active[0]);
        }

        if (active.length > 1) {
            verticalToolBar.setLivePlay(active[1]);
            horizontalToolBar.setLivePlay(active[1]);
        }
    }

    /**
     * Sets the control bar's snapshot, talk and record buttons in one call.
     */
    private void setControlButtons(boolean snapshot, boolean talk, boolean record) {
        videoControlBar.setControlEnabled(snapshot, "control_btn_pic");
        videoControlBar.setControlEnabled(talk, "control_btn_talk");
        videoControlBar.setControlEnabled(record, "control_btn_record");
    }

    /**
     * Landscape counterpart of setControlButtons.
     */
    private void setHorizontalToolbarStates(boolean snapshot, boolean talk, boolean record) {
        horizontalToolBar.setSnapshotEnabled(snapshot);
        horizontalToolBar.setTalkEnabled(talk);
        horizontalToolBar.setRecordEnabled(record);
    }

    /**
     * Sound changes for windows other than the selected one are ignored.
     */
    @Override
    public void onSoundChanged(int selectedWinId) {
        if (selectedWinId != videoView.getSelectedWinID()) {
            return;
        }
        horizontalToolBar.setSound(videoView.isSoundOpen(selectedWinId) ? 1 : 0);
        verticalToolBar.setSound(videoView.isSoundOpen(selectedWinId) ? 1 : 0);

    }

    /**
     * Shows a failure toast only for the selected window.
     */
    @Override
    public void onRecordFailed(int winID) {
        if (winID != videoView.getSelectedWinID()) {
            return;
        }
        String message = videoView.getResources().getString(R.string.play_module_media_play_record_failed);
        showCustomToast(message, R.drawable.play_module_toast_failed_icon);
    }

    /**
     * Shows a capture failure toast only for the selected window.
     */
    @Override
    public void onCaptureFailed(int winID) {
        if (winID != videoView.getSelectedWinID()) {
            return;
        }
        showIconToastRes(R.string.play_module_media_play_capture_failed);
    }

    /**
     * On start the time is stored on the window for naming the file later. On stop the file is
     * renamed with that start time, or with the current time if none was stored, and the second
     * returned path, when not empty, is shown as a thumbnail.
     */
    @Override
    public void onRecordToggled(int winID) {
        if (videoView.isRecording(winID)) {
            setRecordButtons(winID, true, true, 1);
            String message = videoView.getResources().getString(R.string.play_module_video_media_start_record);
            showCustomToast(message, R.drawable.play_module_menu_record_hor_normal);
            videoView.setObjectProperty(winID, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", Long.valueOf(System.currentTimeMillis()));
        } else {
            setRecordButtons(winID, true, false, 0);

            Long startTimeObj = (Long) videoView.getObjectProperty(winID, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");

            hideDeleteBarInternal();
            String[] paths = renameRecordFiles(startTimeObj == null ? System.currentTimeMillis() : startTimeObj.longValue(), videoView.getStringProperty(winID, "lc.player.property.PLAYER_RECORD_PATH"));
            if (!TextUtils.isEmpty(paths[1])) {
                showSnapshot(paths[1], winID);
            }
        }
    }

    /**
     * Updates the record buttons only for the selected window; state is the horizontal toolbar's
     * record value (1 recording, 0 idle).
     */
    private void setRecordButtons(int winID, boolean enabled, boolean toggle, int state) {
        if (winID != videoView.getSelectedWinID()) {
            return;
        }
        videoControlBar.setControlEnabled(enabled, "control_btn_record");
        videoControlBar.setControlSelected(toggle, "control_btn_record");
        horizontalToolBar.setRecord(state);
    }

    /**
     * The delete bar is hidden for any window, the rest only for the selected one. A saved image
     * is shown as a thumbnail, the record tab layout is refreshed with (0, 0) and the file is
     * passed to MediaScannerConnection so media apps can see it.
     */
    @Override
    public void onSnapshotTaken(int winID) {
        hideDeleteBarInternal();
        if (winID != videoView.getSelectedWinID()) {
            return;
        }
        String path = videoView.getStringProperty(winID, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        if (!TextUtils.isEmpty(path)) {
            showSnapshot(path, winID);
            getRecordCalendarView().refresh(0, 0);
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
        }
    }

    /**
     * The thumbnail is placed by 5 in max-window mode and by the window's index otherwise, then
     * hidden after the delay set by PlayDialogHelper.
     */
    private void showSnapshot(String path, int winID) {
        if (thumbImageView != null) {
            thumbImageView.show(path, (ViewGroup) videoView.getParent(), videoView.isMaxWindow() ? 5 : videoView.getWindowIndex(winID));
        }
        PlayDialogHelper.scheduleThumbHide(getHandler());
    }

    /**
     * Back goes through the presenter, the right icon opens playback, the second right icon opens
     * the more menu, and a center tap opens the debug menu only in debug builds.
     */
    @Override
    public void onTitleClick(int type) {
        if (type == CommonTitle.ID_LEFT) {
            canGoBack();
        } else if (type == CommonTitle.ID_RIGHT) {
            goToPlayback();
        } else if (type == CommonTitle.ID_RIGHT_2) {
            showMoreMenu();
        } else if (type == CommonTitle.ID_CENTER && LogUtils.isDebug) {
            showDebugMenu();
        }
    }

    /**
     * Labels of the debug menu; the click handler matches a clicked item's tag against these
     * entries by position, so changing the order changes what each item does.
     */
    String[] debugOptions = new String[]{"isAuthSkip", "isForceMts", "P2P拉流", "P2Prelay拉流", "P2P+P2Prelay拉流", "isForceRTSP"};

    /**
     * Rebuilds the debug menu on every call, releasing the previous one. Items flip the auth-skip,
     * forced-MTS and forced-RTSP preferences, or write fixed combinations of isP2pPlay and
     * isP2pRelay.
     */
    private void showDebugMenu() {

        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (settingsMenu != null) {
            settingsMenu.release();
            settingsMenu = null;
        }
        if (settingsMenu == null) {

            settingsMenu = new SettingsPopup(UnifiedApi.getAppProvider().getAppContext());
            ArrayList<String> list = new ArrayList<>();
            for (String s : debugOptions) {
                list.add(s);
            }
            settingsMenu.setItems(list, new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    String flag = (String) v.getTag();
                    if (flag.equals(debugOptions[0])) {
                        boolean current = PreferenceHelper.getInstance(getAppContext()).getBoolean(LCConfiguration.IS_AUTH_SKIP, true);
                        boolean isSet = !current;
                        PreferenceHelper.getInstance(getAppContext()).putBoolean(LCConfiguration.IS_AUTH_SKIP, isSet);
                        showToastText(isSet ? "跳过鉴权" : "不跳过鉴权,设置成功，跳过鉴权,请重新拉流");
                    } else if (flag.equals(debugOptions[1])) {
                        boolean current = PreferenceHelper.getInstance(getAppContext()).getBoolean(LCConfiguration.IS_FORCE_MTS, false);
                        boolean isSet = !current;
                        PreferenceHelper.getInstance(getAppContext()).putBoolean(LCConfiguration.IS_FORCE_MTS, isSet);
                        showToastText(isSet ? "强制MTS" : "不强制MTS,设置成功，请重新拉流");
                    } else if (flag.equals(debugOptions[2])) {
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isP2pPlay", true);
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isP2pRelay", false);
                        showToastText("强制P2P拉流，不走Relay,设置成功，请重启app");
                    } else if (flag.equals(debugOptions[3])) {
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isP2pPlay", false);
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isP2pRelay", true);
                        showToastText("强制走Relay拉流,设置成功，请重启app");
                    } else if (flag.equals(debugOptions[4])) {
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isP2pPlay", true);
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isP2pRelay", true);
                        showToastText("P2P+P2Prelay拉流,设置成功，请重启app");
                    } else if (flag.equals(debugOptions[5])) {
                        boolean current = PreferenceHelper.getInstance(getAppContext()).getBoolean("isForceRTSP", false);
                        boolean isSet = !current;
                        PreferenceHelper.getInstance(getAppContext()).putBoolean("isForceRTSP", isSet);
                        showToastText(isSet ? "强制RTSP" : "不强制RTSP,设置成功，请重新拉流");
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        settingsMenu.showAsDropDown(getTitleBarView().getTextViewCenter(), 0, -getTitleBarView().getHeight());
    }

    /**
     * Builds the more menu again when the owner/shared mode changed. The second right icon is
     * hidden while the menu shows and restored by the dismiss listener.
     */
    private void showMoreMenu() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        boolean isShared = !MediaPlayFuncSupportUtils.isDeviceOwner(currentDevice, currentChannel);

        if (moreMenu != null && moreMenu.isSharedMode() != isShared) {
            moreMenu.dismiss();
            moreMenu = null;
        }

        if (moreMenu == null) {
            moreMenu = new MoreMenuPopup(getActivity());
        }
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getTitleBarView() != null) {
                    getTitleBarView().setVisibleRight2(View.VISIBLE);
                }
            }
        });
        moreMenu.setSharedMode(isShared);
        moreMenu.showAsDropDown(getTitleBarView().getTextViewRight2(), 0, -getTitleBarView().getHeight());
        getTitleBarView().setVisibleRight2(View.INVISIBLE);
    }


    /**
     * Any orientation change closes the record popup; the more menu is closed only when turning to
     * landscape.
     */
    private void handleOrientationPopups(Configuration configuration) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }

    }

    /**
     * The presenter decides whether back is consumed.
     */
    private boolean canGoBack() {
        return ((MediaPresenter) getPlayPresenter()).handleBack();
    }


    /**
     * Playback opens through the presenter, guarded against double clicks.
     */
    private void goToPlayback() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        ((MediaPresenter) getPlayPresenter()).openPlayback();
    }

    /**
     * Moves the P2P talk stream from window from to window talk.
     */
    @Override
    public void onTalkWindowChanged(int from, int talk) {
        PlayDialogHelper.switchTalkWindow("p2pTalk", from, videoView, talk);
    }

    /**
     * Stops the window's talk stream of type p2pTalk with rtsp as the fallback type passed to
     * PlayDialogHelper.
     */
    public void stopP2pTalk(int winId) {
        PlayDialogHelper.stopTalkStream(videoView, winId, "p2pTalk", "rtsp");
    }

    /**
     * Handles the talk start result. Type 5 with error 4000 returns before dismissing the
     * progress, so the dialog stays up.
     */
    @Override
    public void onTalkResult(int winId, String error, int type) {
        if (!isActive()) {
            return;
        }
        LogUtils.debug("LorreNo.MediaLivePreviewFragment", "LCSDK onTalkResult winID=" + winId + ",code=" + error + ",type=" + type);

        if (type == 5 && TextUtils.equals(error, "4000")) {
            return;
        }
        dismissProgress();

        DHChannel channelInfo = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        DHDevice deviceInfo = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
        // Success is one of three pairs: error 4 with type 0, error 0 with type 3, or error 1000
        // with type 5; && binds tighter than ||, so each pair is tested on its own.
        if (TextUtils.equals(error, "4") && type == 0
                || TextUtils.equals(error, "0") && type == 3
                || TextUtils.equals(error, "1000") && type == 5) {
            // Talk that succeeds while the window is not playing is treated as failed and fully
            // undone.
            if (videoView.getPlayState(winId) != PlayState.PLAYING) {
                showIconToastRes(R.string.play_module_video_preview_talk_failed);
                videoView.stopTalk(winId);
                stopP2pTalk(winId);
                videoView.resumeAudio();

                ((VideoPlayerPresenter) videoController).hideTalkView(winId);

                if (winId == videoView.getSelectedWinID()) {
                    videoControlBar.setControlSelected(false, "control_btn_talk");
                    videoControlBar.setControlEnabled(true, "control_btn_talk");
                    horizontalToolBar.setTalk(0);
                    horizontalToolBar.setTalkEnabled(true);
                }
            } else {
                ((VideoPlayerPresenter) videoController).showTalkView(winId, LCSDK_Talk.getCurStreamMode() == 0);
                showCustomToast(videoView.getResources().getString(R.string.device_mid_open_talk_success), R.drawable.play_module_toast_talk_on);
                PlayDialogHelper.markTalkStarted(videoView, winId, "p2pTalk");
                if (winId == videoView.getSelectedWinID()) {

                    boolean isNewTalk = MediaPlayFuncSupportUtils.isSupportNewTalk(channelInfo, deviceInfo);

                    videoView.startTalkAudio(winId, isNewTalk, true);

                    setToolbarEnabled(false);

                    videoControlBar.setControlSelected(true, "control_btn_talk");
                    videoControlBar.setControlEnabled(true, "control_btn_talk");
                    horizontalToolBar.setTalk(1);
                    horizontalToolBar.setTalkEnabled(true);

                    LCSDK_Talk.playSound();
                    LCSDK_Talk.startSampleAudio();

                    boolean isUrgentMuteSupport = MediaPlayFuncSupportUtils.isSupportSiren(channelInfo, deviceInfo) || MediaPlayFuncSupportUtils.isSupportWhiteLight(channelInfo, deviceInfo);
                    if (!isUrgentMuteSupport || soundLightController == null) {
                        return;
                    }

                    // A siren already sounding is muted when talk starts on a channel with siren
                    // or white light.
                    if (videoControlBar.isControlSelected("control_btn_sound_alarm")) {
                        soundLightController.setSirenSound(false);
                    }

                }
            }
        } else {
            // Failure toasts depend on type and code: type 99 with 13801 and type 5 with 503009
            // mean someone else is talking, type 5 with 1000005 is a key error, the rest are
            // generic.
            if (type == 99) {
                if (TextUtils.equals(error, "13801")) {
                    showIconToastRes(R.string.play_module_someone_is_talking);
                } else {
                    showIconToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else if (type == 5) {
                if (TextUtils.equals(error, "1000005")) {
                    showIconToastRes(R.string.play_talk_key_error);
                } else if (TextUtils.equals(error, "503009")) {
                    showIconToastRes(R.string.play_module_someone_is_talking);
                } else {
                    showIconToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else {
                showIconToastRes(R.string.play_module_video_preview_talk_failed);
            }

            videoView.stopTalk(winId);
            stopP2pTalk(winId);
            videoView.resumeAudio();

            ((VideoPlayerPresenter) videoController).hideTalkView(winId);
            if (winId == videoView.getSelectedWinID()) {
                // Sound is re-enabled only for a channel that supports it while the window is
                // still playing.
                if (MediaPlayFuncSupportUtils.isSupportSound(channelInfo, deviceInfo) && videoView.getPlayState(winId) == PlayState.PLAYING) {
                    setToolbarEnabled(true);
                }

                videoControlBar.setControlSelected(false, "control_btn_talk");
                videoControlBar.setControlEnabled(true, "control_btn_talk");
                horizontalToolBar.setTalk(0);
                horizontalToolBar.setTalkEnabled(true);
            }

        }

    }

    /**
     * A user restart clears STOP_BY_USER before sending event 259, unlike onWindowLoading which
     * keeps it.
     */
    @Override
    public void onWindowRestart(int winId) {
        if (!videoView.hasCamera(winId)) {
            return;
        }
        videoView.setBooleanProperty(winId, "lc.player.property.STOP_BY_USER", false);
        sendPresenterEvent(259, winId);
    }

    /**
     * Loading windows with a camera send event 259 to the presenter.
     */
    @Override
    public void onWindowLoading(int winId) {
        if (!videoView.hasCamera(winId)) {
            return;
        }
        sendPresenterEvent(259, winId);

    }

    /**
     * Window errors go to the presenter as event 260.
     */
    @Override
    public void onWindowError(int winID) {
        sendPresenterEvent(260, winID);
    }

    /**
     * forcedOriginalStream chooses the key-error view over the password view, then the password
     * dialog is shown with the device's encrypt tip (an empty device id when no device is loaded).
     */
    @Override
    public void onWindowAuthState(int winId, int failedCode, boolean forcedOriginalStream) {
        if (!isActive()) {
            return;
        }

        if (forcedOriginalStream) {
            ((PlaybackPresenter) videoController).showKeyErrorView(winId);
        } else {
            ((PlaybackPresenter) videoController).showPasswordView(winId);
        }

        DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
        showPasswordDialog(this, winId, PlayDialogHelper.getEncryptTip(device != null ? device.getDeviceId() : ""), forcedOriginalStream, failedCode);
    }

    /**
     * Closing the password dialog also closes the popups and menus.
     */
    @Override
    public void onDialogDismiss() {
        dismissPopups();
    }

    /**
     * The entered key is checked by the presenter only when the window has both channel and device
     * info.
     */
    @Override
    public void onPasswordRequest(int winId, String password) {
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video",
                "common_input_password_unlock_video");
        DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");

        if (channel == null || device == null) {
            return;
        }

        ((MediaPresenter) getPlayPresenter()).verifyEncryptKey(videoView, winId, device, channel, password);
    }

    /**
     * After a wrong password on the selected window the entered value becomes the record decrypt
     * key; the window is replayed with it only while it still waits for a password.
     */
    @Override
    public void onPasswordError(int winId, String password) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        DHDevice device = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
        DHChannel channel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");

        recordTabLayout.setDecryptKey(password);

        if (videoView.isWaitingPassword(winId)) {
            ((MediaPresenter) getPlayPresenter()).replayWithPassword(videoView, winId, device, channel, password);
        }
    }


    /**
     * Back is consumed, in this order, by an open record calendar (popping the back stack), by a
     * set encrypt password (closing dialogs), and by landscape (switching to portrait after
     * unlocking); otherwise the presenter decides. A detached fragment does not consume it.
     */
    @Override
    public boolean isBackPressBlocked() {

        if (PlayDialogHelper.isFragmentShowing(getActivity(), "RecordCalendarFragment")) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            return true;
        }

        if (isEncryptPasswordSet()) {
            dismissPopups();
            return true;
        }

        if (!isAdded()) {
            return false;
        }

        Configuration configuration = getResources().getConfiguration();
        LogUtils.debug("back_test", "onBackPressed: " + configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOrientationLocked()) {
                toggleLock();
            }
            UnifiedApi.getStatistics().onEvent("A03_realPlay_fullScreen_switch",
                    "A03_realPlay_fullScreen_switch");
            switchToPortrait();
            return true;
        }
        return canGoBack();
    }

    /**
     * Results of the share (513), seek-bar (514) and charge-service (520) screens refresh the
     * device list, clear the selected window's service cache and query state so the next refresh
     * asks again, and reload every window. Calls inside the double-click interval skip this and
     * the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("LorreNo.MediaLivePreviewFragment", "onActivityResult");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (requestCode == 513
                || requestCode == 514
                || requestCode == 520) {

            if (getActivity() != null) {
                popupForActivity().refreshDevices(UnifiedApi.getAppProvider().getAppContext());
            }
            int winId = videoView.getSelectedWinID();
            videoView.setObjectProperty(winId, "checked_service", null);
            videoView.setStringProperty(winId, "GetChargeServiceDetailInfo", "");
            synchronized (recordLock) {
                videoView.reloadAll();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases popups, the rudder, the debug menu, the share controller, the player registration
     * and the sound/light controller. Pending query messages are removed, and the indicator
     * runnable is removed from both views before being dropped.
     */
    @Override
    public void onDestroy() {
        dismissPopups();
        if (getRudderView() != null) {
            getRudderView().release();
        }
        if (settingsMenu != null) {
            settingsMenu.release();
            settingsMenu = null;
        }
        if (controlHelper != null) {
            controlHelper.release();
            controlHelper = null;
        }
        MediaPlayerManager.getInstance().unregister();
        if (soundLightController != null) {
            soundLightController.destroy();
            soundLightController = null;
        }

        if (chargeServiceHandler != null) {
            chargeServiceHandler.removeCallbacksAndMessages(null);
        }

        if (deviceRecordHandler != null) {
            deviceRecordHandler.removeCallbacksAndMessages(null);
        }
        if (cloudRecordHandler != null) {
            cloudRecordHandler.removeCallbacksAndMessages(null);
        }

        if (landscapePageText != null) {
            landscapePageText.removeCallbacks(pageIndicatorHider);
        }

        if (pageText != null) {
            pageText.removeCallbacks(pageIndicatorHider);
        }

        pageIndicatorHider = null;
        popupWindow = null;
        super.onDestroy();
    }

    /**
     * The panorama fragment reports its mode; the PTZ panel counts as open only in the PTZ icon
     * layout.
     */
    @Override
    public void onPanoramaStateChanged(int currentMode) {
        videoView.setIntProperty(videoView.getSelectedWinID(), "PANORAMA_VIEW_STATE", currentMode);
        updatePtzState(videoView.getSelectedWinID(), currentMode == R.layout.play_module_ptz_icon_layout);
    }


    /**
     * Called on portrait layout, message 8194, window refresh and connection retry; its empty body
     * means those calls change nothing.
     */
    private void onRecordEmpty() {
        // Nothing to do.
    }

    /**
     * Stores a controller state for a window and lays out the views for it: 0 is the normal view
     * with record tabs and services, 2 the PTZ/panorama view. Other values are only stored.
     * Nothing happens while the fragment is detached.
     */
    private void switchControllerState(int state, int winId) {
        if (!isAdded()) {
            return;
        }

        LogUtils.debug("PlayBackManager_tag", "switchToMediaControllerState:  " + state);

        DHChannel dhChannel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
        DHDevice dHDevice = (DHDevice) videoView.getObjectProperty(winId, "deviceInfo");
        int oldState = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
        if (state == oldState) {
            LogUtils.debug("PlayBackManager_tag", " the same  switchToMediaControllerState:  " + state);
        }
        // isSameState is true when the state actually changes; the refresh in state 0 depends on
        // it.
        boolean isSameState = oldState != state;

        videoView.setIntProperty(winId, "MEDIA_CONTROLLER_STATE", state);
        boolean isPtzOpend = MediaPlayFuncSupportUtils.isPtzVisible(dhChannel, dHDevice);
        boolean isVrPtz = MediaPlayFuncSupportUtils.isSupportSiren(dhChannel, dHDevice);
        boolean isCirclePtz = MediaPlayFuncSupportUtils.isSupportWhiteLight(dhChannel, dHDevice);

        switch (state) {
            case 0:
                boolean isSupportAudio = MediaPlayFuncSupportUtils.isPtzControllable(dhChannel, dHDevice);

                horizontalToolBar.setPtzMode(true, isPtzOpend);
                fourScreenButton.setVisibility(View.VISIBLE);

                updateSoundLightButtons(isCirclePtz, isVrPtz);

                // On the cloud tab the channel's device id is set as the record decrypt key.
                String type = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                if (RecordInfo.RecordType.PublicCloud.name().equals(type)) {
                    recordTabLayout.setDecryptKey(dhChannel.getDeviceId());
                }

                videoControlBar.setControlSelected(true, "control_btn_ptz");

                videoControlBar.setControlEnabled(isSupportAudio, "control_btn_ptz");
                videoControlBar.setControlVisibility(isPtzOpend ? View.VISIBLE : View.GONE, "control_btn_ptz");

                // The rudder appears in state 0 only in landscape while the horizontal toolbar's
                // PTZ flag is set.
                getRudderView().setVisibility(fullScreen && horizontalToolBar.getPTZ() ? View.VISIBLE : View.GONE);
                horizontalToolBar.setPTZVisibility(isPtzOpend ? View.VISIBLE : View.GONE);
                horizontalToolBar.setPtzEnabled(isSupportAudio);

                // The sound/light panel is refreshed when leaving state 2 for state 0.
                if (oldState == 2 && soundLightController != null && isSameState) {
                    soundLightController.refreshState(false);
                }
                recordTabLayout.setVisibility(View.VISIBLE);
                chargeServiceLayout.setVisibility(View.VISIBLE);
                panoramaContainer.setVisibility(View.GONE);
                break;
            case 2:
                horizontalToolBar.setPtzOpened(true);
                updateSoundLightButtons(isCirclePtz, isVrPtz);
                horizontalToolBar.setPTZVisibility(View.VISIBLE);
                // The rudder is enabled only while the window plays.
                getRudderView().setRudderEnabled(videoView.getPlayState(winId) == PlayState.PLAYING);
                fourScreenButton.setVisibility(View.VISIBLE);
                panoramaContainer.setVisibility(View.VISIBLE);
                recordTabLayout.setVisibility(View.GONE);
                chargeServiceLayout.setVisibility(View.GONE);

                videoControlBar.setControlVisibility(View.VISIBLE, "control_btn_ptz");
                videoControlBar.setControlSelected(false, "control_btn_ptz");
                videoControlBar.setControlEnabled(true, "control_btn_ptz");

                int processType = videoView.getIntProperty(videoView.getSelectedWinID(), "PANORAMA_VIEW_STATE");

                PanoramaViewFragment panoramaFragment = null;
                if (getFragmentManager() != null) {
                    panoramaFragment = (PanoramaViewFragment) getFragmentManager().findFragmentById(panoramaContainer.getId());
                }

                boolean isVRVisible = MediaPlayFuncSupportUtils.isSupportVr(dhChannel, dHDevice);

                boolean isPTZAvailable = MediaPlayFuncSupportUtils.isSupportPtzPanel(dhChannel, dHDevice);
                boolean isDefaultVisible = MediaPlayFuncSupportUtils.isSupportDefaultView(dhChannel, dHDevice);


                // The panorama fragment is created once and later updated and shown again;
                // listeners are set after the commit call in both paths.
                if (panoramaFragment == null) {
                    panoramaFragment = PanoramaViewFragment.newInstance(isVRVisible, isPTZAvailable, isDefaultVisible, processType, winId);
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().add(panoramaContainer.getId(), panoramaFragment).commit();
                    }
                } else {
                    panoramaFragment.update(isVRVisible, isPTZAvailable, isDefaultVisible, processType, winId);
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().show(panoramaFragment).commit();
                    }
                }

                panoramaFragment.setPanoramaListener((PanoramaViewFragment.PanoramaListener) this);
                panoramaFragment.setPlayerListener((PlayerListener) this);

                break;
            default:
                break;
        }
    }


    /**
     * Hides every sound/light button first, then shows them again if white light or siren is
     * supported. The control bar toggles the siren group by control_btn_sound_alarm_fl and the
     * light by control_btn_light_white.
     */
    private void updateSoundLightButtons(boolean isCircle, boolean isVr) {
        if (soundLightController != null) {
            soundLightController.hideAll();
        }
        if ((isCircle || isVr) && soundLightController != null) {
            soundLightController.show();
        }

        videoControlBar.setControlVisibility(isVr ? View.VISIBLE : View.GONE, "control_btn_sound_alarm_fl");
        videoControlBar.setControlVisibility(isCircle ? View.VISIBLE : View.GONE, "control_btn_light_white");
    }

    /**
     * Slides each view vertically over 300 ms. The animation is created on the first call with Y
     * values chosen by whether the view is shown then, and later calls restart that same
     * animation.
     */
    private void animateViews(View... views) {
        if (views == null) {
            return;
        }

        for (View view : views) {
            Animation animation = view.getAnimation();
            if (animation == null) {
                animation = new TranslateAnimation(view.getLeft(), view.getLeft(), view.isShown() ? view.getBottom() : view.getTop(), view.isShown() ? view.getTop() : view.getBottom());
                animation.setDuration(300);
                view.setAnimation(animation);
            }
            animation.start();
        }
    }

    /**
     * Delayed hide for a set of views that holds the fragment through a WeakReference, so a
     * pending post does not keep the fragment alive. Once the fragment is gone or inactive it
     * clears its view list, and later runs hide nothing.
     */
    static final class HideViewsRunnable implements Runnable {

        final List<View> views = new ArrayList<>();

        private final Reference<MediaLivePreviewFragmentNew> fragmentRef;

        HideViewsRunnable(MediaLivePreviewFragmentNew fragment, View... views) {
            fragmentRef = new WeakReference<>(fragment);
            Collections.addAll(this.views, views);
        }

        @Override
        public void run() {
            if (fragmentRef == null) {
                if (views != null) {
                    views.clear();
                }
                return;
            }
            MediaLivePreviewFragmentNew playBackFragment = fragmentRef.get();
            if (playBackFragment == null || !playBackFragment.isActive()) {
                if (views != null) {
                    views.clear();
                }
                return;
            }

            if (views == null) {
                return;
            }

            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Listens for device-list changes and camera-close changes.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_LIST_CHANGED");
        filter.addAction("DEVICE_CAMERA_CLOSE_STATE_CHANGE");

        return filter;
    }

    /**
     * A device-list change always refreshes the popup's devices; only offline or offlineNotify
     * messages go on to the presenter with the serial. A camera-close change forwards
     * CAMERA_CLOSE_STATE, which reads false when absent.
     */
    @Override
    protected void onActionReceived(Context context, Intent intent) {
        if ("DEVICE_LIST_CHANGED".equals(intent.getAction())) {
            if (getActivity() != null) {
                popupForActivity().refreshDevices(UnifiedApi.getAppProvider().getAppContext());
            }
            if (null == intent.getExtras()) {
                return;
            }
            if (UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))
                    || UniAlarmMessageType.offlineNotify.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))) {
                sendDeviceEvent("DEVICE_LIST_CHANGED", intent.getStringExtra("sncode"));
            }
        } else if ("DEVICE_CAMERA_CLOSE_STATE_CHANGE".equals(intent.getAction())) {
            if (null == intent.getExtras()) {
                return;
            }

            boolean cameraClosed = intent.getExtras().getBoolean("CAMERA_CLOSE_STATE");
            sendDeviceEventToPresenter("DEVICE_CAMERA_CLOSE_STATE_CHANGE", intent.getStringExtra("sncode"), cameraClosed);
        }

    }

    /**
     * Device events without a camera-close flag are sent with false.
     */
    private void sendDeviceEvent(String type, String sn) {
        sendDeviceEventToPresenter(type, sn, false);
    }

    /**
     * Device events go to the presenter together with the window controller.
     */
    private void sendDeviceEventToPresenter(String type, String sn, boolean cameraClosed) {
        ((MediaPresenter) getPlayPresenter()).handleDeviceEvent((VideoPlayerPresenter) videoController, type, sn, cameraClosed);
    }

    /**
     * Talk prompts are shown by the presenter with this fragment's handler.
     */
    @Override
    public void onTalkPrompt(int action, String result) {
        ((MediaPresenter) getPlayPresenter()).showTalkPrompt(videoView, action, getHandler(), null, result);
    }

    /**
     * After cloud storage opens, the selected window's channel is replaced from the cache only if
     * the old one had no storage or expired storage and the fresh one exists with neither status.
     * Cache lookup errors are printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudStorageOpened(CloudStorageOpenedEvent event) {
        if (videoView != null) {
            int winId = videoView.getSelectedWinID();
            DHChannel cachedChannel = (DHChannel) videoView.getObjectProperty(winId, "channelInfo");
            if (cachedChannel != null) {
                boolean chancheExpireStatus = DHChannel.StorageStatus.notExist.name().equals(cachedChannel.getStorageStrategyStatus())
                        || DHChannel.StorageStatus.expired.name().equals(cachedChannel.getStorageStrategyStatus());
                try {
                    DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(cachedChannel.getDeviceId(), cachedChannel.getChannelId());
                    boolean status = channel == null
                            || DHChannel.StorageStatus.notExist.name().equals(channel.getStorageStrategyStatus())
                            || DHChannel.StorageStatus.expired.name().equals(channel.getStorageStrategyStatus());
                    if (chancheExpireStatus && !status) {
                        videoView.setObjectProperty(winId, "channelInfo", channel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Application context from the app provider, used for preferences and popups.
     */
    private Context getAppContext() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    /** Closes the popups and the password dialog. */
    private void dismissPopups() {
        // The record popup and more menu are closed only when showing; the debug menu is dismissed
        // whenever it exists.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
        if (settingsMenu != null) {
            settingsMenu.dismiss();
        }
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    /** A PTZ drag stops the selected window's talk. */
    private void stopTalkIfNeeded() {
        // Stopping goes through toggleTalk, so it sends the talk statistics event, passes the
        // double-click guard and resets the talk buttons as a tap would.
        int winId = videoView.getSelectedWinID();
        if (videoView.isTalking(winId)) {
            toggleTalk();
        }
    }

    /** The talk buttons show whether the selected window talks. */
    private void refreshTalkState() {
        // Used when the fragment starts and after a rudder drag, which may have stopped talk.
        boolean talking = videoView.isTalking(videoView.getSelectedWinID());
        videoControlBar.setControlSelected(talking, "control_btn_talk");
        horizontalToolBar.setTalk(talking ? 1 : 0);
    }

    /** The window's camera answered (played or failed): the wait is over. */
    private void onWindowCameraReady(int winId) {
        // Only the progress dialog is affected; the window id is not used.
        dismissProgress();
    }

    /**
     * The record tab layout also serves as the view refreshed after a snapshot.
     */
    private RecordTabLayout getRecordCalendarView() {
        return recordTabLayout;
    }

    /**
     * Hides the delete bar without restarting the page indicator timer, unlike hideDeleteBar.
     */
    private void hideDeleteBarInternal() {
        deleteViewLayout.setVisibility(View.GONE);
    }

}
