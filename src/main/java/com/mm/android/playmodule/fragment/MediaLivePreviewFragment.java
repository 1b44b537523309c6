/*
 * Runs a live-preview screen for one or more camera channels. It binds portrait and landscape
 * controls to a multi-window LCVideoView and reacts to that view's per-window callbacks. Each
 * window can be in one of three controller states: 0 shows the live button row, 1 shows recorded
 * video with a date seek bar and record list, and 2 shows the PTZ layout with a
 * PanoramaViewFragment. Many user actions go to a PreviewPresenter taken from getPlayPresenter,
 * while a VideoPlayerPresenter (videoController) draws per-window covers, prompts and talk state.
 * The channel and device fields follow the selected window, and other per-window values are stored
 * on videoView under string keys such as MEDIA_CONTROLLER_STATE, PTZ_BTN_STATE and
 * RECORD_CALENDAR.
 */
package com.mm.android.playmodule.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCDevice;
import com.lorreno.videoview.LCPlaySource;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.al;
import com.lorreno.videoview.am;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.command.k;
import com.lorreno.videoview.s;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.mvp.PlaybackView;
import com.mm.android.mobilecommon.common.Constants;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDeviceExtra;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.things.UpgradeInfo;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.ClickEvent;
import com.mm.android.mobilecommon.eventbus.event.CloudStorageEvent;
import com.mm.android.mobilecommon.eventbus.event.RemoveCloudCacheEvent;
import com.mm.android.mobilecommon.eventbus.event.ShareEvent;
import com.mm.android.mobilecommon.eventbus.event.StorageEvent;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.mobilecommon.p2pDevice.request.DeviceAuthRequest;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.contract.DeviceListener;
import com.mm.android.playmodule.contract.PlayerListener;
import com.mm.android.playmodule.contract.PreviewPresenter;
import com.mm.android.playmodule.contract.TalkManager;
import com.mm.android.playmodule.controller.CoverPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.guide.ChannelGuidePanel;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.liveplaybackmix.DeviceFunctionController;
import com.mm.android.playmodule.liveplaybackmix.MoreMenuPopup;
import com.mm.android.playmodule.liveplaybackmix.PanoramaViewFragment;
import com.mm.android.playmodule.liveplaybackmix.RecordCalendarFragment;
import com.mm.android.playmodule.liveplaybackmix.RecordManager;
import com.mm.android.playmodule.liveplaybackmix.ShareController;
import com.mm.android.playmodule.popupwindow.RecordPopupWindow;
import com.mm.android.playmodule.presenter.BasePlayPresenter;
import com.mm.android.playmodule.presenter.ChannelPresenter;
import com.mm.android.playmodule.presenter.LivePreviewPresenter;
import com.mm.android.playmodule.ui.FunctionGridLayout;
import com.mm.android.playmodule.ui.HorizontalToolBar;
import com.mm.android.playmodule.ui.ImageViewWithTextLabelLayout;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.playmodule.utils.PlayReport;
import com.mm.android.playmodule.utils.RecordCameraFactory;
import com.mm.android.playmodule.utils.ShareHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment registers itself as the listener for its own views, both toolbars, the record
 * popup, the panorama panel, the thumbnail, the talk manager and the encrypt dialog. Callbacks
 * from all of these therefore arrive on one object and read and write the same fields. Because of
 * that, a change to channel, device or currentWinId in one callback is seen by every other
 * callback.
 */
