/*
 * Plays device-local recordings of one channel in a single video window. The arguments supply the
 * record, device and channel. A shared PlaybackManager searches one day's records and moves a
 * DateSeekBar, and a RecordPlaybackPresenter starts files on the PlayerController. Player
 * callbacks (start, stop, state change, time, record end, auth) turn the same controls on or off
 * in the portrait control bar, the vertical toolbar and the landscape toolbar. Play requests pass
 * through playWithAuthCheck or resumeWithNetworkCheck, which set player properties and run a
 * network check before playing. Changing the day pauses playback, resets the key and cover, and
 * searches again.
 */
package com.mm.android.playmodule.livepreview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.videoview.AuthenticatedPlayer;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerController;
import com.lorreno.videoview.VideoLog;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.player.RecordPlayer;
import com.lorreno.videoview.player.StreamPlayer;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.DisplayUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.listener.PlayDialogCallback;
import com.mm.android.playmodule.listener.PlaybackActionListener;
import com.mm.android.playmodule.listener.PlaybackStateListener;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.liveplaybackmix.PlaybackManager;
import com.mm.android.playmodule.liveplaybackmix.RecordSearchFragment;
import com.mm.android.playmodule.mvp.BaseRecordPresenter;
import com.mm.android.playmodule.presenter.RecordPlaybackPresenter;
import com.mm.android.playmodule.presenter.PlayPresenter;
import com.mm.android.playmodule.presenter.PlaybackPresenter;
import com.mm.android.playmodule.presenter.config.PlayerConfigBuilder;
import com.mm.android.playmodule.ui.DateSelectForRecordLayout;
import com.mm.android.playmodule.ui.HorizontalPlaybackWithSeekBarBottomToolBar;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.ToolBarListener;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.provider.AppServices;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Implements many listener interfaces, so the views, the password dialog, the PlaybackManager and
 * the player all call back into this one fragment. Every player call for the current window goes
 * to window 0 through getCurrentWinId.
 */
