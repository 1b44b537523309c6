/*
 * Runs a live camera preview over one or more channels. The requested channel UUIDs are loaded
 * into a multi-window LCVideoView. Player callbacks (ready, success, failure, record, capture,
 * talk) then drive the portrait and landscape toolbars, the VideoControlBar and the lower panel.
 * Per-window state is kept as named properties on videoView, so any handler can read what another
 * stored for the same winId. selectWindow copies the selected window's channel and device into
 * currentChannelInfo and currentDeviceInfo, which the PTZ, talk and share actions use. The lower
 * panel switches between records with charge services (state 0) and a PtzFragment (state 2).
 */
package com.mm.android.playmodule.livepreview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.lorreno.videoview.AuthenticatedPlayer;
import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.ThumbnailRequest;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.WindowController;
import com.lorreno.videoview.player.DevicePlayer;
import com.lorreno.videoview.player.EncryptPlayer;
import com.lorreno.videoview.player.PlaybackPlayer;
import com.lorreno.videoview.player.ThumbnailLoader;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryParams;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.eventbus.event.ShareFuncEvent;
import com.mm.android.mobilecommon.eventbus.event.ViewClickEvent;
import com.mm.android.mobilecommon.eventbus.event.notify.NotificationEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DisplayUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.SinglePlayActivity;
import com.mm.android.playmodule.adapter.ChannelAdapter;
import com.mm.android.playmodule.contract.LivePreviewPresenter;
import com.mm.android.playmodule.contract.TalkManager;
import com.mm.android.playmodule.contract.ZoomListener;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.liveplaybackmix.AlarmController;
import com.mm.android.playmodule.liveplaybackmix.LivePlayHelper;
import com.mm.android.playmodule.liveplaybackmix.OrientationHelper;
import com.mm.android.playmodule.liveplaybackmix.PtzFragment;
import com.mm.android.playmodule.liveplaybackmix.RecordSearchFragment;
import com.mm.android.playmodule.liveplaybackmix.SharePopupWindow;
import com.mm.android.playmodule.liveplaybackmix.entity.ListContainer;
import com.mm.android.playmodule.player.LivePlayPresenter;
import com.mm.android.playmodule.player.PlayPresenter;
import com.mm.android.playmodule.player.PlayerConfig;
import com.mm.android.playmodule.popupwindow.ChannelPopupWindow;
import com.mm.android.playmodule.presenter.BaseMediaPresenter;
import com.mm.android.playmodule.presenter.MediaLivePreviewPresenter;
import com.mm.android.playmodule.presenter.MediaPresenter;
import com.mm.android.playmodule.ui.ChargeServiceLayout;
import com.mm.android.playmodule.ui.HorizontalToolBar;
import com.mm.android.playmodule.ui.RecordTabLayout;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.ToolBarListener;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.MediaPlayPropertyKey;
import com.mm.android.playmodule.utils.PlayDialogUtils;
import com.mm.android.playmodule.utils.ShareJumpUtils;
import com.mm.android.services.AppServices;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.Serializable;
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
 * Implements the click, password, talk, zoom, panorama, channel-popup, thumbnail, control-bar and
 * toolbar listener interfaces itself, so each widget and helper reports back into this one object.
 * Many handlers touch the toolbars only when the reported winId equals
 * videoView.getSelectedWinID(). Per-window properties are still written for background windows.
 */