public class MediaLivePreviewFragment extends MediaPlayBaseFragment implements View.OnClickListener, PlaybackView,
        VideoEncryptInputDialog.EncryptInputListener, TalkManager.ControllerListener, PlayerListener, DeviceListener,
        PanoramaViewFragment.PanoramaListener, RecordPopupWindow.PopupActionListener, ThumbImageView.ThumbClickListener,
        PlaybackToolBarListener {
    /**
     * Tag passed to LogUtils for the lifecycle, pause-timer and service-error messages below.
     */
    private static final String TAG = "App.MediaLivePreviewFragment";

    private HorizontalToolBar horizontalToolBar;
    private RelativeLayout mediaControlLayout;
    private FunctionGridLayout middleButtonLayout;
    private FunctionGridLayout bottomButtonLayout;
    private ImageViewWithTextLabelLayout captureButton;
    private ImageViewWithTextLabelLayout talkButton;
    private ImageViewWithTextLabelLayout recordButton;
    private ThumbImageView thumbImage;
    private RelativeLayout cloudRecordTab;
    private RelativeLayout deviceRecordTab;
    private ImageViewWithTextLabelLayout ptzButton;
    private FrameLayout pageContainer;
    private LinearLayout continueAlarmLayout;
    private TextView continueAlarmText;
    private ScrollView continueRecordScroll;
    private TextView dateText;
    private TextView playerTimeText;
    private LinearLayout searchTimeBarLayout;
    private RecyclerView alarmPicList;
    private ImageView nextDayButton;
    private ImageViewWithTextLabelLayout sirenButton;
    private RelativeLayout sirenLayout;
    private TextView sirenCountDownText;
    private ImageViewWithTextLabelLayout whiteLightButton;
    private DateSeekBar dateSeekBar;
    /**
     * Pending ability-status request started by checkAudioAndTalk. That method cancels it, drops
     * its queued messages and clears it before it issues a new request, so only the latest reply
     * can open the audio dialog or start talk.
     */
    protected MessageCallback talkCallback;
    /**
     * Shared RecordManager instance. openContinueRecord creates it and wires its listener, seek
     * bar, time view and alarm list. onRemoveCloudRecordCache can also create it, but without that
     * wiring. onDestroy releases it and sets it to null. Many record paths test it for null and do
     * nothing until one of these has run.
     */
    private RecordManager recordManager;
    /**
     * HideViewsTask that hides both page labels. scheduleHideTitle posts it with a 5000 ms delay,
     * and onDestroy removes it from both labels before clearing it.
     */
    private Runnable hideTitleTask;
    /**
     * Record popup that shows the channel list and guide panel. getPopupWindow or
     * getRefreshedPopupWindow build it lazily, and onCreate builds it early so showChannelPanel
     * can use it before the first popup trigger.
     */
    private RecordPopupWindow popupWindow;
    /**
     * Channel UUIDs taken from the fragment arguments by initViews. A size of exactly 1 selects
     * single-window mode for the presenter, the four-split flag and the "1/1" page label.
     */
    private List<String> channelUuids;
    /**
     * Channel of the selected window. updateTalkButton sets it, and onPlayPending clears it
     * together with device. PTZ commands, zoom, firmware checks and the more menu read this field
     * rather than the per-window value on videoView.
     */
    private DHChannel channel;
    /**
     * Device paired with channel. It is set and cleared at the same points as channel, so the two
     * fields refer to the same window.
     */
    private DHDevice device;
    /**
     * Callback for the latest PTZ control request. sendPtzCommand cancels the previous one before
     * it issues a new request. Replies are ignored, so the callback only exists to allow that
     * cancellation.
     */
    private MessageCallback ptzCallback;
    /**
     * Callback for the latest firmware-upgrade check. checkFirmwareUpdate replaces and cancels it
     * the same way, so only the latest reply can open the upgrade dialog.
     */
    private MessageCallback upgradeCallback;
    /**
     * More-menu popup. It is reused while its restricted flag matches the current one and rebuilt
     * when the flag changes.
     */
    private MoreMenuPopup moreMenuPopup;
    /**
     * Read from IS_HIDE_TITLE_ACTION in the arguments. When true, bindTitleListener hides the
     * three right-side title icons.
     */
    private boolean hideTitle;
    private CommonTitle commonTitle;
    /**
     * Handles live sharing for the selected window. It is built in bindViews after videoView
     * exists and released in onDestroy.
     */
    private ShareController shareController;
    /**
     * Siren and light controller. onChannelLoaded creates it only when a live channel has siren or
     * light ability, so each click branch that uses it first checks it for null.
     */
    private DeviceFunctionController deviceFunctionController;
    /**
     * Record chosen through selectRecordInfo. onRecordPlayStarted plays it from its start time.
     */
    private RecordInfo recordInfo;
    private Rudder rudder;
    /**
     * Last direction the rudder sent as a long move. A non-null value means a move is in progress,
     * and that move must be stopped when the rudder reports no direction.
     */
    private Direction ptzDirection;
    /**
     * Callback for the latest PTZ authority check started by togglePtz. It is replaced and
     * cancelled before each new check.
     */
    private MessageCallback authCallback;
    private RelativeLayout landscapeTopLayout;
    private RelativeLayout landscapeRightLayout;
    private RelativeLayout landscapeLeftLayout;
    private ImageView fourScreenButton;
    private ImageView landscapeRecordButton;
    private ImageView lockButton;
    private ImageView landscapeSirenButton;
    private ImageView landscapeWhiteLightButton;
    private ImageView landscapeMoreButton;
    private ImageView speedChangeButton;
    private TextView landscapeSirenCountDownText;
    private TextView pageText;
    private TextView landscapePageText;
    private TextView landscapeTitleText;
    private LinearLayout zoomSeekBarLayout;
    private LinearLayout deleteViewLayout;
    private VerticalToolBar verticalToolBar;
    /**
     * Window whose controls were last refreshed. updateTalkButton compares it with the incoming
     * window to tell a window change from a repeated tap, and the record-tab clicks pass it to
     * videoView.b.
     */
    private int currentWinId = 0;
    /**
     * Reused layout params for the continue-record scroll view. Its height is recomputed each time
     * switchControllerState enters state 1.
     */
    private final RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
    /**
     * Default record day. getRecordCalendar returns a clone of it for windows that have no
     * calendar of their own, and a calendar result with request code 514 replaces it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Layout params shared by every placement of dateSeekBar. applyPanelLayout sets the width
     * before swapSeekBarParent posts its move, so the posted move uses the latest size.
     */
    private final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, -1);
    /**
     * Set by backToLive and reloadWithKey. onChannelLoaded reads it to show the channel guide and
     * to start playback as soon as the window can play, then resets it to false in all cases
     * except when the window has no source.
     */
    private boolean pendingPlay = false;
    /**
     * Keys from getUpgradeRemindKey for which the upgrade dialog has been shown during this
     * fragment's life. Only the presence of a key is tested; the stored false value is a marker.
     */
    private HashMap<String, Boolean> upgradeDialogShown = new HashMap<>();
    /**
     * Keys for which the device tip has been shown. updateTalkButton and the StorageEvent branch
     * of onMessageEvent both use this map, so a tip shown by one suppresses the other for the same
     * key.
     */
    private HashMap<String, Boolean> deviceTipShown = new HashMap<>();
    /**
     * Time PTZ was last toggled. stopPtz and onClickEvent subtract it from the current time to
     * report how long PTZ stayed open, in milliseconds.
     */
    private long ptzStartTime = System.currentTimeMillis();
    /**
     * Timer that onPause starts while video is playing. onResume and onDestroy cancel it.
     */
    private CountDownTimer pauseTimer = null;
    /**
     * Makes the play-speed guide appear at most once per fragment instance.
     */
    private boolean speedTipShown = false;

    /**
     * Returns the VideoPlayerPresenter from createMediaPresenter. The many casts of
     * videoController to VideoPlayerPresenter in this class need the controller to be that type.
     */
    @Override
    protected com.lorreno.videoview.d createVideoController(LCVideoView view) {
        return createMediaPresenter(view);
    }

    /**
     * Hands out the base fragment's video view through this interface method.
     */
    @Override
    public am getVideoController2() {
        return super.getVideoView();
    }

    /**
     * Rebuilds channelUuids from the arguments. A single CHANNEL_UUID takes precedence over
     * CHANNEL_UUID_ARRAY when both are present. With no arguments the list stays empty and
     * hideTitle keeps its previous value. This must run before bindViews and onActivityCreated,
     * because both read channelUuids.
     */
    @Override
    protected void initViews() {
        channelUuids = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("CHANNEL_UUID")) {
                channelUuids.add(bundle.getString("CHANNEL_UUID"));
            } else if (bundle.containsKey("CHANNEL_UUID_ARRAY")) {
                channelUuids.addAll(bundle.getStringArrayList("CHANNEL_UUID_ARRAY"));
            }
            hideTitle = bundle.getBoolean("IS_HIDE_TITLE_ACTION");
        }
    }

    /**
     * Dispatches handler messages by their what code. 8192 hides the controls and 8193 hides the
     * snapshot thumbnail if it is showing. 8197 points the share controller at window arg1. 8198
     * shows the encrypt prompt for window arg1 as a key error with a maxRetry of 0.
     */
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
            case 8197:
                if (shareController != null && videoView != null) {
                    shareController.updateWindow(msg.arg1);
                }
                break;
            case 8198:
                onEncryptRequired(msg.arg1, 0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Enables the PTZ button for the given window's own channel and device, not the selected
     * window's. It does nothing before videoView exists.
     */
    @Override
    public void updatePtzButton(int winID) {
        if (videoView != null) {
            DHDevice device = (DHDevice) videoView.d(winID, "deviceInfo");
            boolean isPtzEnable = MediaPlayFuncSupportUtils.isPtzEnable((DHChannel) videoView.d(winID, "channelInfo"), device);
            ptzButton.setEnabled(isPtzEnable);
        }
    }

    /**
     * Resets the controls when playback stops. A window left in PTZ state 2 returns to state 0 so
     * the PTZ panel does not stay open. PTZ is then disabled and hidden, and both toolbar pairs
     * are set to disabled and inactive.
     */
    @Override
    public void onPlayStopped(int id) {
        clearPlayControls();
        if (2 == videoView.a(id, "MEDIA_CONTROLLER_STATE")) {
            switchControllerState(0, id);
        }
        ptzButton.setEnabled(false);
        updatePtzVisibility(id, false);
        setLiveState(new boolean[]{false, false});
        setToolbarState(new boolean[]{false, false});
    }

    /**
     * Hides the landscape rudder and zoom bar; the other landscape bars are handled by
     * hideControls.
     */
    private void hideLandscapeControls() {
        getRudderView().setVisibility(View.GONE);
        zoomSeekBarLayout.setVisibility(View.GONE);
    }

    /**
     * "share_live" hands off to the share controller. "share_device" starts device sharing with
     * request code 513, and onActivityResult answers that code by refreshing the channel list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFunc(ShareEvent event) {
        if ("share_live".equals(event.action)) {
            if (shareController != null) {
                shareController.share();
            }
        } else if ("share_device".equals(event.action) && channel != null) {
            ShareHelper.startShare(getActivity(), channel.getDeviceId(), channel.getChannelIdInterValue(), 513);
        }
    }

    /**
     * Evicts one cloud-record cache entry for the selected window's channel. When no channel is
     * bound, the key is an empty UUID. A manager created here is not wired to the seek bar or list
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCloudRecordCache(RemoveCloudCacheEvent event) {
        if (recordManager == null) {
            recordManager = RecordManager.getInstance();
        }
        int winID = videoView.getSelectedWinID();
        DHChannel channel = (DHChannel) videoView.d(winID, "channelInfo");
        String cacheKey = recordManager.getCacheKey(event.recordKey);
        recordManager.removeCache(channel == null ? "" : channel.getUuid(), cacheKey);
    }

    /**
     * Dispatches first on the event class and then on its code. Events with no code are ignored.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        if (event == null || TextUtils.isEmpty(event.getCode())) {
            return;
        }
        if (event instanceof RenameSuccessEvent) {
            // Passes the sound-camera message type and device id to the siren/light controller.
            // This happens only once that controller exists.
            if ("event_message_sound_camera_received".equals(event.getCode()) && deviceFunctionController != null) {
                Bundle soundBundle = ((RenameSuccessEvent) event).getBundle();
                deviceFunctionController.onSoundCameraReceived(soundBundle.getString("msgType"), soundBundle.getString("msgDeviceId"));
            } else if ("event_message_refresh_channel_list".equals(event.getCode())) {
                if (getActivity() == null) {
                    return;
                }
                getRefreshedPopupWindow().reloadChannelList(UnifiedApi.getAppProvider().getChannelListMode());
            }
        } else if (event instanceof ApPairEvent) {
            // Forwards a device mode change to the siren/light controller.
            if (ApPairEvent.MODE_CHANGE.equals(event.getCode()) && deviceFunctionController != null) {
                Bundle bundle = ((ApPairEvent) event).getBundle();
                deviceFunctionController.onModeChanged(bundle.getString("device_id"), bundle.getString("mode"));
            } else if (ApPairEvent.TLS_CHANGE.equals(event.getCode())) {
                Bundle bundle = ((ApPairEvent) event).getBundle();
                if (bundle == null) {
                    return;
                }
                if (videoView == null) {
                    return;
                }
                int winID = videoView.getSelectedWinID();
                String deviceId = bundle.getString("device_id");
                DHDevice oldDevice = (DHDevice) videoView.d(winID, "deviceInfo");
                DHDevice newDevice = UnifiedApi.getDeviceCacheProvider().getDevice(deviceId);
                if (TextUtils.isEmpty(deviceId) || newDevice == null || oldDevice == null
                        || !deviceId.equalsIgnoreCase(oldDevice.getDeviceId())) {
                    return;
                }
                LogUtils.d("29217", "onMessageEvent(MediaLivePreviewFragment.java:357)------->>" + newDevice.isTlsEnable());
                // Updates the cached device object in place and stores it back, so later reads of
                // deviceInfo for this window see the new flag.
                oldDevice.setTlsEnable(newDevice.isTlsEnable());
                videoView.a(winID, "deviceInfo", oldDevice);
                al camera = videoView.k(winID);
                // Both live channels and device-record sources get the flag. Other source types
                // are left unchanged.
                if (camera instanceof LCChannel) {
                    ((LCChannel) camera).setTlsEnable(newDevice.isTlsEnable());
                } else if (camera instanceof DevRecordCamera) {
                    ((DevRecordCamera) camera).setTlsEnable(newDevice.isTlsEnable());
                }
            }
        } else if (event instanceof StorageEvent) {
            // Handles storage notices only for the device shown in the selected window, matched by
            // id ignoring case.
            String attachDevice = ((StorageEvent) event).getBundle().getString("device_id");
            if (TextUtils.isEmpty(attachDevice)) {
                return;
            }
            if (videoView == null) {
                return;
            }
            int winId = videoView.getSelectedWinID();
            DHDevice browseDevice = (DHDevice) videoView.d(winId, "deviceInfo");
            if (browseDevice != null && attachDevice.equalsIgnoreCase(browseDevice.getDeviceId())) {
                String item = event.getCode();
                // Shows the abnormal-device tip once per remind key, built from the channel and
                // device fields. It shares deviceTipShown with updateTalkButton.
                if (StorageEvent.DEVICE_ABNORMAL.equalsIgnoreCase(item) && deviceTipShown.get(getUpgradeRemindKey()) == null) {
                    PlayDialogHelper.showDeviceTip(getActivity(), device, channel);
                    deviceTipShown.put(getUpgradeRemindKey(), false);
                }
            }
        }
    }

    /**
     * Hands disconnect handling for the video view to the presenter.
     */
    @Override
    protected void handleDisconnect(String reason) {
        ((PreviewPresenter) getPlayPresenter()).handleDisconnect(videoView, reason);
    }

    /**
     * Recovers the selected window after a reconnect. The controller state is read before
     * videoView.i runs. If videoView.q reports true, play action 258 is sent for the window. Siren
     * and light state are refreshed only for a window in live state 0 that has either ability.
     */
    @Override
    protected void reconnectDevice(String devId, String reason) {
        if (videoView != null) {
            int winId = videoView.getSelectedWinID();
            int controllerState = videoView.a(winId, "MEDIA_CONTROLLER_STATE");
            videoView.i();
            if (videoView.q()) {
                performPlayAction(258, winId);
            }
            DHDevice da = (DHDevice) videoView.d(winId, "deviceInfo");
            DHChannel sa = (DHChannel) videoView.d(winId, "channelInfo");
            boolean hasSiren = MediaPlayFuncSupportUtils.hasSirenAbility(sa, da);
            boolean hasLight = MediaPlayFuncSupportUtils.hasLightAbility(sa, da);
            if (controllerState == 0 && deviceFunctionController != null && (hasSiren || hasLight)) {
                deviceFunctionController.refreshState(false);
            }
        }
    }

    /**
     * Shows the page label for the current orientation and restarts its 5000 ms hide countdown.
     * Removing the earlier post first means repeated calls push the hide back instead of stacking
     * several hides. Nothing happens while videoView.g reports true.
     */
    private void scheduleHideTitle() {
        if (!videoView.g()) {
            TextView pageView = fullScreen ? landscapePageText : pageText;
            pageView.removeCallbacks(hideTitleTask);
            pageView.setVisibility(View.VISIBLE);
            pageView.postDelayed(hideTitleTask, 5000L);
        }
    }

    /**
     * Shows the page label and, in full screen, all landscape bars. Each call also restarts the
     * auto-hide timeout through setControlsVisible.
     */
    private void showControls() {
        scheduleHideTitle();
        if (fullScreen) {
            landscapeTopLayout.setVisibility(View.VISIBLE);
            landscapeRightLayout.setVisibility(View.VISIBLE);
            horizontalToolBar.setVisibility(View.VISIBLE);
            landscapeLeftLayout.setVisibility(View.VISIBLE);
            int lastID = videoView.getSelectedWinID();
            al camera = videoView.k(lastID);
            // The speed button is offered for cloud records, and for device records only when the
            // source supports speed change. The && binds tighter than the ||, giving cloud ||
            // (device && speed support).
            updateSpeedButton(camera != null && (camera instanceof CloudRecordCamera
                    || camera instanceof DevRecordCamera && camera.isSupportSpeedChange()), true);
            boolean isPtz = videoView.c(lastID, "PTZ_BTN_STATE");
            int controlState = videoView.a(lastID, "MEDIA_CONTROLLER_STATE");
            if (fullScreen) {
                // The rudder is shown only outside record state 1 and only while the window's PTZ
                // flag is set.
                getRudderView().setVisibility(controlState == 1 || !isPtz ? View.GONE : View.VISIBLE);
            }
        }
        setControlsVisible(true, true);
    }

    private boolean isControlsShown() {
        return (fullScreen ? landscapePageText : pageText).isShown();
    }

    /**
     * Hides the landscape bars and both page labels. The top bar becomes INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    private void hideControls() {
        landscapeTopLayout.setVisibility(View.INVISIBLE);
        landscapeRightLayout.setVisibility(View.GONE);
        landscapeLeftLayout.setVisibility(View.GONE);
        DHChannel channel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        DHDevice device = (DHDevice) videoView.d(videoView.getSelectedWinID(), "deviceInfo");
        boolean hasSiren = MediaPlayFuncSupportUtils.hasSirenAbility(channel, device);
        boolean hasLight = MediaPlayFuncSupportUtils.hasLightAbility(channel, device);
        // keep the right toolbar while the "more" panel is open
        if ((hasSiren || hasLight) && landscapeMoreButton.isSelected() && landscapeMoreButton.getVisibility() == View.VISIBLE) {
            landscapeRightLayout.setVisibility(View.VISIBLE);
        }
        horizontalToolBar.setVisibility(View.GONE);
        landscapePageText.setVisibility(View.GONE);
        pageText.setVisibility(View.GONE);
    }

    /**
     * Returns MediaPlayFuncSupportUtils.isSupportSiren for the selected window's channel and
     * device. onRequestPassword uses the result to decide whether to show the guide for
     * R.id.rl_siren.
     */
    private boolean isPtzSupported() {
        return MediaPlayFuncSupportUtils.isSupportSiren((DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo"),
                (DHDevice) videoView.d(videoView.getSelectedWinID(), "deviceInfo"));
    }

    /**
     * Builds the record popup while an activity is attached, so later calls to getPopupWindow find
     * it ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        getPopupWindow();
    }

    /**
     * Shows the third right title icon only when all of the following hold: the human strategy is
     * "using" or "expired"; the channel is not shared or has the videoRecord function; the channel
     * has TimingGraphics ability; and the OEM config supports it. Otherwise the icon is hidden.
     */
    public void updateTimingGraphicsVisibility() {
        DHChannel channel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (channel != null && channel.getHumanStrategyStatus() != null
                && (channel.getHumanStrategyStatus().equals(DHChannel.HumanStrategyStatus.using.name())
                || channel.getHumanStrategyStatus().equals(DHChannel.HumanStrategyStatus.expired.name()))
                && (!channel.isShared() || DeviceStateChecker.hasFunction(channel, DHDevice.Function.videoRecord.name()))
                && channel.hasAbilityInDevice("TimingGraphics") && OemConfig.getInstance().isSupportTimingGraphics()) {
            getTitleView().setVisibleRight3(View.VISIBLE);
        } else {
            getTitleView().setVisibleRight3(View.GONE);
        }
    }

    /**
     * Applies the starting orientation (2 is Configuration.ORIENTATION_LANDSCAPE) before loading
     * channels, so the first layout matches the screen. An argument array of UUIDs is loaded on a
     * new thread, while a single UUID is loaded on the calling thread. Feature guide 0 is
     * requested last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isAdded()) {
            return;
        }
        fullScreen = getResources().getConfiguration().orientation == 2;
        applyOrientation(getResources().getConfiguration());
        resetSelection();
        if (channelUuids.size() == 1) {
            pageText.setText("1/1");
            landscapePageText.setText("1/1");
        }
        if (getArguments() != null && getArguments().containsKey("CHANNEL_UUID_ARRAY")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaLivePreviewFragment.this.loadChannels(MediaLivePreviewFragment.this.channelUuids);
                }
            }).start();
        } else {
            loadChannels(channelUuids);
        }
        showGuideFor(0);
    }

    /**
     * Asks the presenter for the guide of a feature, which is either 0 or a view id. The method is
     * synchronized on the fragment, the same monitor as getPopupWindow, so the two calls never
     * overlap.
     */
    private synchronized void showGuideFor(int feature) {
        ((PreviewPresenter) getPlayPresenter()).showFeatureGuide(channelUuids, feature);
    }

    /**
     * Returns null until the content view exists, instead of failing.
     */
    @Override
    public View findViewById2(int id) {
        if (getContentView() == null) {
            return null;
        }
        return getContentView().findViewById(id);
    }

    private CommonTitle getTitleView() {
        return getTitleBar();
    }

    /**
     * Switches the chrome for orientation 1 (portrait) or any other value (landscape). In portrait
     * the PTZ flag is cleared unless the window is in PTZ state 2, so the PTZ layout survives
     * rotation. In landscape the rudder follows the stored PTZ_BTN_STATE, except in record state
     * 1. The seek bar is then re-parented and open popups are closed.
     */
    private void applyOrientation(Configuration configuration) {
        int winId = videoView.getSelectedWinID();
        int controlState = videoView.a(winId, "MEDIA_CONTROLLER_STATE");
        if (configuration.orientation == 1) {
            getTitleView().setVisibility(View.VISIBLE);
            verticalToolBar.setVisibility(View.VISIBLE);
            mediaControlLayout.setVisibility(View.VISIBLE);
            ClickUtils.exitFullScreen(getActivity());
            hideLandscapeControls();
            if (controlState != 2) {
                updatePtzVisibility(winId, false);
            }
        } else {
            ClickUtils.enterFullScreen(getActivity());
            getTitleView().setVisibility(View.GONE);
            verticalToolBar.setVisibility(View.GONE);
            mediaControlLayout.setVisibility(View.GONE);
            boolean isPtz = videoView.c(winId, "PTZ_BTN_STATE");
            updatePtzVisibility(winId, isPtz);
            getRudderView().setVisibility(controlState == 1 || !isPtz ? View.GONE : View.VISIBLE);
        }
        applyPanelLayout(configuration);
        dismissPopups(configuration);
    }

    /**
     * Chooses the seek bar size and parent for the orientation. Portrait uses match_parent (-1)
     * and puts the bar in searchTimeBarLayout. Landscape uses three fifths of the screen width and
     * puts it in the toolbar's seek bar group; a 2400 px wide screen gives 2400 * 3 / 5 = 1440 px.
     */
    private void applyPanelLayout(Configuration configuration) {
        if (!isAdded()) {
            return;
        }
        if (configuration.orientation == 1) {
            linearLayoutParams.width = -1;
            linearLayoutParams.height = -1;
            swapSeekBarParent(horizontalToolBar.getDataSeekBar(), searchTimeBarLayout);
        } else {
            linearLayoutParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 5;
            linearLayoutParams.height = -1;
            swapSeekBarParent(searchTimeBarLayout, horizontalToolBar.getDataSeekBar());
        }
    }

    /**
     * Moves dateSeekBar to toGroup after 50 ms and gives up if the fragment has been detached by
     * then. Both groups are emptied first, because a view with a parent cannot be added to another
     * group. Any other children of either group are removed as well.
     */
    private void swapSeekBarParent(final ViewGroup fromGroup, final ViewGroup toGroup) {
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MediaLivePreviewFragment.this.isAdded()) {
                    return;
                }
                if (MediaLivePreviewFragment.this.dateSeekBar != null) {
                    fromGroup.removeAllViews();
                    toGroup.removeAllViews();
                    MediaLivePreviewFragment.this.dateSeekBar.setLayoutParams(MediaLivePreviewFragment.this.linearLayoutParams);
                    toGroup.addView(MediaLivePreviewFragment.this.dateSeekBar);
                }
            }
        }, 50L);
    }

    /**
     * Passes the fragment arguments along with the UUIDs so the presenter can read its start
     * options from them.
     */
    private void loadChannels(List<String> uuids) {
        ((PreviewPresenter) getPlayPresenter()).loadChannels(uuids, getArguments());
    }

    /**
     * Entry point for the base fragment's view binding.
     */
    @Override
    public void initSubViews(View root) {
        bindViews(root);
    }

    /**
     * Finds every view, wires the listeners and sets up the first page label and the rudder. It
     * needs videoView and channelUuids to be ready, because it reads both.
     */
    private void bindViews(View root) {
        bottomButtonLayout = (FunctionGridLayout) root.findViewById(R.id.bottom_btn_layout);
        bottomButtonLayout.setRowCount(1);
        landscapeTopLayout = (RelativeLayout) root.findViewById(R.id.live_preview_landscape_top_toolbar_layout);
        landscapeRightLayout = (RelativeLayout) root.findViewById(R.id.live_preview_landscape_right_toolbar_layout);
        landscapeLeftLayout = (RelativeLayout) root.findViewById(R.id.live_preview_landscape_left_toolbar_layout);
        speedChangeButton = (ImageView) root.findViewById(R.id.iv_landscape_speed_change);
        landscapeRecordButton = (ImageView) root.findViewById(R.id.iv_landscape_record_tab);
        fourScreenButton = (ImageView) root.findViewById(R.id.iv_landscape_fourscreen);
        lockButton = (ImageView) root.findViewById(R.id.iv_landscape_lock);
        zoomSeekBarLayout = (LinearLayout) root.findViewById(R.id.landscape_zoom_seek_bar_ll);
        landscapeMoreButton = (ImageView) root.findViewById(R.id.iv_landscape_more);
        landscapeSirenButton = (ImageView) root.findViewById(R.id.iv_landscape_siren);
        landscapeSirenCountDownText = (TextView) root.findViewById(R.id.tv_landscape_siren_count_down);
        landscapeWhiteLightButton = (ImageView) root.findViewById(R.id.iv_landscape_white_light);
        pageText = (TextView) root.findViewById(R.id.tv_page);
        rudder = (Rudder) root.findViewById(R.id.rudder);
        landscapePageText = (TextView) root.findViewById(R.id.tv_landscape_page);
        landscapeTitleText = (TextView) root.findViewById(R.id.tv_landscape_title);
        deleteViewLayout = (LinearLayout) root.findViewById(R.id.delete_view_ll);
        verticalToolBar = (VerticalToolBar) root.findViewById(R.id.vertical_tool_bar);
        horizontalToolBar = (HorizontalToolBar) root.findViewById(R.id.live_preview_landscape_bottom_toolbar_layout);
        mediaControlLayout = (RelativeLayout) root.findViewById(R.id.media_control);
        middleButtonLayout = (FunctionGridLayout) root.findViewById(R.id.middle_btn_layout);
        captureButton = (ImageViewWithTextLabelLayout) root.findViewById(R.id.tv_capture);
        talkButton = (ImageViewWithTextLabelLayout) root.findViewById(R.id.tv_talk);
        recordButton = (ImageViewWithTextLabelLayout) root.findViewById(R.id.tv_record);
        thumbImage = (ThumbImageView) root.findViewById(R.id.iv_thumb_img);
        ImageView backToLiveButton = (ImageView) root.findViewById(R.id.iv_back_to_live);
        ImageView alarmRecordButton = (ImageView) root.findViewById(R.id.iv_go_to_alarm_record);
        cloudRecordTab = (RelativeLayout) root.findViewById(R.id.rl_go_to_cloud_record);
        deviceRecordTab = (RelativeLayout) root.findViewById(R.id.rl_go_to_device_record);
        ptzButton = (ImageViewWithTextLabelLayout) root.findViewById(R.id.iv_ptz_btn);
        pageContainer = (FrameLayout) root.findViewById(R.id.view_page_container);
        continueAlarmLayout = (LinearLayout) root.findViewById(R.id.ll_go_to_continue_alarm_record);
        continueAlarmText = (TextView) root.findViewById(R.id.tv_go_to_continue_alarm_record);
        continueRecordScroll = (ScrollView) root.findViewById(R.id.live_preview_vertical_continue_record_layout);
        dateText = (TextView) root.findViewById(R.id.tv_date);
        playerTimeText = (TextView) root.findViewById(R.id.tv_record_player_time);
        searchTimeBarLayout = (LinearLayout) root.findViewById(R.id.ll_record_search_time_bar_layout);
        alarmPicList = (RecyclerView) root.findViewById(R.id.rv_alarm_pic);
        ImageView landscapeBackButton = (ImageView) root.findViewById(R.id.iv_landscape_preview_back);
        ImageView lastDayButton = (ImageView) root.findViewById(R.id.iv_last_day_record_video);
        nextDayButton = (ImageView) root.findViewById(R.id.iv_next_day_record_video);
        sirenButton = (ImageViewWithTextLabelLayout) root.findViewById(R.id.iv_siren);
        sirenLayout = (RelativeLayout) root.findViewById(R.id.rl_siren);
        sirenCountDownText = (TextView) root.findViewById(R.id.tv_siren_count_down);
        whiteLightButton = (ImageViewWithTextLabelLayout) root.findViewById(R.id.iv_white_light);
        // Views whose clicks go through onClick. An id missing from the layout yields null, and
        // setClickListeners skips null entries.
        View[] views = new View[22];
        views[0] = talkButton;
        views[1] = captureButton;
        views[2] = recordButton;
        views[3] = landscapeBackButton;
        views[4] = landscapeMoreButton;
        views[5] = landscapeSirenButton;
        views[6] = landscapeWhiteLightButton;
        views[7] = fourScreenButton;
        views[8] = landscapeRecordButton;
        views[9] = lockButton;
        views[10] = speedChangeButton;
        views[11] = ptzButton;
        views[12] = dateText;
        views[13] = continueAlarmText;
        views[14] = backToLiveButton;
        views[15] = cloudRecordTab;
        views[16] = deviceRecordTab;
        views[17] = lastDayButton;
        views[18] = nextDayButton;
        views[19] = alarmRecordButton;
        views[20] = sirenButton;
        views[21] = whiteLightButton;
        setClickListeners(views);
        horizontalToolBar.setToolBarControl(this);
        verticalToolBar.setToolBarListener(this);
        setPreviewButtons(false, false, false);
        ptzButton.setEnabled(false);
        thumbImage.hide();
        thumbImage.setThumbImageOnClickListener(this);
        // More than one UUID starts in four-split mode, and the landscape four-screen button shows
        // that state.
        verticalToolBar.setFourSplite(channelUuids.size() != 1);
        fourScreenButton.setSelected(channelUuids.size() != 1);
        // At most 128 channels count toward paging. When videoView.a() is false, four windows fill
        // a page: 9 channels give (9 - 1) / 4 + 1 = 3 pages, 4 give 1 page, and an empty list
        // gives (0 - 1) / 4 + 1 = 1 page, because Java integer division truncates toward zero.
        int totalChannelSize = channelUuids.size() > 128 ? 128 : channelUuids.size();
        int totalPageSize = !videoView.a() ? (totalChannelSize - 1) / 4 + 1 : totalChannelSize;
        String pageStr = "1/" + totalPageSize;
        pageText.setText(pageStr);
        landscapePageText.setText(pageStr);
        // Hides both page labels. It holds the fragment weakly, so the posted task does not keep
        // the fragment reachable.
        hideTitleTask = new HideViewsTask(this, pageText, landscapePageText);
        scheduleHideTitle();
        LinearLayoutManager layoutManager = new LinearLayoutManager(alarmPicList.getContext().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        alarmPicList.setLayoutManager(layoutManager);
        // Sizes the alarm-picture row as 2/7 of the screen width at a 16:9 ratio, plus the list's
        // top margin and 2 px. The sum is evaluated left to right with integer division: 1080 px
        // gives 1080 * 2 / 7 = 308, then 308 * 9 / 16 = 173, then 173 + margin + 2.
        ViewGroup.LayoutParams lp = ((ViewGroup) alarmPicList.getParent()).getLayoutParams();
        RelativeLayout.LayoutParams alarmLayoutParams = (RelativeLayout.LayoutParams) alarmPicList.getLayoutParams();
        // When the list has no layout params, a 10 dp margin is assumed.
        int topMargin = alarmLayoutParams == null ? ClickUtils.dp2px(alarmPicList.getContext(), 10.0F) : alarmLayoutParams.topMargin;
        lp.height = alarmPicList.getResources().getDisplayMetrics().widthPixels * 2 / 7 * 9 / 16 + topMargin + 2;
        ((ViewGroup) alarmPicList.getParent()).setLayoutParams(lp);
        // Built here, after videoView exists, so the share controller can bind to it and to the
        // title bar.
        shareController = new ShareController(this, this, videoView, getTitleView(), getVideoController(), getHandler());
        // INVISIBLE keeps the alarm button's space in the layout when the config does not support
        // alarm records.
        alarmRecordButton.setVisibility(UnifiedApi.getConfigProvider().isSupportAlarmRecord() ? View.VISIBLE : View.INVISIBLE);
        rudder.setRudderListener(new Rudder.RudderListener() {
            @Override
            public void onTouchStart() {
                // Auto-hide is paused during a drag so the controls stay up while the user steers.
                PlayDialogHelper.setAutoHideEnabled(MediaLivePreviewFragment.this.getHandler(), false);
                MediaLivePreviewFragment.this.resetPtzState();
            }

            @Override
            public void onDirectionChanged(Direction direction) {
                // Finger released from a direction: a short Stop is sent for the last direction
                // and the state is cleared. A new direction starts a long Move. Repeating the
                // current direction sends nothing.
                if (direction == null && MediaLivePreviewFragment.this.ptzDirection != null) {
                    MediaLivePreviewFragment.this.sendPtzCommand(MediaLivePreviewFragment.this.ptzDirection, PtzReqParams.Duration.Short, true);
                    MediaLivePreviewFragment.this.ptzDirection = null;
                } else if (direction != MediaLivePreviewFragment.this.ptzDirection) {
                    MediaLivePreviewFragment.this.ptzDirection = direction;
                    MediaLivePreviewFragment.this.sendPtzCommand(MediaLivePreviewFragment.this.ptzDirection, PtzReqParams.Duration.Long, false);
                }
            }

            @Override
            public void onDirectionClick(Direction direction) {
                // A tap on a direction sends a single short Move, with no stop afterwards.
                MediaLivePreviewFragment.this.sendPtzCommand(direction, PtzReqParams.Duration.Short, false);
            }

            @Override
            public void onTouchEnd() {
                // Clears the selection and re-enables auto-hide, undoing onTouchStart.
                MediaLivePreviewFragment.this.resetSelection();
                PlayDialogHelper.setAutoHideEnabled(MediaLivePreviewFragment.this.getHandler(), true);
            }
        });
        // Applied last, so the OEM rule overrides any visibility set above.
        hideRecordTabsIfNoOem();
    }

    /**
     * Hides both record tabs and the landscape record button when the OEM config has no record
     * support.
     */
    private void hideRecordTabsIfNoOem() {
        if (!OemConfig.getInstance().isSupportRecord()) {
            cloudRecordTab.setVisibility(View.GONE);
            deviceRecordTab.setVisibility(View.GONE);
            landscapeRecordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 101 turns absolute display on; any other mode turns it off.
     */
    @Override
    public void onDisplayModeSelected(int displayMode) {
        UnifiedApi.getAppProvider().setAbsoluteDisplay(101 == displayMode);
    }

    /**
     * Lets the presenter pick the record at index from recordManager. onRecordPlayStarted then
     * plays it.
     */
    @Override
    public void selectRecordInfo(int index) {
        recordInfo = ((PreviewPresenter) getPlayPresenter()).findRecordInfo(index, recordManager);
    }

    /**
     * Marks record play as enabled but inactive, then plays the chosen record from its own start
     * time in the window that just started.
     */
    @Override
    public void onRecordPlayStarted(int winId) {
        super.onRecordPlayStarted(winId);
        setToolbarState(new boolean[]{true, false});
        if (recordInfo == null) {
            return;
        }
        playRecordInWindow(recordInfo, recordInfo.getStartTime(), winId);
    }

    /**
     * Captures the selected window now, so a later change of selection does not redirect the
     * record. When a handler exists, the source is built and stored 10 ms later; otherwise it
     * happens at once.
     */
    private void playRecordAtTime(final RecordInfo info, final long offsetTime, final String shareStatus) {
        final int selectedWinId = videoView.getSelectedWinID();
        if (getHandler() == null) {
            saveRecordSource(selectedWinId, RecordCameraFactory.createDevRecordCamera(info, offsetTime, shareStatus), info);
        } else {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DevRecordCamera recordCamera = RecordCameraFactory.createDevRecordCamera(info, offsetTime, shareStatus);
                    MediaLivePreviewFragment.this.saveRecordSource(selectedWinId, recordCamera, info);
                }
            }, 10L);
        }
    }

    /**
     * Stores the record info on the window before handing the source to videoView.c. backToLive
     * passes null info when it restores live view.
     */
    public void saveRecordSource(int winId, LCPlaySource source, RecordInfo info) {
        videoView.a(winId, "recordinfo", info);
        videoView.c(winId, source);
    }

    /**
     * Uses the title bar inside the fragment's own layout.
     */
    @Override
    protected CommonTitle createTitleBar(View contentView) {
        return (CommonTitle) contentView.findViewById(R.id.common_title);
    }

    /**
     * Sets the back, settings, share and timing-graphics icons. 8388611 is Gravity.START, which
     * puts the title at the leading edge. With hideTitle the three right icons are hidden;
     * updateTimingGraphicsVisibility can show the third one again later.
     */
    @Override
    protected void bindTitleListener(CommonTitle titleBar) {
        super.bindTitleListener(titleBar);
        this.commonTitle = titleBar;
        titleBar.initView(R.drawable.common_image_nav_back, R.drawable.play_module_common_title_setting_selector,
                R.string.play_module_media_play_live_preview_title);
        titleBar.setIconRight2(R.drawable.play_module_common_title_share_selector);
        titleBar.setIconRight3(R.drawable.play_module_common_title_aihuman);
        titleBar.setVisibleBottom(View.GONE);
        titleBar.setTitleGravity(8388611);
        if (hideTitle) {
            titleBar.setVisibleRight(View.GONE);
            titleBar.setVisibleRight2(View.GONE);
            titleBar.setVisibleRight3(View.GONE);
        }
    }

    /**
     * Inflates without a parent. dateSeekBar is created only once, so it survives view recreation
     * and keeps its state.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.play_module_fragment_media_live_preview_layout, null);
        if (dateSeekBar == null && getActivity() != null) {
            dateSeekBar = new DateSeekBar(getActivity());
            // OEM type 1 gets its own thumb, scale and fill colors.
            if (UnifiedApi.getAppProvider().getOemType() == 1) {
                dateSeekBar.setThumbColor(getActivity().getResources().getColor(R.color.c10));
                dateSeekBar.setScaleTextColor(getActivity().getResources().getColor(R.color.c52));
                // The 0x80ffffff mask keeps the RGB bits and only the top bit of alpha. An opaque
                // color (alpha 0xFF) becomes alpha 0x80, about half transparent.
                dateSeekBar.setScaleColor(getActivity().getResources().getColor(R.color.c52) & 0x80ffffff);
                dateSeekBar.setFillColor(getActivity().getResources().getColor(R.color.c54));
            }
        }
        return root;
    }

    /**
     * Refreshes the cover of any window whose state changed. The toolbar updates that follow apply
     * only to the selected window.
     */
    @Override
    public void onPlayStateChanged(int winId) {
        super.onPlayStateChanged(winId);
        ((VideoPlayerPresenter) videoController).refreshCover(winId);
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        if (PlayState.PAUSE == videoView.j(winId)) {
            // On pause, calls videoView.s when videoView.l is true for the window. videoView.l is
            // the same check that onRecordToggled uses to choose its started branch.
            if (videoView.l(winId)) {
                videoView.s(winId);
            }
            verticalToolBar.setRecordPlay(false);
            recordButton.setEnabled(false);
            horizontalToolBar.setRecordPlay(false);
            horizontalToolBar.setRecordEnable(false);
        } else if (PlayState.PLAYING == videoView.j(winId)) {
            int playSpeed = videoView.A(winId);
            al currentCamera = videoView.k(winId);
            boolean isRecordVideo = currentCamera != null && currentCamera instanceof CloudRecordCamera;
            verticalToolBar.setRecordPlay(true);
            horizontalToolBar.setRecordPlay(true);
            // Recording is allowed when the source is neither a cloud record nor speed-capable, or
            // when speed is 1. A cloud record at speed 2 gives false, and the same record at speed
            // 1 gives true.
            recordButton.setEnabled(!isRecordVideo && !currentCamera.isSupportSpeedChange() || playSpeed == 1);
            horizontalToolBar.setRecordEnable(!isRecordVideo && !currentCamera.isSupportSpeedChange() || playSpeed == 1);
        }
    }

    /**
     * Uses the LCVideoView from the fragment layout.
     */
    @Override
    protected LCVideoView createVideoView(View root) {
        return (LCVideoView) root.findViewById(R.id.video_view);
    }

    /**
     * The last argument is true only for single-channel mode.
     */
    @Override
    protected void bindVideoView(LCVideoView videoView) {
        ((PreviewPresenter) getPlayPresenter()).init(videoView, this, false, channelUuids.size() == 1);
    }

    /**
     * The cover shows no definition, speed or sound controls; those live in the toolbars here.
     */
    protected PlaybackPresenter createMediaPresenter(LCVideoView mediaView) {
        return new VideoPlayerPresenter(mediaView, this, this,
                new CoverPresenter.Builder().setShowDefinition(false).setShowSpeed(false).setShowSound(false)
                        .setActivity(getActivity()).build());
    }

    /**
     * The presenter is tagged with this class's simple name.
     */
    @Override
    protected BasePlayPresenter createPresenter() {
        return new LivePreviewPresenter(this, getClass().getSimpleName());
    }

    /**
     * Exposes the base fragment's video controller through this interface.
     */
    @Override
    public s getPlaybackControls() {
        return getVideoController();
    }

    /**
     * Maps toolbar item ids to actions after restarting the control auto-hide. In portrait,
     * setControlsVisible(false, true) does nothing. Id 12 and unknown ids are ignored.
     */
    @Override
    public void onToolbarClick(View view, int itemId) {
        setControlsVisible(false, true);
        switch (itemId) {
            case 0:
                switchFourScreenFrames();
                break;
            case 1:
                switchStreamType();
                break;
            case 2:
                UnifiedApi.getStatisticsProvider().onEvent("A03_realPlay_fullScreen_switch", "A03_realPlay_fullScreen_switch");
                switchToLandscape();
                break;
            case 3:
                toggleSound();
                break;
            case 4:
                togglePtz();
                break;
            case 5:
                // Talk needs RECORD_AUDIO and starts only from the grant callback.
                commonHelper2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        MediaLivePreviewFragment.this.toggleTalk();
                    }
                });
                break;
            // Recording needs both storage permissions. When they are missing, they are requested
            // and recording starts from the grant callback instead.
            case 6:
                if (commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        && commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    toggleRecording();
                    break;
                }
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        MediaLivePreviewFragment.this.toggleRecording();
                    }
                });
                return;
            case 7:
                if (commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                        && commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    takeSnapshot();
                    break;
                }
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        MediaLivePreviewFragment.this.takeSnapshot();
                    }
                });
                return;
            // Play/pause for the selected window. A playing window is paused with videoView.h and
            // reported. Otherwise the user-stop flag is cleared before the current source plays
            // again.
            case 8: {
                int winId = videoView.getSelectedWinID();
                if (videoView.j(winId) == PlayState.PLAYING) {
                    videoView.h(winId);
                    DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
                    if (dhChannel == null) {
                        // With no channel bound, the report is skipped; the pause has already been
                        // sent.
                        return;
                    }
                    PlayReport.reportPause(dhChannel, "scReal", "clickPause", "videoLog",
                            UnifiedApi.getAccountProvider().getUserId(), fullScreen ? "a02" : "a01", getContext());
                    break;
                }
                videoView.a(winId, "lc.player.property.STOP_BY_USER", false);
                playCurrentSource(winId, videoView.k(winId));
                DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
                if (dhChannel == null) {
                    return;
                }
                PlayReport.reportPlay(dhChannel, "scReal", "clickPlay", "videoLog",
                        UnifiedApi.getAccountProvider().getUserId(), fullScreen ? "a02" : "a01", videoView.getContext());
                break;
            }
            // Non-live sources open the playback list. A live window is paused when playing,
            // otherwise restarted the same way as item 8, but without a report.
            case 9: {
                int winId = videoView.getSelectedWinID();
                al camera = videoView.k(winId);
                if (camera != null && !(camera instanceof LCChannel)) {
                    openPlaybackList();
                    break;
                }
                if (videoView.j(winId) == PlayState.PLAYING) {
                    videoView.h(winId);
                    break;
                }
                videoView.a(winId, "lc.player.property.STOP_BY_USER", false);
                playCurrentSource(winId, camera);
                break;
            }
            case 10:
                openContinueRecord();
                break;
            case 11:
                backToLive();
                break;
            case 13:
                onSpeedToggle();
                break;
            default:
                break;
        }
    }

    /**
     * Lets the presenter step to the next play speed.
     */
    private void onSpeedToggle() {
        ((PreviewPresenter) getPlayPresenter()).switchPlaySpeed();
    }

    /**
     * Lets the presenter show or hide record playback.
     */
    private void openPlaybackList() {
        ((PreviewPresenter) getPlayPresenter()).toggleRecordPlay();
    }

    /**
     * Forwards a numeric play action for one window to the presenter, with its last flag set to
     * false.
     */
    private void performPlayAction(int action, int winId) {
        ((PreviewPresenter) getPlayPresenter()).performPlayAction(action, winId, false);
    }

    /**
     * Skips null views, so ids missing from the layout are harmless.
     */
    private void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Handles clicks by view id. Every early return calls trackViewOnClick, just as the final line
     * does, so each click is tracked exactly once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        LogUtils.d("cacheLog javassist", "_", getClass().getSimpleName(), Long.valueOf(Thread.currentThread().getId()),
                "onClick ", view.getTag());
        int id = view.getId();
        if (id == R.id.tv_talk) {
            commonHelper2.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    MediaLivePreviewFragment.this.toggleTalk();
                }
            });
        } else if (id == R.id.tv_capture) {
            // Snapshot needs both storage permissions. Without them it runs from the grant
            // callback instead.
            if (!commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    || !commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        MediaLivePreviewFragment.this.takeSnapshot();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            takeSnapshot();
        } else if (id == R.id.tv_record) {
            if (!commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                    || !commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        MediaLivePreviewFragment.this.toggleRecording();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            toggleRecording();
        } else if (id == R.id.iv_landscape_preview_back) {
            exitFullScreen();
        } else if (id == R.id.iv_landscape_fourscreen) {
            toggleFourScreen();
        } else if (id == R.id.iv_landscape_lock) {
            toggleLock();
        } else if (id == R.id.iv_ptz_btn) {
            // Fast repeated taps on PTZ are ignored, so PTZ is not opened and closed by one double
            // tap.
            if (ClickUtils.isFastDoubleClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            togglePtz();
        } else if (id == R.id.tv_go_to_continue_alarm_record) {
            openContinueRecord();
        } else if (id == R.id.iv_back_to_live) {
            backToLive();
        } else if (id == R.id.iv_last_day_record_video) {
            previousDayRecord();
        } else if (id == R.id.iv_next_day_record_video) {
            nextDayRecord();
        } else if (id == R.id.iv_go_to_alarm_record) {
            openAlarmRecord();
        } else if (id == R.id.tv_date) {
            onDateClick();
        } else if (id == R.id.rl_go_to_cloud_record) {
            // videoView.b is called with the current window and 1 before the cloud tab opens.
            videoView.b(currentWinId, 1);
            openRecordTab(true);
        } else if (id == R.id.rl_go_to_device_record) {
            videoView.b(currentWinId, 1);
            openRecordTab(false);
        } else if (id == R.id.iv_landscape_record_tab) {
            setControlsVisible(false, true);
            videoView.b(currentWinId, 1);
            // The landscape record button is selected while cloud records show (see loadRecords),
            // so a tap switches to the other source: selected opens device records, unselected
            // opens cloud.
            openRecordTab(!landscapeRecordButton.isSelected());
        } else if (id == R.id.iv_siren && deviceFunctionController != null) {
            setControlsVisible(false, true);
            deviceFunctionController.onSirenClick(!sirenButton.isSelected());
        } else if (id == R.id.iv_white_light && deviceFunctionController != null) {
            setControlsVisible(false, true);
            deviceFunctionController.onWhiteLightClick(!whiteLightButton.isSelected());
        } else if (id == R.id.iv_landscape_more && deviceFunctionController != null) {
            setControlsVisible(false, true);
            deviceFunctionController.showMore();
        } else if (id == R.id.iv_landscape_siren && deviceFunctionController != null) {
            setControlsVisible(false, true);
            deviceFunctionController.onSirenClick(!landscapeSirenButton.isSelected());
        } else if (id == R.id.iv_landscape_white_light && deviceFunctionController != null) {
            setControlsVisible(false, true);
            deviceFunctionController.onWhiteLightClick(!landscapeWhiteLightButton.isSelected());
        } else if (id == R.id.iv_landscape_speed_change) {
            setControlsVisible(false, true);
            onSpeedToggle();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Reports which tab was chosen, then loads that source for the selected window's calendar with
     * play time 0. When no channel is bound, it returns before loading anything. refreshRecordDate
     * skips the load when the same channel and type are already shown.
     */
    private void openRecordTab(boolean publicCloud) {
        RecordInfo.RecordType recordType = publicCloud ? RecordInfo.RecordType.PublicCloud : RecordInfo.RecordType.DeviceLocal;
        if (recordType == RecordInfo.RecordType.PublicCloud) {
            DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
            if (dhChannel == null) {
                return;
            }
            PlayReport.reportCloudRecord(dhChannel, "scReal", "clickCR", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), "", getContext());
        } else {
            DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
            if (dhChannel == null) {
                return;
            }
            PlayReport.reportLocalRecord("", dhChannel, "scReal", "clickLR", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), getContext());
        }
        refreshRecordDate(getRecordCalendar(videoView.getSelectedWinID()), 0L, videoView.getSelectedWinID(), recordType, false);
    }

    /**
     * Opens the record calendar at the fragment's default day.
     */
    private void onDateClick() {
        ((PreviewPresenter) getPlayPresenter()).openRecordCalendar(calendar);
    }

    /**
     * Registers the fragment with TalkManager for the selected window and prepares talk. If the
     * source's reuse support is 1 and the window is STOPPED, it only sets WAIT_PREVIEW.
     * onRequestPassword finishes the call once that window plays. Otherwise the call to
     * videoView.a runs at once, with the multi-device and full-duplex flags from the channel and
     * device fields.
     */
    private void takeSnapshotPrepare() {
        int winId = videoView.getSelectedWinID();
        TalkManager.getInstance().register(getActivity(), this, winId);
        al camera = videoView.k(winId);
        if (camera != null && camera.isReuseSupport() == 1 && PlayState.STOPPED == videoView.j(winId)) {
            videoView.a(winId, "WAIT_PREVIEW", true);
        } else {
            videoView.a(winId, "WAIT_PREVIEW", false);
            videoView.a(winId, device != null && device.isMultiDevice(),
                    MediaPlayFuncSupportUtils.isSupportFullDuplex(channel, device), false);
        }
    }

    /**
     * Ends talk when videoView.r reports it on for the selected window (the same check
     * updateTalkButton uses to select the talk button). Otherwise it starts talk. Both the
     * window's channel and device are required.
     */
    private void toggleTalk() {
        UnifiedApi.getStatisticsProvider().onEvent("A11_realPlay_talk;", "A11_realPlay_talk;");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int selectedWinId = videoView.getSelectedWinID();
        DHChannel channel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        DHDevice device = (DHDevice) videoView.d(selectedWinId, "deviceInfo");
        if (channel == null || device == null) {
            return;
        }
        if (videoView.r(selectedWinId)) {
            videoView.u(selectedWinId);
            stopTalkPipe(selectedWinId);
            videoView.o();
            // Sound is re-enabled only when the channel and device fields support audio.
            if (MediaPlayFuncSupportUtils.isSupportAudio(this.channel, this.device)) {
                setSoundEnable(true);
            }
            ((VideoPlayerPresenter) videoController).hideTalkState(selectedWinId);
            talkButton.setSelected(false);
            talkButton.setEnabled(true);
            horizontalToolBar.setTalk(0);
            horizontalToolBar.setTalkEnable(true);
            showIconToast(talkButton.getResources().getString(R.string.play_module_video_close_talk),
                    R.drawable.play_module_toast_talk_off);
            PlayReport.reportTalk(channel, "scReal", "clickTalk", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), "a02", videoView.getContext());
        } else if (!channel.hasAbilityInDevice("AudioEncodeControl")
                && !DeviceStateChecker.hasAudioEncodeAbility(device, channel)) {
            canShowProgress();
        } else {
            checkAudioAndTalk(true, device, channel);
        }
    }

    /**
     * Starts talk behind a loading dialog, which onTalkResult dismisses. Talk in another window
     * that videoView.n flags is stopped first, so only one window talks at a time. The report uses
     * position "a01".
     */
    public void canShowProgress() {
        showProgressDialog(R.layout.play_module_loading_dialog_layout);
        if (videoView.n()) {
            int talkWinId = videoView.getCurTalkWinID();
            videoView.u(talkWinId);
            stopTalkPipe(talkWinId);
        }
        videoView.p();
        takeSnapshotPrepare();
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportTalk(dhChannel, "scReal", "clickTalk", "videoLog",
                UnifiedApi.getAccountProvider().getUserId(), "a01", videoView.getContext());
    }

    /**
     * The statistics event is logged before the double-click guard, so rejected taps still count.
     * The snapshot uses the selected source's device serial.
     */
    private void takeSnapshot() {
        UnifiedApi.getStatisticsProvider().onEvent("A06_realPlay_snapshot", "A06_realPlay_snapshot");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        showSnapshotSource(((com.lorreno.videoview.command.c) videoView.k(videoView.getSelectedWinID())).getDeviceSn());
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportScreenshot(dhChannel, "scReal", "clickScreenshot", "videoLog",
                UnifiedApi.getAccountProvider().getUserId(), "a02", getContext());
    }

    /**
     * Starts or stops recording for the selected source's device serial, then reports it. If
     * videoView.l is false afterwards, "a01" is reported only when isRecordAllowed holds;
     * otherwise "a02" is reported.
     */
    private void toggleRecording() {
        UnifiedApi.getStatisticsProvider().onEvent("A05_realPlay_record", "A05_realPlay_record");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        startRecordFor(((com.lorreno.videoview.command.c) videoView.k(videoView.getSelectedWinID())).getDeviceSn());
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        if (!videoView.l(videoView.getSelectedWinID())) {
            if (isRecordAllowed()) {
                PlayReport.reportRecording(dhChannel, "scReal", "clickRecording", "videoLog",
                        UnifiedApi.getAccountProvider().getUserId(), "a01", getContext());
            }
        } else {
            PlayReport.reportRecording(dhChannel, "scReal", "clickRecording", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), "a02", getContext());
        }
    }

    /**
     * Cancels the stop scheduled by onPause. A window that is still playing gets videoView.b(win,
     * true), the counterpart of onPause's false. Any other window first wakes a dormant device,
     * then asks the presenter to resume.
     */
    @Override
    public void onResume() {
        if (pauseTimer != null) {
            pauseTimer.cancel();
        }
        LogUtils.i(TAG, "onResume");
        if (videoView != null && videoView.j(videoView.getSelectedWinID()) == PlayState.PLAYING) {
            videoView.b(videoView.getSelectedWinID(), true);
        } else {
            if (device != null && device.hasAbility("Dormant")) {
                UnifiedApi.getDeviceProvider().wakeUp(device.getDeviceId(), (Handler) null);
            }
            ((PreviewPresenter) getPlayPresenter()).resumePlay();
        }
        LogUtils.i("225650", "onResume" + String.valueOf(videoView));
        super.onResume();
    }

    private void playCurrentSource(int winId, al source) {
        ((PreviewPresenter) getPlayPresenter()).play(winId, source);
    }

    /**
     * When the selected window is playing, a 5000 ms timer starts that stops all playback unless
     * onResume cancels it first. A return within 5 s keeps the stream; a longer absence stops it.
     * No timer is set when the window is not playing.
     */
    @Override
    public void onPause() {
        if (videoView.j(videoView.getSelectedWinID()) == PlayState.PLAYING) {
            videoView.b(videoView.getSelectedWinID(), false);
            pauseTimer = new CountDownTimer(5000L, 5000L) {
                @Override
                public void onFinish() {
                    LogUtils.i(TAG, "onFinish");
                    ((PreviewPresenter) MediaLivePreviewFragment.this.getPlayPresenter()).stopAllPlay();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            pauseTimer.start();
        }
        LogUtils.i("225650", "onPause" + String.valueOf(videoView));
        super.onPause();
    }

    /**
     * Updates fullScreen first, because applyOrientation and hideControls read it. It then clears
     * the more button, hides the thumbnail and reports the switch; portrait reports "a02" and
     * landscape reports "a01".
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.d("back_test", "onConfigurationChanged: " + configuration);
        fullScreen = configuration.orientation == 2;
        landscapeMoreButton.setSelected(false);
        applyOrientation(configuration);
        hideControls();
        if (thumbImage != null) {
            thumbImage.hide();
        }
        if (!fullScreen) {
            DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
            if (dhChannel == null) {
                return;
            }
            PlayReport.reportScreenSwitch(dhChannel, "scReal", "clickHS", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), "a02", getContext());
        } else {
            DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
            if (dhChannel == null) {
                return;
            }
            PlayReport.reportScreenSwitch(dhChannel, "scReal", "clickHS", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), "a01", getContext());
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * Unlocks the orientation first so the switch to portrait can take effect.
     */
    private void exitFullScreen() {
        if (isOrientationLocked()) {
            toggleLock();
        }
        UnifiedApi.getStatisticsProvider().onEvent("A03_realPlay_fullScreen_switch", "A03_realPlay_fullScreen_switch");
        switchToPortrait();
    }

    /**
     * Restarts auto-hide, then toggles the window split.
     */
    private void toggleFourScreen() {
        setControlsVisible(false, true);
        switchFourScreenFrames();
    }

    /**
     * Shows controls through the handler only in full screen or when forced. showTimeout is passed
     * through to PlayDialogHelper.
     */
    @Override
    public void setControlsVisible(boolean forceShow, boolean showTimeout) {
        if (fullScreen || forceShow) {
            PlayDialogHelper.showControls(getHandler(), showTimeout);
        }
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    /**
     * Logs the switch and calls videoView.l(), which onChannelLoaded also calls to change the
     * split.
     */
    private void switchFourScreenFrames() {
        UnifiedApi.getStatisticsProvider().onEvent("A09_realPlay_switchover_frames", "A09_realPlay_switchover_frames");
        videoView.l();
    }

    /**
     * The lock icon's selected state is taken from the negated lock before the lock flips, so
     * after the call the icon matches the new lock.
     */
    private void toggleLock() {
        setControlsVisible(false, true);
        lockButton.setSelected(!isOrientationLocked());
        setOrientationLocked(!isOrientationLocked());
    }

    /**
     * Single access point for the rudder view.
     */
    private Rudder getRudderView() {
        return rudder;
    }

    /**
     * Sends a PTZ move or stop for the channel field. The previous request is cancelled. The
     * request is built as a Move and then given Stop when stop is true. Nothing is sent while no
     * channel is bound.
     */
    private void sendPtzCommand(Direction direction, PtzReqParams.Duration duration, boolean stop) {
        if (ptzCallback != null) {
            ptzCallback.cancel();
            ptzCallback = null;
        }
        ptzCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
            }
        };
        UnifiedApi.getStatisticsProvider().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");
        PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move, PlayDialogHelper.toPtzDirection(direction));
        params.setDuration(duration);
        params.setOperation(stop ? PtzReqParams.Operation.Stop : PtzReqParams.Operation.Move);
        if (channel != null) {
            UnifiedApi.getPtzProvider().control(channel.getUuid(), params, ptzCallback);
        }
    }

    /**
     * Closes PTZ when the window is in state 2 and either the screen is portrait or the panorama
     * state is the PTZ icon layout. Otherwise it opens PTZ, first checking authority when the
     * device needs it and the config enables the check. The start time is stamped first, so the
     * reported duration covers this session.
     */
    private void togglePtz() {
        ptzStartTime = System.currentTimeMillis();
        final int winId = videoView.getSelectedWinID();
        int controlState = videoView.a(winId, "MEDIA_CONTROLLER_STATE");
        int panoramaState = videoView.a(winId, "PANORAMA_VIEW_STATE");
        if (controlState == 2 && (!fullScreen || panoramaState == R.layout.play_module_ptz_icon_layout)) {
            if (controlState == 2) {
                stopPtz(winId);
                updatePtzVisibility(winId, false);
            }
        } else if (device != null && MediaPlayFuncSupportUtils.isNeedPtzAuth(device)
                && UnifiedApi.getConfigProvider().isPtzAuthEnabled()) {
            showProgressDialog(R.layout.play_module_common_progressdialog_layout);
            setProgressCancelable(true);
            if (authCallback != null) {
                authCallback.cancel();
                authCallback = null;
            }
            // The reply is dropped if the fragment is inactive or the selection moved away from
            // winId. what == 1 with Boolean true opens PTZ. what == 1 with false or a missing
            // value shows no-authority. Any other what shows the error message for arg1.
            authCallback = new MessageCallback() {
                @Override
                public void handleBusiness(Message message) {
                    MediaLivePreviewFragment.this.dismissProgress();
                    if (MediaLivePreviewFragment.this.isFragmentActive()) {
                        if (MediaLivePreviewFragment.this.videoView.getSelectedWinID() != winId) {
                            return;
                        }
                        if (message.what == 1) {
                            if (message.obj != null && message.obj instanceof Boolean
                                    ? ((Boolean) message.obj).booleanValue() : false) {
                                if (MediaLivePreviewFragment.this.fullScreen) {
                                    // In full screen, the panorama state is set before the switch,
                                    // so the panel opens in PTZ icon mode.
                                    MediaLivePreviewFragment.this.videoView.a(winId, "PANORAMA_VIEW_STATE",
                                            R.layout.play_module_ptz_icon_layout);
                                }
                                MediaLivePreviewFragment.this.switchControllerState(2, winId);
                                MediaLivePreviewFragment.this.updatePtzVisibility(winId, true);
                                if (!MediaLivePreviewFragment.this.fullScreen) {
                                    MediaLivePreviewFragment.this.showGuideFor(R.id.iv_ptz_btn);
                                }
                            } else {
                                MediaLivePreviewFragment.this.showToastRes(R.string.common_no_authority);
                            }
                        } else {
                            MediaLivePreviewFragment.this.showToastText(UnifiedApi.getAppProvider().getErrorMessage(message.arg1));
                        }
                    }
                }
            };
            DeviceAuthRequest authRequest = new DeviceAuthRequest();
            authRequest.deviceId = device.getDeviceId();
            UnifiedApi.getDeviceProvider().checkPtzAuth(authRequest, authCallback);
        } else {
            // Without an authority check, PTZ opens at once. The portrait PTZ guide is requested
            // last.
            if (fullScreen) {
                videoView.a(winId, "PANORAMA_VIEW_STATE", R.layout.play_module_ptz_icon_layout);
            }
            switchControllerState(2, winId);
            updatePtzVisibility(winId, true);
            if (!fullScreen) {
                showGuideFor(R.id.iv_ptz_btn);
            }
        }
    }

    /**
     * Zoom acts only for the selected window while it plays. Angle-shift devices zoom in 0.1 steps
     * through the panorama handler. Other devices get a short ZoomIn for "small" and ZoomOut for
     * any other value. Nothing is sent while no channel is bound.
     */
    @Override
    public void onZoomAction(int winId, String info) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        if (videoView.j(winId) != PlayState.PLAYING) {
            return;
        }
        UnifiedApi.getStatisticsProvider().onEvent("A04_realPlay_PTZ", "A04_realPlay_PTZ");
        if (channel != null) {
            if (MediaPlayFuncSupportUtils.isSupportAngleShift(channel, device)) {
                UnifiedApi.getPtzProvider().zoom(channel.getUuid(), info, 0.1, getPanoramaHandler());
            } else {
                PtzReqParams params = new PtzReqParams(PtzReqParams.Operation.Move,
                        "small".equals(info) ? PtzReqParams.Direction.ZoomIn : PtzReqParams.Direction.ZoomOut);
                params.setDuration(PtzReqParams.Duration.Short);
                UnifiedApi.getPtzProvider().control(channel.getUuid(), params, null);
            }
        }
    }

    /**
     * Returns null when no PanoramaViewFragment is attached to the page container.
     */
    private Handler getPanoramaHandler() {
        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager().findFragmentById(R.id.view_page_container);
        if (fragment != null) {
            return fragment.getZoomHandler();
        }
        return null;
    }

    /**
     * Stores the window's PTZ flag and sets the opened property only when PTZ is visible,
     * supported and has direction or angle-shift control. The toolbar PTZ state follows the flag.
     * The rudder and zoom bar are touched only in full screen.
     */
    private void updatePtzVisibility(int winId, boolean visible) {
        DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
        DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
        videoView.a(winId, "PTZ_BTN_STATE", visible);
        boolean isAngleShiftEnable = MediaPlayFuncSupportUtils.isSupportAngleShift(channel, device);
        boolean isSupportPtz = MediaPlayFuncSupportUtils.isSupportPtz(channel, device);
        boolean isFourDirection = MediaPlayFuncSupportUtils.isSupportFourDirection(channel, device);
        videoView.a(winId, "lc.player.property.PTZ_STATE_IS_OPENED",
                visible && isSupportPtz && (MediaPlayFuncSupportUtils.isSupportPtzDirection(channel, device) || isAngleShiftEnable));
        horizontalToolBar.setPTZ(visible ? 1 : 0);
        if (fullScreen) {
            getRudderView().setSupportFourDirection(isFourDirection);
            getRudderView().setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (isAngleShiftEnable) {
                    // The zoom listeners are replaced on each call. They look up the panorama
                    // fragment at click time, so they act on whatever fragment is attached then.
                    ImageView zoomAdd = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_add);
                    ImageView zoomReduce = (ImageView) zoomSeekBarLayout.findViewById(R.id.landscape_zoom_reduce);
                    zoomAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (ClickUtils.isFastDoubleClick()) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (MediaLivePreviewFragment.this.getFragmentManager() == null) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            PanoramaViewFragment fragment = (PanoramaViewFragment) MediaLivePreviewFragment.this.getFragmentManager()
                                    .findFragmentById(R.id.view_page_container);
                            if (fragment != null) {
                                fragment.zoom(true);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    zoomReduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (ClickUtils.isFastDoubleClick()) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (MediaLivePreviewFragment.this.getFragmentManager() == null) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            PanoramaViewFragment fragment = (PanoramaViewFragment) MediaLivePreviewFragment.this.getFragmentManager()
                                    .findFragmentById(R.id.view_page_container);
                            if (fragment != null) {
                                fragment.zoom(false);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // The zoom buttons stay visible but are disabled and dimmed to 30% alpha while
                    // the window is not playing.
                    zoomSeekBarLayout.setVisibility(View.VISIBLE);
                    boolean isPlaying = videoView.j(winId) == PlayState.PLAYING;
                    zoomReduce.setEnabled(isPlaying);
                    zoomReduce.setAlpha(isPlaying ? 1.0F : 0.3F);
                    zoomAdd.setEnabled(isPlaying);
                    zoomAdd.setAlpha(isPlaying ? 1.0F : 0.3F);
                } else {
                    zoomSeekBarLayout.setVisibility(View.GONE);
                }
            } else {
                zoomSeekBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the window to state 0, runs a transaction on the visible panorama fragment and
     * detaches its listener. If PTZ was opened 12,000 ms earlier, the duration is reported as
     * "12000". The transaction and report are skipped when no fragment manager exists.
     */
    private void stopPtz(int winId) {
        switchControllerState(0, winId);
        if (getFragmentManager() == null) {
            return;
        }
        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager().findFragmentById(R.id.view_page_container);
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().b(fragment).c();
            fragment.setPanoramaListener((PanoramaViewFragment.PanoramaListener) null);
        }
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportPtz(dhChannel, "scReal", "clickPtz", "videoLog", UnifiedApi.getAccountProvider().getUserId(),
                String.valueOf(System.currentTimeMillis() - ptzStartTime), getContext());
    }

    /**
     * Handles the close buttons of the panorama and PTZ panels posted on the event bus. It reports
     * the duration, then closes PTZ on the selected window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(ClickEvent event) {
        if (event == null || event.getView() == null) {
            return;
        }
        if (event.getView().getId() == R.id.iv_pano_view_close || event.getView().getId() == R.id.iv_ptz_close) {
            DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
            if (dhChannel == null) {
                return;
            }
            PlayReport.reportPtz(dhChannel, "scReal", "clickPtz", "videoLog", UnifiedApi.getAccountProvider().getUserId(),
                    String.valueOf(System.currentTimeMillis() - ptzStartTime), getContext());
            int winId = videoView.getSelectedWinID();
            stopPtz(winId);
            updatePtzVisibility(winId, false);
        }
    }

    /**
     * Wires the shared RecordManager on first use, then puts the selected window in record state
     * 1. The window's saved record type is used, or PublicCloud when none is saved. DeviceLocal is
     * forced when the OEM config lacks record support. The load is forced even when the same
     * channel and type are shown.
     */
    private void openContinueRecord() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        UnifiedApi.getStatisticsProvider().onEvent("A12_realPlay_continue_record_list", "A12_realPlay_continue_record_list");
        if (recordManager == null) {
            recordManager = RecordManager.getInstance();
            recordManager.setListener(this);
            recordManager.setDateSeekBar(dateSeekBar);
            recordManager.setTimeView(playerTimeText);
            recordManager.setAlarmListView(alarmPicList);
        }
        int curWinID = videoView.getSelectedWinID();
        switchControllerState(1, curWinID);
        RecordInfo.RecordType savedType = (RecordInfo.RecordType) videoView.d(curWinID,
                RecordInfo.RecordType.class.getSimpleName());
        RecordInfo.RecordType recordType = savedType == null ? RecordInfo.RecordType.PublicCloud : savedType;
        RecordInfo.RecordType finalType = !OemConfig.getInstance().isSupportRecord() ? RecordInfo.RecordType.DeviceLocal
                : recordType;
        refreshRecordDate(getRecordCalendar(curWinID), 0L, curWinID, finalType, true);
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportContinueRecord(dhChannel, "scReal", "clickHL", "videoLog",
                UnifiedApi.getAccountProvider().getUserId(), "", getContext());
    }

    /**
     * Keeps the record source's position in step with the seek bar, so a restart resumes where the
     * bar is. Division binds tighter than subtraction: curTime 1000 with record start 900000 gives
     * 1000 - 900 = 100. A curTime of 0 gives 0.
     */
    @Override
    public void onPlayProgress(int winId, long progress) {
        super.onPlayProgress(winId, progress);
        al source = videoView.k(winId);
        boolean isCloudPlaySource = source != null && source instanceof CloudRecordCamera;
        boolean isDevPlaySource = source != null && source instanceof DevRecordCamera;
        if (isCloudPlaySource) {
            long curTime = dateSeekBar.getCurTime();
            long startTime = curTime != 0L ? (int) (curTime - ((CloudRecordCamera) source).getRecordStartTime() / 1000L) : 0L;
            ((CloudRecordCamera) source).setStartTime((int) startTime);
        } else if (isDevPlaySource) {
            DevRecordCamera recordPlaySource = (DevRecordCamera) source;
            if (!TextUtils.isEmpty(recordPlaySource.getFileName())) {
                long curTime = dateSeekBar.getCurTime();
                recordPlaySource.setOffsetTime((int) (curTime != 0L ? (int) (curTime - recordPlaySource.getRecordStartTime() / 1000L) : 0L));
            } else {
                recordPlaySource.setStartTime(dateSeekBar.getCurTime() * 1000L);
            }
        }
        // The bar moves only when no drag is in progress, the window is selected and playing a
        // record source, and the manager shows the same kind of record. The bar is set to progress
        // minus the bar's start date in seconds.
        if (recordManager != null && dateSeekBar != null && !dateSeekBar.isPressed() && winId == videoView.getSelectedWinID()
                && source != null && !(source instanceof LCChannel) && videoView.j(winId) == PlayState.PLAYING
                && recordManager.isShowingRecord(isCloudPlaySource)) {
            dateSeekBar.setProgress(progress - dateSeekBar.getStartDate().getTime() / 1000L);
            if (playerTimeText != null) {
                playerTimeText.setText(recordManager.formatTime(progress * 1000L));
            }
        }
    }

    /**
     * Returns the selected window to live view. A record source is replaced with a new live
     * channel built from the window's device and channel, and pendingPlay makes onChannelLoaded
     * start it. A live window only leaves the PTZ or record layout.
     */
    private void backToLive() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        int winId = videoView.getSelectedWinID();
        videoView.setFreezeMode(false);
        if (!(videoView.k(winId) instanceof LCChannel)) {
            DHChannel dhChannel = (DHChannel) videoView.d(winId, "channelInfo");
            if (dhChannel == null) {
                return;
            }
            pendingPlay = true;
            DHDevice dhDevice = (DHDevice) videoView.d(winId, "deviceInfo");
            LCDevice lcDevice;
            // Multi-devices reuse the LCDevice that videoView.a finds for the device id, when
            // there is one. Other devices always get a new one.
            if (dhDevice.isMultiDevice()) {
                lcDevice = videoView.a(dhDevice.getDeviceId());
                if (lcDevice == null) {
                    lcDevice = new LCDevice(dhDevice.getDeviceId(), dhChannel.isStreamEncrypt(), dhChannel.getDeviceId(),
                            dhDevice.getSalt());
                }
            } else {
                lcDevice = new LCDevice(dhDevice.getDeviceId(), dhChannel.isStreamEncrypt(), dhChannel.getDeviceId(),
                        dhDevice.getSalt());
            }
            LCChannel liveChannel = RecordCameraFactory.createLiveChannel(lcDevice, dhChannel, dhDevice);
            // State 0 is written straight to the window here instead of through
            // switchControllerState, before the live source is saved with null record info.
            videoView.a(winId, "MEDIA_CONTROLLER_STATE", 0);
            saveRecordSource(winId, liveChannel, null);
        } else {
            switchControllerState(0, winId);
        }
    }

    /**
     * Asks the presenter for the previous day's records using the sentinel play time -1.
     */
    private void previousDayRecord() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        ((PreviewPresenter) getPlayPresenter()).playDayRecord(videoView.getSelectedWinID(), null, -1L, false);
    }

    /**
     * Same request with the sentinel play time -2.
     */
    private void nextDayRecord() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        ((PreviewPresenter) getPlayPresenter()).playDayRecord(videoView.getSelectedWinID(), null, -2L, false);
    }

    /**
     * Gate for loadRecords and refreshRecordDate. It is false while videoView does not exist.
     */
    private boolean isRecordListVisible() {
        return videoView != null && videoView.b(videoView.getSelectedWinID());
    }

    /**
     * Stores the calendar and record type on the window even when it cannot load. It loads only
     * with a manager, a bound channel and the gate of isRecordListVisible. Unlike
     * refreshRecordDate, it reloads even when the same channel and type are showing, but only
     * while the fragment is added.
     */
    private void loadRecords(Calendar calendar, long cloudRecPlayTime, int winId, RecordInfo.RecordType recordType,
                             boolean forceUpdate) {
        // Next day is enabled when the calendar is before today, or for every date with OEM type
        // 1.
        nextDayButton.setEnabled(UnifiedApi.getAppProvider().getOemType() == 1 || DateUtils.isBeforeToday(calendar));
        videoView.a(winId, "RECORD_CALENDAR", calendar);
        videoView.a(winId, RecordInfo.RecordType.class.getSimpleName(), recordType);
        DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
        if (recordManager != null && isRecordListVisible() && channel != null) {
            if (!isAdded()) {
                return;
            }
            if (!fullScreen) {
                showGuideFor(R.id.tv_go_to_continue_alarm_record);
            }
            // The chosen tab gets the c10 underline and is disabled so it cannot be chosen again.
            // The other tab gets the unselected color and stays enabled.
            landscapeRecordButton.setSelected(recordType == RecordInfo.RecordType.PublicCloud);
            cloudRecordTab.getChildAt(1).setBackgroundColor(getResources().getColor(
                    recordType == RecordInfo.RecordType.PublicCloud ? R.color.c10
                            : R.color.play_module_cloud_record_tab_bottom_line_bg_unselected));
            ClickUtils.setViewEnabled(cloudRecordTab, recordType != RecordInfo.RecordType.PublicCloud);
            deviceRecordTab.getChildAt(1).setBackgroundColor(getResources().getColor(
                    recordType != RecordInfo.RecordType.PublicCloud ? R.color.c10
                            : R.color.play_module_cloud_record_tab_bottom_line_bg_unselected));
            ClickUtils.setViewEnabled(deviceRecordTab, recordType == RecordInfo.RecordType.PublicCloud);
            recordManager.setCalendar(calendar);
            String dateStr = recordManager.getDateString();
            dateText.setText(dateStr);
            recordManager.loadRecords(dateStr, channel, cloudRecPlayTime, recordType, forceUpdate);
        }
    }

    /**
     * Same flow as loadRecords, with one extra rule: with play time 0, a manager already showing
     * this channel and type returns before any change. Tapping the cloud tab twice on the same
     * channel loads only once.
     */
    public void refreshRecordDate(Calendar calendar, long cloudRecPlayTime, int winId, RecordInfo.RecordType recordType,
                                  boolean forceUpdate) {
        nextDayButton.setEnabled(UnifiedApi.getAppProvider().getOemType() == 1 || DateUtils.isBeforeToday(calendar));
        videoView.a(winId, "RECORD_CALENDAR", calendar);
        videoView.a(winId, RecordInfo.RecordType.class.getSimpleName(), recordType);
        DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
        if (recordManager != null && isRecordListVisible() && channel != null) {
            if (cloudRecPlayTime == 0L && TextUtils.equals(recordManager.getChannelUuid(), channel.getUuid())
                    && recordType == recordManager.getRecordType()) {
                return;
            }
            if (!fullScreen) {
                showGuideFor(R.id.tv_go_to_continue_alarm_record);
            }
            landscapeRecordButton.setSelected(recordType == RecordInfo.RecordType.PublicCloud);
            cloudRecordTab.getChildAt(1).setBackgroundColor(getResources().getColor(
                    recordType == RecordInfo.RecordType.PublicCloud ? R.color.c10
                            : R.color.play_module_cloud_record_tab_bottom_line_bg_unselected));
            ClickUtils.setViewEnabled(cloudRecordTab, recordType != RecordInfo.RecordType.PublicCloud);
            deviceRecordTab.getChildAt(1).setBackgroundColor(getResources().getColor(
                    recordType != RecordInfo.RecordType.PublicCloud ? R.color.c10
                            : R.color.play_module_cloud_record_tab_bottom_line_bg_unselected));
            ClickUtils.setViewEnabled(deviceRecordTab, recordType == RecordInfo.RecordType.PublicCloud);
            recordManager.setCalendar(calendar);
            String dateStr = recordManager.getDateString();
            dateText.setText(dateStr);
            recordManager.loadRecords(dateStr, channel, cloudRecPlayTime, recordType, forceUpdate);
        }
    }

    /**
     * Starts a record chosen from the list. It acts only in record state 1. PLAY_NEXT_RECORD is
     * cleared, and the window is stopped unless it shows live video and no record was given.
     */
    @Override
    public void onRecordStart(RecordInfo info, long playTime) {
        int winID = videoView.getSelectedWinID();
        al source = videoView.k(winID);
        if (1 != videoView.a(winID, "MEDIA_CONTROLLER_STATE")) {
            return;
        }
        videoView.a(winID, "PLAY_NEXT_RECORD", false);
        boolean isLiveChannel = source instanceof LCChannel;
        LogUtils.d("PlayBackManager_tag", "playRecordInfo: startTime" + playTime);
        if (!isLiveChannel || info != null) {
            videoView.g(winID);
        }
        // No record: a record window shows "no record" and disables play and record controls. A
        // live window only shows a toast when the device cannot play the selected record type.
        if (info == null) {
            if (!isLiveChannel) {
                ((VideoPlayerPresenter) videoController).showNoRecord(winID);
                setLiveState(new boolean[]{false, false});
                setToolbarState(new boolean[]{false, false});
                if (source != null && landscapeRightLayout != null) {
                    updateSpeedButton(source.isSupportSpeedChange(), landscapeRightLayout.isShown());
                }
            } else {
                RecordInfo.RecordType selectedRecordType = (RecordInfo.RecordType) videoView.d(winID,
                        RecordInfo.RecordType.class.getSimpleName());
                int currentWindowId = videoView.getSelectedWinID();
                DHDevice currentDevice = (DHDevice) videoView.d(currentWindowId, "deviceInfo");
                if (!MediaPlayFuncSupportUtils.isSupportRecordType((DHChannel) videoView.d(currentWindowId, "channelInfo"),
                        currentDevice, selectedRecordType)) {
                    showToastRes(R.string.play_module_media_play_no_record_here);
                }
            }
            return;
        }
        if (!isLiveChannel) {
            videoController.hideNoRecord(winID);
        }
        if (dateSeekBar != null) {
            // Progress is the play time, or the record start when the play time is 0, minus the
            // bar's start date, converted from ms to seconds.
            dateSeekBar.setProgress(((playTime != 0L ? playTime : info.getStartTime()) - dateSeekBar.getStartDate().getTime()) / 1000L);
        }
        playerTimeText.setText(recordManager.formatTime(playTime != 0L ? playTime : info.getStartTime()));
        LogUtils.d("PlayBackManager_tag", "playRecordInfo: recordTYPE" + info.getType());
        playRecordInWindow(info, playTime, winID);
    }

    /**
     * Cloud records are stored at once, together with their thumbnail URL for the cover. Device
     * records go through playRecordAtTime, which may delay by 10 ms.
     */
    private void playRecordInWindow(RecordInfo info, long playTime, int winId) {
        DHChannel dhChannel = (DHChannel) videoView.d(winId, "channelInfo");
        if (info.getType() == RecordInfo.RecordType.PublicCloud) {
            CloudRecordCamera recordPlaySource = RecordCameraFactory.createCloudRecordCamera(info, playTime, dhChannel.getShareStatus());
            videoView.a(winId, "CLOUD_RECORD_COVER_VIEW_URL", info.getBackgroudThumbUrl());
            saveRecordSource(winId, recordPlaySource, info);
        } else {
            playRecordAtTime(info, playTime, dhChannel.getShareStatus());
        }
    }

    /**
     * Lets the presenter open alarm records, then reports the action when the selected window has
     * a channel.
     */
    private void openAlarmRecord() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        ((PreviewPresenter) getPlayPresenter()).openAlarmRecord();
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportAlarmRecord(dhChannel, "scReal", "clickAR", "videoLog",
                UnifiedApi.getAccountProvider().getUserId(), "", getContext());
    }

    /**
     * Switches a live window between stream types 0 and 1 with abs(type - 1): 0 becomes 1, and 1
     * becomes 0. The choice is saved per device and channel. The toolbars show definition 1 for
     * stream 0. A playing or loading window is restarted on the new stream. Other sources are
     * ignored.
     */
    private void switchStreamType() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        UnifiedApi.getStatisticsProvider().onEvent("A08_realPlay_stream_switch", "A08_realPlay_stream_switch");
        int winId = videoView.getSelectedWinID();
        al camera = videoView.k(winId);
        if (camera != null && camera instanceof LCChannel) {
            LCChannel liveChannel = (LCChannel) camera;
            liveChannel.setStreamType(Math.abs(liveChannel.getStreamType() - 1));
            PlayDialogHelper.saveDefinition("MEDIA_DEFINATION", liveChannel.getDeviceId(), "" + liveChannel.getChannelId(),
                    "" + liveChannel.getStreamType());
            verticalToolBar.setDefinition(liveChannel.getStreamType() == 0 ? 1 : 0);
            horizontalToolBar.setDefinition(liveChannel.getStreamType() != 0 ? 0 : 1);
            PlayState state = videoView.j(winId);
            if (state == PlayState.PLAYING || state == PlayState.LOADING) {
                videoView.g(winId);
                videoView.f(winId);
            }
            DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
            if (dhChannel == null) {
                return;
            }
            PlayReport.reportDefinition("", dhChannel, "scReal", "clickHDSD", "videoLog",
                    UnifiedApi.getAccountProvider().getUserId(), liveChannel.getStreamType() == 0 ? "HD" : "SD",
                    videoView.getContext());
        }
    }

    /**
     * Unmutes only after checking the device's audio switch, when the channel has either
     * audio-encode ability. Channels with neither are unmuted at once.
     */
    private void toggleSound() {
        UnifiedApi.getStatisticsProvider().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        int winId = videoView.getSelectedWinID();
        if (videoView.i(winId)) {
            videoView.p(winId);
        } else {
            DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
            DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
            if (channel == null || device == null) {
                return;
            }
            if (!channel.hasAbilityInDevice("AudioEncodeControl") && !channel.hasAbilityInDevice("AudioEncodeControlV2")) {
                videoView.o(videoView.getSelectedWinID());
            } else {
                checkAudioAndTalk(false, device, channel);
            }
        }
    }

    /**
     * Marks the reload as pending so onChannelLoaded starts playback, then lets the presenter
     * reload every channel with the given key.
     */
    @Override
    public void reloadWithKey(String pwd) {
        pendingPlay = true;
        ((PreviewPresenter) getPlayPresenter()).reloadWithKey(channelUuids, pwd);
    }

    /**
     * Anchors the popup at bottom start (8388691). Its height is whatever the title, video and
     * toolbar leave of the content: 2000 - 150 - 600 - 120 = 1130 px.
     */
    private void showPortraitPopup() {
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            RecordPopupWindow popup = getRefreshedPopupWindow();
            popup.showAtLocation(getContentView(), 8388691, 0, 0);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            popup.setSize(metrics.widthPixels, getContentView().getHeight() - getTitleView().getHeight()
                    - videoView.getHeight() - verticalToolBar.getHeight(), 81);
        }
    }

    /**
     * Anchors the popup at top end (8388661) with a fixed width of 800 px and the full display
     * height.
     */
    private void showLandscapePopup() {
        if (getActivity() != null && getActivity().getWindowManager() != null) {
            RecordPopupWindow popup = getRefreshedPopupWindow();
            popup.showAtLocation(getContentView(), 8388661, 0, 0);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            popup.setSize(800, metrics.heightPixels, 8388613);
        }
    }

    /**
     * Synchronized on the fragment so two callers cannot build two popups. It does not refresh the
     * popup's activity.
     */
    private synchronized RecordPopupWindow getPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new RecordPopupWindow(getActivity(), -1, -1);
            popupWindow.setListener(this);
        }
        return popupWindow;
    }

    /**
     * Same lazy creation as getPopupWindow, but it also points the popup at the current activity
     * before use.
     */
    private RecordPopupWindow getRefreshedPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new RecordPopupWindow(getActivity(), -1, -1);
            popupWindow.setListener(this);
        }
        popupWindow.setActivity(getActivity());
        return popupWindow;
    }

    /**
     * showTip chooses the popup instance that has a refreshed activity. Nothing happens while
     * detached, or when the guide panel or channel is missing.
     */
    @Override
    public void showChannelPanel(boolean showTip, boolean showCamera, DHChannel channel) {
        if (getActivity() == null) {
            return;
        }
        ChannelGuidePanel guidePanel = (!showTip ? getPopupWindow() : getRefreshedPopupWindow()).getGuidePanel();
        if (guidePanel != null && channel != null) {
            guidePanel.showChannel(channel, showCamera);
        }
    }

    /**
     * Always uses the refreshed popup to show the channel in its guide panel.
     */
    private void showChannelPanelPlain(boolean showCamera, DHChannel channel) {
        if (getActivity() == null) {
            return;
        }
        ChannelGuidePanel guidePanel = getRefreshedPopupWindow().getGuidePanel();
        if (guidePanel != null && channel != null) {
            guidePanel.showChannel(channel, showCamera);
        }
    }

    /**
     * The action code is ignored. The popup is placed by the current orientation, after the
     * controls are hidden.
     */
    @Override
    public void onPopupTrigger(int action) {
        if (!isAdded()) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        hideControls();
        if (orientation == 2) {
            showLandscapePopup();
        } else {
            showPortraitPopup();
        }
    }

    /**
     * Resolves the window's channel and device from the cache by device serial and channel index,
     * then prepares either live or record playback. Any exception leaves a default cover and, for
     * the selected window, an empty title.
     */
    @Override
    public void onChannelLoaded(int winId) {
        al source = videoView.k(winId);
        if (source == null) {
            return;
        }
        try {
            DHChannel channel = UnifiedApi.getDeviceCacheProvider().getChannel(
                    ((com.lorreno.videoview.command.c) source).getDeviceSn(),
                    "" + ((com.lorreno.videoview.command.c) source).getChannelIndex());
            if (channel != null) {
                DHDevice device = UnifiedApi.getDeviceCacheProvider().getDevice(channel.getDeviceId());
                channel.setShareStatus(((com.lorreno.videoview.command.c) source).getShareState());
                if (device != null) {
                    // Both objects are stored on the window before any further setup, because
                    // later reads by key depend on them.
                    boolean isLiveChannel = source instanceof LCChannel;
                    videoView.a(winId, "channelInfo", channel);
                    videoView.a(winId, "deviceInfo", device);
                    if (isLiveChannel) {
                        DHDeviceExtra extra = UnifiedApi.getDeviceCacheProvider().getDeviceExtra(device.getDeviceId());
                        String url = extra != null ? extra.getPanoUrl() : "";
                        videoView.a(winId, "PANORAMA_URL", (Serializable) url);
                        boolean cameraClose = MediaPlayFuncSupportUtils.isCameraClosed(channel, device);
                        boolean channelOnline = channel.isOnline();
                        boolean canSwitchCamera = MediaPlayFuncSupportUtils.canSwitchCamera(channel);
                        videoView.a(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE", channelOnline);
                        videoView.a(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE", cameraClose);
                        ((ChannelPresenter) getPlayPresenter()).initChannel((LCChannel) source, device);
                        verticalToolBar.setLiveMode(true);
                        updateSpeedButton(false, landscapeRightLayout.isShown());
                        if (pendingPlay) {
                            showChannelPanelPlain(true, channel);
                        }
                        boolean hasSiren = MediaPlayFuncSupportUtils.hasSirenAbility(channel, device);
                        boolean hasLight = MediaPlayFuncSupportUtils.hasLightAbility(channel, device);
                        // The siren/light controller is created at most once, when the first
                        // capable live channel loads.
                        if ((hasSiren || hasLight) && deviceFunctionController == null) {
                            initDeviceFunctionController();
                        }
                        if (winId == videoView.getSelectedWinID()) {
                            updateTalkButton(winId, false);
                        }
                        ((VideoPlayerPresenter) videoController).setCoverUrl(winId, channel.getPicUrl());
                        boolean needVideoKey = MediaPlayFuncSupportUtils.isNeedVideoKey(channel, device, source);
                        ((VideoPlayerPresenter) videoController).setCoverSwitch(winId, PlayDialogHelper.isShowCoverSwitch(device, source));
                        // Checks run in priority order: offline, then camera closed, then video
                        // key needed; only a channel passing all three can play. A pending reload
                        // starts the playable window at once.
                        if (!channelOnline) {
                            videoView.a(winId, "lc.player.property.CAN_PLAY", false);
                            ((VideoPlayerPresenter) videoController).showOffline(winId);
                        } else if (cameraClose) {
                            videoView.a(winId, "lc.player.property.CAN_PLAY", false);
                            ((VideoPlayerPresenter) videoController).setCoverSwitch(winId, canSwitchCamera);
                        } else if (needVideoKey) {
                            videoView.a(winId, "lc.player.property.CAN_PLAY", false);
                            ((VideoPlayerPresenter) videoController).showEncryptInput(winId);
                        } else {
                            videoView.a(winId, "lc.player.property.CAN_PLAY", true);
                            ((VideoPlayerPresenter) videoController).showPlayButton(winId);
                            if (pendingPlay) {
                                onPlayClicked(winId);
                            }
                        }
                        if (recordManager != null) {
                            recordManager.selectRecord(-1);
                        }
                        // The go-live-share argument is cleared after use, so sharing starts only
                        // once.
                        if (getArguments() != null && shareController != null
                                && getArguments().getBoolean("is_go_live_share", false)) {
                            shareController.share();
                            getArguments().putBoolean("is_go_live_share", false);
                        }
                    } else {
                        // Record sources count as online with the camera open. Outside the case
                        // where videoView.g reports true, the split is changed through videoView.l
                        // when videoView.a is false, the page labels are hidden and freeze mode is
                        // turned on.
                        videoView.a(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE", true);
                        videoView.a(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE", false);
                        if (!videoView.g()) {
                            if (!videoView.a()) {
                                videoView.l();
                            }
                            pageText.setVisibility(View.GONE);
                            landscapePageText.setVisibility(View.GONE);
                            videoView.setFreezeMode(true);
                        }
                        verticalToolBar.setLiveMode(false);
                        setTitle(videoView.getResources().getString(R.string.p2p_play_back_title));
                        videoView.a(winId, "MEDIA_CONTROLLER_STATE", 1);
                        boolean isCloudRecord = source instanceof CloudRecordCamera;
                        boolean isDevRecord = source instanceof DevRecordCamera;
                        PlayState state = videoView.j(winId);
                        int playSpeed = videoView.A(winId);
                        // Speed state is shown for cloud records, and for device records with
                        // speed support.
                        if (isCloudRecord || isDevRecord && source.isSupportSpeedChange()) {
                            updatePlaySpeed(playSpeed);
                        }
                        updateSpeedButton(isCloudRecord || isDevRecord && source.isSupportSpeedChange(),
                                landscapeRightLayout.isShown());
                        videoView.a(winId, "lc.player.property.RTSP_AUTH_FAILED", false);
                        // A paused window is left untouched. Otherwise the cover is reset unless a
                        // next record is already queued, and the source is played.
                        if (state != PlayState.PAUSE) {
                            if (isDevRecord) {
                                boolean playNextRecord = videoView.c(winId, "PLAY_NEXT_RECORD");
                                boolean needKey = MediaPlayFuncSupportUtils.isNeedVideoKey(channel, device, source);
                                if (!playNextRecord) {
                                    ((VideoPlayerPresenter) videoController).setCoverUrl(winId, null);
                                    if (needKey) {
                                        ((VideoPlayerPresenter) videoController).showEncryptInput(winId);
                                    } else {
                                        ((VideoPlayerPresenter) videoController).showPlayButton(winId);
                                    }
                                    // Devices that play by time get an empty file name, which
                                    // makes onPlayProgress set a start time instead of a file
                                    // offset.
                                    if (MediaPlayFuncSupportUtils.isPlayByTime(device, RecordInfo.RecordType.DeviceLocal)) {
                                        ((DevRecordCamera) source).setFileName("");
                                    }
                                }
                            } else if (isCloudRecord && !videoView.c(winId, "PLAY_NEXT_RECORD")) {
                                ((VideoPlayerPresenter) videoController).setCoverUrl(winId, null);
                                ((VideoPlayerPresenter) videoController).showPlayButton(winId);
                            }
                            playCurrentSource(winId, source);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ((VideoPlayerPresenter) videoController).setDefaultCover(winId, R.drawable.play_module_common_defaultcover_big);
            if (winId == videoView.getSelectedWinID()) {
                setTitle("");
            }
            e.printStackTrace();
        }
        pendingPlay = false;
    }

    /**
     * Binds the siren/light controller to both the portrait and landscape buttons, so the two sets
     * stay in step.
     */
    private void initDeviceFunctionController() {
        deviceFunctionController = new DeviceFunctionController(this, this, videoView);
        deviceFunctionController.bindViews(mediaControlLayout, sirenLayout, sirenButton, sirenCountDownText, whiteLightButton,
                landscapeSirenButton, landscapeSirenCountDownText, landscapeWhiteLightButton, landscapeMoreButton,
                fourScreenButton);
    }

    /**
     * Multi-channel devices use the channel's upgrade flag from the cache. Other devices use the
     * device's own flag. A missing entry counts as no upgrade.
     */
    private boolean canUpgradeDevice() {
        DHDevice dhDevice = UnifiedApi.getDeviceCacheProvider().getDevice(getCurrentChannel().getDeviceId());
        if (DeviceStateChecker.isMultiChannelDevice(dhDevice)) {
            DHChannel dhChannel = UnifiedApi.getDeviceCacheProvider().getChannel(channel.getDeviceId(), channel.getChannelId());
            LogUtils.d("32752", "MultiDevice channel can update -> "
                    + String.valueOf(dhChannel != null && dhChannel.isCanBeUpgrade()));
            return dhChannel != null && dhChannel.isCanBeUpgrade();
        }
        LogUtils.d("32752", "Single channel Device can update -> "
                + String.valueOf(dhDevice != null && dhDevice.isCanBeUpgrade()));
        return dhDevice != null && dhDevice.isCanBeUpgrade();
    }

    /**
     * Queries for an upgrade, using the channel code for kit devices and the device id otherwise.
     * The dialog opens only when an upgrade exists and differs from the version saved as "never
     * remind". If "2.1" is saved, an offer of "2.1" stays silent and "2.2" shows the dialog.
     */
    private void checkFirmwareUpdate() {
        if (upgradeCallback != null) {
            upgradeCallback.cancel();
            upgradeCallback = null;
        }
        upgradeCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (MediaLivePreviewFragment.this.channel == null) {
                    return;
                }
                if (msg.obj != null && msg.obj instanceof UpgradeInfo) {
                    UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;
                    if (upgradeInfo.isCanBeUpgrade() && MediaLivePreviewFragment.this.getActivity() != null
                            && !PreferenceHelper.getInstance(MediaLivePreviewFragment.this.getActivity())
                            .getString("FIRMWARE_UPDATE_NEVER_REMIND_" + MediaLivePreviewFragment.this.getUpgradeRemindKey())
                            .equals(upgradeInfo.getUpgradeVersion())) {
                        MediaLivePreviewFragment.this.showUpgradeDialog(upgradeInfo.getUpgradeDescription(),
                                upgradeInfo.getUpgradeVersion());
                    }
                }
            }
        };
        if (channel != null && getCurrentChannel() != null) {
            if (DeviceStateChecker.isKitDevice(UnifiedApi.getDeviceCacheProvider().getDevice(getCurrentChannel().getDeviceId()))) {
                UnifiedApi.getDeviceProvider().checkKitUpgrade(getCurrentChannel().getChannelCode(), upgradeCallback);
            } else {
                UnifiedApi.getDeviceProvider().checkUpgrade(channel.getDeviceId(), upgradeCallback);
            }
        }
    }

    /**
     * Looks up the current cache entry for the channel field. channel must not be null.
     */
    private DHChannel getCurrentChannel() {
        return UnifiedApi.getDeviceCacheProvider().getChannel(channel.getDeviceId(), channel.getChannelId());
    }

    /**
     * Key for the remind maps and preferences: the channel code for kit devices, the device id
     * otherwise, and "" when the channel is not cached.
     */
    private String getUpgradeRemindKey() {
        return getCurrentChannel() != null
                ? DeviceStateChecker.isKitDevice(UnifiedApi.getDeviceCacheProvider().getDevice(getCurrentChannel().getDeviceId()))
                ? getCurrentChannel().getChannelCode() : channel.getDeviceId() : "";
    }

    /**
     * Both buttons save the offered version when the checkbox is ticked; the positive button also
     * opens device upgrade. The shown-marker is set right after the dialog shows, so
     * checkUpgradeOnPlay does not check again for this key.
     */
    private void showUpgradeDialog(String updateDes, final String version) {
        if (getActivity() == null) {
            return;
        }
        LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.mobile_common_firmware_update)
                .setMessage((CharSequence) updateDes).setCheckboxText(R.string.mobile_common_not_remind_tip)
                .setNegativeButton(R.string.mobile_common_later, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog alertDialog, int which, boolean neverRemind) {
                        if (neverRemind) {
                            PreferenceHelper.getInstance(MediaLivePreviewFragment.this.getActivity())
                                    .putString("FIRMWARE_UPDATE_NEVER_REMIND_" + MediaLivePreviewFragment.this.getUpgradeRemindKey(), version);
                        }
                    }
                }).setPositiveButton(R.string.mobile_common_upgrade, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog alertDialog, int which, boolean neverRemind) {
                        if (neverRemind) {
                            PreferenceHelper.getInstance(MediaLivePreviewFragment.this.getActivity())
                                    .putString("FIRMWARE_UPDATE_NEVER_REMIND_" + MediaLivePreviewFragment.this.getUpgradeRemindKey(), version);
                        }
                        MediaLivePreviewFragment.this.openDeviceUpgrade();
                    }
                }).create();
        dialog.show(getFragmentManager(), dialog.getClass().getName());
        upgradeDialogShown.put(getUpgradeRemindKey(), false);
    }

    /**
     * Opens device settings on the cloud-upgrade page for the channel field, with request code 0.
     */
    private void openDeviceUpgrade() {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", channel.getDeviceId());
        bundle.putString("channel_id", channel.getChannelId());
        bundle.putInt("DEVICE_SETTING_TYPE_PARAM", Constants.DeviceSettingType.DEV_CLOUD_UPGRADE.ordinal());
        bundle.putInt("request_code", 0);
        UnifiedApi.getAppProvider().openDeviceSetting(getActivity(), bundle);
    }

    /**
     * The speed value is used directly as the landscape button's image level.
     */
    private void updatePlaySpeed(int speed) {
        verticalToolBar.setPlaySpeed(speed);
        speedChangeButton.setImageLevel(speed);
    }

    /**
     * The portrait speed guide appears the first time speed becomes available while not in full
     * screen. Landscape visibility is changed only when the caller passes true for landscape, and
     * it then follows enable.
     */
    private void updateSpeedButton(boolean enable, boolean landscape) {
        if (enable && !speedTipShown && !fullScreen) {
            showGuideFor(R.id.iv_play_speed);
            speedTipShown = true;
        }
        verticalToolBar.setSpeedVisible(enable);
        if (landscape) {
            speedChangeButton.setVisibility(fullScreen && enable ? View.VISIBLE : View.GONE);
            speedChangeButton.setVisibility(!enable ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the channel in the guide panel without the camera, ends any active recording through
     * videoView.s, and stops siren and light.
     */
    @Override
    public void onPlayFinished(int winId) {
        showChannelPanelPlain(false, (DHChannel) videoView.d(winId, "channelInfo"));
        if (videoView.l(winId)) {
            videoView.s(winId);
        }
        if (deviceFunctionController != null) {
            deviceFunctionController.stopAll();
        }
    }

    /**
     * For the selected window, clears the channel and device fields and turns off every control
     * until a source is ready. It also closes PTZ, hides the cover and resets siren/light.
     */
    @Override
    public void onPlayPending(int winId) {
        if (winId == videoView.getSelectedWinID()) {
            channel = null;
            device = null;
            clearTitles();
            setLiveState(new boolean[]{false, false});
            verticalToolBar.setPlayState(257);
            horizontalToolBar.setPlayState(257);
            hideLandscapeControls();
            setPreviewButtons(false, false, false);
            talkButton.setVisibility(View.GONE);
            ClickUtils.setEnabled(false, new View[]{continueAlarmText});
            continueAlarmLayout.setEnabled(false);
            horizontalToolBar.setContinueRecordEnable(false);
            stopPtz(winId);
            updatePtzVisibility(winId, false);
            ptzButton.setVisibility(View.INVISIBLE);
            ((VideoPlayerPresenter) getVideoController()).hideCover(winId);
            if (deviceFunctionController != null) {
                deviceFunctionController.reset();
            }
        }
    }

    /**
     * Disables title items 2, 3 and 5 and clears the text in both title views.
     */
    private void clearTitles() {
        getTitleView().setTitleEnabled(false, 2);
        getTitleView().setTitleEnabled(false, 3);
        getTitleView().setTitleEnabled(false, 5);
        setTitle("");
    }

    /**
     * Keeps the portrait title and the landscape title text the same.
     */
    private void setTitle(String title) {
        getTitleView().setTitleTextCenter(title);
        landscapeTitleText.setText(title);
    }

    /**
     * For the selected window, shows play state 258 and the current sound state. Only the enable
     * flag of each toolbar pair is turned off (single-element calls), and the preview buttons are
     * disabled.
     */
    @Override
    public void onSoundChanged(int winId) {
        if (winId == videoView.getSelectedWinID()) {
            verticalToolBar.setPlayState(258);
            horizontalToolBar.setPlayState(258);
            horizontalToolBar.setSound(videoView.i(winId) ? 1 : 0);
            verticalToolBar.setSound(videoView.i(winId) ? 1 : 0);
            setLiveState(new boolean[]{false});
            setToolbarState(new boolean[]{false});
            setPreviewButtons(false, false, false);
        }
    }

    /**
     * Records a key check result. needKey true marks RTSP auth as failed; false marks a key error;
     * both block play. A live source whose key is not needed has its password cleared.
     */
    @Override
    public void onVideoKeyResult(int winID, boolean needKey) {
        al source = videoView.k(winID);
        boolean isLiveSource = source instanceof LCChannel;
        String savedKey = null;
        if (isLiveSource) {
            DHChannel dhChannel = (DHChannel) videoView.d(winID, "channelInfo");
            DHDevice dhDevice = (DHDevice) videoView.d(winID, "deviceInfo");
            ((VideoPlayerPresenter) videoController).setCoverUrl(winID, dhChannel == null ? null : dhChannel.getPicUrl());
            ((VideoPlayerPresenter) videoController).setCoverSwitch(winID, PlayDialogHelper.isShowCoverSwitch(dhDevice, source));
            if (!needKey) {
                ((com.lorreno.videoview.command.d) source).setPassword("");
            }
        } else {
            ((VideoPlayerPresenter) videoController).setCoverUrl(winID, null);
        }
        videoView.a(winID, "lc.player.property.CAN_PLAY", false);
        videoView.a(winID, "lc.player.property.RTSP_AUTH_FAILED", needKey);
        videoView.a(winID, "lc.player.property.VIDEO_KEY_ERROR", !needKey);
        VideoEncryptInputDialog encryptDialog = getEncryptInputDialog();
        // An open encrypt dialog with a set password for this same window is shown again with the
        // stored key. Otherwise record sources get a dialog with code 0 when no password is saved,
        // or a password error when one is.
        if (encryptDialog != null && isEncryptPasswordSet() && winID == encryptDialog.getWinId()) {
            DHDevice dhDevice = (DHDevice) videoView.d(winID, "deviceInfo");
            showEncryptDialog(winID, PlayDialogHelper.getVideoKey(dhDevice != null ? dhDevice.getDeviceId() : ""), needKey);
        } else if (source != null && !isLiveSource) {
            if (needKey) {
                showDialogWithCode(winID, R.string.device_manager_password_error, true);
            } else {
                if (source instanceof DevRecordCamera) {
                    savedKey = UnifiedApi.getDeviceProvider()
                            .getDevicePassword(((com.lorreno.videoview.command.c) source).getDeviceSn());
                } else if (source instanceof CloudRecordCamera) {
                    savedKey = UnifiedApi.getDeviceProvider()
                            .getCloudPassword(((com.lorreno.videoview.command.c) source).getDeviceSn());
                }
                showDialogWithCode(winID, TextUtils.isEmpty(savedKey) ? 0 : R.string.device_manager_password_error, false);
            }
        }
    }

    /**
     * Sends play action 261 for the window whose talk failed.
     */
    @Override
    public void onTalkFailed(int winId) {
        performPlayAction(261, winId);
    }

    /**
     * Finishes setting up a window whose source is now playing. For live video it refreshes the
     * cover, saves the password and, for the selected window, enables every live control. For
     * record sources it restores the speed, saves the password and sets the sound and record
     * buttons.
     */
    @Override
    public void onRequestPassword(int winId) {
        dismissDialogs(winId);
        final al camera = videoView.k(winId);
        if (camera == null) {
            return;
        }
        String channelKey = ((com.lorreno.videoview.command.d) camera).getPassword();
        com.lorreno.videoview.command.c source = (com.lorreno.videoview.command.c) camera;
        final String deviceSn = source.getDeviceSn();
        boolean videoKeyError = videoView.c(winId, "lc.player.property.VIDEO_KEY_ERROR");
        if (videoKeyError) {
            videoView.a(winId, "lc.player.property.VIDEO_KEY_ERROR", false);
        }
        boolean isLiveChannel = camera instanceof LCChannel;
        if (isLiveChannel) {
            // When the config asks for a new cover, the callback evicts the thumbnail URL from the
            // image loader's memory and disk caches before updating. It then posts COVER_UPDATE
            // with the device and channel ids so other screens refresh.
            if (UnifiedApi.getConfigProvider().shouldUpdateCover(deviceSn, source.getChannelIndex())) {
                String url = UnifiedApi.getAppProvider().getThumbUrl(deviceSn, source.getChannelIndex());
                videoView.a(winId, new com.lorreno.videoview.ac(url, false, new k.a() {
                    @Override
                    public void a(int winID, String id) {
                        String usedUri = UnifiedApi.getAppProvider()
                                .getThumbUrl(deviceSn, "" + ((com.lorreno.videoview.command.c) camera).getChannelIndex());
                        MemoryCacheUtils.removeFromCache(usedUri, ImageLoader.getInstance().getMemoryCache());
                        DiscCacheUtils.removeFromCache(usedUri, ImageLoader.getInstance().getDiskCache());
                        ((VideoPlayerPresenter) MediaLivePreviewFragment.this.videoController).updateCover(winID, usedUri);
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", deviceSn);
                        bundle.putString("channel_id", "" + ((com.lorreno.videoview.command.c) camera).getChannelIndex());
                        ApPairEvent event = new ApPairEvent(ApPairEvent.COVER_UPDATE);
                        event.setBundle(bundle);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void a(int winID) {
                    }
                }));
            }
            UnifiedApi.getDeviceProvider().saveDevicePassword(deviceSn, channelKey, true);
            if (winId == videoView.getSelectedWinID()) {
                DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
                DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
                ((VideoPlayerPresenter) videoController).setCoverSwitch(winId, PlayDialogHelper.isShowCoverSwitch(device, camera));
                // The guide for R.id.rl_siren is shown when isPtzSupported holds.
                if (isPtzSupported()) {
                    showGuideFor(R.id.rl_siren);
                }
                if (shareController != null) {
                    shareController.updateWindow(winId);
                }
                LCChannel liveChannel = (LCChannel) camera;
                verticalToolBar.setDefinition(liveChannel.getStreamType() == 0 ? 1 : 0);
                horizontalToolBar.setDefinition(liveChannel.getStreamType() == 0 ? 1 : 0);
                updateSoundState(winId, channel, device);
                boolean isSupportTalk = MediaPlayFuncSupportUtils.isSupportTalk(channel, device);
                verticalToolBar.setDefinitionEnable(true);
                setPreviewButtons(true, isSupportTalk, true);
                horizontalToolBar.setDefinitionEnable(true);
                setBottomButtons(true, isSupportTalk, true);
                horizontalToolBar.setTalk(0);
                horizontalToolBar.setRecord(0);
                talkButton.setSelected(false);
                recordButton.setSelected(false);
                int controlState = videoView.a(winId, "MEDIA_CONTROLLER_STATE");
                boolean isPtzVisible = MediaPlayFuncSupportUtils.isPtzVisible(channel, device);
                boolean isPtzEnable = MediaPlayFuncSupportUtils.isPtzEnable(channel, device);
                horizontalToolBar.setPTZVisibility(controlState == 1 || !isPtzVisible ? View.GONE : View.VISIBLE);
                horizontalToolBar.setPTZEnable(isPtzEnable);
                ptzButton.setEnabled(isPtzEnable);
                getRudderView().setEnable(isPtzEnable);
                initFirmwareCheck();
                updatePtzVisibility(winId, videoView.c(winId, "PTZ_BTN_STATE"));
                setLiveState(new boolean[]{true, true});
                setToolbarState(new boolean[]{true, true});
                checkUpgradeOnPlay();
                checkAudioAndTalkDevice(device);
                countSharerPlay(device);
            }
        } else {
            boolean isCloudRecord = camera instanceof CloudRecordCamera;
            boolean isDevRecord = camera instanceof DevRecordCamera;
            int speed = videoView.A(winId);
            if (isCloudRecord || isDevRecord && camera.isSupportSpeedChange()) {
                videoView.b(winId, speed);
            }
            // An empty key, or a key equal to the device serial, is not saved.
            if (!TextUtils.isEmpty(channelKey) && !channelKey.equals(deviceSn)) {
                if (isCloudRecord) {
                    UnifiedApi.getDeviceProvider().saveCloudPassword(deviceSn, channelKey);
                } else if (isDevRecord) {
                    UnifiedApi.getDeviceProvider().saveDevicePassword(deviceSn, channelKey, false);
                }
            }
            // A cloud record that played with a key reloads the cloud list for that device.
            if (isCloudRecord && recordManager != null) {
                recordManager.reloadCloudRecords(deviceSn);
            }
            if (winId == videoView.getSelectedWinID()) {
                DHDevice da = (DHDevice) videoView.d(winId, "deviceInfo");
                DHChannel dhChannel = (DHChannel) videoView.d(winId, "channelInfo");
                // Device records without speed support get sound when audio is supported.
                // Speed-capable sources allow sound and recording only at speed 1.
                if (isDevRecord && !camera.isSupportSpeedChange() && MediaPlayFuncSupportUtils.isSupportAudio(dhChannel, da)) {
                    int sound = videoView.i(winId) ? 1 : 0;
                    verticalToolBar.setSound(sound);
                    setSoundEnable(true);
                    horizontalToolBar.setSound(sound);
                } else if (isCloudRecord || isDevRecord && camera.isSupportSpeedChange()) {
                    int sound = videoView.i(winId) ? 1 : 0;
                    horizontalToolBar.setSound(sound);
                    verticalToolBar.setSound(sound);
                    recordButton.setEnabled(speed == 1);
                    horizontalToolBar.setSoundEnable(speed == 1);
                    setSoundEnable(speed == 1);
                }
                captureButton.setEnabled(true);
                horizontalToolBar.setCaptureEnable(true);
                if (!isCloudRecord && (!isDevRecord || !camera.isSupportSpeedChange())) {
                    recordButton.setEnabled(true);
                    horizontalToolBar.setRecordEnable(true);
                }
                setLiveState(new boolean[]{true, true});
                setToolbarState(new boolean[]{true, true});
                // Completes the talk start deferred by takeSnapshotPrepare once this window plays,
                // then clears the flag so it runs once.
                if (videoView.c(winId, "WAIT_PREVIEW")) {
                    videoView.a(winId, "WAIT_PREVIEW", false);
                    videoView.p();
                    videoView.a(winId, device != null && device.isMultiDevice(),
                            MediaPlayFuncSupportUtils.isSupportFullDuplex(channel, device), false);
                }
            }
        }
    }

    /**
     * Counts successful plays of owned devices in preferences and posts RATE_IMOU_FIRST_SHOW_TAG
     * when the stored count is 9 before the increment, on the tenth play. A shared device posts
     * the event on every call.
     */
    private void checkAudioAndTalkDevice(DHDevice device) {
        if (!device.isShare() && getActivity() != null) {
            int playSuccessCount = PreferenceHelper.getInstance(getActivity()).getInt("OWNER_DEVICE_PLAY_SUCCESS_COUNT");
            if (playSuccessCount == 9) {
                EventBus.getDefault().post(new BaseEvent("RATE_IMOU_FIRST_SHOW_TAG"));
            }
            PreferenceHelper.getInstance(getActivity()).putInt("OWNER_DEVICE_PLAY_SUCCESS_COUNT", playSuccessCount + 1);
        }
        if (device.isShare()) {
            EventBus.getDefault().post(new BaseEvent("RATE_IMOU_FIRST_SHOW_TAG"));
        }
    }

    /**
     * Checks firmware at most once per remind key in this fragment. It checks only for owned PaaS
     * devices that can upgrade.
     */
    private void checkUpgradeOnPlay() {
        if (getCurrentChannel() != null) {
            DHDevice dhDevice = UnifiedApi.getDeviceCacheProvider().getDevice(getCurrentChannel().getDeviceId());
            if (dhDevice != null && !dhDevice.isShare() && !dhDevice.isNonPaasDevice() && canUpgradeDevice()
                    && upgradeDialogShown.get(getUpgradeRemindKey()) == null) {
                checkFirmwareUpdate();
            }
        }
    }

    /**
     * Treats a zoom change as a tap on the window and refreshes its controls with toggling
     * enabled.
     */
    @Override
    public void onZoomChanged(int winId, float x, float y) {
        updateTalkButton(winId, true);
    }

    /**
     * Refreshes all controls for winId. With checkControls true and the controls showing, a tap on
     * the same window hides them and a tap on another window shows them. Otherwise they are shown.
     * Reloads and siren refreshes run only when not toggling the same window.
     */
    public void updateTalkButton(int winId, boolean checkControls) {
        boolean windowChanged = winId != currentWinId;
        updateTimingGraphicsVisibility();
        if (checkControls && (isControlsShown() || landscapeTopLayout.isShown())) {
            if (!windowChanged) {
                hideControls();
            } else {
                showControls();
            }
        } else {
            showControls();
        }
        currentWinId = winId;
        // When videoView.b is false for the window, it is treated as pending.
        if (!videoView.b(winId)) {
            onPlayPending(winId);
        } else {
            al playbackSource = videoView.k(winId);
            if (playbackSource == null) {
                this.channel = null;
                this.device = null;
                return;
            }
            DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
            DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
            this.channel = channel;
            this.device = device;
            // Returns once channel and device fields are stored, if either is null.
            if (channel == null || device == null) {
                return;
            }
            if (deviceTipShown.get(getUpgradeRemindKey()) == null) {
                PlayDialogHelper.showDeviceTip(getActivity(), this.device, this.channel);
                deviceTipShown.put(getUpgradeRemindKey(), false);
            }
            boolean hasSiren = MediaPlayFuncSupportUtils.hasSirenAbility(channel, device);
            boolean hasLight = MediaPlayFuncSupportUtils.hasLightAbility(channel, device);
            MediaPlayFuncSupportUtils.isPtzVisible(channel, device);
            boolean isPtzEnable = MediaPlayFuncSupportUtils.isPtzEnable(channel, device);
            MediaPlayFuncSupportUtils.isSupportSirenSwitch(channel, device);
            MediaPlayFuncSupportUtils.isSupportLightSwitch(channel, device);
            int controlState = videoView.a(winId, "MEDIA_CONTROLLER_STATE");
            // The cloud list reloads for a record window only on a new window or a call without
            // toggling.
            if (controlState == 1 && recordManager != null && recordManager.getRecordType() == RecordInfo.RecordType.PublicCloud
                    && (!checkControls || windowChanged)) {
                recordManager.reloadCloudRecords(channel.getDeviceId());
            }
            if (controlState == 0 && deviceFunctionController != null && (hasSiren || hasLight)
                    && (!checkControls || windowChanged)) {
                deviceFunctionController.refreshState(false);
            }
            setTitle(DeviceStateChecker.getDisplayName(UnifiedApi.getAppProvider().getOemType() == 1, device, false,
                    channel.getChannelName()));
            boolean isLiveChannel = playbackSource instanceof LCChannel;
            boolean isCloudRecord = playbackSource instanceof CloudRecordCamera;
            boolean isDevRecord = playbackSource instanceof DevRecordCamera;
            // Record sources hide the landscape siren and light buttons and set the playback
            // title, speed button and speed, then stop here.
            if (!isLiveChannel) {
                if (hasSiren || hasLight) {
                    landscapeWhiteLightButton.setVisibility(View.GONE);
                    landscapeSirenButton.setVisibility(View.GONE);
                    landscapeSirenCountDownText.setVisibility(View.GONE);
                }
                setTitle(videoView.getResources().getString(R.string.p2p_play_back_title));
                ((VideoPlayerPresenter) getVideoController()).hideCover(winId);
                updateSpeedButton(isCloudRecord || isDevRecord && playbackSource.isSupportSpeedChange(),
                        landscapeRightLayout.isShown());
                if (isCloudRecord || isDevRecord && playbackSource.isSupportSpeedChange()) {
                    updatePlaySpeed(videoView.A(winId));
                }
                return;
            }
            // Re-applies the window's own controller state so the layout matches it.
            switchControllerState(controlState, winId);
            boolean showPtzIcon = videoView.c(winId, "PTZ_BTN_STATE");
            updatePtzVisibility(winId, showPtzIcon);
            if (fullScreen) {
                getRudderView().setVisibility(controlState != 1 && showPtzIcon ? View.VISIBLE : View.GONE);
            }
            if (controlState == 1) {
                RecordInfo.RecordType recordType = (RecordInfo.RecordType) videoView.d(winId,
                        RecordInfo.RecordType.class.getSimpleName());
                refreshRecordDate(getRecordCalendar(winId), 0L, winId, recordType, true);
            }
            getTitleView().setTitleEnabled(true, 2);
            getTitleView().setIconEnable(!PlayDialogHelper.isShareHidden(device, channel) && channel.isOnline(), 3);
            boolean isSupportNewPlayback = MediaPlayFuncSupportUtils.isSupportNewPlayback(channel, device);
            ClickUtils.setEnabled(isSupportNewPlayback, new View[]{continueAlarmText});
            continueAlarmLayout.setEnabled(isSupportNewPlayback);
            horizontalToolBar.setContinueRecordEnable(isSupportNewPlayback);
            LCChannel liveChannel = (LCChannel) playbackSource;
            verticalToolBar.setDefinition(liveChannel.getStreamType() == 0 ? 1 : 0);
            horizontalToolBar.setDefinition(liveChannel.getStreamType() == 0 ? 1 : 0);
            PlayState state = videoView.j(winId);
            if (controlState == 0 && !fullScreen) {
                videoView.a(winId, "MEDIA_CONTROLLER_STATE");
            }
            boolean isSupportTalk = MediaPlayFuncSupportUtils.isSupportTalk(this.channel, this.device);
            boolean isShowTalk = MediaPlayFuncSupportUtils.isShowTalk(this.channel, this.device);
            talkButton.setVisibility(isShowTalk ? View.VISIBLE : View.GONE);
            // A playing window enables definition, PTZ, sound and the preview buttons, and marks
            // talk and record from the window's current state. Any other window disables them. A
            // non-loading window also sets play availability from its online and camera flags.
            if (state == PlayState.PLAYING) {
                if (shareController != null) {
                    shareController.update(winId, channel, device);
                }
                setToolbarState(new boolean[]{true, true});
                setLiveState(new boolean[]{true, true});
                verticalToolBar.setDefinitionEnable(true);
                horizontalToolBar.setDefinitionEnable(true);
                horizontalToolBar.setPTZEnable(isPtzEnable);
                getRudderView().setEnable(isPtzEnable);
                initFirmwareCheck();
                updateSoundState(winId, channel, device);
                int talking = videoView.r(winId) ? 1 : 0;
                talkButton.setSelected(talking != 0);
                horizontalToolBar.setTalk(talking);
                int recording = videoView.l(winId) ? 1 : 0;
                recordButton.setSelected(recording != 0);
                horizontalToolBar.setRecord(recording);
                setPreviewButtons(true, isSupportTalk, true);
                ptzButton.setEnabled(isPtzEnable);
                setBottomButtons(true, isSupportTalk, true);
            } else {
                setPreviewButtons(false, false, false);
                ptzButton.setEnabled(false);
                verticalToolBar.setPlayState(259);
                horizontalToolBar.setPlayState(259);
                boolean online = videoView.c(winId, "lc.player.property.PROPERTY_CHANNEL_ONLINE");
                boolean cameraClosed = videoView.c(winId, "lc.player.property.PROPERTY_CHANNEL_CAMERA_CLOSE");
                if (state != PlayState.LOADING) {
                    setLiveState(new boolean[]{online && !cameraClosed, false});
                    setToolbarState(new boolean[]{online && !cameraClosed, false});
                }
            }
        }
    }

    /**
     * Refreshes the PanoramaViewFragment in the page container if one is attached. Nothing else
     * happens here.
     */
    private void initFirmwareCheck() {
        if (getFragmentManager() == null) {
            return;
        }
        PanoramaViewFragment fragment = (PanoramaViewFragment) getFragmentManager().findFragmentById(R.id.view_page_container);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * Returns the window's saved calendar, or a clone of the default, so edits to a window's
     * calendar never change the default day.
     */
    @Override
    public Calendar getRecordCalendar(int winId) {
        Calendar recordCalendar = (Calendar) videoView.d(winId, "RECORD_CALENDAR");
        return recordCalendar == null ? (Calendar) calendar.clone() : recordCalendar;
    }

    /**
     * Sound is disabled while videoView.n is true (the same check canShowProgress uses before
     * ending another window's talk), and shows on only with audio support.
     */
    private void updateSoundState(int winId, DHChannel channel, DHDevice device) {
        boolean isSupportAudio = MediaPlayFuncSupportUtils.isSupportAudio(channel, device);
        boolean soundEnable = isSupportAudio && !videoView.n();
        int sound = isSupportAudio && videoView.i(winId) ? 1 : 0;
        verticalToolBar.setSound(sound);
        horizontalToolBar.setSound(sound);
        setSoundEnable(soundEnable);
    }

    /**
     * Hides the page labels and all controls while the delete bar is shown.
     */
    @Override
    public void onPlayClosed(int winId) {
        pageText.setVisibility(View.GONE);
        hideControls();
        hideLandscapeControls();
        landscapePageText.setVisibility(View.GONE);
        deleteViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the delete bar and restarts the page label's hide countdown.
     */
    @Override
    public void onStreamClosed(int winId) {
        scheduleHideTitle();
        deleteViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void setSoundEnable(boolean enable) {
        verticalToolBar.setSoundEnable(enable);
        horizontalToolBar.setSoundEnable(enable);
    }

    /**
     * Lets the presenter handle a page change with the new window count and change type.
     */
    @Override
    public void onPageChanged(int maxWin, int currentPage, int totalPage, PageChange changeType) {
        ((PreviewPresenter) getPlayPresenter()).onPageChanged(maxWin, changeType);
    }

    /**
     * Shows "current/total" in both labels. MaxWindow turns the four-split flag off and
     * ResumeWindow turns it on, before the presenter is told.
     */
    @Override
    public void onPageSwitch(int maxWin, int currentPage, int totalPage, PageChange changeType) {
        pageText.setText(currentPage + "/" + totalPage);
        landscapePageText.setText(currentPage + "/" + totalPage);
        showControls();
        if (changeType == PageChange.MaxWindow) {
            verticalToolBar.setFourSplite(false);
            fourScreenButton.setSelected(false);
        } else if (changeType == PageChange.ResumeWindow) {
            verticalToolBar.setFourSplite(true);
            fourScreenButton.setSelected(true);
        }
        ((PreviewPresenter) getPlayPresenter()).onPageSwitched(maxWin, changeType);
    }

    /**
     * Switches the delete bar to its "loosen" text and c30 color when the dragged window is the
     * last one, and back to "pull" and c10 otherwise. The text's selected flag keeps the switch
     * from repeating on every move.
     */
    @Override
    public void onPlayWindow(int index, boolean lastOne) {
        if (deleteViewLayout == null) {
            return;
        }
        TextView deleteViewTv = (TextView) deleteViewLayout.findViewById(R.id.delete_view_tv);
        if (lastOne) {
            if (!deleteViewTv.isSelected()) {
                deleteViewTv.setText(R.string.play_module_media_play_delete_bar_loosen);
                if (deleteViewLayout != null) {
                    deleteViewLayout.setBackgroundColor(deleteViewLayout.getResources().getColor(R.color.c30));
                }
                deleteViewTv.setSelected(true);
            }
        } else if (deleteViewTv.isSelected()) {
            if (deleteViewLayout != null) {
                deleteViewLayout.setBackgroundColor(deleteViewLayout.getResources().getColor(R.color.c10));
            }
            deleteViewTv.setSelected(false);
            deleteViewTv.setText(R.string.play_module_media_play_delete_bar_pull);
        }
    }

    /**
     * Dismisses the window's dialogs and refreshes its cover switch. reqType 99 with code "13009"
     * shows the wake-up failure toast. In debug builds, other reqType 99 codes except "-1" and
     * "-2" are logged.
     */
    @Override
    public void onServiceError(int winId, String errType, int reqType) {
        dismissDialogs(winId);
        DHDevice dhDevice = (DHDevice) videoView.d(winId, "deviceInfo");
        ((VideoPlayerPresenter) videoController).setCoverSwitch(winId, PlayDialogHelper.isShowCoverSwitch(dhDevice, videoView.k(winId)));
        if (reqType == 99 && TextUtils.equals(errType, "13009")) {
            showToastRes(R.string.common_wakeup_failed);
        } else if ((reqType != 0 || !TextUtils.equals(errType, "12")) && (reqType != 99 || !TextUtils.equals(errType, "13031"))
                && reqType == 99) {
            TextUtils.equals(errType, "10003");
        }
        if (LogUtils.isDebug && reqType == 99 && !errType.equals("-1") && !errType.equals("-2")) {
            LogUtils.i(TAG, "服务错误码：" + errType + " , 请先确认服务是否异常！");
        }
    }

    /**
     * Passes the online state straight to the base fragment.
     */
    @Override
    public void setDeviceOnlineStatus(boolean webIsOnline, String reason) {
        super.setDeviceOnlineStatus(webIsOnline, reason);
    }

    /**
     * Clears WAIT_PREVIEW and the progress dialog. It ends an active recording, and ends talk when
     * videoView.r is true and videoView.t is false. For the selected window, play stays enabled
     * but inactive, and PTZ and the preview buttons are disabled.
     */
    @Override
    public void onPlayFailed(int winId) {
        dismissProgress();
        videoView.a(winId, "WAIT_PREVIEW", false);
        if (videoView.l(winId)) {
            videoView.s(winId);
        }
        if (videoView.r(winId) && !videoView.t(winId)) {
            videoView.u(winId);
            stopTalkPipe(winId);
            videoView.o();
        }
        ((VideoPlayerPresenter) videoController).refreshCover(winId);
        if (winId == videoView.getSelectedWinID()) {
            setLiveState(new boolean[]{true, false});
            setToolbarState(new boolean[]{true, false});
            setPreviewButtons(false, false, false);
            verticalToolBar.setPlayState(259);
            horizontalToolBar.setPlayState(259);
            initFirmwareCheck();
            getRudderView().setEnable(false);
        }
    }

    /**
     * Index 0 sets record-play enable and index 1 sets record-play active on both toolbars. A
     * one-element call changes only enable.
     */
    private void setToolbarState(boolean... states) {
        if (states.length > 0) {
            verticalToolBar.setRecordPlayEnable(states[0]);
            horizontalToolBar.setRecordPlayEnable(states[0]);
        }
        if (states.length > 1) {
            verticalToolBar.setRecordPlay(states[1]);
            horizontalToolBar.setRecordPlay(states[1]);
        }
    }

    /**
     * Same pattern for live play: index 0 enables it and index 1 marks it active.
     */
    private void setLiveState(boolean... states) {
        if (states.length > 0) {
            verticalToolBar.setLivePlayEnable(states[0]);
            horizontalToolBar.setLivePlayEnable(states[0]);
        }
        if (states.length > 1) {
            verticalToolBar.setLivePlay(states[1]);
            horizontalToolBar.setLivePlay(states[1]);
        }
    }

    /**
     * Sets the portrait capture, talk and record buttons together.
     */
    private void setPreviewButtons(boolean capture, boolean talk, boolean record) {
        captureButton.setEnabled(capture);
        talkButton.setEnabled(talk);
        recordButton.setEnabled(record);
    }

    /**
     * Sets the same three buttons on the landscape toolbar.
     */
    private void setBottomButtons(boolean capture, boolean talk, boolean record) {
        horizontalToolBar.setCaptureEnable(capture);
        horizontalToolBar.setTalkEnable(talk);
        horizontalToolBar.setRecordEnable(record);
    }

    /**
     * Updates both toolbars' sound icons for the selected window only.
     */
    @Override
    public void onSoundChangedAudio(int winId) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        horizontalToolBar.setSound(videoView.i(winId) ? 1 : 0);
        verticalToolBar.setSound(videoView.i(winId) ? 1 : 0);
    }

    /**
     * Shows the record-failed toast only for the selected window.
     */
    @Override
    public void onRecordFailed(int winId) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        showIconToast(videoView.getResources().getString(R.string.play_module_media_play_record_failed),
                R.drawable.play_module_toast_failed_icon);
    }

    /**
     * Shows the capture-failed toast only for the selected window.
     */
    @Override
    public void onCaptureFailed(int winId) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        showToastRes(R.string.play_module_media_play_capture_failed);
    }

    /**
     * On start, stamps the start time on the window. On stop, builds file paths from that time (or
     * now, when missing) and the player's record path, then shows a thumbnail when the second path
     * is not empty.
     */
    @Override
    public void onRecordToggled(int winId) {
        if (videoView.l(winId)) {
            setRecordButton(winId, true, true, 1);
            showIconToast(videoView.getResources().getString(R.string.play_module_video_media_start_record),
                    R.drawable.play_module_menu_record_hor_normal);
            videoView.a(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", Long.valueOf(System.currentTimeMillis()));
        } else {
            setRecordButton(winId, true, false, 0);
            Long startTime = (Long) videoView.d(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            dismissDialogs();
            String[] paths = buildRecordPaths(startTime == null ? System.currentTimeMillis() : startTime.longValue(),
                    videoView.b(winId, "lc.player.property.PLAYER_RECORD_PATH"));
            if (!TextUtils.isEmpty(paths[1])) {
                showSnapshot(paths[1], winId);
            }
        }
    }

    /**
     * Changes the record buttons only when the window is the selected one.
     */
    private void setRecordButton(int winId, boolean enabled, boolean selected, int flag) {
        if (winId == videoView.getSelectedWinID()) {
            recordButton.setEnabled(enabled);
            recordButton.setSelected(selected);
            horizontalToolBar.setRecord(flag);
        }
    }

    /**
     * Shows the snapshot, plays sound 0 and asks MediaScannerConnection to index the file so it
     * appears in the media store. Snapshots from unselected windows only dismiss dialogs.
     */
    @Override
    public void onSnapshotTaken(int winId) {
        dismissDialogs();
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        String filePath = videoView.b(winId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        if (!TextUtils.isEmpty(filePath)) {
            showSnapshot(filePath, winId);
            getSoundPlayer().play(0, 0);
            MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);
        }
    }

    /**
     * Shows the thumbnail over the video's parent, placed at 5 when videoView.a() is true or at
     * videoView.d(winId) otherwise, then schedules its hide.
     */
    private void showSnapshot(String path, int winId) {
        if (thumbImage != null) {
            thumbImage.show(path, (ViewGroup) videoView.getParent(), videoView.a() ? 5 : videoView.d(winId));
        }
        PlayDialogHelper.hideThumbDelayed(getHandler());
    }

    /**
     * Type 0 defers to the presenter's back handling. Types 2 and 5 call videoView.g on the
     * selected window before opening record search or the calendar. Type 3 opens the more menu.
     */
    @Override
    public void onToolbarMenu(int type) {
        if (type == 0) {
            openPlaybackFull();
        } else if (type == 2) {
            if (videoView != null) {
                videoView.g(videoView.getSelectedWinID());
            }
            openRecordSearch();
        } else if (type == 3) {
            openMoreMenu();
        } else if (type == 5) {
            if (videoView != null) {
                videoView.g(videoView.getSelectedWinID());
            }
            openCalendar();
        }
    }

    /**
     * Reuses the menu while its restricted flag matches and rebuilds it otherwise. The flag is the
     * negation of isMenuRestricted. The title's second right icon is hidden while the menu shows
     * and restored on dismiss.
     */
    private void openMoreMenu() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        boolean restricted = !MediaPlayFuncSupportUtils.isMenuRestricted(device, channel);
        if (moreMenuPopup == null || moreMenuPopup.isRestricted() != restricted) {
            if (moreMenuPopup != null) {
                moreMenuPopup.dismiss();
                moreMenuPopup = null;
            }
            moreMenuPopup = new MoreMenuPopup(getActivity());
        }
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (MediaLivePreviewFragment.this.getTitleView() != null) {
                    MediaLivePreviewFragment.this.getTitleView().setVisibleRight2(View.VISIBLE);
                }
            }
        });
        moreMenuPopup.setRestricted(restricted);
        moreMenuPopup.showAsDropDown(getTitleView().getTextViewRight2(), 0, -getTitleView().getHeight());
        getTitleView().setVisibleRight2(View.INVISIBLE);
    }

    /**
     * Closes the record popup on every orientation change. The more menu is closed only for
     * orientations other than 1 (portrait).
     */
    private void dismissPopups(Configuration config) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (config.orientation == 1) {
            return;
        }
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * Returns the presenter's back-press result.
     */
    private boolean openPlaybackFull() {
        return ((PreviewPresenter) getPlayPresenter()).onBackPressed();
    }

    private void openRecordSearch() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        ((PreviewPresenter) getPlayPresenter()).openRecordSearch();
    }

    private void openCalendar() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        ((PreviewPresenter) getPlayPresenter()).openCalendar();
    }

    /**
     * Logs the talk start for the window with its retry limit.
     */
    @Override
    public void onTalkStart(int winId, int maxRetry) {
        PlayDialogHelper.logTalkStart("p2pTalk", winId, videoView, maxRetry);
    }

    /**
     * Logs the talk stop for the window.
     */
    public void stopTalkPipe(int winId) {
        PlayDialogHelper.logTalkStop(videoView, winId, "p2pTalk", "rtsp");
    }

    /**
     * Ignores results once the fragment is inactive, and ignores type 5 code "4000" without
     * closing the progress dialog. Success is code "4" with type 0, "0" with type 3, or "1000"
     * with type 5. Any other result shows a type-specific toast and ends talk.
     */
    @Override
    public void onTalkResult(int winId, String code, int type) {
        if (!isFragmentActive()) {
            return;
        }
        LogUtils.d(TAG, "LCSDK onTalkResult winID=" + winId + ",code=" + code + ",type=" + type);
        if (type == 5 && TextUtils.equals(code, "4000")) {
            return;
        }
        dismissProgress();
        DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
        DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
        if (TextUtils.equals(code, "4") && type == 0 || TextUtils.equals(code, "0") && type == 3
                || TextUtils.equals(code, "1000") && type == 5) {
            // A success for a window that is not playing is treated as a failure.
            if (videoView.j(winId) != PlayState.PLAYING) {
                showToastRes(R.string.play_module_video_preview_talk_failed);
                videoView.u(winId);
                stopTalkPipe(winId);
                ((VideoPlayerPresenter) videoController).hideTalkState(winId);
                if (winId == videoView.getSelectedWinID()) {
                    talkButton.setSelected(false);
                    talkButton.setEnabled(true);
                    horizontalToolBar.setTalk(0);
                    horizontalToolBar.setTalkEnable(true);
                }
            } else {
                ((VideoPlayerPresenter) videoController).showTalkMode(winId, LCSDK_Talk.getCurStreamMode() == 0);
                showIconToast(videoView.getResources().getString(R.string.device_mid_open_talk_success),
                        R.drawable.play_module_toast_talk_on);
                PlayDialogHelper.logTalkSuccess(videoView, winId, "p2pTalk");
                if (winId == videoView.getSelectedWinID()) {
                    // Non-live sources stop after the toast. Live video mutes local sound, marks
                    // talk on, starts audio sampling and turns off a running siren.
                    if (!(videoView.k(winId) instanceof LCChannel)) {
                        return;
                    }
                    boolean fullDuplex = MediaPlayFuncSupportUtils.isSupportFullDuplex(channel, device);
                    videoView.a(winId, fullDuplex, true);
                    setSoundEnable(false);
                    talkButton.setSelected(true);
                    talkButton.setEnabled(true);
                    horizontalToolBar.setTalk(1);
                    horizontalToolBar.setTalkEnable(true);
                    DHDevice currentDevice = this.device;
                    LCSDK_Talk.playSound();
                    LCSDK_Talk.startSampleAudio();
                    if (MediaPlayFuncSupportUtils.isSupportSiren(channel, device) && deviceFunctionController != null
                            && sirenButton.isSelected()) {
                        deviceFunctionController.setSiren(false);
                    }
                }
            }
        } else {
            if (type == 99) {
                if (TextUtils.equals(code, "13801")) {
                    showToastRes(R.string.play_module_someone_is_talking);
                } else {
                    showToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else if (type == 5) {
                if (TextUtils.equals(code, "1000005")) {
                    showToastRes(R.string.play_talk_key_error);
                } else if (TextUtils.equals(code, "503009")) {
                    showToastRes(R.string.play_module_someone_is_talking);
                } else {
                    showToastRes(R.string.play_module_video_preview_talk_failed);
                }
            } else {
                showToastRes(R.string.play_module_video_preview_talk_failed);
            }
            videoView.u(winId);
            stopTalkPipe(winId);
            videoView.o();
            ((VideoPlayerPresenter) videoController).hideTalkState(winId);
            if (winId == videoView.getSelectedWinID()) {
                // After a failure, sound is re-enabled only when audio is supported and the window
                // is still playing.
                if (MediaPlayFuncSupportUtils.isSupportAudio(channel, device) && videoView.j(winId) == PlayState.PLAYING) {
                    setSoundEnable(true);
                }
                talkButton.setSelected(false);
                talkButton.setEnabled(true);
                horizontalToolBar.setTalk(0);
                horizontalToolBar.setTalkEnable(true);
            }
        }
    }

    /**
     * Non-live sources open the playback list. Live windows clear the user-stop flag and send play
     * action 259. Full screen reports "a04" and portrait reports "a03".
     */
    @Override
    public void onPlayClicked(int winId) {
        al source = videoView.k(winId);
        if (source != null && !(source instanceof LCChannel)) {
            openPlaybackList();
        } else {
            videoView.a(winId, "lc.player.property.STOP_BY_USER", false);
            performPlayAction(259, winId);
        }
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportPlay(dhChannel, "scReal", "clickPlay", "videoLog", UnifiedApi.getAccountProvider().getUserId(),
                fullScreen ? "a04" : "a03", videoView.getContext());
    }

    /**
     * Ignored unless videoView.b holds for the window. The report is sent before play action 259,
     * and with no channel bound neither runs.
     */
    @Override
    public void onReplayClicked(int winId) {
        if (!videoView.b(winId)) {
            return;
        }
        DHChannel dhChannel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (dhChannel == null) {
            return;
        }
        PlayReport.reportReplay(dhChannel, "scReal", "clickReplay", "videoLog", UnifiedApi.getAccountProvider().getUserId(),
                fullScreen ? "a02" : "a01", getContext());
        performPlayAction(259, winId);
    }

    /**
     * Sends play action 260 for the window.
     */
    @Override
    public void onPauseClicked(int winId) {
        performPlayAction(260, winId);
    }

    /**
     * Shows the key-error or key-input cover, then the input dialog pre-filled with the saved key
     * for the window's device ("" when none is known).
     */
    @Override
    public void onEncryptRequired(int winId, int maxRetry, boolean keyError) {
        if (!isFragmentActive()) {
            return;
        }
        if (keyError) {
            ((VideoPlayerPresenter) videoController).showKeyError(winId);
        } else {
            ((VideoPlayerPresenter) videoController).showEncryptInput(winId);
        }
        DHDevice dhDevice = (DHDevice) videoView.d(winId, "deviceInfo");
        showEncryptInputDialog(this, winId, PlayDialogHelper.getVideoKey(dhDevice != null ? dhDevice.getDeviceId() : ""),
                keyError, maxRetry);
    }

    /**
     * Closes the encrypt dialog when it reports dismissal.
     */
    @Override
    public void onEncryptDialogDismiss() {
        dismissEncryptDialog();
    }

    /**
     * Sends the entered password for verification only when the window has both a channel and a
     * device.
     */
    @Override
    public void onPasswordEntered(int winId, String password) {
        UnifiedApi.getStatisticsProvider().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        DHChannel dhChannel = (DHChannel) videoView.d(winId, "channelInfo");
        DHDevice dhDevice = (DHDevice) videoView.d(winId, "deviceInfo");
        if (dhChannel != null && dhDevice != null) {
            ((PreviewPresenter) getPlayPresenter()).verifyPassword(videoView, winId, dhDevice, dhChannel, password);
        }
    }

    /**
     * Shows the password input only for the selected window and only when videoView.w holds.
     */
    @Override
    public void showPasswordDialog(int winId, String pwd) {
        if (winId != videoView.getSelectedWinID()) {
            return;
        }
        DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
        DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
        if (videoView.w(winId)) {
            ((PreviewPresenter) getPlayPresenter()).showPasswordInput(videoView, winId, device, channel, pwd);
        }
    }

    /**
     * Back press is handled in order: pop an open record calendar, close a set encrypt dialog,
     * leave landscape (unlocking first). Only then does the presenter decide. Returning true
     * blocks the host's default back handling.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (PlayDialogHelper.isFragmentShowing(getActivity(), RecordCalendarFragment.class.getSimpleName())) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().d();
            }
            return true;
        }
        if (isEncryptPasswordSet()) {
            dismissEncryptDialog();
            return true;
        }
        if (!isAdded()) {
            return false;
        }
        Configuration configuration = getResources().getConfiguration();
        LogUtils.d("back_test", "onBackPressed: " + configuration);
        if (configuration.orientation == 2) {
            if (isOrientationLocked()) {
                toggleLock();
            }
            UnifiedApi.getStatisticsProvider().onEvent("A03_realPlay_fullScreen_switch", "A03_realPlay_fullScreen_switch");
            switchToPortrait();
            return true;
        }
        return openPlaybackFull();
    }

    /**
     * Repeated results are ignored. Results for codes 513, 514, 515, 516 and 520 refresh the
     * channel list and call videoView.r.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult");
        if (ClickUtils.isRepeatedResult()) {
            return;
        }
        if (requestCode == 513 || requestCode == 514 || requestCode == 516 || requestCode == 515 || requestCode == 520) {
            if (getActivity() != null) {
                getRefreshedPopupWindow().refreshChannelList(UnifiedApi.getAppProvider().getChannelListMode());
            }
            int currentWindowId = videoView.getSelectedWinID();
            // A successful calendar pick (resultCode -1) replaces the default day. A record
            // calendar equal to the new one gives play time 0, a later one gives -2, and an
            // earlier one gives -1.
            if (requestCode == 514 && resultCode == -1) {
                Bundle bundle = data.getExtras();
                calendar = (Calendar) bundle.getSerializable("calendar");
                Calendar recordCalendar = getRecordCalendar(currentWindowId);
                long playTime = recordCalendar.getTime().getTime() >= calendar.getTime().getTime()
                        ? recordCalendar.getTime().getTime() == calendar.getTime().getTime() ? 0L : -2L : -1L;
                RecordInfo.RecordType recordType = bundle.getBoolean("IS_DEFAULT_SHOW_CLOUD")
                        ? RecordInfo.RecordType.PublicCloud : RecordInfo.RecordType.DeviceLocal;
                loadRecords(calendar, playTime, videoView.getSelectedWinID(), recordType, false);
            } else if (recordManager != null && !(videoView.k(currentWindowId) instanceof LCChannel)) {
                loadRecords(getRecordCalendar(currentWindowId), 0L, currentWindowId,
                        (RecordInfo.RecordType) videoView.d(currentWindowId, RecordInfo.RecordType.class.getSimpleName()), true);
            }
            videoView.r();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases controllers, timers and listeners before the base teardown. The hide task is
     * removed from both labels before it is cleared, so no post can run after the views are gone.
     */
    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        dismissEncryptDialog();
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
        if (recordManager != null) {
            recordManager.release();
            recordManager = null;
        }
        if (getRudderView() != null) {
            getRudderView().release();
        }
        if (shareController != null) {
            shareController.release();
            shareController = null;
        }
        TalkManager.getInstance().release();
        if (deviceFunctionController != null) {
            deviceFunctionController.release();
            deviceFunctionController = null;
        }
        if (dateSeekBar != null) {
            dateSeekBar.release();
        }
        if (mediaControlLayout != null) {
            mediaControlLayout.setLayoutTransition(null);
        }
        if (landscapePageText != null) {
            landscapePageText.removeCallbacks(hideTitleTask);
        }
        if (pageText != null) {
            pageText.removeCallbacks(hideTitleTask);
        }
        hideTitleTask = null;
        popupWindow = null;
        if (alarmPicList != null) {
            alarmPicList.setAdapter(null);
            alarmPicList = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the new panorama mode for the selected window; PTZ counts as visible only in the PTZ
     * icon mode.
     */
    @Override
    public void onPanoramaModeChanged(int mode) {
        videoView.a(videoView.getSelectedWinID(), "PANORAMA_VIEW_STATE", mode);
        updatePtzVisibility(videoView.getSelectedWinID(), mode == R.layout.play_module_ptz_icon_layout);
    }

    /**
     * Writes the new state to the window first, so later reads by key see it, then rebuilds the
     * layout for 0 (live buttons), 1 (record list and seek bar) or 2 (PTZ panel). Nothing runs
     * while detached.
     */
    private void switchControllerState(int state, int winId) {
        if (!isAdded()) {
            return;
        }
        LogUtils.d("PlayBackManager_tag", "switchToMediaControllerState:  " + state);
        DHChannel channel = (DHChannel) videoView.d(winId, "channelInfo");
        DHDevice device = (DHDevice) videoView.d(winId, "deviceInfo");
        int oldMode = videoView.a(winId, "MEDIA_CONTROLLER_STATE");
        if (state == oldMode) {
            LogUtils.d("PlayBackManager_tag", " the same  switchToMediaControllerState:  " + state);
        }
        boolean controllerStateChanged = oldMode != state;
        videoView.a(winId, "MEDIA_CONTROLLER_STATE", state);
        switch (state) {
            case 0: {
                boolean isPtzVisible = MediaPlayFuncSupportUtils.isPtzVisible(channel, device);
                boolean isPtzEnable = MediaPlayFuncSupportUtils.isPtzEnable(channel, device);
                LogUtils.i("225650", "MEDIA_CONTROL_STATE_NORMAL isPTZEnable" + isPtzEnable);
                horizontalToolBar.switchToLiveMode(true, isPtzVisible);
                landscapeRecordButton.setVisibility(View.GONE);
                if (deviceFunctionController != null) {
                    deviceFunctionController.hideMore();
                }
                fourScreenButton.setVisibility(View.VISIBLE);
                boolean hasSiren = MediaPlayFuncSupportUtils.hasSirenAbility(channel, device);
                boolean hasLight = MediaPlayFuncSupportUtils.hasLightAbility(channel, device);
                if (!hasSiren && !hasLight) {
                    whiteLightButton.setVisibility(View.GONE);
                    sirenLayout.setVisibility(View.GONE);
                } else if (deviceFunctionController != null) {
                    deviceFunctionController.show();
                    boolean isFloodlight = MediaPlayFuncSupportUtils.isFloodlight(channel, device);
                    whiteLightButton.setText(isFloodlight ? R.string.play_module_btn_floodlight_tip
                            : R.string.play_module_btn_spotlight_tip);
                }
                middleButtonLayout.setVisibility(View.VISIBLE);
                ((ViewGroup) bottomButtonLayout.getParent()).setVisibility(View.GONE);
                // Moves capture, talk and record back into the middle row with full-size icons.
                reorderInlineButtons();
                setButtonIcons(R.drawable.play_module_livepreview_icon_screenshot_selector,
                        R.drawable.play_module_livepreview_icon_speak_selector,
                        R.drawable.play_module_livepreview_icon_video_selector);
                continueRecordScroll.setVisibility(View.GONE);
                continueAlarmLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the PTZ button's space when the device has no PTZ.
                ptzButton.setVisibility(isPtzVisible ? View.VISIBLE : View.INVISIBLE);
                if (fullScreen) {
                    getRudderView().setVisibility(horizontalToolBar.getPTZ() ? View.VISIBLE : View.GONE);
                } else {
                    getRudderView().setVisibility(View.GONE);
                }
                horizontalToolBar.setPTZVisibility(isPtzVisible ? View.VISIBLE : View.GONE);
                horizontalToolBar.setPTZEnable(isPtzEnable);
                // The siren/light refresh runs only when the old state was 0 and the state
                // changed. With the new state also 0, that combination does not occur here.
                if (oldMode == 0 && deviceFunctionController != null && controllerStateChanged) {
                    deviceFunctionController.refreshState(false);
                }
                pageContainer.setVisibility(View.GONE);
                if (recordManager != null) {
                    recordManager.reset();
                }
                break;
            }
            case 1: {
                horizontalToolBar.setPTZMode(false);
                if (deviceFunctionController != null) {
                    deviceFunctionController.hideMore();
                }
                fourScreenButton.setVisibility(View.GONE);
                landscapeRecordButton.setVisibility(OemConfig.getInstance().isSupportRecord() ? View.VISIBLE : View.GONE);
                middleButtonLayout.setVisibility(View.GONE);
                // Height of the 40 dp bottom bar. The scroll view gets what the bar, toolbar,
                // video and title leave of the content: 2000 - 120 - 120 - 600 - 150 = 1010 px.
                int height = ClickUtils.dp2px(middleButtonLayout.getContext(), 40.0F);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((ViewGroup) bottomButtonLayout.getParent()).setLayoutParams(params);
                ((ViewGroup) bottomButtonLayout.getParent()).setBackgroundColor(getResources().getColor(R.color.c43));
                ((ViewGroup) bottomButtonLayout.getParent()).setVisibility(View.VISIBLE);
                reorderFourButtons();
                setButtonIcons(R.drawable.play_module_livepreview_mini_screenshot_selector,
                        R.drawable.play_module_livepreview_mini_speak_selector,
                        R.drawable.play_module_livepreview_mini_video_selector);
                relativeLayoutParams.height = getContentView().getHeight() - height - verticalToolBar.getHeight()
                        - videoView.getHeight() - getTitleView().getHeight();
                continueRecordScroll.setLayoutParams(relativeLayoutParams);
                continueRecordScroll.setVisibility(View.VISIBLE);
                // Moves the seek bar into the list in portrait, or into the toolbar in full
                // screen.
                swapSeekBarParent(fullScreen ? searchTimeBarLayout : horizontalToolBar.getDataSeekBar(),
                        !fullScreen ? searchTimeBarLayout : horizontalToolBar.getDataSeekBar());
                getRudderView().setVisibility(View.GONE);
                if (oldMode == 1 && recordManager != null && recordManager.getRecordType() == RecordInfo.RecordType.PublicCloud
                        && controllerStateChanged) {
                    recordManager.reloadCloudRecords(channel.getDeviceId());
                }
                break;
            }
            case 2: {
                horizontalToolBar.setPTZMode(true);
                if (deviceFunctionController != null) {
                    deviceFunctionController.hideMore();
                }
                horizontalToolBar.setPTZVisibility(MediaPlayFuncSupportUtils.isPtzVisible(channel, device) ? View.VISIBLE : View.GONE);
                horizontalToolBar.setPTZEnable(MediaPlayFuncSupportUtils.isPtzEnable(channel, device));
                fourScreenButton.setVisibility(View.VISIBLE);
                landscapeRecordButton.setVisibility(View.GONE);
                continueAlarmLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                        ClickUtils.dp2px(middleButtonLayout.getContext(), 40.0F));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((ViewGroup) bottomButtonLayout.getParent()).setLayoutParams(params);
                ((ViewGroup) bottomButtonLayout.getParent()).setBackgroundColor(getResources().getColor(R.color.c54));
                ((ViewGroup) bottomButtonLayout.getParent()).setVisibility(View.VISIBLE);
                reorderFourButtons();
                setButtonIcons(R.drawable.play_module_livepreview_mini_screenshot_selector,
                        R.drawable.play_module_livepreview_mini_speak_selector,
                        R.drawable.play_module_livepreview_mini_video_selector);
                middleButtonLayout.setVisibility(View.GONE);
                continueRecordScroll.setVisibility(View.GONE);
                pageContainer.setVisibility(View.VISIBLE);
                updatePtzVisibility(winId, true);
                horizontalToolBar.setPTZVisibility(View.VISIBLE);
                horizontalToolBar.setPTZEnable(true);
                // A new panel is created with the window's panorama state and flags. An attached
                // one is updated and shown again. Listeners are set in both cases.
                int panoramaState = videoView.a(videoView.getSelectedWinID(), "PANORAMA_VIEW_STATE");
                PanoramaViewFragment fragment = null;
                if (getFragmentManager() != null) {
                    fragment = (PanoramaViewFragment) getFragmentManager().findFragmentById(R.id.view_page_container);
                }
                boolean showViewIcon = MediaPlayFuncSupportUtils.isShowPanoramaView(channel, device);
                boolean showMaxViewIcon = MediaPlayFuncSupportUtils.isShowMaxView(channel, device);
                boolean showCircleIcon = MediaPlayFuncSupportUtils.isShowCircleView(channel, device);
                if (fragment == null) {
                    fragment = PanoramaViewFragment.newInstance(showViewIcon, showMaxViewIcon, showCircleIcon, panoramaState, winId);
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().a(R.id.view_page_container, fragment).c();
                    }
                } else {
                    fragment.update(showViewIcon, showMaxViewIcon, showCircleIcon, panoramaState, winId);
                    if (getFragmentManager() != null) {
                        getFragmentManager().beginTransaction().c(fragment).c();
                    }
                }
                fragment.setPanoramaListener((PanoramaViewFragment.PanoramaListener) this);
                fragment.setPlayerListener((PlayerListener) this);
                if (recordManager != null) {
                    recordManager.reset();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Passes true as the second argument for any icon other than the mini version of that button.
     */
    private void setButtonIcons(int captureRes, int talkRes, int recordRes) {
        captureButton.setIcon(captureRes, R.drawable.play_module_livepreview_mini_screenshot_selector != captureRes);
        talkButton.setIcon(talkRes, R.drawable.play_module_livepreview_mini_speak_selector != talkRes);
        recordButton.setIcon(recordRes, R.drawable.play_module_livepreview_mini_video_selector != recordRes);
    }

    /**
     * Removes the three buttons from both rows, resets their layout, and appends capture, talk and
     * record to the bottom row in that order.
     */
    private void reorderFourButtons() {
        if (middleButtonLayout.indexOfChild(recordButton) >= 0) {
            middleButtonLayout.removeView(recordButton);
        }
        if (middleButtonLayout.indexOfChild(talkButton) >= 0) {
            middleButtonLayout.removeView(talkButton);
        }
        if (middleButtonLayout.indexOfChild(captureButton) >= 0) {
            middleButtonLayout.removeView(captureButton);
        }
        captureButton.resetLayout();
        if (bottomButtonLayout.indexOfChild(captureButton) >= 0) {
            bottomButtonLayout.removeView(captureButton);
        }
        bottomButtonLayout.addView(captureButton);
        talkButton.resetLayout();
        if (bottomButtonLayout.indexOfChild(talkButton) >= 0) {
            bottomButtonLayout.removeView(talkButton);
        }
        bottomButtonLayout.addView(talkButton);
        recordButton.resetLayout();
        if (bottomButtonLayout.indexOfChild(recordButton) >= 0) {
            bottomButtonLayout.removeView(recordButton);
        }
        bottomButtonLayout.addView(recordButton);
    }

    /**
     * Places capture, talk and record in the middle row at indexes 0, 1 and 2.
     */
    private void reorderInlineButtons() {
        if (bottomButtonLayout.indexOfChild(talkButton) >= 0) {
            bottomButtonLayout.removeView(talkButton);
        }
        if (bottomButtonLayout.indexOfChild(recordButton) >= 0) {
            bottomButtonLayout.removeView(recordButton);
        }
        if (bottomButtonLayout.indexOfChild(captureButton) >= 0) {
            bottomButtonLayout.removeView(captureButton);
        }
        if (middleButtonLayout.indexOfChild(captureButton) >= 0) {
            middleButtonLayout.removeView(captureButton);
        }
        middleButtonLayout.addView(captureButton, 0);
        if (middleButtonLayout.indexOfChild(talkButton) >= 0) {
            middleButtonLayout.removeView(talkButton);
        }
        middleButtonLayout.addView(talkButton, 1);
        if (middleButtonLayout.indexOfChild(recordButton) >= 0) {
            middleButtonLayout.removeView(recordButton);
        }
        middleButtonLayout.addView(recordButton, 2);
    }

    /**
     * Listens for device list changes and camera close-state changes.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_LIST_CHANGED");
        filter.addAction("DEVICE_CAMERA_CLOSE_STATE_CHANGE");
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        // Every list change refreshes the popup's channel list. Only offline or offlineNotify
        // messages also refresh the device, matched ignoring case.
        if ("DEVICE_LIST_CHANGED".equals(intent.getAction())) {
            if (getActivity() != null) {
                getRefreshedPopupWindow().refreshChannelList(UnifiedApi.getAppProvider().getChannelListMode());
            }
            // only offline notifications trigger a device refresh
            if (intent.getExtras() == null
                    || !(UniAlarmMessageType.offline.name().equalsIgnoreCase(intent.getExtras().getString("msg_type"))
                    || UniAlarmMessageType.offlineNotify.name().equalsIgnoreCase(intent.getExtras().getString("msg_type")))) {
                return;
            }
            notifyDeviceChanged("DEVICE_LIST_CHANGED", intent.getStringExtra("sncode"));
        } else if ("DEVICE_CAMERA_CLOSE_STATE_CHANGE".equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                return;
            }
            // Passes the new close state with the device serial.
            boolean changeState = intent.getExtras().getBoolean("CAMERA_CLOSE_STATE");
            notifyDeviceState("DEVICE_CAMERA_CLOSE_STATE_CHANGE", intent.getStringExtra("sncode"), changeState);
        }
    }

    /**
     * Device list changes are passed on with closed set to false.
     */
    private void notifyDeviceChanged(String action, String devId) {
        notifyDeviceState(action, devId, false);
    }

    /**
     * Lets the presenter update the windows that show the affected device.
     */
    private void notifyDeviceState(String action, String devId, boolean closed) {
        ((PreviewPresenter) getPlayPresenter()).onDeviceStateChanged((VideoPlayerPresenter) videoController, action, devId, closed);
    }

    /**
     * Ends recording when the playing source changes. Sound is allowed while playing or paused at
     * speed 1 with audio support; recording is allowed only while playing at speed 1.
     */
    @Override
    public void onWindowPlayChanged(int winId) {
        super.onWindowPlayChanged(winId);
        int speed = videoView.A(winId);
        updatePlaySpeed(speed);
        if (videoView.l(winId)) {
            videoView.s(winId);
        }
        PlayState currentState = videoView.j(winId);
        boolean soundEnable = (currentState == PlayState.PLAYING || currentState == PlayState.PAUSE) && speed == 1
                && MediaPlayFuncSupportUtils.isSupportAudio((DHChannel) videoView.d(winId, "channelInfo"),
                (DHDevice) videoView.d(winId, "deviceInfo"));
        boolean normalSpeed = currentState == PlayState.PLAYING && speed == 1;
        setSoundEnable(soundEnable);
        recordButton.setEnabled(normalSpeed);
        horizontalToolBar.setRecordEnable(normalSpeed);
    }

    /**
     * Verifies the window's key through the presenter with the fragment's handler.
     */
    @Override
    public void verifyVideoKey(int winId, String pwd) {
        ((PreviewPresenter) getPlayPresenter()).verifyVideoKey(videoView, winId, getHandler(), null, pwd);
    }

    /**
     * Reloads the selected window's records when its cloud storage moves from missing or expired
     * to active. A channel that was "expired" and is now in service is stored and reloaded. A
     * lookup failure is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudStorageOpened(CloudStorageEvent event) {
        if (videoView != null) {
            int selectWindowId = videoView.getSelectedWinID();
            DHChannel oldChannel = (DHChannel) videoView.d(selectWindowId, "channelInfo");
            if (oldChannel != null) {
                boolean oldCloudState = DHChannel.StorageStatus.notExist.name().equals(oldChannel.getStorageStrategyStatus())
                        || DHChannel.StorageStatus.expired.name().equals(oldChannel.getStorageStrategyStatus());
                try {
                    DHChannel newChannel = UnifiedApi.getDeviceCacheProvider()
                            .getChannel(oldChannel.getDeviceId(), oldChannel.getChannelId());
                    boolean newCloudState = newChannel == null
                            || DHChannel.StorageStatus.notExist.name().equals(newChannel.getStorageStrategyStatus())
                            || DHChannel.StorageStatus.expired.name().equals(newChannel.getStorageStrategyStatus());
                    if (oldCloudState && !newCloudState) {
                        videoView.a(selectWindowId, "channelInfo", newChannel);
                        loadRecords(getRecordCalendar(selectWindowId), 0L, selectWindowId,
                                (RecordInfo.RecordType) videoView.d(selectWindowId, RecordInfo.RecordType.class.getSimpleName()),
                                true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the device's audio-encode switch before talk (isTalk true) or unmute (false). A reply
     * of what == 1 with false or no Boolean asks the user to turn it on, and continues after
     * confirm. true continues at once. A failed request still starts talk but leaves sound muted.
     */
    public void checkAudioAndTalk(final boolean isTalk, DHDevice checkAudioDevice, DHChannel checkAudioChannel) {
        if (talkCallback != null) {
            talkCallback.cancel();
            talkCallback.removeCallbacksAndMessages(null);
            talkCallback = null;
        }
        DHChannel channel = (DHChannel) videoView.d(videoView.getSelectedWinID(), "channelInfo");
        if (channel == null) {
            return;
        }
        showProgressDialog(R.layout.play_module_loading_dialog_layout);
        talkCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message message) {
                MediaLivePreviewFragment.this.dismissProgress();
                if (message.what == 1) {
                    if (message.obj != null && message.obj instanceof Boolean ? !((Boolean) message.obj).booleanValue() : true) {
                        LCAlertDialog.Builder dialogBuilder = new LCAlertDialog.Builder(MediaLivePreviewFragment.this.getHostActivity());
                        LCAlertDialog.Builder titledBuilder = dialogBuilder.setTitle(MediaLivePreviewFragment.this.getAppContext()
                                .getResources().getString(R.string.common_hint));
                        Context context;
                        int tipRes;
                        if (isTalk) {
                            context = MediaLivePreviewFragment.this.getAppContext();
                            tipRes = R.string.device_manager_turn_on_the_two_way_audio_tip;
                        } else {
                            context = MediaLivePreviewFragment.this.getAppContext();
                            tipRes = R.string.device_manager_turn_on_the_volume_audio_tip;
                        }
                        titledBuilder.setMessage((CharSequence) context.getString(tipRes))
                                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(LCAlertDialog alertDialog, int buttonId, boolean checked) {
                                        alertDialog.dismiss();
                                        if (!isTalk) {
                                            MediaLivePreviewFragment.this.videoView.o(MediaLivePreviewFragment.this.videoView.getSelectedWinID());
                                            return;
                                        }
                                        MediaLivePreviewFragment.this.canShowProgress();
                                    }
                                });
                        LCAlertDialog audioTipDialog = dialogBuilder.build();
                        audioTipDialog.setCanceledOnTouchOutside(false);
                        audioTipDialog.show(MediaLivePreviewFragment.this.getHostActivity().getSupportFragmentManager(),
                                "deviceAudioTipDialog");
                        return;
                    }
                    if (!isTalk) {
                        MediaLivePreviewFragment.this.videoView.o(MediaLivePreviewFragment.this.videoView.getSelectedWinID());
                        return;
                    }
                    MediaLivePreviewFragment.this.canShowProgress();
                } else {
                    if (!isTalk) {
                        return;
                    }
                    MediaLivePreviewFragment.this.canShowProgress();
                }
            }
        };
        UnifiedApi.getAbilityProvider().getAbilityStatus(channel.getDeviceId(), String.valueOf(channel.getChannelId()),
                DHDevice.AbilitysSwitch.audioEncodeControl.name(), talkCallback);
    }

    /**
     * Counts successful plays of shared devices. A stored count of -1 stops counting.
     */
    private void countSharerPlay(DHDevice deviceInfo) {
        if (getActivity() == null) {
            return;
        }
        int playSuccessCount = PreferenceHelper.getInstance(getActivity()).getInt("SHARER_DEVICE_PLAY_SUCCESS_COUNT");
        if (playSuccessCount != -1 && deviceInfo.isShare()) {
            PreferenceHelper.getInstance(getActivity()).putInt("SHARER_DEVICE_PLAY_SUCCESS_COUNT", playSuccessCount + 1);
        }
    }

    /**
     * The panel-open event needs no action here.
     */
    @Override
    public void onPanelOpened() {
    }

    /**
     * The panel-close event needs no action here.
     */
    @Override
    public void onPanelClosed() {
    }

    /** Hides the given views unless the fragment has gone away. */
    static final class HideViewsTask implements Runnable {
        /**
         * Views to hide, fixed at construction.
         */
        final List<View> views = new ArrayList<>();
        /**
         * Weak reference, so a pending post does not keep the fragment alive.
         */
        private final Reference<MediaLivePreviewFragment> fragmentRef;

        HideViewsTask(MediaLivePreviewFragment fragment, View... views) {
            fragmentRef = new WeakReference<>(fragment);
            Collections.addAll(this.views, views);
        }

        /**
         * Hides each view only while the fragment is still reachable and active. Otherwise it
         * drops its view list so the task holds no views.
         */
        @Override
        public void run() {
            if (fragmentRef == null) {
                if (views != null) {
                    views.clear();
                }
                return;
            }
            MediaLivePreviewFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive() && views != null) {
                for (View view : views) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                return;
            }
            if (views != null) {
                views.clear();
            }
        }
    }
}