public class PlaybackFragment extends BaseLivePreviewFragment
        implements View.OnClickListener, PasswordDialog.PasswordDialogListener, PlaybackActionListener, PlaybackStateListener,
        HorizontalPlaybackWithSeekBarBottomToolBar.ToolbarListener, ThumbImageView.OnThumbClickListener, VideoControlBar.ControlClickListener, ToolBarListener {

    private RecyclerView alarmPicList;
    private DateSelectForRecordLayout dateLayout;
    private DateSeekBar recordSeekBar;
    private RelativeLayout controllerLayout;
    private HorizontalPlaybackWithSeekBarBottomToolBar landscapeToolBar;
    /**
     * The record that follows the one just finished, as returned by findNextRecord in
     * onRecordPlayEnd. It is null when the manager has no record at the player's play time.
     */
    private RecordInfo nextRecord;
    /**
     * The record passed in the arguments. refreshRecordControls compares its id with currentRecord
     * to decide whether the search panel must be moved to the current record.
     */
    RecordInfo initialRecord;
    /**
     * The record being played. When it is null, refreshRecordControls resets every control and
     * shows the no-record cover, and onPause and onResume leave the player alone.
     */
    RecordInfo currentRecord;
    protected UniDeviceInfo deviceInfo;
    protected UniChannelInfo channelInfo;
    /**
     * Tracks whether the overlay was last shown, so a single tap toggles it. It can be true while
     * the overlay stays GONE in portrait, because showLandscapeView sets it before checking the
     * orientation.
     */
    boolean landscapeVisible;
    /**
     * Holds the last event passed to showPlayDialog, or 102 when a resume or a play request
     * starts. It is only written in this class.
     */
    int pendingAction;
    /**
     * The type value read from the arguments. The values -1, -2 and -3 turn off needsSeek, so the
     * first refresh does not start playback.
     */
    private Long playBackType;
    private RelativeLayout landscapeView;
    private ImageView lockButton;
    private ThumbImageView thumbImage;
    private VerticalToolBar verticalToolBar;
    private VideoControlBar controlBar;
    private PlaybackManager playbackHelper;
    private TextView timeText;
    private LinearLayout searchTimeBar;
    /**
     * When true, refreshRecordControls calls resumePlayback at once. When false, it only locates a
     * changed record on the search panel and then sets this back to true. Date picks,
     * resumePlayback and enableAutoPlay all set it to true.
     */
    private boolean needsSeek = true;
    /**
     * The key used for encrypted channels in encrypt mode 1. It is loaded from the device service
     * in readArguments and onActivityResult, re-read after onPlayStarted saves a new password, and
     * cleared when onAuthStateChanged reports a key error.
     */
    private String devicePassword = "";

    /**
     * A single LayoutParams object shared by both seek bar hosts. adjustLayoutForOrientation
     * changes its width before each delayed reparent, so the runnable always applies the latest
     * size.
     */
    private final LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * The day whose records are shown. moveToDate changes this Calendar in place, while the date
     * picker callback replaces it with the picked Calendar.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * The wall-clock time in milliseconds when the local recording started. It is also stored as a
     * player property, which onRecordStateChanged prefers when the recording stops, and it is
     * reset to 0 afterwards.
     */
    private Long recordStartTime = 0L;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root attributes are not used to build LayoutParams for
        // the returned view.
        return inflater.inflate(R.layout.play_module_fragment_play_back_layout_new, null);
    }

    /**
     * Reads the argument bundle before the views exist. Keys that are absent leave the fields at
     * their defaults. With no record, onActivityCreated installs an empty RecordPlayer and
     * searches instead of playing a file.
     */
    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(RecordInfo.RecordType.class.getSimpleName())) {
                playBackType = (Long) getArguments().getSerializable(RecordInfo.RecordType.class.getSimpleName());
                // Any of these three type values turns off automatic playback on the first
                // refresh. onActivityCreated then searches with intent -1 rather than 0.
                if (playBackType != null && (playBackType.longValue() == -2L || playBackType.longValue() == -3L
                        || playBackType.longValue() == -1L)) {
                    needsSeek = false;
                }
            }
            if (getArguments().containsKey("MediaPlayBackRecordItem")) {
                this.currentRecord = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
                this.initialRecord = this.currentRecord = (RecordInfo) getArguments().getSerializable("MediaPlayBackRecordItem");
            }
            if (getArguments().containsKey("CHANNEL_INFO")) {
                this.channelInfo = (UniChannelInfo) getArguments().getSerializable("CHANNEL_INFO");
            }
            if (getArguments().containsKey("DEVICE_INFO")) {
                this.deviceInfo = (UniDeviceInfo) getArguments().getSerializable("DEVICE_INFO");
                if (deviceInfo != null) {
                    // The stored password is read at once, so key setup for encrypt mode 1 in
                    // refreshRecordControls and initPlayerKey can use it without another lookup.
                    this.devicePassword = AppServices.deviceService().getDevicePassword(deviceInfo.getSnCode());
                }
            }
        }
    }

    @Override
    protected PlayPresenter createVideoPresenter(LCVideoView videoView) {
        // Builds the presenter with talk, PTZ and multi-window turned off, which matches the
        // single window that getCurrentWinId returns.
        return new PlaybackPresenter(videoView, this, null, new PlayerConfigBuilder()
                .enableTalk(false).enablePtz(false).enableMultiWindow(false).setActivity(this.getActivity()).build());
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 8192 hides the landscape overlay. Message 8193 closes the thumbnail only if it
        // is still showing, so a late message does nothing harmful to a closed thumbnail.
        switch (msg.what) {
            case 8192:
                hideLandscapeView();
                break;
            case 8193:
                if (thumbImage.isShowing()) {
                    thumbImage.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupVideoView(LCVideoView videoView) {
        // Rotation is on by default. It is only turned off while a network dialog from
        // showPlayDialog or resumeWithNetworkCheck is on screen.
        enableRotation();
        videoView.initWindows();
        videoView.setFreezeMode(true);
        // Registers this fragment as the player listener, so the playback callbacks further down
        // reach it.
        videoView.addPlayerListener(this);
        videoView.setCoverViewAdapter(getCoverViewAdapter());
    }

    /**
     * Portrait shows the control area and the title and leaves full screen. Landscape hides both
     * and enters full screen. In both cases the seek bar is then moved to the host that matches
     * the orientation.
     */
    protected void applyOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            controllerLayout.setVisibility(View.VISIBLE);
            getTitleView().setVisibility(View.VISIBLE);
            DisplayUtils.exitFullScreen(getActivity());
        } else {
            getTitleView().setVisibility(View.GONE);
            controllerLayout.setVisibility(View.GONE);
            DisplayUtils.enterFullScreen(getActivity());
        }
        adjustLayoutForOrientation(config);
    }

    /**
     * Finds the views, wires the listeners and builds the seek bar and the manager. The null
     * checks stop a second call from creating another seek bar or setting up the shared manager
     * again.
     */
    @Override
    protected void bindViews(View root) {
        landscapeView = (RelativeLayout) root.findViewById(R.id.play_back_landscape_view_new);
        lockButton = (ImageView) landscapeView.findViewById(R.id.iv_landscape_lock);
        landscapeToolBar = (HorizontalPlaybackWithSeekBarBottomToolBar) landscapeView.findViewById(R.id
                .play_back_landscape_bottom_toolbar_layout);
        controllerLayout = (RelativeLayout) root.findViewById(R.id.media_playback_controller);
        controlBar = (VideoControlBar) root.findViewById(R.id.ll_video_control_btn_list);
        thumbImage = (ThumbImageView) root.findViewById(R.id.iv_thumb_img);
        dateLayout = (DateSelectForRecordLayout) root.findViewById(R.id.ll_date_layout);
        searchTimeBar = (LinearLayout) root.findViewById(R.id.ll_record_search_time_bar_layout);
        verticalToolBar = (VerticalToolBar) root.findViewById(R.id.vertical_tool_bar);
        alarmPicList = (RecyclerView) root.findViewById(R.id.rv_alarm_pic);
        timeText = (TextView) root.findViewById(R.id.tv_record_player_time);
        ((TextView) landscapeView.findViewById(R.id.tv_landscape_title)).setText(R.string
                .play_module_device_record);
        verticalToolBar.setTalkVisible(false);
        verticalToolBar.setStreamSwitchVisible(false);
        verticalToolBar.setToolBarListener(this);

        landscapeView.findViewById(R.id.iv_landscape_speed_change).setVisibility(View.GONE);
        thumbImage.dismiss();
        landscapeToolBar.setListener(this);
        thumbImage.setThumbImageOnClickListener(this);
        dateLayout.setToolbarListener(this);
        lockButton.setOnClickListener(this);
        landscapeView.findViewById(R.id.iv_landscape_preview_back).setOnClickListener(this);
        controlBar.setListener(this);
        controlBar.resetControlVisibility();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(alarmPicList.getContext().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        alarmPicList.setLayoutManager(linearLayoutManager);
        ViewGroup.LayoutParams layoutParams = ((ViewGroup) alarmPicList.getParent()).getLayoutParams();
        // Sets the container height of the picture list to a 16:9 frame two fifths of the screen
        // wide. On a 1080 px wide screen this gives 1080*2/5 = 432, then 432*9/16 = 243 px, with
        // integer division at each step.
        layoutParams.height = alarmPicList.getResources().getDisplayMetrics().widthPixels * 2 / 5 * 9 / 16;
        ((ViewGroup) alarmPicList.getParent()).setLayoutParams(layoutParams);
        // The seek bar is created in code instead of the layout, so one instance can move between
        // the portrait search bar and the landscape toolbar.
        if (recordSeekBar == null && getActivity() != null) {
            recordSeekBar = new DateSeekBar(getActivity());
            // App type 1 gets the c10 thumb color; other app types keep the default color.
            if (AppServices.appConfig().getAppType() == 1) {
                recordSeekBar.setThumbColor(getActivity().getResources().getColor(R.color.c10));
            }
        }
        // Picks the host that does not match the current isLandscape value as the old parent.
        // swapSeekBarParent empties both hosts 50 ms later and adds the bar to the matching one.
        swapSeekBarParent(isLandscape ? searchTimeBar : landscapeToolBar.getDataSeekBar(), !isLandscape ? searchTimeBar : landscapeToolBar.getDataSeekBar());

        // The manager is a shared instance. The listener, the views and the date are set before
        // init, so the manager has them when it starts.
        if (playbackHelper == null) {
            playbackHelper = PlaybackManager.getInstance();
            playbackHelper.setListener(this);
            playbackHelper.setSeekBar(recordSeekBar);
            playbackHelper.setTimeView(timeText);
            playbackHelper.setAlarmPicList(alarmPicList);
            playbackHelper.setDate(selectedDate);
            playbackHelper.init();
        }
    }

    @Override
    public void refreshSearchPanel() {
        // Moves the search panel to currentRecord through the manager.
        playbackHelper.locateRecord(currentRecord);
    }

    @Override
    protected CommonTitle createTitle(View root) {
        return (CommonTitle) root.findViewById(R.id.common_title);
    }

    @Override
    protected LCVideoView createVideoView(View view) {
        return (LCVideoView) view.findViewById(R.id.video_view);
    }

    @Override
    protected void setupTitle(CommonTitle title) {
        super.setupTitle(title);
        title.initView(R.drawable.play_module_common_title_back, 0, R.string.play_module_device_record);
        title.setVisibleBottom(View.GONE);
    }

    /**
     * With a record from the arguments, the file starts at once and the day's records are
     * searched. Without a record, a RecordPlayer carrying the device's TLS flag is set on window
     * 0, so later calls find a player, and the search runs with intent -1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overlay is shown here because onConfigurationChanged only runs on a later rotation,
        // not for the starting orientation.
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeView();
        }
        if (currentRecord != null) {
            RecordPlaybackPresenter presenter = (RecordPlaybackPresenter) getRecordPresenter();
            presenter.playFile(playerController, currentRecord);
            // When needsSeek is false, the search intent is -1, the same value that stepping back
            // one day passes; otherwise it is 0.
            loadRecords(selectedDate, needsSeek ? 0L : -1L, RecordInfo.RecordType.DeviceLocal, true);
        } else {
            RecordPlayer recordPlayer = new RecordPlayer();
            // A missing deviceInfo counts as TLS turned off.
            boolean isDeviceTls = this.deviceInfo != null && this.deviceInfo.isTlsEnable();
            recordPlayer.setTlsEnable(isDeviceTls);
            this.playerController.setPlayer(getCurrentWinId(), recordPlayer);
            loadRecords(selectedDate, -1L, RecordInfo.RecordType.DeviceLocal, true);
        }
    }

    /**
     * Updates the date controls and asks the manager to search the day. The intent and isSwipe
     * values are passed through unchanged. Without a manager, as after onDestroy releases it, only
     * the empty view is shown.
     */
    public void loadRecords(Calendar date, long intent, RecordInfo.RecordType recordType, boolean isSwipe) {
        // 1002: next-day button, 1003: date label
        View nextDayView = dateLayout.getItemView(1002);
        // The next-day button is enabled only when DateUtils.isBeforeToday returns true for the
        // date being loaded.
        nextDayView.setEnabled(DateUtils.isBeforeToday(date));
        if (playbackHelper == null) {
            showEmptyView();
        } else {
            playbackHelper.setDate(date);
            // The same date string is written to the label and sent to the search, so the label
            // always matches the day that was searched.
            String stringDateTime = playbackHelper.getDateString();
            ((TextView) dateLayout.getItemView(1003)).setText(stringDateTime);
            playbackHelper.searchRecords(stringDateTime, channelInfo, intent, recordType, isSwipe);
        }
    }

    @Override
    protected BaseRecordPresenter createRecordPresenter() {
        return new RecordPlaybackPresenter(this, getClass().getSimpleName());
    }

    @Override
    public void onSeekStateChanged(boolean seeking, boolean res) {
        // When seeking, or when res is true, the toolbar hide delay restarts, so the overlay stays
        // visible during the interaction.
        if (seeking || res) {
            PlayDialogUtils.delayHideToolbar(getToolbarHandler());
        }
    }

    /**
     * Finds the record that contains the player's current play time through the manager. If none
     * is found, the player is rewound to its start time with zero offset. The result, null or not,
     * is stored as the window's NEXT_RECORD property. When the player or the manager is missing,
     * the method returns null and changes nothing. The window's player must be a RecordPlayer,
     * because it is cast without a check.
     */
    public RecordInfo findNextRecord(int winId, PlaybackManager lcRecordSupportHelper) {
        VideoPlayer player = playerController.getPlayer(winId);
        RecordInfo info = null;
        if (player != null && lcRecordSupportHelper != null) {
            // The play time is passed unchanged to findRecordByTime, so both calls use the same
            // unit.
            long pos = ((RecordPlayer) player).getPlayTime();
            info = lcRecordSupportHelper.findRecordByTime(pos);
            if (info == null) {
                RecordPlayer recordPlayer = (RecordPlayer) player;
                long nextTime = recordPlayer.getStartTime();
                recordPlayer.setSeekTime(nextTime);
                recordPlayer.setOffset(0);
            }
            this.playerController.setObjectProperty(winId, "NEXT_RECORD", info);
        }

        return info;
    }

    /**
     * Posts the move on the main handler 50 ms later. The runnable checks again that the fragment
     * is attached and the seek bar exists, because either can change within that delay. Both
     * parents are emptied, which also drops any other children, before the bar is added to the new
     * parent with the shared seekParams.
     */
    private void swapSeekBarParent(final ViewGroup oldParent, final ViewGroup newParent) {
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PlaybackFragment.this.isAdded() || PlaybackFragment.this.recordSeekBar == null) {
                    return;
                }
                oldParent.removeAllViews();
                newParent.removeAllViews();
                PlaybackFragment.this.recordSeekBar.setLayoutParams(seekParams);
                newParent.addView(recordSeekBar);
            }
        }, 50);
    }

    /**
     * Portrait makes the bar fill the search bar. Landscape gives it three fifths of the screen
     * width, for example 1920*3/5 = 1152 px on a 1920 px wide screen. The width is set on
     * seekParams before the delayed swap runs, so the runnable applies the new size.
     */
    private void adjustLayoutForOrientation(Configuration config) {
        if (!isAdded()) {
            return;
        }
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            seekParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            swapSeekBarParent(landscapeToolBar.getDataSeekBar(), searchTimeBar);
        } else {
            seekParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 5;
            seekParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            swapSeekBarParent(searchTimeBar, landscapeToolBar.getDataSeekBar());
        }
    }

    /**
     * Shows the record search panel in root_layout. The first time, the panel is added with a back
     * stack entry; later it is only shown again. The method returns early without an activity,
     * channel or device. The bundle holds the day, the record type and the channel's rights. It is
     * built on every call but only reaches a newly created panel.
     */
    public void showDatePicker(Calendar defaultTime) {
        if (getActivity() == null) {
            return;
        }
        UniChannelInfo uniChannelInfo = this.channelInfo;
        UniDeviceInfo uniDeviceInfo = this.deviceInfo;
        if (uniChannelInfo == null || uniDeviceInfo == null) {
            return;
        }
        FragmentManager fmgr = getActivity().getSupportFragmentManager();
        if (fmgr != null) {
            RecordSearchFragment recordSearchFragment = (RecordSearchFragment) fmgr.findFragmentById(R.id.root_layout);
            Bundle bundle = new Bundle();
            bundle.putSerializable("calendar", defaultTime);
            bundle.putSerializable("TYPE", RecordInfo.RecordType.DeviceLocal);
            // isOpen is sent as cloud_storage_not_open. It is true only when the device has the
            // CloudStorage ability and the channel's cloud storage state is NoneOpen or Fail.
            boolean isOpen = uniDeviceInfo.hasAbility("CloudStorage") && (uniChannelInfo.getCloudStorageState() ==
                    UniChannelInfo.CloudStorageState.NoneOpen || uniChannelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail);
            bundle.putString("DEVICE_SNCODE", uniChannelInfo.getDeviceSnCode());
            bundle.putString("CHANNEL_INDEX", String.valueOf(uniChannelInfo.getIndex()));
            bundle.putString("CHANNEL_UUID", uniChannelInfo.getUuid());
            bundle.putBoolean("issharefrom", uniChannelInfo.isShare());
            bundle.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", uniDeviceInfo.hasAbility("HeaderDetect"));
            boolean hasLocalRecordAuth = MediaPlayFuncSupportUtils.hasAuthority(uniChannelInfo, 32);
            bundle.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuth);
            // A restricted device gets both management rights set to false, whatever the channel's
            // authorities 8 and 64 say. The local record right from authority 32 is set in both
            // cases.
            if (MediaPlayFuncSupportUtils.isRecordManageRestricted(uniDeviceInfo)) {
                bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
                bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
            } else {
                bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasAuthority(uniChannelInfo, 8));
                bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", MediaPlayFuncSupportUtils.hasAuthority(uniChannelInfo, 64));
            }
            bundle.putBoolean("cloud_storage_not_open", isOpen);
            if (recordSearchFragment == null) {
                recordSearchFragment = RecordSearchFragment.newInstance(bundle);
                fmgr.beginTransaction().setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim
                                .play_module_popup_window_exit).add(R.id.root_layout, recordSearchFragment, RecordSearchFragment.class.getSimpleName())
                        .addToBackStack(null).commitAllowingStateLoss();
            } else {
                fmgr.beginTransaction().show(recordSearchFragment).commitAllowingStateLoss();
            }
            // The callback is set again on every call, so a reused panel also reports to this
            // fragment.
            recordSearchFragment.setCallback(new RecordSearchFragment.RecordSearchCallback() {
                @Override
                public void onDateSelected(Calendar calendar) {
                    Calendar previousDate = selectedDate;
                    selectedDate = calendar;
                    // Pausing or stopping and resetting the cover and key before the search keeps
                    // the old day's video from playing on under the new date.
                    PlaybackFragment.this.pausePlayback();
                    PlaybackFragment.this.refreshPlayer();
                    needsSeek = true;
                    // Picking the same day or a later one sends -2, and an earlier day sends -1.
                    // These are the values selectNextDay and selectPreviousDay pass to moveToDate.
                    long intent = calendar.getTime().getTime() >= previousDate.getTime().getTime() ? -2L : -1L;
                    loadRecords(calendar, intent, RecordInfo.RecordType.DeviceLocal, true);
                }
            });
        }
    }

    /**
     * Called with a record and a time in milliseconds, where a time of 0 means the record's own
     * start. PLAY_NEXT_RECORD is cleared and the window stopped first. A null record clears
     * currentRecord and resets the controls. Otherwise the cover is hidden, the seek bar and time
     * label jump to the chosen time, and the presenter plays the file from there.
     */
    @Override
    public synchronized void onRecordSelected(RecordInfo record, long time) {
        final int winId = getCurrentWinId();
        this.playerController.setBooleanProperty(winId, "PLAY_NEXT_RECORD", false);
        this.playerController.stop(winId);
        if (record == null) {
            currentRecord = record;
            resetControls(winId);
        } else {
            this.currentRecord = record;
            this.videoPresenter.hideCover(winId);
            if (recordSeekBar != null) {
                // Progress is counted in seconds from the bar's start date. For example, a time
                // 90,000 ms after that date gives a progress of 90.
                recordSeekBar.setProgress(((time != 0L ? time : record.getStartTime()) - recordSeekBar.getStartDate().getTime()) / 1000L);
            }
            // The label is only rewritten when it already shows text; an empty label stays empty.
            if (!TextUtils.isEmpty(timeText.getText().toString())) {
                timeText.setText(playbackHelper.formatTime(time != 0L ? time : record.getStartTime()));
            }
            RecordPlaybackPresenter presenter = (RecordPlaybackPresenter) getRecordPresenter();
            presenter.playFileAt(playerController, time, channelInfo.getShareState(), currentRecord);
        }
    }

    /**
     * Logs the event and builds the same channel rights bundle as showDatePicker, with
     * IS_DEFAULT_SHOW_CLOUD false and request code 514 added. It then opens the record manager
     * route for a result. The method returns early without an activity, device or channel.
     */
    public void openRecordManager() {
        if (getActivity() == null) {
            return;
        }
        AppServices.statistics().onEvent("E02_realPlay_alarmRecord", "E02_realPlay_alarmRecord");
        UniDeviceInfo uniDeviceInfo = this.deviceInfo;
        UniChannelInfo uniChannelInfo = this.channelInfo;
        if (uniDeviceInfo == null || uniChannelInfo == null) {
            return;
        }
        boolean isOpen = uniDeviceInfo.hasAbility("CloudStorage") && (uniChannelInfo.getCloudStorageState() == UniChannelInfo
                .CloudStorageState.NoneOpen || uniChannelInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail);
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SNCODE", uniChannelInfo.getDeviceSnCode());
        bundle.putString("CHANNEL_INDEX", String.valueOf(uniChannelInfo.getIndex()));
        boolean hasLocalRecordAuth = MediaPlayFuncSupportUtils.hasAuthority(uniChannelInfo, 32);
        bundle.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuth);
        if (MediaPlayFuncSupportUtils.isRecordManageRestricted(uniDeviceInfo)) {
            bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", false);
            bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", false);
        } else {
            bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", MediaPlayFuncSupportUtils.hasAuthority(uniChannelInfo, 8));
            bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", MediaPlayFuncSupportUtils.hasAuthority(uniChannelInfo, 64));
        }
        bundle.putString("CHANNEL_UUID", uniChannelInfo.getUuid());
        bundle.putBoolean("DEVICE_IS_SUPPORT_HUMAN_RECORD", uniDeviceInfo.hasAbility("HeaderDetect"));
        bundle.putBoolean("issharefrom", uniChannelInfo.isShare());
        bundle.putBoolean("cloud_storage_not_open", isOpen);
        bundle.putBoolean("IS_DEFAULT_SHOW_CLOUD", false);
        bundle.putInt("request_code", 514);
        // The request code is read back from the bundle, so the route and onActivityResult use the
        // same value, 514.
        ARouter.getInstance().build("/playModule/activity/RecordManagerActivity").with(bundle).navigation(getActivity(), bundle.getInt
                ("request_code"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the record manager, the stored device password is read again. The
        // controls are rebuilt only when window 0 is neither playing nor paused, so running
        // playback is not interrupted.
        if (requestCode == 514) {
            if (deviceInfo != null) {
                this.devicePassword = AppServices.deviceService().getDevicePassword(deviceInfo.getSnCode());
            }
            if (PlayState.PAUSE != this.playerController.getPlayState(getCurrentWinId()) && PlayState.PLAYING != this.playerController.getPlayState(getCurrentWinId())) {
                refreshRecordControls(getCurrentWinId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_landscape_lock) {
            toggleLock();
        } else if (id == R.id.iv_landscape_preview_back) {
            handleBackPress();
        }
    }

    /**
     * isLocked is read before each write, so the button's selected state and the lock flag both
     * become the opposite of the old flag.
     */
    private void toggleLock() {
        lockButton.setSelected(!isLocked());
        setLocked(!isLocked());
    }

    /**
     * A paused window resumes through the network check without the resume flag. A window with no
     * state or a finished one stays as it is. Any other state goes through the auth check and
     * plays.
     */
    @Override
    protected void onWindowResume(String preWindowId, String selectWindowId) {
        if (playerController != null) {
            int winId = playerController.getSelectedWinID();
            PlayState state = playerController.getPlayState(winId);
            if (state == PlayState.PAUSE) {
                resumeWithNetworkCheck(winId, false);
            } else if (state == null || state == PlayState.FINISHED) {
                return;
            } else {
                playWithAuthCheck(winId);
            }
        }
    }

    @Override
    public void onPause() {
        // Only pauses when a record is loaded, so an empty screen leaves its placeholder player
        // alone.
        if (currentRecord != null) {
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    public void onWindowDetached(int winId) {
        clearPlaybackState(winId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isLandscape must be updated before applyOrientation and any later showLandscapeView read
        // it. The overlay and thumbnail are hidden after every rotation, so a tap is needed to
        // bring the overlay back.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientation(newConfig);
        hideLandscapeView();
        thumbImage.dismiss();
    }

    @Override
    public void clearPlaybackState(int winId) {
        // Acts only on window 0. It turns off the sound, play/pause, recording and snapshot
        // controls without changing their selected state.
        if (winId == getCurrentWinId()) {
            verticalToolBar.setSoundEnabled(false);
            verticalToolBar.setRecordPlayEnabled(false);
            controlBar.setControlEnabled(false, "control_btn_record");
            controlBar.setControlEnabled(false, "control_btn_pic");
            landscapeToolBar.setItemEnabled(false, "control_btn_pic");
            landscapeToolBar.setItemEnabled(false, "control_btn_sound");
            landscapeToolBar.setItemEnabled(false, "control_btn_record_play");
            landscapeToolBar.setItemEnabled(false, "control_btn_record");
        }
    }

    @Override
    public void onToolbarItemClick(View v, int tag) {
        // Every toolbar click restarts the hide delay. Tag 1004 also ignores a fast double click,
        // so the record manager is not opened twice.
        PlayDialogUtils.delayHideToolbar(getToolbarHandler());
        if (tag == 9) {
            resumePlayback();
        } else if (tag == 3) {
            toggleSound();
        } else if (tag == 2) {
            switchToLandscape();
        } else if (tag == 1001) {
            selectPreviousDay();
        } else if (tag == 1002) {
            selectNextDay();
        } else if (tag == 1003) {
            showDatePicker(selectedDate);
        } else if (tag == 1004 && !ClickUtils.isFastDoubleClick()) {
            openRecordManager();
        }
    }

    @Override
    public void onControlClick(View v, String controlTag) {
        if ("control_btn_pic".equals(controlTag)) {
            takeSnapshot();
        } else if ("control_btn_record".equals(controlTag)) {
            startRecording();
        }
    }

    /**
     * Marks the overlay as shown even in portrait, where it stays GONE, and schedules it to hide.
     */
    private void showLandscapeView() {
        landscapeVisible = true;
        if (isLandscape) {
            landscapeView.setVisibility(View.VISIBLE);
        } else {
            landscapeView.setVisibility(View.GONE);
        }
        PlayDialogUtils.delayHideToolbar(getToolbarHandler());
    }

    private void hideLandscapeView() {
        landscapeVisible = false;
        landscapeView.setVisibility(View.GONE);
    }

    @Override
    public void onSingleTap(int winId, float x, float y) {
        if (landscapeVisible) {
            hideLandscapeView();
        } else {
            showLandscapeView();
        }
    }

    /**
     * Shows the no-record cover, turns off and deselects every play, sound, record and snapshot
     * control in the toolbars and the control bar, and closes any password dialog.
     */
    void resetControls(int winId) {
        final PlaybackPresenter playbackPresenter = (PlaybackPresenter) videoPresenter;
        playbackPresenter.showNoRecordCover(winId);
        verticalToolBar.setRecordPlayEnabled(false);
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setRecordPlay(false);
        controlBar.setControlEnabled(false, "control_btn_record");
        controlBar.setControlSelected(false, "control_btn_record");
        controlBar.setControlEnabled(false, "control_btn_pic");
        landscapeToolBar.setItemEnabled(false, "control_btn_record_play");
        landscapeToolBar.setItemEnabled(false, "control_btn_sound");
        landscapeToolBar.setItemEnabled(false, "control_btn_record");
        landscapeToolBar.setItemEnabled(false, "control_btn_pic");
        landscapeToolBar.setItemSelected(false, "control_btn_record_play");
        landscapeToolBar.setItemSelected(false, "control_btn_record");
        dismissPasswordDialog();
    }

    @Override
    protected void onPlayerPaused(String streamId) {
        // When the selected window is no longer streaming, the pause becomes a full stop, followed
        // by a cover and key reset.
        if (playerController != null) {
            if (!playerController.isStreaming(playerController.getSelectedWinID())) {
                playerController.stop(playerController.getSelectedWinID());
                PlaybackFragment.this.refreshPlayer();
            }
        }
    }

    @Override
    public PlayerController getPlayerController() {
        return super.getVideoController();
    }

    @Override
    public void onPlayPauseClick(int winId) {
        AppServices.statistics().onEvent("C02_playBack_playOrPause", "C02_playBack_playOrPause");
        if (PlayState.PAUSE == playerController.getPlayState(winId)) {
            if (playerController.isRecording(winId)) {
                playerController.stopRecord(winId);
            }
            verticalToolBar.setRecordPlay(false);
            controlBar.setControlEnabled(false, "control_btn_record");
            landscapeToolBar.setItemSelected(false, "control_btn_record_play");
            landscapeToolBar.setItemEnabled(false, "control_btn_record");
        } else if (PlayState.PLAYING == playerController.getPlayState(winId)) {
            verticalToolBar.setRecordPlay(true);
            landscapeToolBar.setItemSelected(true, "control_btn_record_play");
            controlBar.setControlEnabled(true, "control_btn_record");
            landscapeToolBar.setItemEnabled(true, "control_btn_record");
        }
    }

    @Override
    public void onFullScreenPlay(int winId) {
        resumePlayback();
    }

    @Override
    public void onPlayButtonClick(int winId) {
        resumePlayback();
    }

    @Override
    public void onWindowSelected(int winId) {}

    @Override
    public void onPanelControlClick(View v, String controlTag) {
        if ("control_btn_pic".equals(controlTag)) {
            takeSnapshot();
        } else if ("control_btn_record".equals(controlTag)) {
            startRecording();
        } else if ("control_btn_record_play".equals(controlTag)) {
            resumePlayback();
        } else if ("control_btn_sound".equals(controlTag)) {
            toggleSound();
        }
    }

    /**
     * Always returns 0. This screen uses a single window, so every call that uses the current
     * window targets window 0.
     */
    private int getCurrentWinId() {
        return 0;
    }

    /**
     * Prepares window winId for currentRecord. It sets the idle layout with only play/pause
     * enabled, stores device and channel as player properties, sets the encryption flag and key,
     * and picks the cover. It then plays or only locates the record, depending on needsSeek.
     * Without a record it resets everything. The player must be both a RecordPlayer and a
     * StreamPlayer, because it is cast without checks.
     */
    @Override
    public void refreshRecordControls(int winId) {
        if (currentRecord == null) {
            resetControls(getCurrentWinId());
            return;
        }
        verticalToolBar.setSoundEnabled(false);
        verticalToolBar.setRecordPlayEnabled(true);
        controlBar.setControlEnabled(false, "control_btn_pic");
        controlBar.setControlEnabled(false, "control_btn_record");
        controlBar.setControlSelected(false, "control_btn_record");
        landscapeToolBar.setItemEnabled(false, "control_btn_sound");
        landscapeToolBar.setItemEnabled(true, "control_btn_record_play");
        landscapeToolBar.setItemEnabled(false, "control_btn_record");
        landscapeToolBar.setItemEnabled(false, "control_btn_pic");
        landscapeToolBar.setItemSelected(false, "control_btn_record");
        final VideoPlayer player = playerController.getPlayer(winId);

        // Device-local records get an empty play token.
        if (MediaPlayFuncSupportUtils.isSupportRecordType(deviceInfo, RecordInfo.RecordType.DeviceLocal)) {
            ((RecordPlayer) player).setPlayToken("");
        }
        this.playerController.setObjectProperty(getCurrentWinId(), "deviceInfo", this.deviceInfo);
        this.playerController.setObjectProperty(getCurrentWinId(), "channelInfo", this.channelInfo);
        // The channel is encrypted when its encrypt value is 1. In encrypt mode 1 the key is the
        // stored device password, or empty if there is none. In mode 0 it is the record's device
        // serial code. Other modes keep an empty key.
        boolean isEncrypt = channelInfo.getEncrypt() == 1;
        ((StreamPlayer) player).setEncrypt(isEncrypt);
        String key = "";
        if (isEncrypt) {
            if (deviceInfo.getEncryptMode() == 1) {
                key = devicePassword;
                key = TextUtils.isEmpty(key) ? "" : key;
            } else if (deviceInfo.getEncryptMode() == 0) {
                key = currentRecord.getDeviceSnCode();
            }
        } else {
            // Only unencrypted channels are marked playable here. For encrypted channels, CAN_PLAY
            // is left for playWithAuthCheck to decide.
            playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
        }
        // A fresh setup clears any earlier RTSP auth failure, so playWithAuthCheck does not return
        // event 261 for this record.
        playerController.setBooleanProperty(getCurrentWinId(), "lc.player.property.RTSP_AUTH_FAILED", false);
        playerController.setPassword(winId, key);
        videoPresenter.setCover(winId, R.drawable.play_module_common_defaultcover_big);
        // An empty key in encrypt mode 1 shows the password cover instead of the play cover. This
        // check also runs for unencrypted channels, where the key is empty.
        if (deviceInfo.getEncryptMode() == 1 && TextUtils.isEmpty(key)) {
            videoPresenter.showNeedPasswordCover(winId);
        } else {
            videoPresenter.showPlayCover(winId);
        }
        // When needsSeek is false, the record is located on the panel only when its id differs
        // from the initial record's id, and needsSeek then turns true so the next refresh plays.
        // When needsSeek is true, resumePlayback runs; it pauses a window that is already playing.
        if (!needsSeek) {
            if (initialRecord == null || currentRecord.getId() != initialRecord.getId()) {
                if (playbackHelper != null) {
                    playbackHelper.locateRecord(currentRecord);
                }
                needsSeek = true;
            }
        } else {
            resumePlayback();
        }
    }

    protected void refreshPlayer() {
        initPlayerKey();
    }

    /**
     * Performs the same key setup as refreshRecordControls, but guarded: without a record, player,
     * channel or device it only shows the play cover. The isEncrypt variable first holds that
     * guard and is then reused for the channel's encrypt flag. Unlike refreshRecordControls, it
     * does not clear RTSP_AUTH_FAILED.
     */
    private void initPlayerKey() {
        int winId = getCurrentWinId();
        this.videoPresenter.setCover(winId, R.drawable.play_module_common_defaultcover_big);
        VideoPlayer player = playerController.getPlayer(winId);
        boolean isEncrypt = currentRecord != null && player != null
                && channelInfo != null
                && deviceInfo != null;
        if (isEncrypt) {
            isEncrypt = channelInfo.getEncrypt() == 1;
            ((StreamPlayer) player).setEncrypt(isEncrypt);
            String key = "";
            if (isEncrypt) {
                if (deviceInfo.getEncryptMode() == 1) {
                    key = devicePassword;
                    key = TextUtils.isEmpty(key) ? "" : key;
                } else if (deviceInfo.getEncryptMode() == 0) {
                    key = currentRecord.getDeviceSnCode();
                }
            } else {
                playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
            }
            playerController.setPassword(winId, key);
            if (deviceInfo.getEncryptMode() == 1 && TextUtils.isEmpty(key)) {
                videoPresenter.showNeedPasswordCover(winId);
            } else {
                videoPresenter.showPlayCover(winId);
            }
        } else {
            videoPresenter.showPlayCover(winId);
        }
    }

    //录像操作
    void startRecording() {
        AppServices.statistics().onEvent("C13_video_Record", "C13_video_Record");
        // A click within 1200 ms of the previous one is ignored, so a double tap does not call
        // startRecord twice.
        if (!ClickUtils.isFastDoubleClick(1200L)) {
            startRecord(this.deviceInfo.getSnCode());
        }
    }

    @Override
    public void onRecordFailed(int winId) {
        // The failure text comes from the controller's resources and is shown with the failed
        // icon.
        String recordFailedHint = playerController.getResources().getString(R.string.play_module_media_play_record_failed);
        showToast(recordFailedHint, R.drawable.play_module_toast_failed_icon);
    }

    @Override
    public void onRecordStateChanged(int winId) {
        // Only the selected window updates the interface. On start, the controls are selected, a
        // toast is shown, and the wall-clock start time is kept both in the field and as a player
        // property. On stop, the saved path and the start time (the property first, the field as a
        // fallback) build the file names, and the second name is shown as a thumbnail that closes
        // after a delay.
        if (winId == playerController.getSelectedWinID()) {
            if (playerController.isRecording(winId)) {
                controlBar.setControlSelected(true, "control_btn_record");
                landscapeToolBar.setItemSelected(true, "control_btn_record");
                showToast(playerController.getResources().getString(R.string.play_module_video_media_start_record), R.drawable.play_module_menu_record_hor_normal);
                recordStartTime = System.currentTimeMillis();
                VideoLog.d("record", "onRecordStateChanged: System.currentTimeMillis() == " + recordStartTime);
                playerController.setObjectProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", recordStartTime);
            } else {
                controlBar.setControlSelected(false, "control_btn_record");
                landscapeToolBar.setItemSelected(false, "control_btn_record");
                String savedRecordPath = playerController.getStringProperty(winId, "lc.player.property.PLAYER_RECORD_PATH");
                Serializable recordTimeObj = playerController.getObjectProperty(winId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
                Long recordTime = recordStartTime;
                if (recordTimeObj != null) {
                    recordTime = (Long) recordTimeObj;
                }
                VideoLog.d("record", "onRecordStateChanged: System.currentTimeMillis() == " + recordTime);
                dismissLoading();
                // All-window mode passes stream type 5 instead of the window's own stream type.
                int streamType = playerController.isAllWindowMode() ? 5 : playerController.getStreamType(winId);
                String[] filenameAttributes = buildRecordFileNames(recordTime.longValue(), savedRecordPath);
                if (thumbImage != null) {
                    thumbImage.show(filenameAttributes[1], playerController, streamType);
                }
                PlayDialogUtils.delayDismissThumb(getToolbarHandler());
                recordStartTime = 0L;
            }
        }
    }

    void takeSnapshot() {
        AppServices.statistics().onEvent("C14_video_snapshot", "C14_video_snapshot");
        // Fast double clicks are ignored, so one tap takes one snapshot.
        if (!ClickUtils.isFastDoubleClick()) {
            takePicture(this.deviceInfo.getSnCode());
        }
    }

    private void selectPreviousDay() {
        if (!ClickUtils.isFastDoubleClick()) {
            // Passes -1, which moveToDate turns into one day back.
            moveToDate(-1L, false);
        }
    }

    private void selectNextDay() {
        if (!ClickUtils.isFastDoubleClick()) {
            // Passes -2, which moveToDate turns into one day forward.
            moveToDate(-2L, false);
        }
    }

    private void toggleSound() {
        AppServices.statistics().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        // Flips the sound of the selected window based on its current state. onSoundStateChanged
        // then updates the buttons.
        final int winId = playerController.getSelectedWinID();
        if (playerController.isSoundOn(winId)) {
            playerController.closeSound(winId);
        } else {
            playerController.openSound(winId);
        }
    }

    @Override
    public void onSnapshotFailed(int winId) {
        showToast(R.string.play_module_media_play_capture_failed);
    }

    @Override
    public void onSnapshotTaken(int winId) {
        dismissLoading();
        // Shows the captured image as a thumbnail, plays the capture animation, and asks the media
        // scanner to index the file so that gallery apps can list it.
        if (winId == playerController.getSelectedWinID()) {
            String imagePath = playerController.getStringProperty(winId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
            int streamType = playerController.isAllWindowMode() ? 5 : playerController.getStreamType(winId);
            if (thumbImage != null) {
                thumbImage.show(imagePath, this.playerController, streamType);
            }
            getCaptureAnimator().play(0, 0);
            MediaScannerConnection.scanFile(getActivity(), new String[]{imagePath}, null, null);
            PlayDialogUtils.delayDismissThumb(getToolbarHandler());
        }
    }

    /**
     * Without isSwipe, the date moves by one day: -1 goes back and any other intent goes forward,
     * so 15 March with -2 becomes 16 March. With isSwipe, the date is kept. The Calendar is
     * changed in place, then playback is paused and the key reset before the search.
     */
    @SuppressLint("WrongConstant")
    public void moveToDate(long intent, boolean isSwipe) {
        if (!isSwipe) {
            selectedDate.add(Calendar.DATE, intent == -1L ? -1 : 1);
        }

        pausePlayback();
        refreshPlayer();
        loadRecords(selectedDate, intent, RecordInfo.RecordType.DeviceLocal, true);
    }

    @Override
    public void onPlayStarted(int winId) {
        controlBar.setControlEnabled(true, "control_btn_pic");
        landscapeToolBar.setItemEnabled(true, "control_btn_pic");
        verticalToolBar.setRecordPlayEnabled(true);
        landscapeToolBar.setItemEnabled(true, "control_btn_record_play");
        verticalToolBar.setRecordPlay(true);
        landscapeToolBar.setItemSelected(true, "control_btn_record_play");
        verticalToolBar.setSoundEnabled(true);
        controlBar.setControlEnabled(true, "control_btn_record");
        landscapeToolBar.setItemEnabled(true, "control_btn_sound");
        landscapeToolBar.setItemEnabled(true, "control_btn_record");
        String sn = deviceInfo.getSnCode();
        StreamPlayer videoPlayer = (StreamPlayer) playerController.getPlayer(winId);
        if (null != videoPlayer) {
            String pwd = videoPlayer.getPassword();
            boolean isPwdTheStored = TextUtils.equals(sn, pwd);
            if (!isPwdTheStored) {
                AppServices.deviceService().saveDevicePassword(sn, pwd);
                devicePassword = AppServices.deviceService().getDevicePassword(sn);
            }
        }
        final PlaybackPresenter playbackPresenter = (PlaybackPresenter) videoPresenter;
        // The cover is marked hidden on window 0, and any pending play tip is closed.
        playbackPresenter.setCoverShown(getCurrentWinId(), false);
        PlayDialogUtils.dismissPlayTip(getActivity(), winId);
    }

    @Override
    public void onRecordPlayEnd(int winId) {
        super.onRecordPlayEnd(winId);
        nextRecord = findNextRecord(winId, playbackHelper);
        verticalToolBar.setRecordPlayEnabled(true);
        verticalToolBar.setRecordPlay(false);
        landscapeToolBar.setItemEnabled(true, "control_btn_record_play");
        landscapeToolBar.setItemSelected(false, "control_btn_record_play");
        if (nextRecord == null) {
            VideoPlayer player = playerController.getPlayer(winId);
            if (player != null && player instanceof RecordPlayer) {
                RecordPlayer recordPlayer = (RecordPlayer) player;
                recordPlayer.setSeekTime(recordPlayer.getStartTime());
                recordPlayer.setOffset(0);
            }
        } else {
            currentRecord = nextRecord;
            RecordPlaybackPresenter presenter = (RecordPlaybackPresenter) getRecordPresenter();
            presenter.playFile(playerController, currentRecord);
        }
    }

    @Override
    public void onPlayStateChanged(int winId) {
        super.onPlayStateChanged(winId);
        // Any state change stops an ongoing local recording. Sound is enabled while playing or
        // paused; recording is enabled only while playing.
        if (playerController.isRecording(winId)) {
            playerController.stopRecord(winId);
        }
        PlayState state = playerController.getPlayState(winId);
        boolean isActive = state == PlayState.PLAYING || state == PlayState.PAUSE;
        boolean isPlaying = state == PlayState.PLAYING;
        verticalToolBar.setSoundEnabled(isActive);
        controlBar.setControlEnabled(isPlaying, "control_btn_record");
        landscapeToolBar.setItemEnabled(isActive, "control_btn_sound");
        landscapeToolBar.setItemEnabled(isPlaying, "control_btn_record");
    }

    @Override
    public void onPlayStopped(int winId) {
        // Only window 0 is handled. It stops local recording and leaves only play/pause enabled,
        // with every control deselected.
        if (winId == getCurrentWinId()) {
            if (playerController.isRecording(winId)) {
                playerController.stopRecord(winId);
            }
            verticalToolBar.setRecordPlayEnabled(true);
            verticalToolBar.setSoundEnabled(false);
            verticalToolBar.setRecordPlay(false);
            landscapeToolBar.setItemEnabled(true, "control_btn_record_play");
            landscapeToolBar.setItemEnabled(false, "control_btn_sound");
            landscapeToolBar.setItemEnabled(false, "control_btn_record");
            landscapeToolBar.setItemEnabled(false, "control_btn_pic");
            landscapeToolBar.setItemSelected(false, "control_btn_record_play");
            landscapeToolBar.setItemSelected(false, "control_btn_record");
            controlBar.setControlEnabled(false, "control_btn_pic");
            controlBar.setControlEnabled(false, "control_btn_record");
        }
    }

    @Override
    public void onPlayTimeUpdated(int winId, long time) {
        long defaultOffset = 0L;
        VideoPlayer player = playerController.getPlayer(winId);
        if (player != null && recordSeekBar != null) {
            RecordPlayer recordPlayer = (RecordPlayer) player;
            if (!TextUtils.isEmpty(recordPlayer.getFileId())) {
                long curTime = recordSeekBar.getCurTime();
                // A seek bar time of 0 gives an offset of 0.
                recordPlayer.setOffset((int) (curTime != 0L ? (int) (curTime - recordPlayer.getStartTime() / 1000L) : defaultOffset));
            } else {
                recordPlayer.setSeekTime(recordSeekBar.getCurTime() * 1000L);
            }
            if (playbackHelper != null && recordSeekBar != null && !recordSeekBar.isPressed() && player != null
                    && playerController.getPlayState(winId) == PlayState.PLAYING && playbackHelper.canUpdateProgress(false)) {
                recordSeekBar.setProgress(time - recordSeekBar.getStartDate().getTime() / 1000L);
                if (timeText != null) {
                    timeText.setText(playbackHelper.formatTime(time * 1000L));
                }
            }
        }
    }

    @Override
    public void onPasswordEntered(final int winId, final String password) {
        if (currentRecord == null) {
            PlayDialogUtils.showErrorTip(getActivity());
        } else {
            AppServices.statistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
            final PlayerController controller = playerController;
            final UniDeviceInfo device = deviceInfo;
            UniChannelInfo channel = this.channelInfo;
            if (controller.getBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED")) {
                final String encryptedPassword = StringUtils.encrypt(password, device.getSnCode());
                String rtspAuthUserName = device.getRTSPAuthUserName();
                // An empty stored user name is replaced by "admin" encrypted with the serial code.
                // It is then decrypted to get the plain name.
                if (TextUtils.isEmpty(rtspAuthUserName)) {
                    rtspAuthUserName = StringUtils.encrypt(TextUtils.isEmpty(rtspAuthUserName) ? "admin" : rtspAuthUserName,
                            device.getSnCode());
                }
                final String userName = StringUtils.decrypt(rtspAuthUserName, device.getSnCode());
                AppServices.deviceService().modifyRtspAuth(channel.getDeviceUuid(), rtspAuthUserName, encryptedPassword, new MessageCallback() {
                    @Override
                    public void handleBusiness(Message message) {
                        // The reply can arrive after the view is gone, so it is ignored in that
                        // case.
                        if (PlaybackFragment.this.isViewActive()) {
                            // On what 1 with a true obj, an admin name is set on the player and
                            // cached, the failure flag is cleared, the password is applied and
                            // cached, and the window plays. A false obj or error 3036 reopens the
                            // dialog in RTSP mode. Other errors show the mapped tip.
                            if (message.what == 1) {
                                if ((Boolean) message.obj) {
                                    if (userName.equals("admin")) {
                                        VideoPlayer player = controller.getPlayer(winId);
                                        if (player != null && player instanceof AuthenticatedPlayer) {
                                            ((AuthenticatedPlayer) player).setUserName(userName);
                                        }
                                        AppServices.cacheService().saveRtspUserName(device.getUuid(), StringUtils.encrypt(userName, device.getSnCode()));
                                    }
                                    controller.setBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", false);
                                    controller.setRtspPassword(winId, password);
                                    PlaybackFragment.this.playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
                                    PlaybackFragment.this.playerController.play(winId);
                                    AppServices.cacheService().saveRtspPassword(device.getUuid(), encryptedPassword);
                                } else {
                                    PlaybackFragment.this.showPasswordDialog(winId, true);
                                }
                            } else if (message.arg1 == 3036) {
                                PlaybackFragment.this.showPasswordDialog(winId, true);
                            } else {
                                PlaybackFragment.this.showPasswordError(winId, ErrorCodeUtils.getErrorTip(message.arg1), true);
                            }
                        }
                    }
                });
            } else {
                controller.setPassword(winId, password);
                playerController.setPassword(winId, password);
                playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
                playerController.play(winId);
            }
        }
    }

    @Override
    public void onAudioModeChanged(int mode) {
        // Audio is stored as open only for mode 101; any other mode stores it as closed.
        AppServices.appConfig().setAudioOpen(101 == mode);
    }

    /**
     * Pauses a playing window and leaves a paused one as it is. Any other state, including null,
     * leads to a stop.
     */
    private void pausePlayback() {
        int winId = getCurrentWinId();
        PlayState state = playerController.getPlayState(winId);
        if (state != PlayState.PAUSE) {
            if (state == PlayState.PLAYING) {
                playerController.pause(winId);
            } else {
                playerController.stop(winId);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        if (PlayDialogUtils.isFragmentShowing(getActivity(), RecordSearchFragment.class.getSimpleName())) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        } else if (isPasswordDialogShowing()) {
            dismissPasswordDialog();
        } else {
            if (!isAdded()) {
                return false;
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The lock is released before switching to portrait, so the lock button and flag
                // are cleared together.
                if (isLocked()) {
                    toggleLock();
                }
                switchToPortrait();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
        return true;
    }

    @Override
    public void showNoNetworkTip() {
        PlayDialogUtils.showErrorTip(getActivity());
    }

    /**
     * visible true shows the auth-failed cover; false shows the password-needed cover. In both
     * cases listeners are notified with the flag and the reason. Nothing happens once the view is
     * inactive.
     */
    private void setCoverVisible(int winId, int reason, boolean visible) {
        if (isViewActive()) {
            if (visible) {
                videoPresenter.showAuthFailedCover(winId);
            } else {
                videoPresenter.showNeedPasswordCover(winId);
            }
            notifyCoverChanged(this, winId, visible, reason);
        }
    }

    private void showPlayDialog(final int winId, final int event) {
        // A player that already holds a password is marked playable. The event is kept in
        // pendingAction, and the network check decides what follows. Continuing, confirming mobile
        // data or playing on mobile data all run handlePlaybackState. A network error only shows a
        // toast, and a reset refreshes the key and cover. Rotation is off while the dialog is
        // shown.
        if (playerController.getPlayer(winId) == null) {
            return;
        }
        if (!TextUtils.isEmpty(((StreamPlayer) playerController.getPlayer(winId)).getPassword())) {
            playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
        }
        pendingAction = event;
        PlayDialogUtils.checkNetworkBeforePlay(getActivity(), new PlayDialogCallback() {
            @Override
            public void onContinuePlay() {
                handlePlaybackState(winId, event);
            }

            @Override
            public void onDialogShow() {
                disableRotation();
            }

            @Override
            public void onDialogDismiss() {
                enableRotation();
            }

            @Override
            public void onMobileDataConfirmed() {
                handlePlaybackState(winId, event);
                enableRotation();
                NetworkSwitchFlags.needMobileNetworkTip = false;
            }

            @Override
            public void onMobileDataPlay() {
                handlePlaybackState(winId, event);
                // The mobile data toast is skipped when PLAY_NEXT_RECORD is set on the window.
                if (playerController != null && !playerController.getBooleanProperty(winId, "PLAY_NEXT_RECORD")) {
                    showToast(R.string.mobile_common_media_play_mobile_network_tip_title);
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.mobile_common_bec_common_network_unusual);
            }

            @Override
            public void onReset() {
                refreshPlayer();
            }
        });
    }

    private void handlePlaybackState(int winId, int event) {
        // Event 261 shows the auth-failed cover, 260 shows the password cover, and any other event
        // plays. The covers always target window 0, the same window getCurrentWinId returns.
        if (event == 261) {//密码错误
            setCoverVisible(0, 0, true);
        } else if (event == 260) {//密码为空
            setCoverVisible(0, 0, false);
        } else {
            playerController.play(winId);
        }
    }

    /**
     * pendingAction becomes 102. Unlike showPlayDialog, a network error still resumes the window
     * before showing the toast. b is passed unchanged to resume.
     */
    private void resumeWithNetworkCheck(final int winId, final boolean b) {
        pendingAction = 102;
        PlayDialogUtils.checkNetworkBeforePlay(getActivity(), new PlayDialogCallback() {
            @Override
            public void onContinuePlay() {
                playerController.resume(winId, b);
            }

            @Override
            public void onDialogShow() {
                disableRotation();
            }

            @Override
            public void onDialogDismiss() {
                enableRotation();
            }

            @Override
            public void onMobileDataConfirmed() {
                playerController.resume(winId, b);
                enableRotation();
                NetworkSwitchFlags.needMobileNetworkTip = false;
            }

            @Override
            public void onMobileDataPlay() {
                playerController.resume(winId, b);
                if (playerController != null && !playerController.getBooleanProperty(winId, "PLAY_NEXT_RECORD")) {
                    showToast(R.string.mobile_common_media_play_mobile_network_tip_title);
                }
            }

            @Override
            public void onNetworkError() {
                playerController.resume(winId, b);
                showToast(R.string.mobile_common_bec_common_network_unusual);
            }
        });
    }

    void playWithAuthCheck(int winId) {
        // Chooses the event. A stored RTSP auth failure gives 261, an encrypted stream with no
        // password gives 260, and anything else gives 259. CAN_PLAY is true only for 259, then
        // showPlayDialog runs the network check. For example, an encrypted stream with an empty
        // password and no auth failure gives 260, which leads to the password cover.
        VideoPlayer videoPlayer = playerController.getPlayer(winId);
        String password = ((StreamPlayer) videoPlayer).getPassword();
        int event;
        if (playerController.getBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED")) {//密码错误
            playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
            event = 261;
        } else if (TextUtils.isEmpty(password) && ((StreamPlayer) videoPlayer).isEncrypt()) {//未输入密码
            playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
            event = 260;
        } else {//密码正确
            playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", true);
            event = 259;
        }
        showPlayDialog(winId, event);
    }

    @Override
    public void onAuthRequired(int winId) {
        // Goes straight to the network check with event 261, which shows the auth-failed cover if
        // the user continues.
        this.showPlayDialog(winId, 261);
    }

    @Override
    public void onPlayRequested(int winId) {
        // pendingAction is set to 102 before the auth check; showPlayDialog then overwrites it
        // with the chosen event.
        this.pendingAction = 102;
        playWithAuthCheck(winId);
    }

    @Override
    public void onSoundStateChanged(int selectedWinID) {
        // Only window 0 updates; the vertical toolbar takes 1 for on and 0 for off.
        if (selectedWinID == getCurrentWinId()) {
            verticalToolBar.setSound(playerController.isSoundOn(selectedWinID) ? 1 : 0);
            landscapeToolBar.setItemSelected(playerController.isSoundOn(selectedWinID), "control_btn_sound");
        }
    }

    @Override
    public void onAuthStateChanged(int winId, boolean rtspAuthFailed) {
        videoPresenter.setCover(winId, R.drawable.play_module_common_defaultcover_big);
        VideoPlayer videoPlayer = playerController.getPlayer(winId);
        if (!rtspAuthFailed) {
            devicePassword = "";
            ((StreamPlayer) videoPlayer).setPassword("");
        }
        playerController.setBooleanProperty(winId, "lc.player.property.CAN_PLAY", false);
        playerController.setBooleanProperty(winId, "lc.player.property.RTSP_AUTH_FAILED", rtspAuthFailed);
        playerController.setBooleanProperty(winId, "lc.player.property.VIDEO_KEY_ERROR", !rtspAuthFailed);
        PasswordDialog dialog = getPasswordDialog();
        if (dialog != null && isPasswordDialogShowing() && winId == dialog.getWinId()) {
            showPasswordDialog(winId, rtspAuthFailed);
        }
    }

    /**
     * Works as a play/pause toggle. A paused window resumes through the network check with the
     * flag set. A stopped, finished or never-started window starts through the auth check. A
     * playing window is paused manually. Other states do nothing. needsSeek turns true in every
     * case.
     */
    void resumePlayback() {
        needsSeek = true;
        int winId = getCurrentWinId();
        PlayState state = playerController.getPlayState(winId);
        if (state == PlayState.PAUSE) {
            resumeWithNetworkCheck(winId, true);
        } else if (state == null || state == PlayState.STOPPED || state == PlayState.FINISHED) {
            playWithAuthCheck(winId);
        } else if (state == PlayState.PLAYING) {
            playerController.pauseManually(winId);
        }
    }

    @Override
    public void onStreamError(int winId, String streamId, int error) {
        // Only window 0 closes its play tip when a stream error arrives.
        if (winId == getCurrentWinId()) {
            PlayDialogUtils.dismissPlayTip(getActivity(), winId);
        }
    }

    @Override
    public void enableAutoPlay() {
        // Makes the next refreshRecordControls start playback instead of only locating the record.
        needsSeek = true;
    }

    @Override
    public void onDestroy() {
        if (playbackHelper != null) {
            playbackHelper.release();
            playbackHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (currentRecord != null) {
            int winId = playerController.getSelectedWinID();
            PlayState state = playerController.getPlayState(winId);
            if (state == PlayState.PAUSE) {
                resumeWithNetworkCheck(winId, false);
            } else if (state != null && state != PlayState.FINISHED) {
                playWithAuthCheck(winId);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        PlayState state = playerController.getPlayState(getCurrentWinId());
        if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
            playerController.stop(getCurrentWinId());
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