public class LivePreviewFragment extends BaseLivePreviewFragment implements View.OnClickListener,
        PasswordDialog.PasswordDialogListener, TalkManager.TalkListener, ZoomListener,
        PtzFragment.PanoramaListener, ChannelPopupWindow.OnChannelListener, ThumbImageView.OnThumbClickListener,
        VideoControlBar.ControlClickListener, ToolBarListener {
    private LinearLayout deleteViewLayout;
    private VerticalToolBar verticalToolBar;
    private HorizontalToolBar horizontalToolBar;
    private ThumbImageView thumbImageView;
    private ScrollView mediaControlScrollView;
    /**
     * A HideViewsTask for pageText and landscapePageText. showPageIndicator posts it with a 5000
     * ms delay, and onDestroy removes it from both views so it cannot fire after the fragment is
     * gone.
     */
    private Runnable hidePageRunnable;
    private ChannelPopupWindow popupWindow;
    /**
     * Channel UUIDs taken from the arguments in initData. Its size decides single versus
     * four-split layout and the initial page count.
     */
    private List<String> channelUuids;
    /**
     * Channel of the selected window, set in selectWindow and cleared in onWindowEmpty. Async
     * query callbacks compare it by identity with the channel they were started for. A late reply
     * for another window therefore only updates that window's cached properties.
     */
    private UniChannelInfo currentChannelInfo;
    private UniDeviceInfo currentDeviceInfo;
    private SharePopupWindow sharePopup;
    private FrameLayout ptContentLayout;
    private LivePlayHelper livePresenterHelper;
    /**
     * Created lazily in onWindowPlayerReady the first time a ready channel supports a white light
     * or siren. It stays null for channels with neither, so uses must allow for null.
     */
    private AlarmController alarmController;
    private Rudder rudder;
    private LinearLayout zoomSeekBarLayout;
    private TextView pageText;
    private TextView landscapePageText;
    private TextView landscapeTitleText;
    /**
     * Last direction sent while the rudder is held. The rudder listener compares new directions
     * with it, so a Move is sent only on change, and uses it to send the matching Stop.
     */
    private Direction ptzDirection;
    /**
     * Callbacks for the in-flight PTZ authority, cloud record, device record and charge service
     * requests. Each new request cancels the previous one of its kind, so only the latest reply
     * reaches the UI.
     */
    private MessageCallback panoramaHandler;
    private MessageCallback cloudRecordHandler;
    private MessageCallback deviceRecordHandler;
    private MessageCallback chargeServiceHandler;
    /**
     * Last window passed to selectWindow. A click on this same window toggles the toolbars instead
     * of re-running the alarm refresh and the record and charge-service queries.
     */
    private int currentWinId = 0;
    /**
     * Set by reloadChannels. The next onWindowPlayerReady with a player marks that channel checked
     * in the popup and replays a playable window, then clears the flag.
     */
    private boolean needRefreshPlayer = false;
    String[] streamModeOptions = new String[]{"isAuthSkip", "isForceMts", "P2P拉流", "P2Prelay拉流", "P2P+P2Prelay拉流"};
    /**
     * Monitor held around videoView.refreshAll() in onActivityResult.
     */
    private Object recordLock = new Object();
    private OrientationHelper orientationHelper;
    private RelativeLayout landscapeToolbarLayout;
    private RelativeLayout landscapeTopToolbarLayout;
    private RelativeLayout landscapeRightToolbarLayout;
    private ImageView fourScreenIcon;
    private ImageView lockIcon;
    private ImageView sirenIcon;
    private ImageView whiteLightIcon;
    private ImageView moreIcon;
    private TextView sirenCountDownText;
    private VideoControlBar videoControlBar;
    private RecordTabLayout recordTabLayout;
    private ChargeServiceLayout chargeServiceLayout;

    @Override
    protected MediaPresenter createPresenter() {
        // The casts of getPresenter() to LivePreviewPresenter and BaseMediaPresenter elsewhere
        // require the returned object to implement those types. It is tagged with the runtime
        // class's simple name.
        return new MediaLivePreviewPresenter(this, getClass().getSimpleName());
    }

    @Override
    public void onHandleMessage(Message message) {
        // message codes posted by the toolbar and thumbnail timers
        switch (message.what) {
            // 8192 and 8194 hide the landscape and portrait toolbars, and 8193 hides the thumbnail
            // preview.
            case 8192:
                hideLandscapeToolbar();
                break;
            case 8193:
                // Guards against the thumbnail view being absent or already hidden.
                if (thumbImageView != null && thumbImageView.isShowing()) {
                    thumbImageView.hide();
                }
                break;
            case 8194:
                hidePortraitToolbar();
                break;
            // 8197 re-reads the live helper state for the window in arg1 once the video view
            // exists. 8198 shows that window's retry state, the same as onWindowStateChanged with
            // state 0 and retry true.
            case 8197:
                if (livePresenterHelper != null && videoView != null) {
                    livePresenterHelper.refresh(message.arg1);
                }
                break;
            case 8198:
                onWindowStateChanged(message.arg1, 0, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // Only a NotificationEvent with a non-empty code is handled. Sound-camera alarms go to the
        // alarm controller with the message type and device id from the bundle. A channel-list
        // refresh rebuilds the popup channels while an activity is attached.
        if (event != null && !TextUtils.isEmpty(event.getCode()) && event instanceof NotificationEvent) {
            if ("event_message_sound_camera_received".equals(event.getCode()) && alarmController != null) {
                Bundle bundle = ((NotificationEvent) event).getBundle();
                alarmController.onAlarmMessage(bundle.getString("msgType"), bundle.getString("did"));
            } else if ("event_message_refresh_channel_list".equals(event.getCode()) && getActivity() != null) {
                ensurePopupWindow().refreshChannels(AppServices.getAppProvider().getChannelList());
            }
        }
    }

    @Override
    public void onWindowPlayerReady(int winId) {
        // Resolves the window's player back to a channel through a UUID built from serial, channel
        // index and share state. It then stores channel, device and panorama URL as window
        // properties and decides whether the window may play.
        VideoPlayer player = videoView.getPlayer(winId);
        if (player != null) {
            try {
                // The player is assumed to be a DevicePlayer. Its serial, index and share state
                // form the key passed to the channel provider.
                String uuid = ChannelUuidUtils.build(((DevicePlayer) player).getDeviceSn(),
                        "" + ((DevicePlayer) player).getChannelIndex(), ((DevicePlayer) player).getShareState());
                UniChannelInfo channelInfo = (UniChannelInfo) AppServices.getChannelProvider().getChannel(uuid);
                if (channelInfo != null) {
                    UniDeviceInfo deviceInfo = (UniDeviceInfo) AppServices.getDeviceCache().getDevice(channelInfo.getDeviceUuid());
                    // Copies the player's share state onto the channel object, so later readers of
                    // the window property see the state this player was opened with.
                    channelInfo.setShareState(((DevicePlayer) player).getShareState());
                    if (deviceInfo != null) {
                        videoView.setProperty(winId, "channelInfo", channelInfo);
                        videoView.setProperty(winId, "deviceInfo", deviceInfo);
                        DHDeviceExtra extra = AppServices.getDeviceExtraProvider().getDeviceExtra(deviceInfo.getSnCode());
                        // A missing device extra yields an empty panorama URL rather than null.
                        String panoUrl = extra != null ? extra.getPanoUrl() : "";
                        videoView.setProperty(winId, "PANORAMA_URL", (Serializable) panoUrl);
                        boolean cameraClosed = MediaPlayFuncSupportUtils.isCameraClosed(channelInfo, deviceInfo);
                        boolean streamUnsupported = MediaPlayFuncSupportUtils.isStreamUnsupported(channelInfo, deviceInfo, player);
                        boolean online = channelInfo.isOnline();
                        boolean cameraSwitch = MediaPlayFuncSupportUtils.supportCameraSwitch(channelInfo);
                        videoView.setProperty(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE", online);
                        videoView.setProperty(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE", cameraClosed);
                        ((BaseMediaPresenter) getPresenter()).initStreamType((AuthenticatedPlayer) player, deviceInfo);
                        verticalToolBar.setReady(true);
                        if (needRefreshPlayer) {
                            updateChannelChecked(true, channelInfo);
                        }
                        boolean supportLight = MediaPlayFuncSupportUtils.supportWhiteLight(channelInfo, deviceInfo);
                        boolean supportSiren = MediaPlayFuncSupportUtils.supportSiren(channelInfo, deviceInfo);
                        // One controller is created and shared by all windows. The null check
                        // keeps the views from being bound again for each later ready window.
                        if ((supportLight || supportSiren) && alarmController == null) {
                            alarmController = new AlarmController(this, this, videoView);
                            alarmController.bindViews(mediaControlScrollView, videoControlBar, sirenIcon, sirenCountDownText,
                                    whiteLightIcon, moreIcon, fourScreenIcon);
                        }
                        // Only the selected window refreshes toolbars and title. Other windows
                        // just get their properties, cover and overlay.
                        if (winId == videoView.getSelectedWinID()) {
                            selectWindow(winId, false);
                        }
                        playPresenter.setCoverUrl(winId, channelInfo.getBackgroudImgURL());
                        ((LivePlayPresenter) playPresenter).showCameraSwitch(winId,
                                PlayDialogUtils.supportCameraSwitch(deviceInfo, player));
                        // Playability is decided in priority order: offline, then camera closed,
                        // then unsupported stream. Each of these sets CAN_PLAY false with its own
                        // overlay. Only the last branch allows play and shows loading, and it
                        // replays at once after a reload.
                        if (!online) {
                            videoView.setProperty(winId, "lc.player.property.CAN_PLAY", false);
                            ((LivePlayPresenter) playPresenter).showOffline(winId);
                        } else if (cameraClosed) {
                            videoView.setProperty(winId, "lc.player.property.CAN_PLAY", false);
                            ((LivePlayPresenter) playPresenter).showCameraSwitch(winId, cameraSwitch);
                        } else if (streamUnsupported) {
                            videoView.setProperty(winId, "lc.player.property.CAN_PLAY", false);
                            playPresenter.showPlayButton(winId);
                        } else {
                            videoView.setProperty(winId, "lc.player.property.CAN_PLAY", true);
                            playPresenter.showLoading(winId);
                            if (needRefreshPlayer) {
                                onWindowReplay(winId);
                            }
                        }
                        // A one-shot request from the arguments. Live sharing starts once, and the
                        // flag is cleared in the same bundle so later ready callbacks do not start
                        // it again.
                        if (getArguments() != null && livePresenterHelper != null
                                && getArguments().getBoolean("is_go_live_share", false)) {
                            livePresenterHelper.startLiveShare();
                            getArguments().putBoolean("is_go_live_share", false);
                        }
                    }
                }
            } catch (BusinessException e) {
                playPresenter.setCoverResource(winId, R.drawable.play_module_common_defaultcover_big);
                if (winId == videoView.getSelectedWinID()) {
                    setTitleText("");
                }
                e.printStackTrace();
            }
            // Cleared after the first window that has a player, whether or not the lookup
            // succeeded.
            needRefreshPlayer = false;
        }
    }

    @Override
    public void onSoundStateChanged(int winId) {
        if (winId == videoView.getSelectedWinID()) {
            // Mirrors sound open (1) or closed (0) into both toolbars for the selected window
            // only.
            horizontalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
            verticalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Back exits fullscreen, four-screen switches the window mode, and
        // lock toggles the screen lock. The siren, white-light and more buttons restart the
        // landscape auto-hide timer and then call the alarm controller. The portrait siren and
        // light read their current state from the VideoControlBar, the landscape ones from
        // sirenIcon and whiteLightIcon, and each requests the opposite state.
        int id = view.getId();
        if (id != R.id.iv_landscape_preview_back) {
            if (id != R.id.iv_landscape_fourscreen) {
                if (id != R.id.iv_landscape_lock) {
                    if (id != R.id.iv_siren) {
                        if (id != R.id.iv_white_light) {
                            if (id != R.id.iv_landscape_more) {
                                if (id != R.id.iv_landscape_siren) {
                                    if (id == R.id.iv_landscape_white_light && alarmController != null) {
                                        resetAutoHide(false, true);
                                        alarmController.switchWhiteLight(!whiteLightIcon.isSelected());
                                    }
                                } else if (alarmController != null) {
                                    resetAutoHide(false, true);
                                    alarmController.switchSiren(!sirenIcon.isSelected());
                                }
                            } else if (alarmController != null) {
                                resetAutoHide(false, true);
                                alarmController.toggleLandscapeMenu();
                            }
                        } else if (alarmController != null) {
                            resetAutoHide(false, true);
                            alarmController.switchWhiteLight(!videoControlBar.isButtonSelected("control_btn_light_white"));
                        }
                    } else if (alarmController != null) {
                        resetAutoHide(false, true);
                        alarmController.switchSiren(!videoControlBar.isButtonSelected("control_btn_sound_alarm"));
                    }
                } else {
                    toggleLock();
                }
            } else {
                onFourScreenClick();
            }
        } else {
            onBackClick();
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // A device-list change rebuilds the popup channels. Only "offline" or "offlineNotify"
        // messages are also forwarded as a device event for the serial in the sncode extra.
        if ("DEVICE_LIST_CHANGED".equals(intent.getAction())) {
            if (getActivity() != null) {
                ensurePopupWindow().setChannels(AppServices.getAppProvider().getChannelList());
            }

            if (intent.getExtras() != null
                    && ("offline".equalsIgnoreCase(intent.getExtras().getString("msg_type"))
                    || "offlineNotify".equalsIgnoreCase(intent.getExtras().getString("msg_type")))) {
                notifyDeviceEvent("DEVICE_LIST_CHANGED", intent.getStringExtra("sncode"));
            }
        } else if ("DEVICE_CAMERA_CLOSE_STATE_CHANGE".equals(intent.getAction()) && intent.getExtras() != null) {
            // The camera-closed flag comes from the extras and is forwarded with the serial. A
            // missing flag reads as false.
            boolean cameraClosed = intent.getExtras().getBoolean("CAMERA_CLOSE_STATE");
            handleDeviceEvent("DEVICE_CAMERA_CLOSE_STATE_CHANGE", intent.getStringExtra("sncode"), cameraClosed);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Must list every action that onBroadcastReceived tests, or that branch never receives an
        // intent.
        filter.addAction("DEVICE_LIST_CHANGED");
        filter.addAction("DEVICE_CAMERA_CLOSE_STATE_CHANGE");
        return filter;
    }

    @Override
    protected PlayPresenter createPlayPresenter(LCVideoView view) {
        return new LivePlayPresenter(view, this, this, new PlayerConfig.Builder().setCloseable(false)
                .setDraggable(false).setZoomable(false).setContext(getActivity()).build());
    }

    @Override
    protected void initData() {
        // A single CHANNEL_UUID wins over CHANNEL_UUID_ARRAY, and with neither the list stays
        // empty. findViews and onActivityCreated read its size, so it must be filled before them.
        channelUuids = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("CHANNEL_UUID")) {
                channelUuids.add(arguments.getString("CHANNEL_UUID"));
            } else if (arguments.containsKey("CHANNEL_UUID_ARRAY")) {
                channelUuids.addAll(arguments.getStringArrayList("CHANNEL_UUID_ARRAY"));
            }
        }
    }

    /**
     * The last flag tells the presenter whether exactly one channel was requested.
     */
    @Override
    protected void initVideoView(LCVideoView view) {
        ((LivePreviewPresenter) getPresenter()).initVideoView(view, this, false, channelUuids.size() == 1);
    }

    @Override
    protected LCVideoView findVideoView(View view) {
        return (LCVideoView) view.findViewById(R.id.video_view);
    }

    @Override
    protected CommonTitle findCommonTitle(View view) {
        return (CommonTitle) view.findViewById(R.id.common_title);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (isAdded()) {
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. The layout is applied from the
            // current configuration here because onConfigurationChanged is not called for the
            // starting orientation.
            isLandscape = getResources().getConfiguration().orientation == 2;
            handleOrientation(getResources().getConfiguration());
            enableOrientationListener();
            // With one channel the page indicator is fixed at 1/1.
            if (channelUuids.size() == 1) {
                pageText.setText("1/1");
                landscapePageText.setText("1/1");
            }

            // For a UUID array the presenter load runs on a new worker thread with a copy of the
            // list. The worker therefore does not share the field with later main-thread calls
            // such as reloadChannels. A single UUID loads on the calling thread.
            if (getArguments() != null && getArguments().containsKey("CHANNEL_UUID_ARRAY")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> uuids = new ArrayList<>();
                        uuids.addAll(LivePreviewFragment.this.channelUuids);
                        LivePreviewFragment.this.loadChannels(uuids);
                    }
                }).start();
            } else {
                loadChannels(channelUuids);
            }
        }
    }

    private void loadChannels(List<String> uuids) {
        ((LivePreviewPresenter) getPresenter()).loadChannels(uuids, getArguments());
    }

    private void handleOrientation(Configuration configuration) {
        int winId = videoView.getSelectedWinID();
        playPresenter.refreshWindow(winId);
        // Portrait (orientation 1) restores the title, portrait toolbar and status bar, shows the
        // control panel only if the window has a player, and hides the rudder. Landscape hides
        // those and restores the rudder and zoom bar from the window's stored PTZ_BTN_STATE. It
        // also reopens the alarm menu when the light or siren is on.
        if (configuration.orientation == 1) {
            getTitleBar().setVisibility(View.VISIBLE);
            verticalToolBar.setVisibility(View.VISIBLE);
            mediaControlScrollView.setVisibility(videoView.hasPlayer(winId) ? View.VISIBLE : View.GONE);
            DisplayUtils.showStatusBar(getActivity());
            hidePortraitToolbar();
            getRudder().setVisibility(View.GONE);
        } else {
            DisplayUtils.hideStatusBar(getActivity());
            getTitleBar().setVisibility(View.GONE);
            verticalToolBar.setVisibility(View.GONE);
            mediaControlScrollView.setVisibility(View.GONE);
            boolean ptzOpened = videoView.getBooleanProperty(winId, "PTZ_BTN_STATE");
            updatePtzState(winId, ptzOpened);
            getRudder().setVisibility(ptzOpened ? View.VISIBLE : View.GONE);
            if (alarmController != null && (videoControlBar.isButtonSelected("control_btn_light_white")
                    || videoControlBar.isButtonSelected("control_btn_sound_alarm"))) {
                moreIcon.setSelected(true);
                alarmController.showLandscapeMenu();
            }
        }

        // Runs after the layout switch because the popups are laid out for one orientation.
        dismissPopups(configuration);
    }

    private void dismissPopups(Configuration configuration) {
        // The channel popup is closed on every orientation change. The share popup is closed only
        // when the new orientation is not portrait.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (configuration.orientation != 1 && sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Stores the PTZ button state for the window and derives PTZ_STATE_IS_OPENED. That value is
     * true only when the panel is opened and the channel supports PTZ plus either movement or
     * zoom. For example, an opened channel with PTZ but neither movement nor zoom stores false.
     */
    private void updatePtzState(int winId, boolean opened) {
        UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
        UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
        videoView.setProperty(winId, "PTZ_BTN_STATE", opened);
        boolean supportZoom = MediaPlayFuncSupportUtils.supportZoomFocus(channelInfo, deviceInfo);
        boolean supportPtz = MediaPlayFuncSupportUtils.supportPtz(channelInfo, deviceInfo);
        videoView.setProperty(winId, "lc.player.property.PTZ_STATE_IS_OPENED", opened && supportPtz
                && (MediaPlayFuncSupportUtils.supportPtzMove(channelInfo, deviceInfo) || supportZoom));
        horizontalToolBar.setPTZ(opened ? 1 : 0);
        // The rudder is shown only in landscape. The zoom bar below depends on the rudder actually
        // being on screen.
        getRudder().setVisibility(isLandscape && opened ? View.VISIBLE : View.GONE);
        if (getRudder().isShown() && opened) {
            if (supportZoom) {
                ImageView zoomAdd = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_add);
                ImageView zoomReduce = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_reduce);
                // Listeners are set again on every call. Each looks up the PtzFragment in
                // ptContentLayout at click time and ignores fast double clicks.
                zoomAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickUtils.isFastDoubleClick() && LivePreviewFragment.this.getFragmentManager() != null) {
                            PtzFragment ptzFragment = (PtzFragment) LivePreviewFragment.this.getFragmentManager()
                                    .findFragmentById(LivePreviewFragment.this.ptContentLayout.getId());
                            if (ptzFragment != null) {
                                ptzFragment.zoom(true);
                            }
                        }
                    }
                });
                zoomReduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickUtils.isFastDoubleClick() && LivePreviewFragment.this.getFragmentManager() != null) {
                            PtzFragment ptzFragment = (PtzFragment) LivePreviewFragment.this.getFragmentManager()
                                    .findFragmentById(LivePreviewFragment.this.ptContentLayout.getId());
                            if (ptzFragment != null) {
                                ptzFragment.zoom(false);
                            }
                        }
                    }
                });
                zoomSeekBarLayout.setVisibility(View.VISIBLE);
                // Zoom buttons work only while the window plays. Otherwise they are disabled and
                // greyed to alpha 0.3.
                boolean playing = videoView.getPlayState(winId) == PlayState.PLAYING;
                zoomReduce.setEnabled(playing);
                zoomReduce.setAlpha(playing ? 1.0F : 0.3F);
                zoomAdd.setEnabled(playing);
                zoomAdd.setAlpha(playing ? 1.0F : 0.3F);
            } else {
                zoomSeekBarLayout.setVisibility(View.GONE);
            }
        } else {
            zoomSeekBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.debug("LorreNo.MediaLivePreviewFragment", "onActivityResult");
        // 513 (device share), 514 (record playback) and 520 (charge service web view) are the
        // requests this fragment starts. On return the popup channels are reloaded and the cached
        // charge-service data is cleared.
        if (requestCode == 513 || requestCode == 514 || requestCode == 520) {
            if (getActivity() != null) {
                ensurePopupWindow().setChannels(AppServices.getAppProvider().getChannelList());
            }

            int winId = videoView.getSelectedWinID();
            // Clearing the cached services and resetting the query state to a value other than
            // Querying makes the next queryChargeService fetch again instead of reusing old data.
            videoView.setProperty(winId, "checked_service", (Serializable) null);
            videoView.setProperty(winId, "GetChargeServiceDetailInfo", "");

            synchronized (recordLock) {
                // Refreshes every window under recordLock after the started screen returns.
                videoView.refreshAll();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        // Releases the helpers and nulls them so late callbacks find null. It unregisters the talk
        // manager and drops pending handler messages and the page-hide runnable, so nothing
        // touches the views after destroy.
        dismissPasswordDialog();
        if (getRudder() != null) {
            getRudder().release();
        }

        if (orientationHelper != null) {
            orientationHelper.release();
            orientationHelper = null;
        }

        if (livePresenterHelper != null) {
            livePresenterHelper.release();
            livePresenterHelper = null;
        }

        TalkManager.getInstance().unregister();
        if (alarmController != null) {
            alarmController.release();
            alarmController = null;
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
            // Removes the same runnable instance that showPageIndicator posted, so this must run
            // before hidePageRunnable is nulled.
            landscapePageText.removeCallbacks(hidePageRunnable);
        }

        if (pageText != null) {
            pageText.removeCallbacks(hidePageRunnable);
        }

        hidePageRunnable = null;
        popupWindow = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Creates the channel popup early when an activity is present, without attaching it the
        // way ensurePopupWindow does.
        if (getActivity() != null) {
            getPopupWindow();
        }
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Inflated with a null parent, so the inflater does not apply the root's layout_
        // attributes.
        return inflater.inflate(R.layout.play_module_fragment_media_live_preview_layout_new, null);
    }

    @Override
    public void initView(View view) {
        findViews(view);
    }

    private void setClickListeners(View... views) {
        for (View view : views) {
            // Null views are skipped, so a missing id in the layout does not throw.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    private void setControlButtons(boolean snapshotEnabled, boolean talkEnabled, boolean recordEnabled) {
        // Sets the snapshot, talk and record buttons of the portrait control bar. setToolbarStates
        // does the same for the landscape toolbar.
        videoControlBar.setButtonEnabled(snapshotEnabled, "control_btn_pic");
        videoControlBar.setButtonEnabled(talkEnabled, "control_btn_talk");
        videoControlBar.setButtonEnabled(recordEnabled, "control_btn_record");
    }

    private void findViews(View view) {
        // Binds all views and wires listeners, starts with the media buttons disabled, and sets
        // the initial page label. It then creates the LivePlayHelper and the rudder listener.
        // channelUuids and videoView must already be set up.
        landscapeToolbarLayout = (RelativeLayout) view.findViewById(R.id.live_preview_landscape_toolbar_layout);
        landscapeTopToolbarLayout = (RelativeLayout) view.findViewById(R.id.live_preview_landscape_top_toolbar_layout);
        landscapeRightToolbarLayout = (RelativeLayout) view.findViewById(R.id.live_preview_landscape_right_toolbar_layout);
        fourScreenIcon = (ImageView) view.findViewById(R.id.iv_landscape_fourscreen);
        lockIcon = (ImageView) view.findViewById(R.id.iv_landscape_lock);
        zoomSeekBarLayout = (LinearLayout) view.findViewById(R.id.landscape_zoom_seek_bar_ll);
        moreIcon = (ImageView) view.findViewById(R.id.iv_landscape_more);
        sirenIcon = (ImageView) view.findViewById(R.id.iv_landscape_siren);
        sirenCountDownText = (TextView) view.findViewById(R.id.tv_landscape_siren_count_down);
        whiteLightIcon = (ImageView) view.findViewById(R.id.iv_landscape_white_light);
        pageText = (TextView) view.findViewById(R.id.tv_page);
        rudder = (Rudder) view.findViewById(R.id.rudder);
        landscapePageText = (TextView) view.findViewById(R.id.tv_landscape_page);
        landscapeTitleText = (TextView) view.findViewById(R.id.tv_landscape_title);
        deleteViewLayout = (LinearLayout) view.findViewById(R.id.delete_view_ll);
        verticalToolBar = (VerticalToolBar) view.findViewById(R.id.vertical_tool_bar);
        horizontalToolBar = (HorizontalToolBar) view.findViewById(R.id.live_preview_landscape_bottom_toolbar_layout);
        thumbImageView = (ThumbImageView) view.findViewById(R.id.iv_thumb_img);
        ptContentLayout = (FrameLayout) view.findViewById(R.id.fl_pt_content);
        recordTabLayout = (RecordTabLayout) view.findViewById(R.id.record_tab_layout);
        mediaControlScrollView = (ScrollView) view.findViewById(R.id.sv_media_control);
        videoControlBar = (VideoControlBar) view.findViewById(R.id.ll_video_control_btn_list);
        chargeServiceLayout = (ChargeServiceLayout) view.findViewById(R.id.charge_service_container);
        ImageView backIcon = (ImageView) view.findViewById(R.id.iv_landscape_preview_back);
        setClickListeners(backIcon, moreIcon, sirenIcon, whiteLightIcon, fourScreenIcon, lockIcon);

        videoControlBar.setListener(this);
        horizontalToolBar.setToolBarControl(this);
        horizontalToolBar.setMoreVisible(false);
        verticalToolBar.setToolBarListener(this);

        setControlButtons(false, false, false);
        thumbImageView.hide();
        thumbImageView.setThumbImageOnClickListener(this);
        // More than one channel starts in four-split mode, on both the portrait toolbar and the
        // landscape icon.
        verticalToolBar.setFourSplite(channelUuids.size() != 1);
        fourScreenIcon.setSelected(channelUuids.size() != 1);
        int pageCount;
        // The count is capped at 128 channels and, in four-split mode, becomes ceil(n/4) pages.
        // For example, 10 channels give (10-1)/4+1 = 3 pages and 128 channels give 32.
        if (channelUuids.size() > 128) {
            pageCount = 128;
        } else {
            pageCount = channelUuids.size();
        }

        // four windows share one page unless a single window is maximised
        if (!videoView.isMaxWindowMode()) {
            pageCount = (pageCount - 1) / 4 + 1;
        }

        String pageLabel = "1/" + pageCount;
        pageText.setText(pageLabel);
        landscapePageText.setText(pageLabel);
        // The task holds the fragment through a weak reference, so a pending hide does not keep
        // the fragment alive.
        hidePageRunnable = new LivePreviewFragment.HideViewsTask(this, pageText, landscapePageText);
        showPageIndicator();
        // Created with the title bar, play controller and UI handler before any window reports
        // ready, since onWindowPlayerReady and onPlaySuccess use it.
        livePresenterHelper = new LivePlayHelper(this, this, videoView, getTitleBar(), getPlayController(), getUiHandler());
        // While the rudder is touched, toolbar auto-hide and the orientation listener are
        // suspended. onTouchEnd restores both.
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onTouchStart() {
                PlayDialogUtils.setAutoHideEnabled(LivePreviewFragment.this.getUiHandler(), false);
                LivePreviewFragment.this.disableOrientationListener();
            }

            @Override
            public void onDirection(Direction direction) {
                // A null direction after a move sends Stop for the previous direction and clears
                // it. A different direction sends a long Move, and the same direction again sends
                // nothing.
                if (direction == null && LivePreviewFragment.this.ptzDirection != null) {
                    LivePreviewFragment.this.sendPtzCommand(LivePreviewFragment.this.ptzDirection, PtzReqParams.Duration.Short, true);
                    LivePreviewFragment.this.ptzDirection = null;
                } else if (direction != LivePreviewFragment.this.ptzDirection) {
                    LivePreviewFragment.this.ptzDirection = direction;
                    LivePreviewFragment.this.sendPtzCommand(LivePreviewFragment.this.ptzDirection, PtzReqParams.Duration.Long, false);
                }
            }

            @Override
            public void onTouchEnd() {
                LivePreviewFragment.this.enableOrientationListener();
                PlayDialogUtils.setAutoHideEnabled(LivePreviewFragment.this.getUiHandler(), true);
            }

            @Override
            public void onClickDirection(Direction direction) {
                // A tap on a direction sends one short Move, independent of the held-direction
                // tracking.
                LivePreviewFragment.this.sendPtzCommand(direction, PtzReqParams.Duration.Short, false);
            }
        });
    }

    private void sendPtzCommand(Direction direction, PtzReqParams.Duration duration, boolean stop) {
        AppServices.getStatistics().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");
        // The constructor's operation is overwritten by setOperation, so stop selects Stop and
        // otherwise Move. Nothing is sent when no channel is selected.
        PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move, PlayDialogUtils.toPtzDirection(direction));
        params.setDuration(duration);
        params.setOperation(stop ? PtzReqParams.Operation.Stop : PtzReqParams.Operation.Move);
        if (currentChannelInfo != null) {
            AppServices.getChannelControl().controlPtz(currentChannelInfo.getUuid(), params, (Handler) null);
        }
    }

    @Override
    protected void setupTitle(CommonTitle title) {
        super.setupTitle(title);
        // The right icon opens settings and the second right icon the share popup. The share icon
        // is hidden when sharing is disabled in the app config.
        title.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_common_title_setting_selector,
                R.string.play_module_media_play_live_preview_title);
        title.setIconRight2(R.drawable.play_module_common_title_share_selector);
        title.setVisibleBottom(View.GONE);
        if (!AppServices.getShareConfig().isShareEnabled()) {
            title.setVisibleRight2(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first pops the record search fragment, then closes a password dialog, then leaves
        // fullscreen, unlocking first. Only in portrait with nothing open is the presenter asked,
        // and its answer is returned. When the fragment is not added it returns false.
        boolean handled = true;
        if (PlayDialogUtils.isFragmentShown(getActivity(), RecordSearchFragment.class.getSimpleName())) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        } else if (isPasswordDialogShowing()) {
            dismissPasswordDialog();
        } else {
            if (!isAdded()) {
                return false;
            }

            Configuration configuration = getResources().getConfiguration();
            LogUtils.debug("back_test", "onBackPressed: " + configuration);
            if (configuration.orientation == 2) {
                if (isScreenLocked()) {
                    toggleLock();
                }

                AppServices.getStatistics().onEvent("A03_realPlay_fullScreen_switch", "A03_realPlay_fullScreen_switch");
                exitFullScreen();
            } else {
                handled = handleBackPressed();
            }
        }

        return handled;
    }

    private boolean handleBackPressed() {
        return ((LivePreviewPresenter) getPresenter()).back();
    }

    @Override
    protected void onDeviceRemoved(String deviceSn) {
        ((LivePreviewPresenter) getPresenter()).removeDevice(videoView, deviceSn);
    }

    @Override
    public void onControlClick(View view, String tag) {
        // Maps control-bar tags to actions. Talk first asks for the audio permission and toggles
        // only once it is granted.
        if ("control_btn_talk".equals(tag)) {
            permissionHelper.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    LivePreviewFragment.this.toggleTalk();
                }
            });
        } else if ("control_btn_pic".equals(tag)) {
            onSnapshotClick();
        } else if ("control_btn_record".equals(tag)) {
            onRecordClick();
        } else if ("control_btn_ptz".equals(tag)) {
            onPtzClick();
        } else if ("control_btn_light_white".equals(tag)) {
            resetAutoHide(false, true);
            alarmController.switchWhiteLight(!videoControlBar.isButtonSelected("control_btn_light_white"));
        } else if ("control_btn_sound_alarm".equals(tag)) {
            resetAutoHide(false, true);
            alarmController.switchSiren(!videoControlBar.isButtonSelected("control_btn_sound_alarm"));
        }
    }

    private void toggleLock() {
        resetAutoHide(false, true);
        // The icon is set from the state before the flip, so icon and lock end equal. For example,
        // unlocked becomes locked with the icon selected.
        lockIcon.setSelected(!isScreenLocked());
        setScreenLocked(!isScreenLocked());
    }

    @Override
    public void reloadChannels(String channelUuid) {
        // Flags the next ready window for refresh before asking the presenter to reload the
        // current list around the given channel.
        needRefreshPlayer = true;
        ((LivePreviewPresenter) getPresenter()).reload(channelUuids, channelUuid);
    }

    /**
     * Hides its views only while the fragment exists and its view is active. Once the fragment is
     * gone or inactive, it drops its view references so they can be collected, and later runs do
     * nothing.
     */
    static final class HideViewsTask implements Runnable {
        private final Reference<LivePreviewFragment> fragmentRef;
        final List<View> views = new ArrayList<>();

        HideViewsTask(LivePreviewFragment fragment, View... views) {
            this.fragmentRef = new WeakReference<>(fragment);
            Collections.addAll(this.views, views);
        }

        @Override
        public void run() {
            if (fragmentRef != null) {
                LivePreviewFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isViewActive()) {
                    if (views != null) {
                        for (View view : views) {
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (views != null) {
                    views.clear();
                }
            } else {
                if (views != null) {
                    views.clear();
                }
            }
        }
    }

    private Rudder getRudder() {
        return rudder;
    }

    private void onPtzClick() {
        // Closes the PTZ panel when the window is in state 2 and either the screen is portrait or
        // the panorama state is the PTZ icon layout; any other case opens it. Opening waits for an
        // authority check when the device's platform value is below 2 and the auth service
        // requires it. Otherwise the panel opens at once.
        final int winId = videoView.getSelectedWinID();
        int controllerState = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
        int panoramaState = videoView.getIntProperty(winId, "PANORAMA_VIEW_STATE");
        if (controllerState == 2 && (!isLandscape || panoramaState == R.layout.play_module_ptz_icon_layout)) {
            if (controllerState == 2) {
                hidePanoramaView(winId);
                updatePtzState(winId, false);
                startViewAnimation(ptContentLayout);
            }
        } else {
            if (currentDeviceInfo != null && currentDeviceInfo.getDevPlatform() < 2
                    && AppServices.getAuthService().needCheckPtzAuth()) {
                showProgressDialog(R.layout.play_module_common_progressdialog_layout);
                setProgressCancelable(true);
                // Cancels a pending check so only the latest reply opens the panel.
                if (panoramaHandler != null) {
                    panoramaHandler.cancel();
                    panoramaHandler = null;
                }

                panoramaHandler = new MessageCallback() {
                    @Override
                    public void handleBusiness(Message message) {
                        LivePreviewFragment.this.dismissProgressDialog();
                        // The reply is applied only if the view is still active and the same
                        // window is still selected. what 1 carries a Boolean authority flag, and
                        // any other what carries an error code in arg1.
                        if (LivePreviewFragment.this.isViewActive() && LivePreviewFragment.this.videoView.getSelectedWinID() == winId) {
                            if (message.what == 1) {
                                boolean authorized = (Boolean) message.obj;
                                if (authorized) {
                                    // In landscape the panorama state is set to the PTZ icon
                                    // layout, which the close test above looks for on the next
                                    // click.
                                    if (LivePreviewFragment.this.isLandscape) {
                                        LivePreviewFragment.this.videoView.setProperty(winId, "PANORAMA_VIEW_STATE",
                                                R.layout.play_module_ptz_icon_layout);
                                    }

                                    LivePreviewFragment.this.switchControllerState(2, winId);
                                    LivePreviewFragment.this.startViewAnimation(LivePreviewFragment.this.ptContentLayout);
                                    LivePreviewFragment.this.updatePtzState(winId, true);
                                } else {
                                    LivePreviewFragment.this.toast(R.string.common_no_authority);
                                }
                            } else {
                                LivePreviewFragment.this.toast(AppServices.getAppProvider().getErrorMessage(message.arg1));
                            }
                        }
                    }
                };
                AppServices.getDeviceProvider().checkPtzAuthority(currentDeviceInfo.getSnCode(), panoramaHandler);
            } else {
                if (isLandscape) {
                    videoView.setProperty(winId, "PANORAMA_VIEW_STATE", R.layout.play_module_ptz_icon_layout);
                }

                switchControllerState(2, winId);
                updatePtzState(winId, true);
                startViewAnimation(ptContentLayout);
            }
        }
    }

    /**
     * Returns the window to state 0, then hides a visible PtzFragment and detaches its panorama
     * listener. The fragment stays added, so switchControllerState can show and update it later.
     */
    private void hidePanoramaView(int winId) {
        switchControllerState(0, winId);
        if (getFragmentManager() != null) {
            PtzFragment ptzFragment = (PtzFragment) getFragmentManager().findFragmentById(ptContentLayout.getId());
            if (ptzFragment != null && ptzFragment.isVisible()) {
                ptzFragment.setPanoramaListener((PtzFragment.PanoramaListener) null);
                getFragmentManager().beginTransaction().hide(ptzFragment).commitAllowingStateLoss();
            }
        }
    }

    private Handler getFragmentHandler() {
        // Zoom-focus replies go to the PtzFragment's handler, or null when no fragment is in
        // ptContentLayout.
        PtzFragment ptzFragment = (PtzFragment) getFragmentManager().findFragmentById(ptContentLayout.getId());
        return ptzFragment != null ? ptzFragment.getHandler() : null;
    }

    private void switchFrames() {
        AppServices.getStatistics().onEvent("A09_realPlay_switchover_frames", "A09_realPlay_switchover_frames");
        videoView.switchWindowMode();
    }

    private void switchStreamDefinition() {
        // Flips the stream type between 0 and 1 with abs(t-1), so 0 becomes 1 and 1 becomes 0, and
        // saves it per device and channel. Definition 1 is shown when the type is 0. A playing or
        // loading window is stopped and restarted so the new stream is used.
        if (!ClickUtils.isFastDoubleClick()) {
            AppServices.getStatistics().onEvent("A08_realPlay_stream_switch", "A08_realPlay_stream_switch");
            int winId = videoView.getSelectedWinID();
            VideoPlayer player = videoView.getPlayer(winId);
            if (player != null) {
                AuthenticatedPlayer authPlayer = (AuthenticatedPlayer) player;
                authPlayer.setStreamType(Math.abs(authPlayer.getStreamType() - 1));
                PlayDialogUtils.saveStreamSetting("MEDIA_DEFINATION", ((AuthenticatedPlayer) player).getDeviceSnCode(),
                        "" + ((AuthenticatedPlayer) player).getChannelId(), "" + ((AuthenticatedPlayer) player).getStreamType());
                verticalToolBar.setDefinition(authPlayer.getStreamType() == 0 ? 1 : 0);
                horizontalToolBar.setDefinition(authPlayer.getStreamType() == 0 ? 1 : 0);
                PlayState state = videoView.getPlayState(winId);
                if (state == PlayState.PLAYING || state == PlayState.LOADING) {
                    videoView.stop(winId);
                    videoView.play(winId);
                }
            }
        }
    }

    private void toggleSound() {
        AppServices.getStatistics().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        int winId = videoView.getSelectedWinID();
        if (videoView.isSoundOpen(winId)) {
            videoView.closeSound(winId);
        } else {
            videoView.openSound(winId);
        }
    }

    private void updateSoundState(int winId, UniChannelInfo channelInfo, UniDeviceInfo deviceInfo) {
        // Playback players always count as having audio. The sound button is enabled only when
        // there is audio and no window is talking. It shows "on" only when there is audio and the
        // window's sound is open.
        boolean supportAudio = videoView.getPlayer(winId) instanceof PlaybackPlayer
                || MediaPlayFuncSupportUtils.supportAudio(channelInfo, deviceInfo);
        boolean soundEnabled = supportAudio && !videoView.hasTalkingWindow();
        boolean soundOpen = supportAudio && videoView.isSoundOpen(winId);
        verticalToolBar.setSound(soundOpen ? 1 : 0);
        horizontalToolBar.setSound(soundOpen ? 1 : 0);
        setSoundEnabled(soundEnabled);
    }

    private void hidePortraitToolbar() {
    }

    private void switchRecordType(String recordType, boolean forceRefresh) {
        // Selects the tab and stores the type on the window before querying, so the reply can
        // check that the type is still current. An unknown type does nothing.
        int winId = videoView.getSelectedWinID();
        if (RecordInfo.RecordType.DeviceLocal.name().equals(recordType)) {
            recordTabLayout.selectDeviceTab();
            videoView.setProperty(winId, RecordInfo.RecordType.class.getSimpleName(), recordType);
            queryDeviceRecord(winId, forceRefresh);
        } else if (RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
            recordTabLayout.selectCloudTab();
            videoView.setProperty(winId, RecordInfo.RecordType.class.getSimpleName(), recordType);
            queryCloudRecord(winId, forceRefresh);
        }
    }

    private void showChargeServiceError(boolean error) {
        chargeServiceLayout.showError(error);
    }

    private void notifyDeviceEvent(String action, String deviceSn) {
        handleDeviceEvent(action, deviceSn, false);
    }

    private void handleDeviceEvent(String action, String deviceSn, boolean cameraClosed) {
        ((LivePreviewPresenter) getPresenter()).handleDeviceEvent((LivePlayPresenter) playPresenter, action, deviceSn, cameraClosed);
    }

    private void updateRecordButton(int winId, boolean enabled, boolean selected, int recordState) {
        // Ignored for background windows, so their record events do not change the selected
        // window's buttons.
        if (winId == videoView.getSelectedWinID()) {
            videoControlBar.setButtonEnabled(enabled, "control_btn_record");
            videoControlBar.setButtonSelected(selected, "control_btn_record");
            horizontalToolBar.setRecord(recordState);
        }
    }

    @SuppressLint("WrongConstant")
    private void queryDeviceRecord(final int winId, final boolean forceRefresh) {
        String queryState = videoView.getStringProperty(winId, "QueryDeviceRecordState");
        if (!MediaPlayPropertyKey.Querying.class.getSimpleName().equals(queryState)) {
            final UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            if (channelInfo == null) {
                recordTabLayout.showNoChannel();
            } else if (MediaPlayFuncSupportUtils.supportRecordType(channelInfo, 32)) {
                ListContainer container = (ListContainer) videoView.getObjectProperty(winId, "DEVICE_RECORDINFO_LIST");
                if (forceRefresh || container == null || container.isNone()) {
                    if (!channelInfo.isOnline()) {
                        recordTabLayout.showOffline();
                        return;
                    }

                    // query today's records, from 00:00:00 to 23:59:59
                    Calendar calendar = Calendar.getInstance();
                    // Start is today at 00:00:00.000 and end at 23:59:59.000 in the default time
                    // zone. A call at 14:30 therefore covers that whole calendar day.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long startTime = calendar.getTimeInMillis();
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long endTime = calendar.getTimeInMillis();
                    RecordQueryParams params = new RecordQueryParams();
                    params.setDeviceId(channelInfo.getDeviceSnCode());
                    params.setChannelId(channelInfo.getIndex());
                    params.setStartTime(startTime);
                    params.setEndTime(endTime);
                    params.setCount(6);
                    params.setSource(6);
                    params.setAction("action_description_live_data");
                    params.setType(RecordInfo.RecordEventType.All.getDescription());
                    // Marked Querying before sending, so repeated calls return early until the
                    // reply arrives.
                    videoView.setProperty(winId, "QueryDeviceRecordState", MediaPlayPropertyKey.Querying.class.getSimpleName());
                    if (deviceRecordHandler != null) {
                        deviceRecordHandler.cancel();
                        deviceRecordHandler.removeCallbacksAndMessages(null);
                    }
                    deviceRecordHandler = new MessageCallback() {
                        @Override
                        public void handleBusiness(Message message) {
                            // The reply is cached on the window whichever window is selected. It
                            // is shown only if device records are still the chosen type and this
                            // window's channel is still the selected one.
                            if (LivePreviewFragment.this.isViewActive()) {
                                LivePreviewFragment.this.videoView.setProperty(winId, "QueryDeviceRecordState",
                                        MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                                if (message.what == 1) {
                                    List records = (List) message.obj;
                                    ListContainer recordContainer = new ListContainer<>();
                                    recordContainer.setServices(records);
                                    LivePreviewFragment.this.videoView.setProperty(winId, "DEVICE_RECORDINFO_LIST", recordContainer);
                                    String recordType = LivePreviewFragment.this.videoView.getStringProperty(winId,
                                            RecordInfo.RecordType.class.getSimpleName());
                                    if (RecordInfo.RecordType.DeviceLocal.name().equals(recordType)
                                            && channelInfo == LivePreviewFragment.this.currentChannelInfo) {
                                        if (records != null && !records.isEmpty()) {
                                            LivePreviewFragment.this.recordTabLayout.setRecords(records);
                                        } else {
                                            LivePreviewFragment.this.recordTabLayout.showEmpty(false);
                                        }
                                    }
                                } else {
                                    String recordType = LivePreviewFragment.this.videoView.getStringProperty(winId,
                                            RecordInfo.RecordType.class.getSimpleName());
                                    if (RecordInfo.RecordType.DeviceLocal.name().equals(recordType)
                                            && channelInfo == LivePreviewFragment.this.currentChannelInfo) {
                                        // arg1 14700 shows the storage error view. Other failures
                                        // show the empty view with its flag set to true, while an
                                        // empty success passes false.
                                        if (14700 == message.arg1) {
                                            LivePreviewFragment.this.recordTabLayout.showStorageError();
                                        } else {
                                            LivePreviewFragment.this.recordTabLayout.showEmpty(true);
                                        }
                                    }
                                }
                            }
                        }
                    };
                    AppServices.getRecordProvider().queryDeviceRecords(params, deviceRecordHandler);
                } else {
                    recordTabLayout.setRecords(container.getList());
                }
            } else {
                recordTabLayout.showNotSupport();
            }
        }
    }

    private boolean isPageIndicatorShown() {
        // Checks only the indicator for the current orientation.
        TextView indicator = isLandscape ? landscapePageText : pageText;
        return indicator.isShown();
    }

    private void setTitleText(String title) {
        // Keeps the portrait title bar and the landscape title text in sync.
        getTitleBar().setTitleTextCenter(title);
        landscapeTitleText.setText(title);
    }

    private void showToolbar() {
        // Shows the page indicator and, in landscape, the top, right and bottom toolbars. It then
        // forces a delayed auto-hide even in portrait.
        showPageIndicator();
        if (isLandscape) {
            landscapeTopToolbarLayout.setVisibility(View.VISIBLE);
            landscapeRightToolbarLayout.setVisibility(View.VISIBLE);
            horizontalToolBar.setVisibility(View.VISIBLE);
        }

        resetAutoHide(true, true);
    }

    private void hideLandscapeToolbar() {
        // The top bar becomes INVISIBLE and keeps its space, while the others become GONE. The
        // right bar stays visible when alarms are supported and the more menu is open and shown,
        // so the light and siren controls remain reachable.
        landscapeTopToolbarLayout.setVisibility(View.INVISIBLE);
        if (supportAlarm() && moreIcon.isSelected() && moreIcon.isShown()) {
            landscapeRightToolbarLayout.setVisibility(View.VISIBLE);
        } else {
            landscapeRightToolbarLayout.setVisibility(View.GONE);
        }

        horizontalToolBar.setVisibility(View.GONE);
        landscapePageText.setVisibility(View.GONE);
        pageText.setVisibility(View.GONE);
    }

    private void showPageIndicator() {
        // Restarts the 5000 ms hide timer on the indicator for the current orientation. Nothing
        // happens during a window drag.
        if (!videoView.isDragging()) {
            TextView indicator = isLandscape ? landscapePageText : pageText;
            indicator.removeCallbacks(hidePageRunnable);
            indicator.setVisibility(View.VISIBLE);
            indicator.postDelayed(hidePageRunnable, 5000L);
        }
    }

    private boolean supportAlarm() {
        // True when the selected window's channel supports a white light or a siren.
        UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(videoView.getSelectedWinID(), "channelInfo");
        UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(videoView.getSelectedWinID(), "deviceInfo");
        return MediaPlayFuncSupportUtils.supportWhiteLight(channelInfo, deviceInfo)
                || MediaPlayFuncSupportUtils.supportSiren(channelInfo, deviceInfo);
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        verticalToolBar.setSoundEnabled(enabled);
        horizontalToolBar.setSoundEnabled(enabled);
    }

    private CommonTitle getTitleBar() {
        return getCommonTitle();
    }

    private void toggleTalk() {
        // The statistics event is recorded before the double-click check. A talking window is
        // stopped: audio resumes, sound is re-enabled when supported and the buttons reset.
        // Otherwise a progress dialog is shown, any other talking window is stopped so only one
        // talks at a time, and talk starts. The outcome arrives in onTalkResult, which dismisses
        // the dialog.
        AppServices.getStatistics().onEvent("A11_realPlay_talk;", "A11_realPlay_talk;");
        if (!ClickUtils.isFastDoubleClick()) {
            int winId = videoView.getSelectedWinID();
            if (videoView.isTalking(winId)) {
                videoView.stopTalk(winId);
                reportTalkEnd(winId);
                videoView.resumeAudio();
                if (MediaPlayFuncSupportUtils.supportAudio(currentChannelInfo, currentDeviceInfo)) {
                    setSoundEnabled(true);
                }
                ((LivePlayPresenter) playPresenter).hideTalking(winId);
                videoControlBar.setButtonSelected(false, "control_btn_talk");
                videoControlBar.setButtonEnabled(true, "control_btn_talk");
                horizontalToolBar.setTalk(0);
                horizontalToolBar.setTalkEnabled(true);
                showIconToast(horizontalToolBar.getResources().getString(R.string.play_module_video_close_talk),
                        R.drawable.play_module_toast_talk_off);
            } else {
                showProgressDialog(R.layout.play_module_loading_dialog_layout);
                if (videoView.hasTalkingWindow()) {
                    int talkWinId = videoView.getCurTalkWinID();
                    videoView.stopTalk(talkWinId);
                    reportTalkEnd(talkWinId);
                }

                // Device audio is paused for the talk, and resumeAudio is called whenever a talk
                // is stopped in this class.
                videoView.pauseAudio();
                TalkManager.getInstance().register(getActivity(), this, winId);
                videoView.startTalk(winId, currentDeviceInfo != null && currentDeviceInfo.isMultiDevice(),
                        MediaPlayFuncSupportUtils.isHalfDuplex(currentChannelInfo, currentDeviceInfo), false);
            }
        }
    }

    private void onSnapshotClick() {
        AppServices.getStatistics().onEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");
        // Double clicks are ignored. The selected window's player must be a DevicePlayer, whose
        // serial is passed on.
        if (!ClickUtils.isFastDoubleClick()) {
            onWindowShown(((DevicePlayer) videoView.getPlayer(videoView.getSelectedWinID())).getDeviceSn());
        }
    }

    private void onRecordClick() {
        AppServices.getStatistics().onEvent("A05_realPlay_record", "A05_realPlay_record");
        if (!ClickUtils.isFastDoubleClick()) {
            onWindowClosed(((DevicePlayer) videoView.getPlayer(videoView.getSelectedWinID())).getDeviceSn());
        }
    }

    private void onFourScreenClick() {
        resetAutoHide(false, true);
        switchFrames();
    }

    private void onBackClick() {
        // Leaving fullscreen by the back icon always unlocks the screen first.
        if (isScreenLocked()) {
            toggleLock();
        }

        AppServices.getStatistics().onEvent("A03_realPlay_fullScreen_switch", "A03_realPlay_fullScreen_switch");
        exitFullScreen();
    }

    private void saveSnapshot(String path, int winId) {
        // Shows the thumbnail over the video's parent at the window's index, or at index 5 in
        // maximised mode, and then schedules it to hide.
        if (thumbImageView != null) {
            thumbImageView.show(path, (ViewGroup) videoView.getParent(),
                    videoView.isMaxWindowMode() ? 5 : videoView.getWindowIndex(winId));
        }

        PlayDialogUtils.scheduleHideThumb(getUiHandler());
    }

    /**
     * Lazily creates the popup without attaching it. ensurePopupWindow does the same and also
     * attaches it to the current activity on every call.
     */
    private synchronized ChannelPopupWindow getPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new ChannelPopupWindow(getActivity(), -1, -1);
            popupWindow.setListener(this);
        }

        return popupWindow;
    }

    private ChannelPopupWindow ensurePopupWindow() {
        if (popupWindow == null) {
            popupWindow = new ChannelPopupWindow(getActivity(), -1, -1);
            popupWindow.setListener(this);
        }

        popupWindow.attach(getActivity());
        return popupWindow;
    }

    private void showPortraitPopup() {
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            // The popup spans the screen width and the space below the video and portrait toolbar.
            // For example, content 1800, title 150, video 600 and toolbar 120 px give 930 px.
            // Gravity 81 is bottom, centred horizontally.
            ChannelPopupWindow popup = ensurePopupWindow();
            // Gravity.BOTTOM | Gravity.START
            popup.showAtLocation(getContentView(), 8388691, 0, 0);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            popup.updateLayout(metrics.widthPixels, getContentView().getHeight() - getTitleBar().getHeight()
                    - videoView.getHeight() - verticalToolBar.getHeight(), 81);
        }
    }

    private void showLandscapePopup() {
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            // In landscape the popup is 800 px wide and full screen height, aligned to the end
            // edge (8388613 is Gravity.END).
            ChannelPopupWindow popup = ensurePopupWindow();
            // Gravity.TOP | Gravity.END
            popup.showAtLocation(getContentView(), 8388661, 0, 0);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            popup.updateLayout(800, metrics.heightPixels, 8388613);
        }
    }

    @Override
    public void onPageChangeStart(int winId, int page, int pageCount, PageChange change) {
        ((LivePreviewPresenter) getPresenter()).onPageChangeStart(winId, change);
    }

    @Override
    public void onRecordFailed(int winId) {
        if (winId == videoView.getSelectedWinID()) {
            showIconToast(videoView.getResources().getString(R.string.play_module_media_play_record_failed),
                    R.drawable.play_module_toast_failed_icon);
        }
    }

    @Override
    public void onRecordStateChanged(int winId) {
        // On start the current time is stored on the window. On stop, saveRecord gets that time
        // (or now, if none was stored) and the recorded path. A non-empty second returned path is
        // shown as the thumbnail.
        if (videoView.isRecording(winId)) {
            updateRecordButton(winId, true, true, 1);
            showIconToast(videoView.getResources().getString(R.string.play_module_video_media_start_record),
                    R.drawable.play_module_menu_record_hor_normal);
            videoView.setProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME",
                    Long.valueOf(System.currentTimeMillis()));
        } else {
            updateRecordButton(winId, true, false, 0);
            Long startTime = (Long) videoView.getObjectProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            cancelPendingToast();
            String[] paths = saveRecord(startTime == null ? System.currentTimeMillis() : startTime.longValue(),
                    videoView.getStringProperty(winId, "lc.player.property.PLAYER_RECORD_PATH"));
            if (!TextUtils.isEmpty(paths[1])) {
                saveSnapshot(paths[1], winId);
            }
        }
    }

    @Override
    public void onCaptureSuccess(int winId) {
        // Cancels any pending toast. For the selected window, it shows the saved image as a
        // thumbnail, plays the capture animation and asks the media scanner to index the file.
        cancelPendingToast();
        if (winId == videoView.getSelectedWinID()) {
            String path = videoView.getStringProperty(winId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
            if (!TextUtils.isEmpty(path)) {
                saveSnapshot(path, winId);
                getCaptureAnimator().start(0, 0);
                MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
            }
        }
    }

    @Override
    public void onCaptureFailed(int winId) {
        if (winId == videoView.getSelectedWinID()) {
            toast(R.string.play_module_media_play_capture_failed);
        }
    }

    @Override
    public void onPageChanged(int winId, int page, int pageCount, PageChange change) {
        // Updates both page labels. Maximising a window leaves four-split mode and resuming
        // returns to it, mirrored on the portrait toolbar and the landscape four-screen icon.
        pageText.setText(page + "/" + pageCount);
        landscapePageText.setText(page + "/" + pageCount);
        showToolbar();
        if (change == PageChange.MaxWindow) {
            verticalToolBar.setFourSplite(false);
            fourScreenIcon.setSelected(false);
        } else if (change == PageChange.ResumeWindow) {
            verticalToolBar.setFourSplite(true);
            fourScreenIcon.setSelected(true);
        }

        ((LivePreviewPresenter) getPresenter()).onPageChanged(winId, change);
    }

    @Override
    public void onWindowStateChanged(int winId, int state, boolean retry) {
        // Does nothing once the view is inactive. retry shows the retry overlay, otherwise the
        // play button.
        if (isViewActive()) {
            if (retry) {
                playPresenter.showRetry(winId);
            } else {
                playPresenter.showPlayButton(winId);
            }

            updateWindowState(this, winId, retry, state);
        }
    }

    @Override
    public void onPasswordInput(int winId, String password) {
        AppServices.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
        UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
        // Unlocking needs both channel and device stored on the window; otherwise the input is
        // dropped.
        if (channelInfo != null && deviceInfo != null) {
            ((LivePreviewPresenter) getPresenter()).unlock(videoView, winId, deviceInfo, channelInfo, password);
        }
    }

    @Override
    public void onWindowClick(int winId, float x, float y) {
        selectWindow(winId, true);
    }

    @Override
    public void onPlayError(int winId) {
        // Closes an open PTZ panel (state 2). It then disables the PTZ button, definition, live,
        // frame switching and record-play controls.
        stopLoading(winId);
        if (2 == videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE")) {
            switchControllerState(0, winId);
        }

        videoControlBar.setButtonEnabled(false, "control_btn_ptz");
        setLiveToolbarState(new boolean[]{false, false});
        setLivePlayState(new boolean[]{false, false});
    }

    @Override
    public void onTitleClick(int position) {
        // Position 0 goes back, 2 asks the presenter to open settings and 3 opens the share popup.
        // Other positions are ignored.
        if (position == 0) {
            handleBackPressed();
        } else if (position == 2) {
            triggerPlayerAction();
        } else if (position == 3) {
            showMoreMenu();
        }
    }

    private void sendPlayMessage(int what, int winId) {
        ((LivePreviewPresenter) getPresenter()).sendMessage(what, winId, false);
    }

    private void triggerPlayerAction() {
        if (!ClickUtils.isFastDoubleClick()) {
            ((LivePreviewPresenter) getPresenter()).openSettings();
        }
    }

    private void showMoreMenu() {
        if (!ClickUtils.isFastDoubleClick()) {
            int winId = videoView.getSelectedWinID();
            UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            // Live share is hidden when the channel reports UnsupportLiveShare or live share is
            // unsupported everywhere. The popup is rebuilt only when that flag changed. It drops
            // over the title bar, offset upward by the title height, and the share icon stays
            // invisible until the popup is dismissed.
            boolean liveShareHidden = channelInfo != null && channelInfo.hasAbility("UnsupportLiveShare");
            if (!MediaPlayFuncSupportUtils.supportLiveShare()) {
                liveShareHidden = true;
            }

            if (sharePopup == null || sharePopup.isLiveShareHidden() != liveShareHidden) {
                if (sharePopup != null) {
                    sharePopup.dismiss();
                    sharePopup = null;
                }

                sharePopup = new SharePopupWindow(getActivity());
            }

            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (LivePreviewFragment.this.getTitleBar() != null) {
                        LivePreviewFragment.this.getTitleBar().setVisibleRight2(View.VISIBLE);
                    }
                }
            });
            sharePopup.setLiveShareHidden(liveShareHidden);
            sharePopup.showAsDropDown(getTitleBar().getTextViewRight2(), 0, -getTitleBar().getHeight());
            getTitleBar().setVisibleRight2(View.INVISIBLE);
        }
    }

    @Override
    public void onPlayStateChanged(int winId) {
        super.onPlayStateChanged(winId);
        ((LivePlayPresenter) playPresenter).updatePlayButton(winId);
        // For the selected window, pausing stops any recording and disables record. Playing
        // enables record again unless the player is a playback stream at a speed other than 1.
        if (winId == videoView.getSelectedWinID()) {
            if (PlayState.PAUSE == videoView.getPlayState(winId)) {
                if (videoView.isRecording(winId)) {
                    videoView.stopRecord(winId);
                }

                verticalToolBar.setRecordPlay(false);
                videoControlBar.setButtonEnabled(false, "control_btn_record");
                horizontalToolBar.setRecordPlay(false);
                horizontalToolBar.setRecordEnabled(false);
            } else if (PlayState.PLAYING == videoView.getPlayState(winId)) {
                int speed = videoView.getPlaySpeed(winId);
                VideoPlayer player = videoView.getPlayer(winId);
                boolean playback = player != null && player instanceof PlaybackPlayer;
                verticalToolBar.setRecordPlay(true);
                horizontalToolBar.setRecordPlay(true);
                // a playback stream can only be recorded at normal speed
                videoControlBar.setButtonEnabled(!playback || speed == 1, "control_btn_record");
                horizontalToolBar.setRecordEnabled(!playback || speed == 1);
            }
        }
    }

    @Override
    public void onWindowReplay(int winId) {
        if (videoView.hasPlayer(winId)) {
            // Clears STOP_BY_USER before the play message; the reconnect path below leaves it
            // unchanged.
            videoView.setProperty(winId, "lc.player.property.STOP_BY_USER", false);
            sendPlayMessage(259, winId);
        }
    }

    @Override
    public void onWindowReconnect(int winId) {
        if (videoView.hasPlayer(winId)) {
            sendPlayMessage(259, winId);
        }
    }

    @Override
    public void onStreamInterrupted(int winId) {
        sendPlayMessage(260, winId);
    }

    @Override
    public void onStreamTimeout(int winId) {
        sendPlayMessage(261, winId);
    }

    @Override
    public void onDecodeModeChanged(int mode) {
        AppServices.getAppProvider().setHardDecode(101 == mode);
    }

    @Override
    public void onPtzStateChanged(int winId) {
        if (videoView != null) {
            UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
            boolean ptzEnabled = MediaPlayFuncSupportUtils.isPtzEnabled(
                    (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo"), deviceInfo);
            videoControlBar.setButtonEnabled(ptzEnabled, "control_btn_ptz");
        }
    }

    @Override
    public View findContentView(@IdRes int id) {
        return getContentView() == null ? null : getContentView().findViewById(id);
    }

    @Override
    public Calendar getRecordCalendar(int winId) {
        return (Calendar) videoView.getObjectProperty(winId, "RECORD_CALENDAR");
    }

    @Override
    public void onPanoramaStateChanged(int state) {
        // Stores the panorama state reported by the PtzFragment on the selected window. It counts
        // as PTZ open only when it equals the PTZ icon layout id.
        videoView.setProperty(videoView.getSelectedWinID(), "PANORAMA_VIEW_STATE", state);
        updatePtzState(videoView.getSelectedWinID(), state == R.layout.play_module_ptz_icon_layout);
    }

    @Override
    public void onPlaySuccess(int winId) {
        // Clears a stale key error and refreshes an outdated thumbnail. It saves a new encryption
        // key and, for the selected window, enables the toolbars as far as the channel allows.
        stopLoading(winId);
        final VideoPlayer player = videoView.getPlayer(winId);
        if (player != null) {
            String encryptKey = ((EncryptPlayer) player).getEncryptKey();
            final String deviceSn = ((DevicePlayer) player).getDeviceSn();
            if (videoView.getBooleanProperty(winId, "lc.player.property.VIDEO_KEY_ERROR")) {
                videoView.setProperty(winId, "lc.player.property.VIDEO_KEY_ERROR", false);
            }

            if (AppServices.getAuthService().isThumbnailOutdated(deviceSn, ((DevicePlayer) player).getChannelIndex())) {
                String thumbnailUrl = AppServices.getAppProvider().getThumbnailUrl(deviceSn, ((DevicePlayer) player).getChannelIndex());
                // On completion the old cover is evicted from both image caches under the
                // thumbnail URL and the cover is reloaded. A REFRESH_THUMBNAIL event with device
                // and channel ids is then posted on the EventBus.
                videoView.refreshThumbnail(winId, new ThumbnailRequest(thumbnailUrl, false, new ThumbnailLoader.Listener() {
                    @Override
                    public void onError(int id) {
                    }

                    @Override
                    public void onComplete(int id, String path) {
                        String cacheUrl = AppServices.getAppProvider().getThumbnailUrl(deviceSn,
                                "" + ((DevicePlayer) player).getChannelIndex());
                        MemoryCacheUtils.removeFromCache(cacheUrl, ImageLoader.getInstance().getMemoryCache());
                        DiscCacheUtils.removeFromCache(cacheUrl, ImageLoader.getInstance().getDiskCache());
                        ((LivePlayPresenter) LivePreviewFragment.this.playPresenter).refreshCover(id, cacheUrl);
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", deviceSn);
                        bundle.putString("channel_id", "" + ((DevicePlayer) player).getChannelIndex());
                        DeviceShareEvent event = new DeviceShareEvent(DeviceShareEvent.REFRESH_THUMBNAIL);
                        event.setBundle(bundle);
                        EventBus.getDefault().post(event);
                    }
                }));
            }

            // A key equal to the serial is not saved. When cloud records are the current type, the
            // record tab is given the serial again.
            if (!TextUtils.isEmpty(encryptKey) && !encryptKey.equals(deviceSn)) {
                AppServices.getDeviceProvider().saveEncryptKey(deviceSn, encryptKey);
                String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                if (RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
                    recordTabLayout.setDeviceSnCode(deviceSn);
                }
            }

            if (winId == videoView.getSelectedWinID()) {
                UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
                UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
                ((LivePlayPresenter) playPresenter).showCameraSwitch(winId, PlayDialogUtils.supportCameraSwitch(deviceInfo, player));
                if (livePresenterHelper != null) {
                    livePresenterHelper.refresh(winId);
                }

                verticalToolBar.setDefinition(((AuthenticatedPlayer) player).getStreamType() == 0 ? 1 : 0);
                horizontalToolBar.setDefinition(((AuthenticatedPlayer) player).getStreamType() == 0 ? 1 : 0);
                updateSoundState(winId, channelInfo, deviceInfo);
                boolean canTalk = MediaPlayFuncSupportUtils.canTalk(channelInfo, deviceInfo);
                verticalToolBar.setOnline(true);
                setControlButtons(true, canTalk, true);
                horizontalToolBar.setOnline(true);
                setToolbarStates(true, canTalk, true);
                horizontalToolBar.setTalk(0);
                horizontalToolBar.setRecord(0);
                videoControlBar.setButtonSelected(false, "control_btn_talk");
                videoControlBar.setButtonSelected(false, "control_btn_record");
                updatePtzEnabled(MediaPlayFuncSupportUtils.isPtzEnabled(channelInfo, deviceInfo));
                setLiveToolbarState(new boolean[]{true, true});
                setLivePlayState(new boolean[]{true, true});
            }
        }
    }

    private void setLivePlayState(boolean... states) {
        // Index 0 sets frame switching and index 1 sets record-play on both toolbars. A shorter
        // array leaves the rest unchanged, so {false} only disables frame switching.
        if (states.length > 0) {
            verticalToolBar.setFrameEnabled(states[0]);
            horizontalToolBar.setFrameEnabled(states[0]);
        }

        if (states.length > 1) {
            verticalToolBar.setRecordPlay(states[1]);
            horizontalToolBar.setRecordPlay(states[1]);
        }
    }

    private void setLiveToolbarState(boolean... states) {
        // Index 0 sets definition enablement and index 1 sets the live-play state on both
        // toolbars. Missing indexes are left as they were.
        if (states.length > 0) {
            verticalToolBar.setDefinitionEnabled(states[0]);
            horizontalToolBar.setDefinitionEnabled(states[0]);
        }

        if (states.length > 1) {
            verticalToolBar.setLivePlay(states[1]);
            horizontalToolBar.setLivePlay(states[1]);
        }
    }

    private void setToolbarStates(boolean snapshotEnabled, boolean talkEnabled, boolean recordEnabled) {
        horizontalToolBar.setSnapshotEnabled(snapshotEnabled);
        horizontalToolBar.setTalkEnabled(talkEnabled);
        horizontalToolBar.setRecordEnabled(recordEnabled);
    }

    private void startViewAnimation(View... views) {
        // Slides each view vertically over 300 ms: a shown view from its bottom to its top, a
        // hidden one from its top to its bottom. An animation already on the view is restarted
        // rather than rebuilt, so its direction is fixed at first use.
        if (views != null) {
            for (View view : views) {
                Animation animation = view.getAnimation();
                if (animation == null) {
                    animation = new TranslateAnimation(view.getLeft(), view.getLeft(),
                            view.isShown() ? (float) view.getBottom() : view.getTop(),
                            view.isShown() ? (float) view.getTop() : view.getBottom());
                    animation.setDuration(300L);
                    view.setAnimation(animation);
                }

                animation.start();
            }
        }
    }

    private void notifyPlayerChanged(int winId, VideoPlayer player) {
        ((LivePreviewPresenter) getPresenter()).play(winId, player);
    }

    private void queryChargeService(final int winId, final UniChannelInfo channelInfo) {
        // A null or shared channel shows the empty state without error. Otherwise it reuses a
        // non-empty checked_service container, or marks the window Querying, replaces the previous
        // handler and fetches the services. The reply is cached on the window and shown only while
        // the channel is still selected. A failure shows the error view, whose tap calls this
        // again.
        if (channelInfo != null && !channelInfo.isShare()) {
            String queryState = videoView.getStringProperty(winId, "GetChargeServiceDetailInfo");
            if (!MediaPlayPropertyKey.Querying.class.getSimpleName().equals(queryState)) {
                ListContainer container = (ListContainer) videoView.getObjectProperty(winId, "checked_service");
                if (container != null && !container.isNone()) {
                    chargeServiceLayout.setServices(container);
                } else {
                    chargeServiceLayout.showLoading();
                    videoView.setProperty(winId, "GetChargeServiceDetailInfo", MediaPlayPropertyKey.Querying.class.getSimpleName());
                    if (chargeServiceHandler != null) {
                        chargeServiceHandler.cancel();
                        chargeServiceHandler.removeCallbacksAndMessages(null);
                    }

                    chargeServiceHandler = new MessageCallback() {
                        @Override
                        public void handleBusiness(Message message) {
                            if (LivePreviewFragment.this.isViewActive()) {
                                LivePreviewFragment.this.videoView.setProperty(winId, "GetChargeServiceDetailInfo",
                                        MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                                if (message.what == 1) {
                                    List services = (List) message.obj;
                                    ListContainer serviceContainer = (ListContainer) LivePreviewFragment.this.videoView
                                            .getObjectProperty(winId, "checked_service");
                                    // An existing container is updated in place, so the stored
                                    // reference stays the same.
                                    if (serviceContainer == null) {
                                        serviceContainer = new ListContainer<>();
                                    }

                                    serviceContainer.setServices(services);
                                    LivePreviewFragment.this.videoView.setProperty(winId, "checked_service", serviceContainer);
                                    if (channelInfo == LivePreviewFragment.this.currentChannelInfo) {
                                        if (serviceContainer.isNone()) {
                                            LivePreviewFragment.this.showChargeServiceError(false);
                                        } else {
                                            LivePreviewFragment.this.chargeServiceLayout.setServices(serviceContainer);
                                        }
                                    }
                                } else if (channelInfo == LivePreviewFragment.this.currentChannelInfo) {
                                    LivePreviewFragment.this.showChargeServiceError(true);
                                }
                            }
                        }
                    };
                    AppServices.getChannelControl().queryChargeServices(channelInfo.getDeviceSnCode(),
                            "" + channelInfo.getIndex(), chargeServiceHandler);
                }
            }
        } else {
            showChargeServiceError(false);
        }
    }

    @SuppressLint("WrongConstant")
    private void queryCloudRecord(final int winId, final boolean forceRefresh) {
        String queryState = videoView.getStringProperty(winId, "QueryCloudRecordState");
        if (!MediaPlayPropertyKey.Querying.class.getSimpleName().equals(queryState)) {
            final UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            if (channelInfo == null) {
                recordTabLayout.showNoChannel();
            } else if (!MediaPlayFuncSupportUtils.supportRecordType(channelInfo, 8)
                    && !MediaPlayFuncSupportUtils.supportRecordType(channelInfo, 64)) {
                recordTabLayout.showNotSupport();
            } else {
                ListContainer container = (ListContainer) videoView.getObjectProperty(winId, "CLOUD_RECORDINFO_LIST");
                // Reuses the cache unless forced or empty, and hands the serial to the record tab
                // as the reply path does.
                if (!forceRefresh && container != null && !container.isNone()) {
                    recordTabLayout.setRecords(container.getList());
                    recordTabLayout.setDeviceSnCode(channelInfo.getDeviceSnCode());
                } else {
                    // query today's records, from 00:00:00 to 23:59:59
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long startTime = calendar.getTimeInMillis();
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long endTime = calendar.getTimeInMillis();
                    RecordQueryParams params = new RecordQueryParams();
                    params.setDeviceId(channelInfo.getDeviceSnCode());
                    params.setChannelId(channelInfo.getIndex());
                    params.setStartTime(startTime);
                    params.setEndTime(endTime);
                    params.setNextRecordId(-1L);
                    params.setEventType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
                    params.setType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
                    params.setCount(6);
                    params.setAction("action_description_live_data");
                    videoView.setProperty(winId, "QueryCloudRecordState", MediaPlayPropertyKey.Querying.class.getSimpleName());
                    if (cloudRecordHandler != null) {
                        cloudRecordHandler.cancel();
                        cloudRecordHandler.removeCallbacksAndMessages(null);
                    }

                    cloudRecordHandler = new MessageCallback() {
                        @Override
                        public void handleBusiness(Message message) {
                            if (LivePreviewFragment.this.isViewActive()) {
                                LivePreviewFragment.this.videoView.setProperty(winId, "QueryCloudRecordState",
                                        MediaPlayPropertyKey.QueryFinished.class.getSimpleName());
                                if (message.what == 1) {
                                    List records = (List) message.obj;
                                    ListContainer recordContainer = new ListContainer<>();
                                    recordContainer.setServices(records);
                                    LivePreviewFragment.this.videoView.setProperty(winId, "CLOUD_RECORDINFO_LIST", recordContainer);
                                    if (channelInfo == LivePreviewFragment.this.currentChannelInfo) {
                                        String recordType = LivePreviewFragment.this.videoView.getStringProperty(winId,
                                                RecordInfo.RecordType.class.getSimpleName());
                                        if (RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
                                            if (records != null && !records.isEmpty()) {
                                                LivePreviewFragment.this.recordTabLayout.setRecords(records);
                                                LivePreviewFragment.this.recordTabLayout.setDeviceSnCode(channelInfo.getDeviceSnCode());
                                            } else {
                                                LivePreviewFragment.this.recordTabLayout.showEmpty(false);
                                            }
                                        }
                                    }
                                } else {
                                    String recordType = LivePreviewFragment.this.videoView.getStringProperty(winId,
                                            RecordInfo.RecordType.class.getSimpleName());
                                    if (RecordInfo.RecordType.PublicCloud.name().equals(recordType)
                                            && channelInfo == LivePreviewFragment.this.currentChannelInfo) {
                                        LivePreviewFragment.this.recordTabLayout.showEmpty(true);
                                    }
                                }
                            }
                        }
                    };
                    AppServices.getRecordProvider().queryCloudRecords(params, cloudRecordHandler);
                }
            }
        }
    }

    private void updateChannelChecked(boolean checked, UniChannelInfo channelInfo) {
        // Needs an activity, because ensurePopupWindow attaches the popup to it.
        if (getActivity() != null) {
            ChannelAdapter adapter = ensurePopupWindow().getAdapter();
            if (adapter != null && channelInfo != null) {
                adapter.setChecked(channelInfo, checked);
            }
        }
    }

    @Override
    public void onDragStart(int winId) {
        // Hides the indicators and toolbars and shows the delete bar during a drag. onDragEnd
        // hides the bar and shows the indicator again.
        pageText.setVisibility(View.GONE);
        hideLandscapeToolbar();
        hidePortraitToolbar();
        landscapePageText.setVisibility(View.GONE);
        deleteViewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragEnd(int winId) {
        showPageIndicator();
        deleteViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDragOverDelete(int winId, boolean overDelete) {
        // Text and background change only when the over-delete state changes, tracked through the
        // text view's selected flag.
        if (deleteViewLayout != null) {
            TextView deleteText = (TextView) deleteViewLayout.findViewById(R.id.delete_view_tv);
            if (overDelete) {
                if (!deleteText.isSelected()) {
                    deleteText.setText(R.string.play_module_media_play_delete_bar_loosen);
                    if (deleteViewLayout != null) {
                        deleteViewLayout.setBackgroundColor(deleteViewLayout.getResources().getColor(R.color.c30));
                    }

                    deleteText.setSelected(true);
                }
            } else if (deleteText.isSelected()) {
                if (deleteViewLayout != null) {
                    deleteViewLayout.setBackgroundColor(deleteViewLayout.getResources().getColor(R.color.c10));
                }

                deleteText.setSelected(false);
                deleteText.setText(R.string.play_module_media_play_delete_bar_pull);
            }
        }
    }

    @Override
    public void onStreamStopped(int winId) {
        // Only index 0 is passed to the state setters. Definition and frame switching are
        // disabled, while live-play and record-play keep their state.
        if (winId == videoView.getSelectedWinID()) {
            verticalToolBar.setPlayState(258);
            horizontalToolBar.setPlayState(258);
            horizontalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
            verticalToolBar.setSound(videoView.isSoundOpen(winId) ? 1 : 0);
            setLiveToolbarState(new boolean[]{false});
            setLivePlayState(new boolean[]{false});
            setControlButtons(false, false, false);
        }
    }

    @Override
    public void onWindowEmpty(int winId) {
        // Clears the selected channel and device, resets the title and controls, and clears the
        // window. The landscape icons end hidden except the four-screen icon, which ends visible.
        if (winId == videoView.getSelectedWinID()) {
            currentChannelInfo = null;
            currentDeviceInfo = null;
            resetTitle();
            setLiveToolbarState(new boolean[]{false, false});
            verticalToolBar.setPlayState(257);
            horizontalToolBar.setPlayState(257);
            zoomSeekBarLayout.setVisibility(View.GONE);
            getRudder().setVisibility(View.GONE);
            ((LivePlayPresenter) getPlayController()).clearWindow(winId);
            mediaControlScrollView.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
            fourScreenIcon.setVisibility(View.GONE);
            whiteLightIcon.setVisibility(View.GONE);
            sirenIcon.setVisibility(View.GONE);
            sirenCountDownText.setVisibility(View.GONE);
            fourScreenIcon.setVisibility(View.VISIBLE);
        }
    }

    private void resetTitle() {
        // Disables the settings (2) and share (3) title positions that onTitleClick handles.
        getTitleBar().setTitleEnabled(false, 2);
        getTitleBar().setTitleEnabled(false, 3);
        setTitleText("");
    }

    public void reportTalkEnd(int winId) {
        PlayDialogUtils.reportTalkEnd(videoView, winId, "p2pTalk", "rtsp");
    }

    @Override
    public void onTalkResult(int winId, String code, int type) {
        // Three code and type pairs count as a connected talk: "4" with type 0, "0" with type 3,
        // and "1000" with type 5. Any other result shows a failure toast and undoes the talk; type
        // 99 with code "13801" uses the someone-is-talking message.
        if (isViewActive()) {
            LogUtils.debug("LorreNo.MediaLivePreviewFragment", "LCSDK onTalkResult winID=" + winId + ",code=" + code + ",type=" + type);
            dismissProgressDialog();
            UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
            if (TextUtils.equals(code, "4") && type == 0 || TextUtils.equals(code, "0") && type == 3
                    || TextUtils.equals(code, "1000") && type == 5) {
                // A talk connected to a window that is not playing is stopped again. A playing
                // window gets the talking overlay, talk parameters and buttons, sound is disabled
                // and an active siren is silenced.
                if (videoView.getPlayState(winId) != PlayState.PLAYING) {
                    toast(R.string.play_module_video_preview_talk_failed);
                    videoView.stopTalk(winId);
                    reportTalkEnd(winId);
                    videoView.resumeAudio();
                    ((LivePlayPresenter) playPresenter).hideTalking(winId);
                    if (winId == videoView.getSelectedWinID()) {
                        videoControlBar.setButtonSelected(false, "control_btn_talk");
                        videoControlBar.setButtonEnabled(true, "control_btn_talk");
                        horizontalToolBar.setTalk(0);
                        horizontalToolBar.setTalkEnabled(true);
                    }
                } else {
                    ((LivePlayPresenter) playPresenter).showTalking(winId, LCSDK_Talk.getCurStreamMode() == 0);
                    showIconToast(videoView.getResources().getString(R.string.play_module_video_open_talk_success),
                            R.drawable.play_module_toast_talk_on);
                    PlayDialogUtils.reportTalkStart(videoView, winId, "p2pTalk");
                    if (winId == videoView.getSelectedWinID()) {
                        // Talk parameters use half duplex when the channel and device call for it.
                        boolean halfDuplex = MediaPlayFuncSupportUtils.isHalfDuplex(channelInfo, deviceInfo);
                        videoView.setTalkParams(winId, halfDuplex, true);
                        setSoundEnabled(false);
                        videoControlBar.setButtonSelected(true, "control_btn_talk");
                        videoControlBar.setButtonEnabled(true, "control_btn_talk");
                        horizontalToolBar.setTalk(1);
                        horizontalToolBar.setTalkEnabled(true);
                        if (currentDeviceInfo != null) {
                        }
                        LCSDK_Talk.playSound();
                        LCSDK_Talk.startSampleAudio();
                        if ((MediaPlayFuncSupportUtils.supportSiren(channelInfo, deviceInfo)
                                || MediaPlayFuncSupportUtils.supportWhiteLight(channelInfo, deviceInfo))
                                && alarmController != null && videoControlBar.isButtonSelected("control_btn_sound_alarm")) {
                            alarmController.setSirenSound(false);
                        }
                    }
                }
            } else {
                if (type == 99) {
                    if (TextUtils.equals(code, "13801")) {
                        toast(R.string.play_module_someone_is_talking);
                    } else {
                        toast(R.string.play_module_video_preview_talk_failed);
                    }
                } else {
                    toast(R.string.play_module_video_preview_talk_failed);
                }
                videoView.stopTalk(winId);
                reportTalkEnd(winId);
                videoView.resumeAudio();
                ((LivePlayPresenter) playPresenter).hideTalking(winId);
                if (winId == videoView.getSelectedWinID()) {
                    // Sound is re-enabled only if the channel has audio and the window is still
                    // playing.
                    if (MediaPlayFuncSupportUtils.supportAudio(channelInfo, deviceInfo)
                            && videoView.getPlayState(winId) == PlayState.PLAYING) {
                        setSoundEnabled(true);
                    }
                    videoControlBar.setButtonSelected(false, "control_btn_talk");
                    videoControlBar.setButtonEnabled(true, "control_btn_talk");
                    horizontalToolBar.setTalk(0);
                    horizontalToolBar.setTalkEnabled(true);
                }
            }
        }
    }

    @Override
    public void onToolBarClick(View view, int position) {
        // Positions are 0 frames, 1 definition, 2 fullscreen, 3 sound, 4 PTZ, 5 talk after the
        // audio permission, 6 record, 7 snapshot and 8 play/pause. Every click first restarts the
        // landscape auto-hide.
        resetAutoHide(false, true);
        switch (position) {
            case 0:
                switchFrames();
                break;
            case 1:
                switchStreamDefinition();
                break;
            case 2:
                AppServices.getStatistics().onEvent("A03_realPlay_fullScreen_switch", "A03_realPlay_fullScreen_switch");
                toggleFullScreen();
                break;
            case 3:
                toggleSound();
                break;
            case 4:
                onPtzClick();
                break;
            case 5:
                permissionHelper.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        LivePreviewFragment.this.toggleTalk();
                    }
                });
                break;
            case 6:
                onRecordClick();
                break;
            case 7:
                onSnapshotClick();
                break;
            case 8: {
                // A playing window is paused. Any other state clears the user-stop flag and hands
                // the current player to the presenter to play.
                int winId = videoView.getSelectedWinID();
                if (videoView.getPlayState(winId) == PlayState.PLAYING) {
                    videoView.pause(winId);
                    break;
                }
                videoView.setProperty(winId, "lc.player.property.STOP_BY_USER", false);
                notifyPlayerChanged(winId, videoView.getPlayer(winId));
                break;
            }
            default:
                break;
        }
    }

    private void switchControllerState(int state, int winId) {
        // Does nothing when the fragment is not added. Stores the new state on the window and
        // rebuilds the lower panel. State 0 shows records and charge services, with PTZ, light and
        // siren buttons per support. State 2 hides those, shows ptContentLayout and adds or
        // updates the PtzFragment. Other values only store the state.
        if (isAdded()) {
            LogUtils.debug("PlayBackManager_tag", "switchToMediaControllerState:  " + state);
            UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
            int oldState = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
            if (state == oldState) {
                LogUtils.debug("PlayBackManager_tag", " the same  switchToMediaControllerState:  " + state);
            }
            boolean stateChanged = oldState != state;
            videoView.setProperty(winId, "MEDIA_CONTROLLER_STATE", state);
            boolean showPtz = MediaPlayFuncSupportUtils.showPtzButton(channelInfo, deviceInfo);
            switch (state) {
                case 0: {
                    boolean ptzEnabled = MediaPlayFuncSupportUtils.isPtzEnabled(channelInfo, deviceInfo);
                    horizontalToolBar.setPtzButton(true, showPtz);
                    if (alarmController != null) {
                        alarmController.reset();
                    }
                    fourScreenIcon.setVisibility(View.VISIBLE);
                    boolean supportSiren = MediaPlayFuncSupportUtils.supportSiren(channelInfo, deviceInfo);
                    boolean supportLight = MediaPlayFuncSupportUtils.supportWhiteLight(channelInfo, deviceInfo);
                    if ((supportLight || supportSiren) && alarmController != null) {
                        alarmController.show();
                    }
                    videoControlBar.setButtonVisibility(supportSiren ? View.VISIBLE : View.GONE, "control_btn_sound_alarm_fl");
                    videoControlBar.setButtonVisibility(supportLight ? View.VISIBLE : View.GONE, "control_btn_light_white");
                    String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                    if (RecordInfo.RecordType.PublicCloud.name().equals(recordType)) {
                        recordTabLayout.setDeviceSnCode(channelInfo.getDeviceSnCode());
                    }
                    videoControlBar.setButtonSelected(true, "control_btn_ptz");
                    videoControlBar.setButtonEnabled(ptzEnabled, "control_btn_ptz");
                    videoControlBar.setButtonVisibility(showPtz ? View.VISIBLE : View.GONE, "control_btn_ptz");
                    getRudder().setVisibility(isLandscape && horizontalToolBar.getPTZ() ? View.VISIBLE : View.GONE);
                    horizontalToolBar.setPTZVisibility(showPtz ? View.VISIBLE : View.GONE);
                    horizontalToolBar.setPtzEnabled(ptzEnabled);
                    // The alarm controller is refreshed only when actually leaving the PTZ panel.
                    if (oldState == 2 && alarmController != null && stateChanged) {
                        alarmController.refresh(false);
                    }
                    recordTabLayout.setVisibility(View.VISIBLE);
                    chargeServiceLayout.setVisibility(View.VISIBLE);
                    ptContentLayout.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    horizontalToolBar.setPtzMode(true);
                    if (alarmController != null) {
                        alarmController.reset();
                    }
                    horizontalToolBar.setPTZVisibility(View.VISIBLE);
                    // The rudder accepts input only while the window plays.
                    getRudder().setControlEnabled(videoView.getPlayState(winId) == PlayState.PLAYING);
                    fourScreenIcon.setVisibility(View.VISIBLE);
                    ptContentLayout.setVisibility(View.VISIBLE);
                    recordTabLayout.setVisibility(View.GONE);
                    chargeServiceLayout.setVisibility(View.GONE);
                    videoControlBar.setButtonVisibility(View.VISIBLE, "control_btn_ptz");
                    videoControlBar.setButtonSelected(false, "control_btn_ptz");
                    videoControlBar.setButtonEnabled(true, "control_btn_ptz");
                    int panoramaState = videoView.getIntProperty(videoView.getSelectedWinID(), "PANORAMA_VIEW_STATE");
                    PtzFragment ptzFragment = null;
                    if (getFragmentManager() != null) {
                        ptzFragment = (PtzFragment) getFragmentManager().findFragmentById(ptContentLayout.getId());
                    }
                    boolean supportPanorama = MediaPlayFuncSupportUtils.supportPanoramaView(channelInfo, deviceInfo);
                    boolean supportRotate = MediaPlayFuncSupportUtils.supportPtzRotate(channelInfo, deviceInfo);
                    boolean supportReset = MediaPlayFuncSupportUtils.supportPtzReset(channelInfo, deviceInfo);
                    // The fragment is added once and later only updated and shown.
                    // commitAllowingStateLoss lets this run even after the activity state was
                    // saved.
                    if (ptzFragment == null) {
                        ptzFragment = PtzFragment.newInstance(supportPanorama, supportRotate, supportReset, panoramaState, winId);
                        if (getFragmentManager() != null) {
                            getFragmentManager().beginTransaction().add(ptContentLayout.getId(), ptzFragment).commitAllowingStateLoss();
                        }
                    } else {
                        ptzFragment.update(supportPanorama, supportRotate, supportReset, panoramaState, winId);
                        if (getFragmentManager() != null) {
                            getFragmentManager().beginTransaction().show(ptzFragment).commitAllowingStateLoss();
                        }
                    }
                    // The listeners are set each time because hidePanoramaView clears the panorama
                    // listener.
                    ptzFragment.setPanoramaListener((PtzFragment.PanoramaListener) this);
                    ptzFragment.setZoomListener((ZoomListener) this);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void updatePtzEnabled(boolean enabled) {
        // Passes the flag to the toolbar and rudder. Zoom buttons that are on screen are enabled
        // again, and the PtzFragment refreshes.
        horizontalToolBar.setPtzEnabled(enabled);
        getRudder().setControlEnabled(enabled);
        if (zoomSeekBarLayout != null && zoomSeekBarLayout.isShown()) {
            ImageView zoomAdd = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_add);
            ImageView zoomReduce = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_reduce);
            zoomReduce.setEnabled(true);
            zoomReduce.setAlpha(1.0F);
            zoomAdd.setEnabled(true);
            zoomAdd.setAlpha(1.0F);
        }
        refreshPtzFragment();
    }

    private void refreshPtzFragment() {
        if (getFragmentManager() != null) {
            PtzFragment ptzFragment = (PtzFragment) getFragmentManager().findFragmentById(ptContentLayout.getId());
            if (ptzFragment != null) {
                ptzFragment.refresh();
            }
        }
    }

    private void selectWindow(int winId, boolean fromClick) {
        // A click on the already selected window while the toolbar or indicator is up hides them;
        // every other case shows them. Then the window becomes current. If channel and device are
        // stored, its title, controller state, PTZ, definition and buttons are refreshed according
        // to the play state.
        boolean windowChanged = winId != currentWinId;
        if (fromClick && (isPageIndicatorShown() || landscapeTopToolbarLayout.isShown())) {
            if (!windowChanged) {
                hideLandscapeToolbar();
                hidePortraitToolbar();
            } else {
                showToolbar();
            }
        } else {
            showToolbar();
        }
        currentWinId = winId;
        if (!videoView.hasPlayer(winId)) {
            onWindowEmpty(winId);
        } else {
            VideoPlayer player = videoView.getPlayer(winId);
            if (player == null) {
                currentChannelInfo = null;
                currentDeviceInfo = null;
            } else {
                UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
                UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
                currentChannelInfo = channelInfo;
                currentDeviceInfo = deviceInfo;
                if (channelInfo != null && deviceInfo != null) {
                    boolean supportLight = MediaPlayFuncSupportUtils.supportWhiteLight(channelInfo, deviceInfo);
                    boolean supportSiren = MediaPlayFuncSupportUtils.supportSiren(channelInfo, deviceInfo);
                    boolean ptzEnabled = MediaPlayFuncSupportUtils.isPtzEnabled(channelInfo, deviceInfo);
                    int controllerState = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
                    mediaControlScrollView.setVisibility(!isLandscape ? View.VISIBLE : View.GONE);
                    // The alarm refresh and the charge-service and record queries run only for a
                    // programmatic selection or a move to another window, not for repeated taps on
                    // the same one. A missing record type defaults to cloud.
                    if (controllerState == 0 && alarmController != null && (supportLight || supportSiren)
                            && (!fromClick || windowChanged)) {
                        alarmController.refresh(false);
                    }
                    if (controllerState == 0 && (!fromClick || windowChanged)) {
                        queryChargeService(winId, channelInfo);
                        String recordType = videoView.getStringProperty(winId, RecordInfo.RecordType.class.getSimpleName());
                        switchRecordType(TextUtils.isEmpty(recordType) ? RecordInfo.RecordType.PublicCloud.name() : recordType, false);
                    }
                    setTitleText(channelInfo.getName());
                    switchControllerState(controllerState, winId);
                    // Restores the window's PTZ button state after the controller state is
                    // rebuilt.
                    updatePtzState(winId, videoView.getBooleanProperty(winId, "PTZ_BTN_STATE"));
                    getTitleBar().setTitleEnabled(true, 2);
                    getTitleBar().setTitleEnabled(!PlayDialogUtils.hideSetting(deviceInfo, channelInfo), 3);
                    verticalToolBar.setDefinition(((AuthenticatedPlayer) player).getStreamType() == 0 ? 1 : 0);
                    horizontalToolBar.setDefinition(((AuthenticatedPlayer) player).getStreamType() == 0 ? 1 : 0);
                    PlayState state = videoView.getPlayState(winId);
                    boolean canTalk = MediaPlayFuncSupportUtils.canTalk(currentChannelInfo, currentDeviceInfo);
                    boolean supportTalk = MediaPlayFuncSupportUtils.supportTalk(currentChannelInfo, currentDeviceInfo);
                    videoControlBar.setButtonVisibility(supportTalk ? View.VISIBLE : View.GONE, "control_btn_talk");
                    if (state == PlayState.PLAYING) {
                        if (livePresenterHelper != null) {
                            livePresenterHelper.update(winId, channelInfo, deviceInfo);
                        }
                        setLivePlayState(new boolean[]{true, true});
                        setLiveToolbarState(new boolean[]{true, true});
                        verticalToolBar.setOnline(true);
                        horizontalToolBar.setOnline(true);
                        horizontalToolBar.setPtzEnabled(ptzEnabled);
                        getRudder().setControlEnabled(ptzEnabled);
                        refreshPtzFragment();
                        updateSoundState(winId, channelInfo, deviceInfo);
                        boolean talking = videoView.isTalking(winId);
                        videoControlBar.setButtonSelected(talking, "control_btn_talk");
                        horizontalToolBar.setTalk(talking ? 1 : 0);
                        boolean recording = videoView.isRecording(winId);
                        videoControlBar.setButtonSelected(recording, "control_btn_record");
                        horizontalToolBar.setRecord(recording ? 1 : 0);
                        setControlButtons(true, canTalk, true);
                        setToolbarStates(true, canTalk, true);
                    } else {
                        setControlButtons(false, false, false);
                        verticalToolBar.setPlayState(259);
                        horizontalToolBar.setPlayState(259);
                        boolean online = videoView.getBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE");
                        boolean cameraClosed = videoView.getBooleanProperty(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE");
                        // While loading, the live and frame controls keep their state. Otherwise
                        // they are enabled only for an online channel whose camera is open.
                        if (state != PlayState.LOADING) {
                            setLiveToolbarState(new boolean[]{online && !cameraClosed, false});
                            setLivePlayState(new boolean[]{online && !cameraClosed, false});
                        }
                    }
                    verticalToolBar.setOnline(channelInfo.isOnline());
                    horizontalToolBar.setOnline(channelInfo.isOnline());
                }
            }
        }
    }

    private void refreshRecordType(String recordType) {
        switchRecordType(recordType, true);
    }

    private void openRecordPlayback(RecordInfo recordInfo, long recordId) {
        // Opens single-window playback for a record, or for none, with the window's channel and
        // device. The selected tab picks the cloud or device seek bar. Request 514 makes
        // onActivityResult refresh on return.
        int winId = videoView.getSelectedWinID();
        UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
        UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_CLOUD_RECORD_SEEK_BAR", recordTabLayout.isCloudSelected());
        bundle.putBoolean("IS_DEVICE_RECORD_SEEK_BAR", !recordTabLayout.isCloudSelected());
        bundle.putSerializable("MediaPlayBackRecordItem", recordInfo);
        bundle.putSerializable("CHANNEL_INFO", channelInfo);
        bundle.putSerializable("DEVICE_INFO", deviceInfo);
        bundle.putSerializable(RecordInfo.RecordType.class.getSimpleName(), recordId);
        Intent intent = new Intent(getActivity(), SinglePlayActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 514);
    }

    @Override
    public void onPlayFailed(int winId, String code, int type) {
        // Stops loading and updates the camera-switch overlay. Type 99 with code "13009" shows the
        // wake-up failure toast. When LogUtils.isDebug is set, other type-99 codes except -1 and
        // -2 show a debug toast.
        stopLoading(winId);
        UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
        ((LivePlayPresenter) playPresenter).showCameraSwitch(winId,
                PlayDialogUtils.supportCameraSwitch(deviceInfo, videoView.getPlayer(winId)));
        if (type == 99 && TextUtils.equals(code, "13009")) {
            toast(R.string.common_wakeup_failed);
        } else if (type == 0 && TextUtils.equals(code, "12") || type != 99 || !TextUtils.equals(code, "13031")) {
        }
        if (LogUtils.isDebug && type == 99 && !code.equals("-1") && !code.equals("-2")) {
            showDebugToast("\u670d\u52a1\u9519\u8bef\u7801\uff1a" + code
                    + " , \u8bf7\u5148\u786e\u8ba4\u670d\u52a1\u662f\u5426\u5f02\u5e38\uff01");
        }
    }

    @Override
    protected void onNetworkStateChanged(String action, String value) {
        // Stops every window on a network change. When all have stopped, the presenter gets
        // message 258 for the selected window, and in state 0 the alarm state is refreshed.
        if (videoView != null) {
            int winId = videoView.getSelectedWinID();
            int controllerState = videoView.getIntProperty(winId, "MEDIA_CONTROLLER_STATE");
            videoView.stopAll();
            if (videoView.isAllStopped()) {
                sendPlayMessage(258, winId);
            }
            UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
            UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            boolean supportLight = MediaPlayFuncSupportUtils.supportWhiteLight(channelInfo, deviceInfo);
            boolean supportSiren = MediaPlayFuncSupportUtils.supportSiren(channelInfo, deviceInfo);
            if (controllerState == 0 && alarmController != null && (supportLight || supportSiren)) {
                alarmController.refresh(false);
            }
        }
    }

    public void resetAutoHide(boolean force, boolean delayed) {
        // Reschedules toolbar auto-hide in landscape, or in portrait only when forced.
        if (isLandscape || force) {
            PlayDialogUtils.scheduleHideToolbar(getUiHandler(), delayed);
        }
    }

    @Override
    public void onChannelCheckChanged(boolean attach, boolean checked, UniChannelInfo channelInfo) {
        if (getActivity() != null) {
            // attach true goes through ensurePopupWindow, which also attaches the popup to the
            // activity. false only creates the popup if needed.
            ChannelAdapter adapter = (!attach ? getPopupWindow() : ensurePopupWindow()).getAdapter();
            if (adapter != null && channelInfo != null) {
                adapter.setChecked(channelInfo, checked);
            }
        }
    }

    @Override
    public void onZoom(int winId, String zoomType) {
        // Zooms only for the selected, playing window with a current channel. It uses focus zoom
        // with step 0.1 when supported; otherwise it sends a short PTZ move, with "small" mapped
        // to ZoomIn and anything else to ZoomOut.
        if (winId == videoView.getSelectedWinID() && videoView.getPlayState(winId) == PlayState.PLAYING) {
            AppServices.getStatistics().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");
            if (currentChannelInfo != null) {
                if (MediaPlayFuncSupportUtils.supportZoomFocus(currentChannelInfo, currentDeviceInfo)) {
                    AppServices.getChannelControl().zoomFocus(currentChannelInfo.getUuid(), zoomType, 0.1, getFragmentHandler());
                } else {
                    PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move,
                            "small".equals(zoomType) ? PtzReqParams.Direction.ZoomIn : PtzReqParams.Direction.ZoomOut);
                    params.setDuration(PtzReqParams.Duration.Short);
                    AppServices.getChannelControl().controlPtz(currentChannelInfo.getUuid(), params, (Handler) null);
                }
            }
        }
    }

    @Override
    public void onTalkStatistics(int winId, int state) {
        PlayDialogUtils.reportTalkState("p2pTalk", winId, videoView, state);
    }

    @Override
    public void onThumbClick(int winId, String path) {
        ((LivePreviewPresenter) getPresenter()).openFile(videoView, winId, getUiHandler(), null, path);
    }

    @Override
    public void onAuthFailed(int winId, boolean rtspAuthFailed) {
        // Marks the window unplayable and records which check failed. An RTSP auth failure keeps
        // the player key. A key failure clears the key and sets VIDEO_KEY_ERROR. A password dialog
        // already open for this window is shown again for the new case.
        VideoPlayer player = videoView.getPlayer(winId);
        UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
        UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
        playPresenter.setCoverUrl(winId, channelInfo == null ? null : channelInfo.getBackgroudImgURL());
        ((LivePlayPresenter) playPresenter).showCameraSwitch(winId, PlayDialogUtils.supportCameraSwitch(deviceInfo, player));
        if (!rtspAuthFailed) {
            ((EncryptPlayer) player).setEncryptKey("");
        }
        videoView.setProperty(winId, "lc.player.property.CAN_PLAY", false);
        videoView.setProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", rtspAuthFailed);
        videoView.setProperty(winId, "lc.player.property.VIDEO_KEY_ERROR", !rtspAuthFailed);
        PasswordDialog dialog = getPasswordDialog();
        if (dialog != null && isPasswordDialogShowing() && winId == dialog.getWinId()) {
            showPasswordDialog(winId, rtspAuthFailed);
        }
    }

    @Override
    public void setDefinitionEnabled(boolean enabled) {
        verticalToolBar.setDefinitionEnabled(enabled);
        horizontalToolBar.setDefinitionEnabled(enabled);
    }

    @Override
    public void onDeviceSnChanged(int winId, String deviceSn) {
        // For the selected window, the record tab takes the new serial, and the presenter
        // reconnects when the view reports that it needs to.
        if (winId == videoView.getSelectedWinID()) {
            UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getObjectProperty(winId, "deviceInfo");
            UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            recordTabLayout.setDeviceSnCode(deviceSn);
            if (videoView.needReconnect(winId)) {
                ((LivePreviewPresenter) getPresenter()).reconnect(videoView, winId, deviceInfo, channelInfo, deviceSn);
            }
        }
    }

    @Override
    public void onAddChannelClick(int winId) {
        // Hides the landscape toolbar, then opens the channel popup in the layout for the current
        // orientation.
        if (isAdded()) {
            int orientation = getResources().getConfiguration().orientation;
            hideLandscapeToolbar();
            if (orientation == 2) {
                showLandscapePopup();
            } else {
                showPortraitPopup();
            }
        }
    }

    @Override
    public void onDialogCancel() {
        dismissPasswordDialog();
    }

    @Override
    public WindowController getWindowController() {
        return getPlayController();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(ViewClickEvent event) {
        // Handles EventBus click events on the main thread by view id or tag. Closing the panorama
        // closes PTZ, and a RecordInfo tag opens playback. The tab views force a refresh. The
        // empty tip refreshes when its tag is true and otherwise opens playback without a record.
        // A ChargeServiceDetailInfo opens the web view with request 520, and the service error tip
        // retries the query.
        if (event != null && event.getView() != null) {
            if (event.getView().getId() == R.id.iv_pano_view_close) {
                int winId = videoView.getSelectedWinID();
                hidePanoramaView(winId);
                updatePtzState(winId, false);
                startViewAnimation(ptContentLayout);
            } else if (event.getView().getTag() instanceof RecordInfo) {
                RecordInfo tag = (RecordInfo) event.getView().getTag();
                long id = tag.getId();
                // Ids -3 and -2 open the first record in the list instead, while the tag's own id
                // is still passed along.
                openRecordPlayback(tag.getId() == -3L || tag.getId() == -2L ? recordTabLayout.getFirstRecordInList() : tag, id);
            } else if (event.getView().getId() == R.id.tv_cloud_record_tab) {
                refreshRecordType(RecordInfo.RecordType.PublicCloud.name());
            } else if (event.getView().getId() == R.id.tv_device_record_tab) {
                refreshRecordType(RecordInfo.RecordType.DeviceLocal.name());
            } else if (event.getView().getId() == R.id.tv_none_tips) {
                if (event.getView().getTag() != null && (Boolean) event.getView().getTag()) {
                    refreshRecordType(recordTabLayout.isCloudSelected() ? RecordInfo.RecordType.PublicCloud.name()
                            : RecordInfo.RecordType.DeviceLocal.name());
                } else {
                    openRecordPlayback(null, -1L);
                }
            } else if (event.data != null && event.data instanceof ChargeServiceDetailInfo) {
                ChargeServiceDetailInfo serviceInfo = (ChargeServiceDetailInfo) event.data;
                Bundle bundle = new Bundle();
                bundle.putString("url", serviceInfo.getChargeUrl());
                bundle.putString("DEVICE_SNCODE", serviceInfo.getDeviceId());
                bundle.putString("CHANNEL_INDEX", serviceInfo.getChannelId());
                bundle.putBoolean("IS_SUPORT_SHARE", false);
                bundle.putInt("request_code", 520);
                AppServices.getAppProvider().openWebView(getActivity(), bundle);
            } else if (event.getView().getId() == R.id.tv_charge_service_error_tips) {
                int winId = videoView.getSelectedWinID();
                UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
                if (channelInfo != null) {
                    queryChargeService(winId, channelInfo);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudStorageOpened(CloudStorageEvent event) {
        // Replaces the window's channel only when its cloud storage leaves the not-opened or
        // failed state, so later queries see the new state. Lookup errors are only printed.
        if (videoView != null) {
            int winId = videoView.getSelectedWinID();
            UniChannelInfo channelInfo = (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo");
            if (channelInfo != null) {
                boolean wasClosed = channelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen
                        || channelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail;
                try {
                    UniChannelInfo latestInfo = (UniChannelInfo) AppServices.getChannelProvider().getChannel(channelInfo.getUuid());
                    boolean stillClosed = latestInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen
                            || latestInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail;
                    if (wasClosed && !stillClosed) {
                        videoView.setProperty(winId, "channelInfo", latestInfo);
                    }
                } catch (BusinessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.debug("back_test", "onConfigurationChanged: " + configuration);
        // isLandscape must be set before handleOrientation, which reads it through updatePtzState.
        // The alarm menu is closed and the thumbnail hidden before the base class handles the
        // change.
        isLandscape = configuration.orientation == 2;
        moreIcon.setSelected(false);
        handleOrientation(configuration);
        hideLandscapeToolbar();
        if (thumbImageView != null) {
            thumbImageView.hide();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onPause() {
        ((LivePreviewPresenter) getPresenter()).onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Devices with the Dormant ability get a keep-awake request whenever the screen resumes.
        if (currentDeviceInfo != null && currentDeviceInfo.hasAbility("Dormant")) {
            AppServices.getDeviceProvider().keepAwake(currentDeviceInfo.getSnCode(), (Handler) null);
        }
        ((LivePreviewPresenter) getPresenter()).onResume();
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFunc(ShareFuncEvent event) {
        // share_live starts live sharing. share_device opens device sharing with request 513,
        // which onActivityResult handles.
        if ("share_live".equals(event.type)) {
            if (livePresenterHelper != null) {
                livePresenterHelper.startLiveShare();
            }
        } else if ("share_device".equals(event.type) && currentChannelInfo != null) {
            ShareJumpUtils.goDeviceShare(getActivity(), currentChannelInfo.getDeviceSnCode(), currentChannelInfo.getIndex(), 513);
        }
    }

    @Override
    public void onPlayFinished(int winId) {
        // Stops recording and any talk that is not talk-only. It then disables the controls for
        // the selected window, keeping definition and frame switching enabled.
        dismissProgressDialog();
        if (videoView.isRecording(winId)) {
            videoView.stopRecord(winId);
        }
        if (videoView.isTalking(winId) && !videoView.isTalkOnly(winId)) {
            videoView.stopTalk(winId);
            reportTalkEnd(winId);
            videoView.resumeAudio();
        }
        ((LivePlayPresenter) playPresenter).updatePlayButton(winId);
        if (winId == videoView.getSelectedWinID()) {
            setLiveToolbarState(new boolean[]{true, false});
            setLivePlayState(new boolean[]{true, false});
            setControlButtons(false, false, false);
            verticalToolBar.setPlayState(259);
            horizontalToolBar.setPlayState(259);
            refreshPtzFragment();
            getRudder().setControlEnabled(false);
        }
    }

    @Override
    public void onWindowRemoved(int winId) {
        // Unchecks the channel in the popup and stops recording. The shared alarm controller is
        // stopped whichever window was removed.
        updateChannelChecked(false, (UniChannelInfo) videoView.getObjectProperty(winId, "channelInfo"));
        if (videoView.isRecording(winId)) {
            videoView.stopRecord(winId);
        }
        if (alarmController != null) {
            alarmController.stop();
        }
    }
}
