/*
 * Plays back recordings stored on an IP device for one channel, one day at a time, in a single
 * video window. Opening a day shows that day's record list from an in-memory cache keyed by device
 * and date; if none is cached, the list is queried page by page through the record provider. The
 * records are drawn as coloured clips on a DateSeekBar, and the same list is used to pick which
 * record and offset to play when the user drags the bar, changes day, or a record finishes. The
 * methods share currentDate, the day bounds, the records list, currentRecord and pendingReplay.
 * Player callbacks from LCVideoView enable or disable the portrait and landscape toolbar buttons.
 * The order of setup matters: initViews reads the arguments, initSubViews builds the seek bar and
 * sets its day range, and onActivityCreated then loads the first day.
 */
package com.mm.android.lc.ipDevice.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.DevRecordCamera;
import com.mm.android.lc.ipDevice.R;
import com.mm.android.lc.ipDevice.play.view.LoadingView;
import com.mm.android.lc.ipDevice.record.IPRecordManagerActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.alarmrecord.fragment.RecordCalendarFragment;
import com.mm.android.playmodule.liveplaybackmix.entity.ClipRect;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.ui.HorizontalPlaybackWithSeekBarBottomToolBar;
import com.mm.android.playmodule.ui.PlayToolBar;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.VerticalToolBar;
import com.mm.android.playmodule.ui.VideoControlBar;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own seek bar, toolbars, thumbnail, control bar and cover
 * controller. It drives one window whose id getWindowId fixes at 0.
 */
public class MediaIPDeviceRecordSeekBarFragment extends MediaPlayBaseFragment implements View.OnClickListener, LoadingView, DateSeekBar.OnSeekBarChangeListener, HorizontalPlaybackWithSeekBarBottomToolBar.OnToolBarClickListener, ThumbImageView.ThumbClickListener, VideoControlBar.ControlClickListener, PlaybackToolBarListener, IPRecordCoverController.Callback {
    /**
     * The day being shown. changeDay shifts it in place and a calendar pick replaces it;
     * resetDayRange uses only its date part.
     */
    Calendar currentDate = Calendar.getInstance();
    /**
     * The record currently loaded into the window, or null when there is none. onResume, onPause,
     * onActivityCreated and onWindowOpened branch on it.
     */
    RecordInfo currentRecord;
    boolean landscapeFlag;
    DHDevice device;
    DHChannel channel;
    private com.mm.android.lc.ipDevice.play.FragmentLifecycleListener playerListener;
    String streamType;
    /**
     * When true, onWindowOpened starts playback. When false, it only moves the progress to the
     * record start and then sets the flag back to true.
     */
    private boolean pendingReplay = true;
    private RelativeLayout controllerLayout;
    /**
     * One params object is reused for every move of the seek bar. updateSeekBarLayout changes its
     * width before moveSeekBar applies it.
     */
    private final LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    String username = "";
    String password = "";
    DateSeekBar dateSeekBar;
    /**
     * Stays 0 unless the arguments carry a handle; it is forwarded to every record query and to
     * the record manager.
     */
    long loginHandle = 0;
    private ImageView nextDayButton;
    private ImageView lastDayButton;
    private TextView dateText;
    private LinearLayout searchTimeBarLayout;
    private VerticalToolBar verticalToolBar;
    private RelativeLayout landscapeView;
    private HorizontalPlaybackWithSeekBarBottomToolBar landscapeToolBar;
    private TextView timeText;
    private VideoControlBar videoControlBar;
    private ThumbImageView thumbImage;
    private ProgressBar queryProgressBar;
    /**
     * The handler of the query in flight. Cancelling it makes RecordListHandler drop any later
     * result, so pages from an abandoned day never reach records.
     */
    MessageCallback pendingTask;
    private ImageView lockButton;

    /**
     * Set by resetDayRange from currentDate: the start of the day as a Date and in milliseconds,
     * and 23:59:59.000 of the same day.
     */
    private Date dayStartDate;
    private long dayStartMillis;
    private long dayEndMillis;

    /**
     * A list of one-entry maps from device uuid to a list of one-entry maps from a "yyyy/MM/dd"
     * date to records. cacheRecords caps it at 8 devices and 7 dates per device, dropping the
     * oldest entry first.
     */
    private LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> recordCache = new LinkedList<>();

    /**
     * The records of the displayed day, in the order the pages arrived or as cached. findRecordAt,
     * findRecordAfter and the cache all read this list.
     */
    ArrayList<RecordInfo> records = new ArrayList<>();
    private RecordInfo nextRecord;
    /**
     * Set when a seek-bar drag lands on a record; queryRecords clears it when a day-change flag
     * (-1 or -2) is passed.
     */
    private boolean seekingToRecord = false;

    private SimpleDateFormat dateFormat;

    /**
     * Turns query result messages into calls on the four hooks. A message with what 1 or 3 carries
     * a page list in obj, and what 2 carries an error code in arg1.
     */
    abstract class RecordListHandler<T> extends MessageCallback {
        abstract int getPageSize();

        abstract void onEmptyOrError(int errorCode);

        abstract void onFullPage(List<T> data);

        abstract void onPageReceived(List<T> data);

        @Override
        public void handleBusiness(Message msg) {
            // Results that arrive after the view is gone or after cancel() are ignored, so an old
            // query cannot touch the current day.
            if (!MediaIPDeviceRecordSeekBarFragment.this.isViewActive() || isCanceled()) {
                return;
            }
            switch (msg.what) {
                case 1:
                case 3:
                    final List data = (List)msg.obj;
                    if (data == null || data.isEmpty()) {
                        // An empty or null page ends the query with code -1, the same path as a
                        // short page.
                        onEmptyOrError(-1);
                        return;
                    }
                    // The page is appended and drawn before its size is checked, so the last,
                    // shorter page is still shown.
                    onPageReceived(data);
                    // a page of another size than the page size ends the query
                    if (data.size() != getPageSize()) {
                        onEmptyOrError(-1);
                        break;
                    } else {
                        // onFullPage sends the next query with pendingTask as its callback, which
                        // is this handler while it is still current. Paging therefore continues
                        // until a short or empty page arrives.
                        onFullPage(data);
                        break;
                    }
                case 2:
                    // A failed query ends the same way as an empty one: what was received so far
                    // is cached and drawn.
                    onEmptyOrError(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * False while pages are still arriving and true once the query has ended or the cache
     * answered. showRecordsOnSeekBar seeks or stops the player only when it is true.
     */
    boolean recordsLoaded = false;

    /**
     * A single Date object is reused by formatTime for every call instead of allocating a new one.
     */
    private Date lastDate = new Date();
    private SimpleDateFormat timeFormat = DateUtils.createFormat("HH:mm:ss");
    /**
     * Wall-clock milliseconds at which local recording started. It is the fallback when the player
     * property holds no start time, and it is reset to 0 after recording stops.
     */
    private Long recordStartTimestamp = 0L;

    /**
     * Each argument is optional and read only when its key is present. streamType, username and
     * password come from the record item, and requestRecordsFromDevice dereferences streamType, so
     * that item must be supplied before any day is queried.
     */
    @Override
    protected void initViews() {
        if (this.getArguments() == null) {
            return;
        }
        if (this.getArguments().containsKey("MediaPlayBackRecordItem")) {
            RecordInfo recordInfo = (RecordInfo)this.getArguments().getSerializable("MediaPlayBackRecordItem");
            streamType = recordInfo.getStreamType();
            username = recordInfo.getUsername();
            password = recordInfo.getPassword();
        }
        if (this.getArguments().containsKey("CHANNEL_INFO")) {
            channel = (DHChannel)this.getArguments().getSerializable("CHANNEL_INFO");
        }
        if (this.getArguments().containsKey("DEVICE_INFO")) {
            device = (DHDevice)this.getArguments().getSerializable("DEVICE_INFO");
        }
        if (this.getArguments().containsKey("netsdk_login_handle")) {
            loginHandle = this.getArguments().getLong("netsdk_login_handle");
        }
    }

    /**
     * MSG_HIDE_TOOLBARS hides the landscape overlay. MSG_HIDE_THUMB hides the snapshot or
     * recording thumbnail after the delay set by scheduleThumbHide.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case PlayDialogHelper.MSG_HIDE_TOOLBARS:
                exitLandscape();
                break;
            case PlayDialogHelper.MSG_HIDE_THUMB:
                if (thumbImage.isShowing()) {
                    thumbImage.hide();
                }
                break;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ip_play_back_layout, null);
    }

    @Override
    protected CommonTitle createTitleBar(View view) {
        return (CommonTitle)view.findViewById(R.id.common_title);
    }

    @Override
    protected void bindTitleListener(CommonTitle titleBar) {
        super.bindTitleListener(titleBar);
        titleBar.initView(R.drawable.play_module_common_title_back,0, R.string.p2p_play_back_title);
        titleBar.setVisibleBottom(View.GONE);
    }

    @Override
    protected LCVideoView createVideoView(View view) {
        return (LCVideoView)view.findViewById(R.id.video_view);
    }

    /**
     * The window runs as a single window and reports its events to this fragment. Its cover comes
     * from the controller built in createVideoController.
     */
    @Override
    protected void bindVideoView(LCVideoView videoView) {
        videoView.initSingleWindow();
        videoView.setFreezeMode(true);
        videoView.addListener(this);
        videoView.setCoverViewAdapter(getVideoController());
    }

    @Override
    protected void initSubViews(View view) {
        queryProgressBar = (ProgressBar)view.findViewById(R.id.record_query_loading);
        landscapeView = (RelativeLayout)view.findViewById(R.id.play_back_landscape_view_new);
        lockButton = (ImageView)landscapeView.findViewById(R.id.iv_landscape_lock);
        landscapeToolBar = (HorizontalPlaybackWithSeekBarBottomToolBar)landscapeView.findViewById(R.id.play_back_landscape_bottom_toolbar_layout);
        controllerLayout = (RelativeLayout)view.findViewById(R.id.media_playback_controller);
        videoControlBar = (VideoControlBar)view.findViewById(R.id.ll_video_control_btn_list);
        thumbImage = (ThumbImageView)view.findViewById(R.id.iv_thumb_img);
        lastDayButton = (ImageView)view.findViewById(R.id.iv_last_day_record_video);
        nextDayButton = (ImageView)view.findViewById(R.id.iv_next_day_record_video);
        dateText = (TextView)view.findViewById(R.id.tv_my_date);
        view.findViewById(R.id.record_list).setOnClickListener(this);
        searchTimeBarLayout = (LinearLayout)view.findViewById(R.id.ll_record_search_time_bar_layout);
        verticalToolBar = (VerticalToolBar)view.findViewById(R.id.vertical_tool_bar);
        timeText = (TextView)view.findViewById(R.id.tv_record_player_time);
        ((TextView)landscapeView.findViewById(R.id.tv_landscape_title)).setText(R.string.p2p_play_back_title);
        verticalToolBar.setMultiScreenButtonVisible(false);
        verticalToolBar.setToolBarListener(this);
        landscapeView.findViewById(R.id.iv_landscape_speed_change).setVisibility(View.GONE);
        thumbImage.hide();
        landscapeToolBar.setListener(this);
        thumbImage.setThumbImageOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        lastDayButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        landscapeView.findViewById(R.id.iv_landscape_preview_back).setOnClickListener(this);
        videoControlBar.setListener(this);
        videoControlBar.resetControlVisibility();
        if (dateSeekBar == null && getActivity() != null) {
            dateSeekBar = new DateSeekBar(getActivity());
            // App type 1 gets its own colours. The mask keeps the RGB of c52 and the top bit of
            // its alpha, so an opaque colour ends up with alpha 0x80, about half opacity.
            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                dateSeekBar.setThumbColor(getActivity().getResources().getColor(com.mm.android.playmodule.R.color.c10));
                dateSeekBar.setScaleTextColor(getActivity().getResources().getColor(com.mm.android.playmodule.R.color.c52));
                dateSeekBar.setScaleColor(getActivity().getResources().getColor(com.mm.android.playmodule.R.color.c52) & 0x80ffffff);
                dateSeekBar.setFillColor(getActivity().getResources().getColor(com.mm.android.playmodule.R.color.c54));
            }
        }
        // moveSeekBar takes (from, to): in full screen the bar goes into the landscape toolbar,
        // otherwise into the portrait time-bar layout.
        moveSeekBar(fullScreen ? searchTimeBarLayout : landscapeToolBar.getDataSeekBar(), fullScreen ? landscapeToolBar.getDataSeekBar() : searchTimeBarLayout);
        // Gives the bar its start date for currentDate before any day is loaded; loadDay later
        // relies on dayStartMillis and dayEndMillis.
        resetDayRange();
        dateSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanging(DateSeekBar seekBar, long time, float x, float y) {
        if (timeText != null) {
            String text = formatTime(time);
            timeText.setText(text);
        }
    }

    @Override
    public void onSeekFinished(DateSeekBar seekBar, long time, int state) {
        playRecordAt(time);
    }

    /**
     * The bar time is in seconds, because findRecordAt multiplies it by 1000. nextTime receives
     * the millisecond position to start from. Dropping into a gap between two records plays the
     * later record from its start, and dropping after the last record passes null, which stops
     * playback and shows the no-record view.
     */
    private void playRecordAt(long time) {
        long[] nextTime = new long[1];
        RecordInfo record = findRecordAt(records, time, nextTime, dayStartMillis);
        if (record != null) {
            seekingToRecord = true;
            markPendingReplay();
        }
        playRecordAtTime(record, nextTime[0]);
    }

    @Override
    public void onScaleChanged(DateSeekBar seekBar, float scale) {
        int videoId = videoView.getSelectedWinID();
        videoView.setProperty(videoId, "MEDIA_PLAY_DATA_SEEK_BAR_SCALE", scale);
    }

    @Override
    public void onScrolled(DateSeekBar seekBar, float scale, float offset) {
        hideOverlays(false, false);
    }

    @Override
    public void onTouchStart(DateSeekBar seekBar) {
        hideOverlays(false, true);
    }

    @Override
    public void onTouchEnd(DateSeekBar seekBar) {
        hideOverlays(false, false);
    }

    /**
     * Works on a clone so currentDate keeps its time of day. For example, 14:30 on some day gives
     * 00:00:00.000 as the start and 23:59:59.000 as the end of that day; the last second's
     * milliseconds are not included.
     */
    @SuppressLint({"WrongConstant"})
    public void resetDayRange() {
        Calendar dayCal = (Calendar)currentDate.clone();
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);
        dayCal.set(Calendar.MILLISECOND, 0);
        dayStartDate = dayCal.getTime();
        dateSeekBar.setStartDate(dayStartDate);
        dayStartMillis = dayCal.getTimeInMillis();
        dayCal.set(Calendar.HOUR_OF_DAY, 23);
        dayCal.set(Calendar.MINUTE, 59);
        dayCal.set(Calendar.SECOND, 59);
        dayCal.set(Calendar.MILLISECOND, 0);
        dayEndMillis = dayCal.getTimeInMillis();
    }

    /**
     * The next-day button is enabled only while the day is before today. The "yyyy/MM/dd" string
     * is both the label and the cache key. startNowFlag is passed through: 0 asks for a start from
     * the earliest record, while -1 and -2 are the day-change flags.
     */
    public void loadDay(Calendar cal, long startNowFlag, boolean updateTimeText) {
        nextDayButton.setEnabled(DateUtils.isBeforeToday(cal));
        String dateStr = formatDate(cal);
        dateText.setText(dateStr);
        queryRecords(dateStr, channel, startNowFlag, updateTimeText);
    }

    /**
     * Cancels any old query, clears the bar and the day range, restores the zoom after a delay,
     * and then fills records from the cache or starts a device query. A null channel stops after
     * the cancel and leaves the bar untouched.
     */
    public void queryRecords(String dateStr, DHChannel dayChannel, long startNowFlag, boolean updateTimeText) {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        if (dayChannel == null) {
            return;
        }
        dateSeekBar.reset();
        // A day change makes an earlier drag target meaningless, so the flag is dropped.
        if ((startNowFlag == -2 || startNowFlag == -1) && seekingToRecord) {
            seekingToRecord = false;
        }
        resetDayRange();
        // The 100 ms delay lets the reset bar settle before its scale is set. The zoom defaults to
        // 6.0 and is stored back on the window. The time label shows the current time only for
        // today, with flag 0, and only when the label is still empty.
        dateSeekBar.postDelayed(new Runnable() {
            public void run() {
                if (viewDestroyed) {
                    return;
                }
                if (dateSeekBar != null) {
                    Float scale = (Float) videoView.getObjectProperty(videoView.getSelectedWinID(), "MEDIA_PLAY_DATA_SEEK_BAR_SCALE");
                    if (scale == null) {
                        scale = 6.0F;
                        videoView.setProperty(videoView.getSelectedWinID(), "MEDIA_PLAY_DATA_SEEK_BAR_SCALE", scale);
                    }
                    dateSeekBar.setScale(scale);
                    if (DateUtils.isToday(currentDate) && startNowFlag == 0 && updateTimeText && TextUtils.isEmpty(timeText.getText().toString())) {
                        long now = System.currentTimeMillis();
                        String nowText = formatTime(now);
                        timeText.setText(nowText);
                    }
                }
            }
        }, 100);
        boolean needQuery;
        String deviceId = dayChannel.getUuid();
        getRecords().clear();
        ArrayList<RecordInfo> cachedRecords = getCachedRecords(deviceId, dateStr);
        // An empty cached list counts as a miss, so a day that returned nothing is queried again.
        needQuery = cachedRecords == null || cachedRecords.size() == 0;
        if (needQuery) {
            showLoading();
            requestRecordsFromDevice(dayChannel, dayStartMillis, dayEndMillis, dayChannel.getDeviceId(), dayChannel.getChannelId(), startNowFlag);
        } else {
            records.addAll(cachedRecords);
            recordsLoaded = true;
            showRecordsOnSeekBar(cachedRecords, startNowFlag, true);
            cacheRecords(dayChannel.getUuid(), formatDate(currentDate), records);
        }
    }

    /**
     * Creates the paging handler and then sends the first query for the whole day. Each query asks
     * for 30 items, with stream type 1 for "main" and 2 for any other value.
     */
    private void requestRecordsFromDevice(final DHChannel dayChannel, final long startTime, final long endTime, final String deviceId, final String channelId, final long startNowFlag) {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }

        pendingTask = new RecordListHandler<RecordInfo>() {
            @Override
            int getPageSize() {
                // A page counts as full only when its size equals the provider's device page size,
                // and only a full page triggers another query.
                return UnifiedApi.getRecordProvider().getDevicePageSize();
            }

            @Override
            void onEmptyOrError(int errorCode) {
                cacheRecords(dayChannel.getUuid(), formatDate(currentDate), records);
                recordsLoaded = true;
                MediaIPDeviceRecordSeekBarFragment.this.hideLoading();
                showRecordsOnSeekBar(records, startNowFlag, false);
            }

            @Override
            void onFullPage(List<RecordInfo> page) {
                // request the next page, starting right after the last record received
                RecordQuery query = new RecordQuery();
                query.setDeviceId(deviceId);
                query.setChannelIndex(Integer.valueOf(channelId).intValue());
                // The next page starts one second after the last record's end, so that record is
                // not returned again. For example, a page ending at 10:15:00 leads to a query from
                // 10:15:01.
                query.setStartTime(page.get(page.size() - 1).getEndTime() + 1000);
                query.setEndTime(endTime);
                query.setQueryCount(30);
                query.setPageSize(30);
                query.setAction("action_description_ip_record_data");
                query.setStreamType(streamType.equals("main") ? 1 : 2);
                query.setLoginHandle(loginHandle);
                query.userName = username;
                query.password = password;
                query.setEventType(RecordInfo.RecordEventType.All.getDescription());
                query.setUseNetSdk(true);
                UnifiedApi.getRecordProvider().queryDeviceRecords(query, pendingTask);
            }

            @Override
            void onPageReceived(List<RecordInfo> page) {
                // Pages are kept only while the bar's range still contains the queried day start,
                // meaning the bar still shows that day. recordsLoaded stays false so that partial
                // pages only draw clips.
                if (dateSeekBar != null && dateSeekBar.getStartTime() <= startTime && dateSeekBar.getEndTime() >= startTime) {
                    records.addAll(page);
                    recordsLoaded = false;
                    showRecordsOnSeekBar(records, startNowFlag, false);
                }
            }
        };

        // The first page spans the whole day, from dayStartMillis to dayEndMillis.
        RecordQuery query = new RecordQuery();
        query.setDeviceId(deviceId);
        query.setChannelIndex(Integer.valueOf(channelId).intValue());
        query.setStartTime(startTime);
        query.setEndTime(endTime);
        query.setQueryCount(30);
        query.setPageSize(30);
        query.setStreamType(streamType.equals("main") ? 1 : 2);
        query.setAction("action_description_ip_record_data");
        query.setLoginHandle(loginHandle);
        query.userName = username;
        query.password = password;
        query.setEventType(RecordInfo.RecordEventType.All.getDescription());
        query.setUseNetSdk(true);
        UnifiedApi.getRecordProvider().queryDeviceRecords(query, pendingTask);
    }

    @Override
    public void showLoading() {
        if (dateSeekBar != null) {
            dateSeekBar.setCanTouch(false);
        }
        if (dateSeekBar != null) {
            queryProgressBar.setVisibility(View.VISIBLE);
        }
        ((IPRecordCoverController) videoController).hideNoRecordView(0);
    }

    @Override
    public void hideLoading() {
        if (dateSeekBar != null) {
            dateSeekBar.setCanTouch(true);
        }
        if (dateSeekBar != null) {
            queryProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The lifecycle listener is kept in a field. onViewCreated notifies it, and onDestroyView
     * notifies it and then drops it.
     */
    public static MediaIPDeviceRecordSeekBarFragment newInstance(Bundle args, com.mm.android.lc.ipDevice.play.FragmentLifecycleListener playerListener) {
        MediaIPDeviceRecordSeekBarFragment fragment = new MediaIPDeviceRecordSeekBarFragment();
        fragment.setArguments(args);
        fragment.playerListener = playerListener;
        return fragment;
    }

    /**
     * Stores a copy, so later records.clear() calls do not empty the cache. An existing date entry
     * is overwritten in place. A new date is appended, and an eighth date drops the oldest,
     * leaving 7. A new device is appended, and a ninth drops the oldest device.
     */
    private void cacheRecords(String deviceId, String date, ArrayList<RecordInfo> records) {
        ArrayList<RecordInfo> copy = new ArrayList<>();
        if (records != null)
            copy.addAll(records);
        LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> deviceCache = getRecordCache();
        LinkedList<Map<String, ArrayList<RecordInfo>>> dateList = null;
        // The loop does not break, so if a device appeared twice the last entry would be used.
        for (int i = 0; i < deviceCache.size(); i++) {
            if (deviceCache.get(i).containsKey(deviceId)) {
                dateList = deviceCache.get(i).get(deviceId);
            }
        }
        if (dateList != null) {
            boolean found = false;
            for (int i = 0; i < dateList.size(); i++) {
                if (dateList.get(i).containsKey(date)) {
                    found = true;
                    dateList.get(i).put(date, copy);
                    break;
                }
            }
            if (!found) {
                Map<String, ArrayList<RecordInfo>> recordEntry = new HashMap<>();
                recordEntry.put(date, copy);
                dateList.add(recordEntry);
                if (dateList.size() > 7) {
                    dateList.removeFirst();
                }
            }
        } else {
            LinkedList<Map<String, ArrayList<RecordInfo>>> newDateList = new LinkedList<>();
            Map<String, ArrayList<RecordInfo>> recordEntry = new HashMap<>();
            recordEntry.put(date, copy);
            newDateList.add(recordEntry);
            Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>> deviceEntry = new HashMap<>();
            deviceEntry.put(deviceId, newDateList);
            deviceCache.add(deviceEntry);
            if (deviceCache.size() > 8) {
                deviceCache.removeFirst();
            }
        }
    }

    /**
     * An empty list, or a bar whose start differs from the day start (the bar is showing another
     * day), only draws nothing. In that case, when no clips are drawn and the data did not come
     * from the cache, a finished load stops the window and shows the no-record state; a load still
     * in progress seeks only when the flag is 0.
     */
    private synchronized void showRecordsOnSeekBar(List<RecordInfo> recordInfos, long startNowFlag, boolean isFromCache) {
        long dayStart = dayStartMillis;
        if (recordInfos == null || recordInfos.size() == 0 || dateSeekBar.getStartTime() != dayStart) {
            if (dateSeekBar.getClipRectCounts() == 0 && !isFromCache) {
                if (recordsLoaded) {
                    int videoId = getWindowId();
                    videoView.setProperty(videoId, "PLAY_NEXT_RECORD", false);
                    videoView.stop(videoId);
                    currentRecord = null;
                    resetControls(videoId);
                } else {
                    seekToRecordIfNeeded(startNowFlag, recordInfos, dayStart, startNowFlag == 0);
                }
            }
            return;
        } else {
            // Each record becomes a clip in seconds from the day start. Events other than
            // DeviceNormal are type 1 in c58, and normal records are type 0 in c57. For example,
            // 08:00:00 to 08:10:00 becomes 28800 to 29400.
            int colorCloudOther = dateSeekBar.getResources().getColor(R.color.c57);
            int colorCloudSport = dateSeekBar.getResources().getColor(R.color.c58);
            ArrayList<ClipRect> clipRects = new ArrayList<>();
            for (RecordInfo recordInfo : recordInfos) {
                boolean isEvent = recordInfo.getEventType() != RecordInfo.RecordEventType.DeviceNormal;
                ClipRect clipRect;
                if (isEvent) {
                    clipRect = new ClipRect((recordInfo.getStartTime() - dayStart) / 1000, (recordInfo.getEndTime() - dayStart) / 1000, 1, colorCloudSport);
                } else {
                    clipRect = new ClipRect((recordInfo.getStartTime() - dayStart) / 1000, (recordInfo.getEndTime() - dayStart) / 1000, 0, colorCloudOther);
                }
                clipRects.add(clipRect);
            }
            dateSeekBar.setClipRects(clipRects);
            // Seeks and shows progress only once the whole day has been loaded, so a partly
            // received list does not start playback.
            if (dateSeekBar.getClipRectCounts() > 0 && recordsLoaded) {
                seekToRecordIfNeeded(startNowFlag, recordInfos, dayStart, true);
                showCurrentRecordProgress();
            }
        }
    }

    /**
     * startFlag is passed to findRecordAt as a time in seconds. Flag 0 falls before any record, so
     * the earliest record is chosen and played from its start.
     */
    private void seekToRecordIfNeeded(long startFlag, List<RecordInfo> recordInfos, long dayStart, boolean shouldSeek) {
        if (!shouldSeek) return;
        long[] timeRef = new long[1];
        RecordInfo record = findRecordAt(recordInfos, startFlag, timeRef, dayStart);
        playRecordAtTime(record, timeRef[0]);
    }

    /**
     * Finds the record to play for the given time in seconds.
     * For the day-change flags -1 and -2, or a time before the first record, the earliest record is returned.
     * Otherwise returns the record covering the time, or the nearest one starting after it;
     * outTime then receives the position to start from in milliseconds.
     */
    private RecordInfo findRecordAt(List<RecordInfo> recordInfos, long startTimeFlag, long[] outTime, long fallbackTimestamp) {
        RecordInfo firstRecord = null;
        // With no records, the range is left inverted (day end to the fallback), and the
        // empty-list check below returns null before the range is used.
        long rangeStart = dayEndMillis;
        long rangeEnd = fallbackTimestamp;
        if (recordInfos != null && recordInfos.size() > 0) {
            firstRecord = recordInfos.get(0);
            rangeStart = firstRecord.getStartTime();
            rangeEnd = recordInfos.get(recordInfos.size() - 1).getEndTime();
            // If the list is in descending order, the first item starts after the last one ends.
            // The ends are then swapped so that firstRecord is the earliest.
            if (rangeStart > rangeEnd) {
                firstRecord = recordInfos.get(recordInfos.size() - 1);
                rangeStart = firstRecord.getStartTime();
                rangeEnd = recordInfos.get(0).getEndTime();
            }
        }
        // On this path outTime is left at 0, and buildCamera treats 0 as "start at the record
        // start".
        if (startTimeFlag == -2 || startTimeFlag == -1) {
            return firstRecord != null ? firstRecord : null;
        }
        if (recordInfos == null || recordInfos.size() == 0) {
            return null;
        }
        // Converts the seconds from the bar into milliseconds to compare with record times.
        long targetTime = startTimeFlag * 1000;
        if (targetTime < rangeStart) {
            return firstRecord != null ? firstRecord : null;
        }
        if (targetTime > rangeEnd) {
            return null;
        }
        RecordInfo closestRecord = null;
        long minDelta = dayEndMillis;
        // A record that covers the target returns at once, with outTime set to the target.
        // Otherwise the nearest start at or after the target is kept. For example, with records
        // 08:00–08:10 and 09:00–09:30, a target of 08:30 returns the 09:00 record with outTime
        // 09:00.
        for (RecordInfo record : recordInfos) {
            if (record.getStartTime() - targetTime <= 0 && record.getEndTime() - targetTime >= 0) {
                outTime[0] = targetTime;
                return record;
            }
            long delta = record.getStartTime() - targetTime;
            if (delta < minDelta && delta >= 0) {
                outTime[0] = record.getStartTime();
                closestRecord = record;
                minDelta = delta;
            }
        }
        if (closestRecord != null && closestRecord.getEndTime() >= targetTime) {
            return closestRecord;
        }
        return null;
    }

    /**
     * Returns the cached list itself, not a copy. queryRecords only reads it, through addAll.
     */
    private ArrayList<RecordInfo> getCachedRecords(String deviceId, String date) {
        LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> deviceCache = getRecordCache();
        LinkedList<Map<String, ArrayList<RecordInfo>>> dateList = null;
        for (int i = 0; i < deviceCache.size(); i++) {
            if (deviceCache.get(i).containsKey(deviceId)) {
                dateList = deviceCache.get(i).get(deviceId);
            }
        }
        if (dateList == null) {
            return null;
        }
        ArrayList<RecordInfo> records = null;
        for (int i = 0; i < dateList.size(); i++) {
            if (dateList.get(i).containsKey(date)) {
                records = dateList.get(i).get(date);
                break;
            }
        }
        return records;
    }

    private LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> getRecordCache() {
        // onDestroy sets the cache to null, so it is rebuilt on demand here.
        if (recordCache == null) {
            recordCache = new LinkedList<>();
        }
        return recordCache;
    }

    private ArrayList<RecordInfo> getRecords() {
        if (records == null) {
            records = new ArrayList<>();
        }
        return records;
    }

    /**
     * Takes epoch milliseconds and returns a 24-hour "HH:mm:ss" string, recreating the formatter
     * if onDestroy dropped it.
     */
    public String formatTime(long time) {
        if (timeFormat == null) {
            timeFormat = DateUtils.createFormat("HH:mm:ss");
        }
        if (lastDate == null) {
            lastDate = new Date(time);
        }
        lastDate.setTime(time);
        return timeFormat.format(lastDate);
    }


    /**
     * The same "yyyy/MM/dd" string serves as the date label and as the record cache key, so both
     * must use this format.
     */
    public String formatDate(Calendar calendar) {
        if (dateFormat == null) {
            dateFormat = DateUtils.createFormat("yyyy/MM/dd");
        }
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (playerListener != null) {
            playerListener.onFragmentViewCreated(getClass().getSimpleName());
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Every click, whatever its id, is reported to the tracking helper after being handled.
        int id = view.getId();
        if (id == R.id.iv_landscape_lock) {
            toggleLock();
        } else if (id == R.id.iv_landscape_preview_back) {
            isBackPressBlocked();
        } else if (id == R.id.iv_last_day_record_video) {
            previousDay();
        } else if (id == R.id.iv_next_day_record_video) {
            nextDay();
        } else if (id == R.id.tv_my_date) {
            showCalendar(currentDate);
        } else if (id == R.id.record_list) {
            openRecordManager();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Opens the record manager for this channel with the login handle, credentials and stream type
     * used for queries. The request code is passed both in the bundle and to
     * startActivityForResult.
     */
    private void openRecordManager() {
        FragmentActivity activity = getActivity();
        if (activity == null || channel == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_SNCODE", channel.getDeviceId());
        bundle.putString("CHANNEL_INDEX", channel.getChannelId());
        bundle.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
        bundle.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
        bundle.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
        bundle.putString("CHANNEL_UUID", channel.getUuid());
        bundle.putBoolean("cloud_storage_not_open", true);
        bundle.putInt("request_code", 514);
        bundle.putLong("netsdk_login_handle", loginHandle);
        bundle.putString("netsdk_login_device_username", username);
        bundle.putString("netsdk_login_device_password", password);
        bundle.putString("netsdk_login_record_stream_type", streamType);
        bundle.putSerializable("CHANNEL_INFO", channel);
        bundle.putSerializable("DEVICE_INFO", device);
        Intent intent = new Intent(activity, IPRecordManagerActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 514);
    }

    /**
     * Reuses a RecordCalendarFragment already at root_layout; otherwise it adds one with a
     * back-stack entry so that back handling can pop it. The date listener is set again on each
     * call.
     */
    public void showCalendar(Calendar calendar) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        DHChannel currentChannel = channel;
        if (currentChannel == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("calendar", calendar);
        bundle.putSerializable("TYPE", RecordInfo.RecordType.DeviceLocal);
        bundle.putString("DEVICE_SNCODE", currentChannel.getDeviceId());
        bundle.putString("CHANNEL_INDEX", currentChannel.getChannelId());
        bundle.putString("CHANNEL_UUID", currentChannel.getUuid());
        Fragment calFragment = fragmentManager.findFragmentById(R.id.root_layout);
        bundle.putBoolean("issharefrom", false);
        bundle.putBoolean("NEED_MASK_QUERY", false);
        if (calFragment == null || !(calFragment instanceof RecordCalendarFragment)) {
            calFragment = RecordCalendarFragment.newInstance(bundle);
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim.play_module_popup_window_exit).add(R.id.root_layout, calFragment, RecordCalendarFragment.class.getSimpleName()).addToBackStack(null).commit();
        } else {
            fragmentManager.beginTransaction().show(calFragment).commit();
        }
        ((RecordCalendarFragment) calFragment).setDateListener(new RecordCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar newDate) {
                Date newDateTime = newDate.getTime();
                // The full timestamps decide the flag: a later date loads with -2 and an earlier
                // one with -1, the same flags nextDay and previousDay use.
                boolean isFutureDate = newDateTime.getTime() >= currentDate.getTime().getTime();
                boolean isDifferentDay = !(
                    currentDate.get(Calendar.YEAR) == newDate.get(Calendar.YEAR)
                    && currentDate.get(Calendar.MONTH) + 1 == newDate.get(Calendar.MONTH) + 1
                    && currentDate.get(Calendar.DAY_OF_MONTH) == newDate.get(Calendar.DAY_OF_MONTH)
                );
                // Choosing the day already shown does nothing. Otherwise the window is stopped and
                // the new day replaces currentDate.
                if (isDifferentDay) {
                    currentDate = newDate;
                    videoView.stop(getWindowId());
                    pendingReplay = true;
                    loadDay(newDate, isFutureDate ? -2L : -1L, true);
                }
            }
        });
    }

    @Override
    public void onWindowBackClick(int windowId) {
        if (windowId == 0) {
            isBackPressBlocked();
        }
    }

    private void toggleLock() {
        // The button's selected state is set to the new lock state before the lock itself is
        // toggled.
        lockButton.setSelected(!isOrientationLocked());
        setOrientationLocked(!isOrientationLocked());
    }

    /**
     * If the fragment starts in landscape, the overlay is shown. With a known record, it is
     * reloaded and the day is queried with flag 0 while a replay is pending. Otherwise an empty
     * camera is set and flag -1 makes the first record of the day play once the list is loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterLandscape();
        }
        if (currentRecord != null) {
            playRecord(videoView, currentRecord);
            loadDay(currentDate, pendingReplay ? 0 : -1L, true);
        } else {
            DevRecordCamera rc = new DevRecordCamera();
            videoView.setCamera(getWindowId(), rc);
            loadDay(currentDate, -1L, true);
        }
    }

    /**
     * Stops the window if it has a camera that is playing or paused, then sets a camera that
     * starts at the record's beginning (time 0).
     */
    public void playRecord(LCVideoView videoView, RecordInfo record) {
        if (record == null) {
            return;
        }
        int selectedId = videoView.getSelectedWinID();
        boolean isIdle = videoView.hasCamera(selectedId);
        if (isIdle && (videoView.getPlayState(selectedId) == PlayState.PLAYING || videoView.getPlayState(selectedId) == PlayState.PAUSE)) {
            videoView.stop(selectedId);
        }
        DevRecordCamera camera = buildCamera(new DevRecordCamera(), record, 0);
        if (!isIdle) {
            videoView.setCamera(selectedId, camera);
        } else {
            videoView.setCamera(selectedId, camera);
        }
    }

    /**
     * A time of 0 means play from the record start. Otherwise time is an absolute millisecond
     * start, and the offset is in whole seconds. For example, a record starting at 10:00:00 with
     * time 10:02:30 gives offset 150.
     */
    private DevRecordCamera buildCamera(DevRecordCamera camera, RecordInfo record, long time) {
        camera.setDeviceSn(record.getDeviceSnCode());
        camera.setChannelId(Integer.valueOf(record.getChannelIndex()));
        camera.setFileName(record.getFileName());

        camera.setStartTime(time == 0 ? record.getStartTime() : time);
        camera.setEndTime(record.getEndTime());
        camera.setEncrypt(true);
        camera.setRecordEndTime(record.getEndTime());
        camera.setRecordStartTime(record.getStartTime());
        camera.setStreamType(record.getStreamType());
        // The difference is cast to int before the division, so the offset is truncated to whole
        // seconds.
        camera.setOffsetTime(time == 0 ? 0 : (int) (time - record.getStartTime()) / 1000);
        camera.setBackupDid(IPDeviceUtils.toP2PSn(record.getDeviceSnCode() + "0"));
        camera.setPlat(0);
        camera.setUsername(username);
        camera.setPwd(password);
        return camera;
    }



    public void showCurrentRecordProgress() {
        updateProgress(currentRecord);
    }

    /**
     * Progress is the record start in seconds minus the bar's start date in seconds; a null record
     * leaves the bar as it is.
     */
    public void updateProgress(RecordInfo record) {
        if (record == null) {
            return;
        }
        dateSeekBar.setProgress(record.getStartTime() / 1000 - dateSeekBar.getStartDate().getTime() / 1000);
        if (timeText != null) {
            timeText.setText(formatTime(record.getStartTime()));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyLayoutForOrientation(newConfig);
        exitLandscape();
        thumbImage.hide();
    }

    protected void applyLayoutForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            controllerLayout.setVisibility(View.VISIBLE);
            getTitleBar().setVisibility(View.VISIBLE);
            ClickUtils.exitFullScreen(getActivity());
        } else {
            getTitleBar().setVisibility(View.GONE);
            controllerLayout.setVisibility(View.GONE);
            ClickUtils.enterFullScreen(getActivity());
        }
        updateSeekBarLayout(newConfig);
    }

    /**
     * In landscape the bar takes 3/5 of the screen width, for example 1440 px on a 2400 px screen.
     * The isAdded guard comes first because getResources needs an attached fragment.
     */
    private void updateSeekBarLayout(Configuration newConfig) {
        if (!isAdded()) return;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekBarLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            seekBarLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            moveSeekBar(landscapeToolBar.getDataSeekBar(), searchTimeBarLayout);
        } else {
            seekBarLayoutParams.width = getResources().getDisplayMetrics().widthPixels * 3 / 5;
            seekBarLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            moveSeekBar(searchTimeBarLayout, landscapeToolBar.getDataSeekBar());
        }
    }

    /**
     * The move is posted 50 ms later and skipped if the fragment has been detached or the bar
     * destroyed. Both containers are emptied first, so the bar has no parent when it is added.
     */
    private void moveSeekBar(final ViewGroup from, final ViewGroup to) {
        getContentView().postDelayed(new Runnable() {
            public void run() {
                if (!isAdded()) return;
                if (dateSeekBar == null) return;
                from.removeAllViews();
                to.removeAllViews();
                dateSeekBar.setLayoutParams(seekBarLayoutParams);
                to.addView(dateSeekBar);
            }
        }, 50);
    }

    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        // The cover controller is built without cloud support; callbacks from it come back through
        // this fragment.
        return new IPRecordCoverController(videoView, this, new CoverPresenterBuilder().setSupportCloud(false).setActivity(getActivity()).build());
    }


    /**
     * Resumes a paused window or restarts any other known, unfinished state, but only when a
     * record is loaded. A null state does nothing.
     */
    @Override
    public void onResume() {
        if (currentRecord != null) {
            int winId = videoView.getSelectedWinID();
            PlayState state = videoView.getPlayState(winId);
            if (state == PlayState.PAUSE) {
                resumePlay(winId, false);
            } else if (state != null && state != PlayState.FINISHED) {
                startPlayback(winId);
            }
        }
        super.onResume();
    }

    @Override
    public void onCoverButtonClick(int windowId, String tag) {
        if ("BTN_TAG_PLAY".equals(tag) || "BTN_TAG_REFRESH_PLAY".equals(tag)) {
            // Play and refresh taps are ignored until a camera is set on the window.
            if (!videoView.hasCamera(windowId)) {
                return;
            }
            togglePlay();
        }
    }

    /**
     * A playing window is paused, a paused one is left alone, and any other state is stopped.
     */
    private void pauseOrStop() {
        PlayState state = videoView.getPlayState(getWindowId());
        if (state != PlayState.PAUSE) {
            if (state == PlayState.PLAYING) {
                videoView.pause(getWindowId());
            } else {
                videoView.stop(getWindowId());
            }
        }
    }

    @Override
    public void onPause() {
        if (currentRecord != null) {
            pauseOrStop();
        }
        super.onPause();
    }

    /**
     * Pausing ends any local recording and disables the record buttons; playing enables them
     * again.
     */
    @Override
    public void onPlayPauseChanged(int windowId) {
        UnifiedApi.getStatistics().onEvent("C02_playBack_playOrPause", "C02_playBack_playOrPause");
        if (PlayState.PAUSE == videoView.getPlayState(windowId)) {
            if (videoView.isRecording(windowId)) {
                videoView.stopRecord(windowId);
            }
            verticalToolBar.setRecordPlay(false);
            videoControlBar.setControlEnabled(false, "control_btn_record");
            landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
            landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        } else if (PlayState.PLAYING == videoView.getPlayState(windowId)) {
            verticalToolBar.setRecordPlay(true);
            landscapeToolBar.setButtonSelected(true, "control_btn_record_play");
            videoControlBar.setControlEnabled(true, "control_btn_record");
            landscapeToolBar.setButtonEnabled(true, "control_btn_record");
        }
    }

    /**
     * The landscape overlay is visible only in full screen, but the cover switches to landscape
     * mode either way.
     */
    private void enterLandscape() {
        landscapeFlag = true;
        if (fullScreen) {
            landscapeView.setVisibility(View.VISIBLE);
        } else {
            landscapeView.setVisibility(View.GONE);
        }
        PlayDialogHelper.sendShowToolbars(getHandler(), true);
        ((IPRecordCoverController) videoController).setLandscapeMode(videoView.getSelectedWinID(), true);
    }

    private void exitLandscape() {
        landscapeFlag = false;
        landscapeView.setVisibility(View.GONE);
        ((IPRecordCoverController) videoController).setLandscapeMode(videoView.getSelectedWinID(), false);
    }

    @Override
    public void onWindowSelected(int windowId) {
        if (landscapeFlag) {
            exitLandscape();
        } else {
            enterLandscape();
        }
    }

    /**
     * Shows the no-record view, disables all playback controls and clears their selected states.
     */
    void resetControls(int videoId) {
        ((IPRecordCoverController) videoController).showNoRecordView(videoId);
        verticalToolBar.setPlayEnabled(false);
        verticalToolBar.setFunctionEnabled(false);
        verticalToolBar.setRecordPlay(false);
        videoControlBar.setControlEnabled(false, "control_btn_record");
        videoControlBar.setControlSelected(false, "control_btn_record");
        videoControlBar.setControlEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
        landscapeToolBar.setButtonSelected(false, "control_btn_record");
        showDefaultDialog();
    }

    @Override
    public void onWindowOpened(int videoId) {
        // Without a record, or with an empty string id, the window shows the no-record state
        // instead of preparing playback.
        if (currentRecord == null || TextUtils.isEmpty(currentRecord.getStringId())) {
            resetControls(getWindowId());
            return;
        }
        verticalToolBar.setFunctionEnabled(false);
        verticalToolBar.setPlayEnabled(true);
        videoControlBar.setControlEnabled(false, "control_btn_pic");
        videoControlBar.setControlEnabled(false, "control_btn_record");
        videoControlBar.setControlSelected(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonSelected(false, "control_btn_record");

        PlaybackCamera videoInfo = videoView.getCamera(videoId);
        ((DevRecordCamera) videoInfo).setFileName("");
        videoView.setProperty(getWindowId(), "channelInfo", channel);
        boolean isEncrypt = channel.isStreamEncrypt();
        ((ChannelCapabilities) videoInfo).setEncrypt(isEncrypt);

        String encryptPwd = "";
        // An encrypted stream uses the record's device serial as the password. Otherwise the
        // password stays empty and the window is marked as allowed to play.
        if (isEncrypt) {
            encryptPwd = currentRecord.getDeviceSnCode();
        } else {
            videoView.setProperty(videoId, "lc.player.property.CAN_PLAY", true);
        }

        videoView.setProperty(getWindowId(), "lc.player.property.RTSP_AUTH_FAILED", false);

        videoView.setPassword(videoId, encryptPwd);
        ((IPRecordCoverController) videoController).setDefaultCover(videoId, R.drawable.play_module_common_defaultcover_big);
        ((IPRecordCoverController) videoController).showCover(videoId);

        // pendingReplay false means only move the progress to the record start, then re-arm the
        // flag; true starts playback through togglePlay.
        if (!pendingReplay) {
            updateProgress(currentRecord);
            pendingReplay = true;
        } else {
            togglePlay();
        }
    }

    public void markPendingReplay() {
        this.pendingReplay = true;
    }
    @Override
    public void onTimeChanged(int videoId, long currentTime) {
        PlaybackCamera videoInfo = videoView.getCamera(videoId);
        if (videoInfo == null || dateSeekBar == null) {
            return;
        }
        // Without a file name, the camera's start time follows the bar's current time, converted
        // to milliseconds.
        if (TextUtils.isEmpty(((DevRecordCamera) videoInfo).getFileName())) {
            ((DevRecordCamera) videoInfo).setStartTime(dateSeekBar.getCurTime() * 1000);
        } else {
            long deltaTime = 0;
            long seekTime = dateSeekBar.getCurTime();
            if (seekTime != 0) {
                // The offset is in seconds from the record start. For example, a bar time 90 s
                // after the record start gives 90.
                deltaTime = (int) (seekTime - ((DevRecordCamera) videoInfo).getRecordStartTime() / 1000);
            }
            ((DevRecordCamera) videoInfo).setOffsetTime((int) deltaTime);
        }
        // The bar and label follow playback only while the window is playing and the user is not
        // holding the bar.
        if (dateSeekBar != null && !dateSeekBar.isPressed() && videoInfo != null && videoView.getPlayState(videoId) == PlayState.PLAYING) {
            dateSeekBar.setProgress(currentTime - dateSeekBar.getStartDate().getTime() / 1000);
            if (timeText != null) {
                timeText.setText(formatTime(currentTime * 1000));
            }
        }
        return;
    }

    @Override
    public void onPlayLoading(int videoId) {
        if (videoId != getWindowId()) {
            return;
        }
        verticalToolBar.setFunctionEnabled(false);
        verticalToolBar.setPlayEnabled(false);
        videoControlBar.setControlEnabled(false, "control_btn_record");
        videoControlBar.setControlEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
    }

    @Override
    public void onPlayInterrupted(int videoId) {
        onPlayLoading(videoId);
    }

    @Override
    public void onPlaySuccess(int videoId) {
        videoControlBar.setControlEnabled(true, "control_btn_pic");
        landscapeToolBar.setButtonEnabled(true, "control_btn_pic");
        verticalToolBar.setPlayEnabled(true);
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        verticalToolBar.setRecordPlay(true);
        landscapeToolBar.setButtonSelected(true, "control_btn_record_play");
        verticalToolBar.setFunctionEnabled(true);
        videoControlBar.setControlEnabled(true, "control_btn_record");
        landscapeToolBar.setButtonEnabled(true, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(true, "control_btn_record");
    }

    @Override
    public void onPlayStopped(int videoId) {
        if (videoId != getWindowId()) {
            return;
        }
        if (videoView.isRecording(videoId)) {
            videoView.stopRecord(videoId);
        }
        verticalToolBar.setPlayEnabled(true);
        verticalToolBar.setFunctionEnabled(false);
        verticalToolBar.setRecordPlay(false);
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        landscapeToolBar.setButtonEnabled(false, "control_btn_sound");
        landscapeToolBar.setButtonEnabled(false, "control_btn_record");
        landscapeToolBar.setButtonEnabled(false, "control_btn_pic");
        landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
        landscapeToolBar.setButtonSelected(false, "control_btn_record");
        videoControlBar.setControlEnabled(false, "control_btn_pic");
        videoControlBar.setControlEnabled(false, "control_btn_record");
    }

    @Override
    public void onPlayError(int videoId, String error, int code) {
        if (videoId != getWindowId()) {
            return;
        }
    }

    @Override
    public void onSoundStateChanged(int videoId) {
        if (videoId != getWindowId()) {
            return;
        }
        verticalToolBar.setSound(videoView.isSoundOpen(videoId) ? 1 : 0);
        landscapeToolBar.setButtonSelected(videoView.isSoundOpen(videoId), "control_btn_sound");
    }

    /**
     * Double taps are ignored and a logged-out user only gets a toast. Otherwise the channel's
     * device id is handed to playLocalFile.
     */
    void takeSnapshot() {
        UnifiedApi.getStatistics().onEvent("C14_video_snapshot", "C14_video_snapshot");
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (!UnifiedApi.getAccountProvider().isLoggedIn()) {
            showToastInfo(R.string.common_user_no_login_tip);
            return;
        }
        playLocalFile(channel.getDeviceId());
    }

    @Override
    public void onRecordFailed(int videoID) {
        showCustomToast(videoView.getResources().getString(R.string.play_module_media_play_record_failed), R.drawable.play_module_toast_failed_icon);
    }

    @Override
    public void onSnapshotFailed(int videoId) {
        showToastInfo(R.string.play_module_media_play_capture_failed);
    }

    /**
     * The default shade is shown for every window, but the thumbnail only for the selected one.
     * The thumbnail type is 5 for a maximised window, otherwise the window index. The image is
     * added to the media scanner, and the thumbnail hide is scheduled.
     */
    @Override
    public void onSnapshotResult(int videoId) {
        showDefaultShade();
        if (videoId != videoView.getSelectedWinID()) {
            return;
        }
        String picName = videoView.getStringProperty(videoId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        int type = 1;
        if (videoView.isMaxWindow()) {
            type = 5;
        } else {
            type = videoView.getWindowIndex(videoId);
        }
        if (thumbImage != null) {
            thumbImage.show(picName, videoView, type);
        }
        getSoundPlayer().play(0,0);
        MediaScannerConnection.scanFile(getActivity(), new String[]{picName}, null, null);
        PlayDialogHelper.scheduleThumbHide(getHandler());
    }

    /**
     * On start, the wall-clock start time is saved both in the field and on the window. On stop,
     * it is read back from the window, or from the field if absent, and used to rename the
     * recording. The thumbnail then uses the second returned path.
     */
    @Override
    public void onRecordStatusChanged(int videoId) {
        if (videoId != videoView.getSelectedWinID()) {
            return;
        }
        int type;
        if (videoView.isRecording(videoId)) {
            videoControlBar.setControlSelected(true, "control_btn_record");
            landscapeToolBar.setButtonSelected(true, "control_btn_record");
            showCustomToast(videoView.getResources().getString(R.string.play_module_video_media_start_record), R.drawable.play_module_menu_record_hor_normal);
            recordStartTimestamp = System.currentTimeMillis();
            LogUtils.debug("record", "onRecordStateChanged: System.currentTimeMillis() == " + recordStartTimestamp);
            videoView.setProperty(videoId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME", recordStartTimestamp);
        } else {
            videoControlBar.setControlSelected(false, "control_btn_record");
            landscapeToolBar.setButtonSelected(false, "control_btn_record");
            String recordPath = videoView.getStringProperty(videoId, "lc.player.property.PLAYER_RECORD_PATH");
            Object startTimeObj = videoView.getObjectProperty(videoId, "lc.player.property.PROPERTY_PLAYER_RECORD_START_TIME");
            Long startTimestamp = recordStartTimestamp;
            if (startTimeObj != null) {
                startTimestamp = (Long) startTimeObj;
            }
            LogUtils.debug("record", "onRecordStateChanged: System.currentTimeMillis() == " + startTimestamp);
            showDefaultShade();
            type = 1;
            if (videoView.isMaxWindow()) {
                type = 5;
            } else {
                type = videoView.getWindowIndex(videoId);
            }
            String[] newPaths = renameRecordFiles(startTimestamp.longValue(), recordPath);
            String picPath = newPaths[1];
            if (thumbImage != null) {
                thumbImage.show(picPath, videoView, type);
            }
            PlayDialogHelper.scheduleThumbHide(getHandler());
            recordStartTimestamp = 0L;
        }
    }

    /**
     * Taps within 1200 ms are ignored, and recording requires a logged-in user.
     */
    void toggleRecord() {
        UnifiedApi.getStatistics().onEvent("C13_video_Record", "C13_video_Record");
        if (ClickUtils.isFastDoubleClick(1200)) {
            return;
        }
        if (!UnifiedApi.getAccountProvider().isLoggedIn()) {
            showToastInfo(R.string.common_user_no_login_tip);
            return;
        }
        startRecord(channel.getDeviceId());
    }

    @Override
    public void onToolbarClick(View anchor, int id) {
        PlayDialogHelper.sendShowToolbars(getHandler(), true);
        if (id == PlayToolBar.PLAY) {
            togglePlay();
        } else if (id == PlayToolBar.SOUND) {
            toggleSound();
        } else if (id == PlayToolBar.FULL_SCREEN) {
            switchToLandscape();
        }
    }

    /**
     * -1 and -2 are the flags changeDay turns into one day back or forward.
     */
    private void previousDay() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        changeDay(-1L, false);
    }

    private void nextDay() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        changeDay(-2L, false);
    }

    /**
     * -1 moves currentDate back one day and any other value forward, in place. The window is
     * stopped before the new day's query starts.
     */
    @SuppressLint({"WrongConstant"})
    public void changeDay(long jumpToStart, boolean skipFirst) {
        currentDate.add(Calendar.DAY_OF_MONTH, jumpToStart == -1 ? -1 : 1);
        videoView.stop(getWindowId());
        loadDay(currentDate, jumpToStart, true);
    }


    /**
     * An open calendar is popped and the back press is consumed. In landscape, any orientation
     * lock is released and the screen returns to portrait, with false returned so the caller does
     * not consume the press. Otherwise one back-stack entry is popped if present and true is
     * returned.
     */
    @Override
    public boolean isBackPressBlocked() {
        if (!isAdded()) {
            return false;
        }
        if (PlayDialogHelper.isFragmentShowing(getActivity(), RecordCalendarFragment.class.getSimpleName())) {
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isOrientationLocked()) {
                toggleLock();
            }
            switchToPortrait();
            return false;
        }
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    protected void handleDisconnect(String cuid) {
    }

    @Override
    protected void reconnectDevice(String cuid, String tag) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Paused resumes and playing pauses. Other active states, such as loading, are left alone.
     * Null, stopped or finished start playback. pendingReplay is set first so that a window opened
     * by this call starts playing.
     */
    void togglePlay() {
        pendingReplay = true;
        int winId = getWindowId();
        PlayState state = videoView.getPlayState(winId);
        if (state == PlayState.PAUSE) {
            resumePlay(winId, true);
        } else if (state != null && state != PlayState.STOPPED && state != PlayState.FINISHED) {
            if (state == PlayState.PLAYING) {
                videoView.pause(winId);
            }
        } else {
            startPlayback(winId);
        }
    }

    void startPlayback(int winId) {
        // The window is marked playable before play, since onWindowOpened sets that flag only for
        // unencrypted streams.
        videoView.setProperty(winId, "lc.player.property.CAN_PLAY", true);
        videoView.play(winId);
    }

    private void resumePlay(int winId, boolean paused) {
        videoView.resume(winId);
    }

    private void toggleSound() {
        UnifiedApi.getStatistics().onEvent("A07_realPlay_soundSwitch", "A07_realPlay_soundSwitch");
        int winId = videoView.getSelectedWinID();
        boolean soundOpen = videoView.isSoundOpen(winId);
        if (soundOpen) {
            videoView.closeSound(winId);
        } else {
            videoView.openSound(winId);
        }
    }

    @Override
    public void onDestroyView() {
        PlayState state = videoView.getPlayState(getWindowId());
        if (state == PlayState.PLAYING || state == PlayState.PAUSE) {
            videoView.stop(getWindowId());
        }
        if (playerListener != null) {
            playerListener.onFragmentDestroyed(getClass().getSimpleName());
            playerListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (timeFormat != null) {
            timeFormat = null;
        }

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        if (records != null) {
            records.clear();
        }
        if (recordCache != null) {
            recordCache.clear();
            recordCache = null;
        }
        if (dateSeekBar != null) {
            dateSeekBar.setOnSeekBarChangeListener(null);
            dateSeekBar = null;
        }
        if (timeText != null) {
            timeText = null;
        }
        super.onDestroy();
    }

    @Override
    public void onScreenModeChanged(int mode) {
        UnifiedApi.getAppProvider().setFullScreenMode(101 == mode);
    }

    /**
     * Sends the show-toolbars message when either flag is true; with both false it does nothing.
     */
    public void hideOverlays(boolean hideSoundBar, boolean animate) {
        if (hideSoundBar || animate) {
            PlayDialogHelper.sendShowToolbars(getHandler(), true);
        }
    }

    /**
     * Looks for the record that follows the one whose end the camera holds. If there is none, the
     * camera is rewound to its record start with offset 0. The result, even null, is stored on the
     * window as NEXT_RECORD.
     */
    public RecordInfo switchToNextRecord(int videoId) {
        PlaybackCamera camera = videoView.getCamera(videoId);
        if (camera == null) return null;
        DevRecordCamera recordCamera = (DevRecordCamera) camera;
        RecordInfo next = findRecordAfter(recordCamera.getEndTime());
        if (next == null) {
            recordCamera.setStartTime(recordCamera.getRecordStartTime());
            recordCamera.setOffsetTime(0);
        }
        videoView.setProperty(videoId, "NEXT_RECORD", next);
        return next;
    }

    /**
     * Matches the finished record by exact end time. A match of a skipped event type does not stop
     * the search, while the first match of any other type decides. For example, if a normal record
     * ends at 10:10:00 and is followed by a DeviceHuman clip and then a normal record, the second
     * normal record is returned.
     */
    public RecordInfo findRecordAfter(long endTimestamp) {
        if (records == null || records.size() == 0) {
            return null;
        }
        int count = records.size();
        for (int i = 0; i < count; i++) {
            RecordInfo record = records.get(i);
            if (record.getEndTime() == endTimestamp) {
                RecordInfo.RecordEventType eventType = record.getEventType();
                boolean shouldSkip = eventType == RecordInfo.RecordEventType.DeviceDetect
                        || eventType == RecordInfo.RecordEventType.DeviceEvent
                        || eventType == RecordInfo.RecordEventType.DeviceHeaderDetect
                        || eventType == RecordInfo.RecordEventType.DeviceHuman
                        || eventType == RecordInfo.RecordEventType.SaasDeviceAll
                        || eventType == RecordInfo.RecordEventType.DeviceAll;
                if (!shouldSkip) {
                    if (i + 1 < count) {
                        return findPlayableRecord(i + 1, count);
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first record from startIndex on whose event type is not in the skipped set, or
     * null if none is left.
     */
    private RecordInfo findPlayableRecord(int startIndex, int count) {
        for (int i = startIndex; i < count; i++) {
            RecordInfo record = records.get(i);
            RecordInfo.RecordEventType eventType = record.getEventType();
            boolean shouldSkip = eventType == RecordInfo.RecordEventType.DeviceDetect
                    || eventType == RecordInfo.RecordEventType.DeviceEvent
                    || eventType == RecordInfo.RecordEventType.DeviceHeaderDetect
                    || eventType == RecordInfo.RecordEventType.DeviceHuman
                    || eventType == RecordInfo.RecordEventType.SaasDeviceAll
                    || eventType == RecordInfo.RecordEventType.DeviceAll;
            if (!shouldSkip) {
                return record;
            }
        }
        return null;
    }
    /**
     * Re-enables the play toggle, then plays the next record from its start. Without a next
     * record, the camera is left rewound so that pressing play starts the finished record again.
     */
    @Override
    public void onPlayFinished(int windowId) {
        super.onPlayFinished(windowId);
        nextRecord = switchToNextRecord(windowId);
        verticalToolBar.setPlayEnabled(true);
        verticalToolBar.setRecordPlay(false);
        landscapeToolBar.setButtonEnabled(true, "control_btn_record_play");
        landscapeToolBar.setButtonSelected(false, "control_btn_record_play");
        if (nextRecord == null) {
            PlaybackCamera camera = videoView.getCamera(windowId);
            if (camera != null && camera instanceof DevRecordCamera) {
                DevRecordCamera recordCamera = (DevRecordCamera) camera;
                recordCamera.setStartTime(recordCamera.getRecordStartTime());
                recordCamera.setOffsetTime(0);
            }
            return;
        }
        currentRecord = nextRecord;
        playRecord(videoView, currentRecord);
    }

    /**
     * Turns off the window's PLAY_NEXT_RECORD property and stops the window before loading
     * anything. A null record clears currentRecord and shows the no-record state.
     */
    public synchronized void playRecordAtTime(RecordInfo record, long time) {
        int windowId = getWindowId();
        videoView.setProperty(windowId, "PLAY_NEXT_RECORD", false);
        videoView.stop(windowId);
        if (record == null) {
            currentRecord = record;
            resetControls(windowId);
            return;
        }
        currentRecord = record;
        ((IPRecordCoverController) videoController).hideNoRecordView(windowId);
        if (dateSeekBar != null) {
            // The progress is in seconds from the bar start. For example, a bar starting at 00:00
            // and a time of 09:15:00 give 33300.
            long adjustedTime = (time != 0 ? time : record.getStartTime()) - dateSeekBar.getStartDate().getTime();
            dateSeekBar.setProgress(adjustedTime / 1000);
        }
        // The label is updated only if it already shows something, so an empty label stays empty
        // until queryRecords fills it.
        if (!TextUtils.isEmpty(timeText.getText().toString())) {
            long displayTime = time != 0 ? time : record.getStartTime();
            timeText.setText(formatTime(displayTime));
        }
        int selectedId = videoView.getSelectedWinID();
        boolean isIdle = videoView.hasCamera(selectedId);
        if (isIdle && (videoView.getPlayState(selectedId) == PlayState.PLAYING || videoView.getPlayState(selectedId) == PlayState.PAUSE)) {
            videoView.stop(selectedId);
        }
        DevRecordCamera camera = buildCamera(new DevRecordCamera(), record, time);
        if (!isIdle) {
            videoView.setCamera(selectedId, camera);
        } else {
            videoView.setCamera(selectedId, camera);
        }
    }

    @Override
    protected BasePlaybackPresenter createPresenter() {
        return null;
    }

    /**
     * Snapshot and recording from the portrait control bar first check both storage permissions,
     * and request them if missing, running the action once they are granted.
     */
    @Override
    public void onControlClick(View view, String tag) {
        if ("control_btn_pic".equals(tag)) {
            if (commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                takeSnapshot();
            } else {
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        takeSnapshot();
                    }
                });
            }
        } else if ("control_btn_record".equals(tag)) {
            if (commonHelper2.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && commonHelper2.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                toggleRecord();
            } else {
                commonHelper2.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        toggleRecord();
                    }
                });
            }
        }
    }

    @Override
    public void onToolBarButtonClick(View view, String tag) {
        if ("control_btn_pic".equals(tag)) {
            takeSnapshot();
        } else if ("control_btn_record".equals(tag)) {
            toggleRecord();
        } else if ("control_btn_record_play".equals(tag)) {
            togglePlay();
        } else if ("control_btn_sound".equals(tag)) {
            toggleSound();
        }
    }

    /**
     * The fragment drives one window, so every window-specific call uses id 0.
     */
    private int getWindowId() {
        return 0;
    }
}
