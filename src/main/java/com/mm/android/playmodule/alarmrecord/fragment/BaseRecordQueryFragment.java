/*
 * Shows one day's video records for a device channel in a four-column pull-to-refresh grid, and
 * lets the user change the day, filter by event type, play, share, download and delete records.
 * setQueryDate, refresh and loadMore set the shared startTime/endTime window. They then start the
 * query chain queryPublicCloud → queryPrivateCloud → queryLocal, which shares one queryCallback
 * field and feeds pages into recordAdapter. The adapter tracks the source headers, paging,
 * selection and edit mode. Subclasses supply the layout, the adapter and onQueryFinished, and
 * readArguments must fill the channel fields before the first query, which is why onCreateView
 * calls it first. Selected records drive sharing, downloading and the delete dialogs, and EventBus
 * subscribers trigger refreshes and download-state updates.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.dialog.GridDialog.CommonData;
import com.mm.android.mobilecommon.dialog.GridDialog;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.eventbus.event.RecordDownloadStateEvent;
import com.mm.android.mobilecommon.eventbus.event.RemoveCloudRecordCacheEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.RecordRefreshUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.AdapterRecordDataInfo;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapterListener;
import com.mm.android.playmodule.alarmrecord.event.AlarmRecordEvent;
import com.mm.android.playmodule.alarmrecord.ui.PullToRefreshStickyListHeadersGridView;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.playmodule.utils.PlaybackFileUtils;
import com.mm.android.playmodule.utils.PlaybackTimeUtils;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseRecordQueryFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<GridView>, RecordAdapterListener {

    /**
     * Request code for the share chooser started by shareRecord; REQUEST_PLAY_RECORD is the one
     * used when a record is opened for playback.
     */
    private static final int REQUEST_CODE_SHARE = 113;
    private static final int REQUEST_PLAY_RECORD = 17;

    private TextView emptyTextView;
    private ImageView lastDayButton;
    private ImageView nextDayButton;
    private TextView chooseDateView;
    protected TextView filterText;
    private View rootView;
    private LinearLayout emptyLayout;
    protected RelativeLayout filterIconParent;
    ProgressBar loadingProgress;
    PullToRefreshStickyListHeadersGridView refreshGridView;
    private GridView gridView;
    protected ViewGroup filterParent;
    protected ViewGroup chooseDateLayout;
    LinearLayout dateSelectTitleLayout;

    LinearLayout socialShareLayout;
    LinearLayout downloadLayout;
    LinearLayout deleteLayout;
    LinearLayout bottomBarLayout;
    TextView humanRecordQueryButton;
    String deviceSnCode;
    RecordAdapter recordAdapter;
    protected ArrayList<CommonData> commonDataList;
    private MessageCallback deleteCallback;
    String channelUuid;
    String channelIndex;
    /**
     * The day being shown. setQueryDate replaces it, and setDayRange, getDayStartMillis and
     * getDayEndMillis derive the query and delete bounds from it.
     */
    Calendar calendar = Calendar.getInstance();
    boolean isShareFrom = false;
    RecordInfo.RecordType recordType;
    private MessageCallback queryCallback;
    /**
     * startTime and endTime are the window sent with every query. setDayRange resets them to the
     * whole day. Paging then narrows them: updateEndTime pulls endTime back for public cloud
     * pages, and updateStartTime pushes startTime forward for private cloud and device pages.
     */
    private long startTime;
    private long endTime;

    /**
     * eventTypeList holds every type chosen in the filter dialog. eventType is its first entry,
     * and it decides the branches: private cloud and device queries only run when it is DeviceAll.
     * The public cloud and device branches call getDescription() on it, so it must be set before
     * any query reaches them.
     */
    List<RecordInfo.RecordEventType> eventTypeList;
    RecordInfo.RecordEventType eventType;
    private LCAlertDialog dialog;
    /**
     * The authority flags default to true when the argument is missing (see readArguments), and
     * they gate which sources are queried and whether download and delete are enabled.
     */
    private boolean hasLocalVideoRecordAuthority = true;
    boolean hasVideoRecordAuthority = true;
    boolean hasCloudRecordManageAuthority = true;
    boolean cloudStorageNotOpen = false;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Snapshot of the selection taken when share, download or delete starts. The dialogs act on
     * this list, and confirmDeleteDownloaded may remove an entry from it.
     */
    private ArrayList<RecordInfo> selectedRecords = null;
    /**
     * Set by refresh and pull-down and cleared by completeRefresh. While it is set, the first
     * reply from each source adds that source's header if the adapter lacks it.
     */
    private boolean refreshRequested = false;
    /**
     * Set to true whenever a new day or refresh starts, and set to false only by finishRefreshing
     * when public cloud runs out with records on screen. loadMore checks it before restarting from
     * the first page.
     */
    private boolean hasMoreData = false;
    /**
     * Computed in readArguments as loginHandle > 0. It switches device queries to the NetSdk path
     * and is passed to the adapter.
     */
    protected boolean useNetSdk = false;
    /**
     * Only the text "main" (any case) maps to stream type 1 in queryLocal. Any other value,
     * including the null that readArguments stores when the key is absent, maps to 2.
     */
    protected String recordStreamType = "main";
    private long loginHandle;
    private String loginUsername;
    private String loginPassword;
    /**
     * Last value of DateUtils.getCurrentState() that has been seen. onResume compares against it
     * to decide whether the list must be reloaded.
     */
    private int lastScreenState = DateUtils.getCurrentState();

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with a forced refresh only when the state has changed since the last check, then
        // records the new value so the next resume with the same value does nothing.
        if (lastScreenState != DateUtils.getCurrentState()) {
            this.refresh(true);
            lastScreenState = DateUtils.getCurrentState();
        }
    }

    @Override
    public void onDestroy() {
        // Pending query and delete callbacks are cancelled so their replies return early on
        // isCanceled() after the fragment is gone.
        super.onDestroy();
        cancelPendingQueries();
        dismissDialog();
    }

    /**
     * Views are looked up and wired only once per fragment, because rootView is cached and
     * returned on later calls. readArguments still runs on every call. The order matters: the
     * adapter must exist before registerAdapterListener and setNetSdkMode, setNetSdkMode needs
     * useNetSdk from readArguments, and setQueryDate comes last because its isNotReady check and
     * first query need the adapter and views in place.
     */
    @SuppressWarnings("all")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        if (rootView == null && getActivity() != null) {
            rootView = createContentView(inflater, container);

            humanRecordQueryButton = (TextView) rootView.findViewById(R.id.human_record_query_btn);
            loadingProgress = (ProgressBar) rootView.findViewById(R.id.pro_loading);

            emptyTextView = (TextView) rootView.findViewById(R.id.video_null);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_null);

            refreshGridView = (PullToRefreshStickyListHeadersGridView) rootView.findViewById(R.id.pull_to_refresh_record_grid_view);
            // Replaces the layout id with an id generated at runtime.
            refreshGridView.setId(View.generateViewId());
            refreshGridView.setVisibility(View.VISIBLE);
            refreshGridView.setOnRefreshListener(this);

            gridView = refreshGridView.getRefreshableView();
            gridView.setNumColumns(4);
            // A zero cache colour hint and a fully transparent selector drawable turn off the
            // grid's default background and press highlight.
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            gridView.setHorizontalSpacing(ClickUtils.dp2px(getActivity(), 3));

            lastDayButton = (ImageView) rootView.findViewById(R.id.tv_last_day);
            nextDayButton = (ImageView) rootView.findViewById(R.id.tv_next_day);
            chooseDateView = (TextView) rootView.findViewById(R.id.tv_choose_date);
            chooseDateLayout = (ViewGroup) rootView.findViewById(R.id.ll_choose_date);
            dateSelectTitleLayout = (LinearLayout) rootView.findViewById(R.id.rll_date_select_title);

            socialShareLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_social_share);
            downloadLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_down_load);
            deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_delete);
            bottomBarLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_record_bottom_bar);

            filterParent = (ViewGroup) rootView.findViewById(R.id.ll_filter_parent);
            filterIconParent = (RelativeLayout) rootView.findViewById(R.id.filter_icon_parent);
            filterText = (TextView) rootView.findViewById(R.id.tv_filter);
            filterText.setText(R.string.play_module_event_type_all);
            // createAdapter is supplied by the subclass and is called here once, before any query
            // can run.
            recordAdapter = createAdapter();
            registerAdapterListener();
            recordAdapter.setNetSdkMode(useNetSdk);
            gridView.setAdapter(recordAdapter);

            setListeners();
            setQueryDate(calendar);
        }
        return rootView;
    }

    /**
     * Expects at least one entry, because it reads list.get(0). If the first entry is the "all"
     * item, only the "all" text is shown. Otherwise the text is cleared and one icon per entry is
     * laid over the others, each shifted 20dp further right by its left margin; for example, the
     * third icon sits at 40dp.
     */
    private void updateFilterIcons(ArrayList<CommonData> list) {
        filterIconParent.removeAllViews();
        if (list.get(0).isAllItem()) {
            filterText.setText(R.string.play_module_event_type_all);
        } else {
            filterText.setText("");
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(list.get(i).getDrawableResId());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout
                        .LayoutParams.WRAP_CONTENT);
                int spacingOfIcons = ClickUtils.dp2px(getActivity(), 20);
                int topMargin = 0;
                int leftMargin = i * spacingOfIcons + 0;
                int bottomMargin = 0;
                int rightMargin = 0;
                layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                filterIconParent.addView(imageView, layoutParams);
            }
        }
    }

    /**
     * Starts a new query for the given day. A null calendar leaves everything unchanged. Unlike
     * refresh, it does not set refreshRequested, so headers come from queryAllRecords and
     * queryLocalRecords rather than from the callbacks.
     */
    void setQueryDate(Calendar calendar) {
        if (isNotReady()) {
            return;
        }
        if (calendar != null) {
            this.calendar = calendar;
            LogUtils.debug(tag, "Calendar" + calendar.get(Calendar.DATE));
            // The next-day arrow is usable only while the chosen day is before today, unless the
            // app type is 1, in which case it stays enabled.
            ClickUtils.setEnabled(DateUtils.isBeforeToday(calendar) || (UnifiedApi.getAppProvider().getAppType() == 1), nextDayButton);
            String date = formatDate(calendar);
            chooseDateView.setText(date);
            if (recordAdapter != null) {
                recordAdapter.clear();
            }
            loadingProgress.setVisibility(View.VISIBLE);
            if (this.calendar != null) {
                setDayRange(this.calendar);
            }
            showEmptyView(false);
            recordAdapter.setHasMore(true);
            // Earlier replies must be cancelled before the adapter refills. Otherwise a slow reply
            // for the previous day would add its rows under the new date.
            cancelPendingQueries();
            // Tells the subclass a new query is starting; the callbacks call onQueryFinished(true)
            // once a page has landed.
            onQueryFinished(false);
            hasMoreData = true;

            queryPublicCloud(startTime, endTime, deviceSnCode, channelIndex, eventType);
        }
    }

    /**
     * Each confirm stores the dialog's list in commonDataList for the next opening. The selected
     * entries (alls) then drive the filter icons and eventTypeList, eventType becomes the first
     * selected type, and a forced refresh reloads the day with the new filter. It relies on alls
     * holding at least one entry, since both updateFilterIcons and eventTypeList.get(0) read the
     * first one.
     */
    protected void showEventTypeDialog() {
        GridDialog gridDialog = GridDialog.newInstance(getString(R.string.play_module_event_type), commonDataList);

        gridDialog.setOnConfirmListener(new GridDialog.OnConfirmListener() {
            @Override
            public void onConfirm(ArrayList<CommonData> list, ArrayList<CommonData> alls) {
                String s = "";
                for (CommonData commonData : alls) {
                    s += commonData.getKey() + ",";
                }
                commonDataList = list;
                updateFilterIcons(alls);
                eventTypeList.clear();
                for (CommonData commonData : alls) {
                    eventTypeList.add((RecordInfo.RecordEventType) commonData.getKey());
                }
                eventType = eventTypeList.get(0);
                refresh(true);
            }
        });
        gridDialog.setMultiSelect(true);
        gridDialog.setCancelable(true);
        gridDialog.show(getActivity().getSupportFragmentManager(), "GridDialog");
    }

    /**
     * Reloads the current day without changing the date label. With forceRefresh true the pull
     * header spins and the centre progress is hidden; with false the centre progress shows
     * instead. Setting refreshRequested lets each source's first reply add its header, because
     * queryAllRecords and queryLocalRecords skip adding headers while the grid is refreshing.
     */
    void refresh(boolean forceRefresh) {
        if (isNotReady()) {
            return;
        }
        refreshGridView.setRefreshing(forceRefresh);
        loadingProgress.setVisibility(forceRefresh ? View.GONE : View.VISIBLE);
        cancelPendingQueries();
        recordAdapter.clear();
        if (calendar != null) {
            setDayRange(calendar);
        }
        recordAdapter.setHasMore(true);
        refreshRequested = true;
        onQueryFinished(false);
        hasMoreData = true;

        queryPublicCloud(startTime, endTime, deviceSnCode, channelIndex, eventType);
    }

    /**
     * Asks, over EventBus, for the title tap to be re-enabled; subscribers to AlarmRecordEvent act
     * on it.
     */
    void enableTitleTap() {
        EventBus.getDefault().post(new AlarmRecordEvent(R.id.enable_title_tap, null));
    }

    /**
     * Three sources are tried in turn: public cloud, then private cloud (queryAllRecords), then
     * device storage (queryLocal). Each step cancels the previous queryCallback first, so a late
     * reply from an older query sees isCanceled() and is dropped instead of adding rows for the
     * wrong day or filter.
     */
    private void queryPublicCloud(long startTime, long endTime, String deviceSNCode, String channelNum, RecordInfo.RecordEventType eventType) {
        cancelCallback(queryCallback);
        // The public cloud is queried only when the fragment's record type is PublicCloud and the
        // user has either cloud authority. Otherwise the chain goes straight to private cloud and
        // device.
        if (RecordInfo.RecordType.PublicCloud == recordType && (hasVideoRecordAuthority || hasCloudRecordManageAuthority)) {
            //查询云录像公共频道
            queryCallback = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isFragmentReady() || isCanceled()) {
                        return;
                    }
                    // The header is added here only during a requested refresh, because that is
                    // when it has not already been added outside the callback.
                    if (refreshGridView != null && refreshRequested &&
                            recordAdapter != null && !recordAdapter.hasPublicCloudHeader()) {
                        recordAdapter.addPublicCloudHeader();
                    }
                    // Codes 1 and 3 are handled the same, with the record list in msg.obj. Code 2
                    // is handled as a failure, with the error code in arg1.
                    switch (msg.what) {
                        case 1:
                        case 3: {
                            List<RecordInfo> recordInfos = (List<RecordInfo>) msg.obj;
                            if (recordInfos != null && !recordInfos.isEmpty()) {
                                recordAdapter.addRecords(recordInfos, AdapterRecordDataInfo.AdapterRecordDataType.PublicCloudRecord);
                                // Scrolls one pixel down and straight back, so the net scroll is
                                // zero.
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                // A page of exactly the provider's cloud page size means more may
                                // follow. For example, with a page size of 30 and 30 records whose
                                // last one starts at 10:00:00, endTime becomes 09:59:59 and the
                                // next page ends there. Any other size means the source is
                                // exhausted, which finishRefreshing handles.
                                if (recordInfos.size() != UnifiedApi.getRecordProvider().getCloudPageSize()) {
                                    finishRefreshing();
                                } else {
                                    //分页查询
                                    completeRefresh();
                                    updateEndTime(recordInfos);
                                    onQueryFinished(true);
                                }
                            } else {
                                // An empty reply also goes to finishRefreshing. With nothing on
                                // screen it moves on to the private cloud.
                                finishRefreshing();
                            }
                            if (recordAdapter.hasNoRecords()) {
                                recordAdapter.showEmptyState();
                                emptyTextView.setText(R.string
                                        .play_module_media_play_no_record_here);
                            }
                            break;
                        }
                        // A public cloud error does not fall through to the other sources. It
                        // shows the empty state only when nothing is listed; otherwise it keeps
                        // the rows and reports the query finished. Then it picks the empty-view
                        // text and icon from arg1: 12, 11 and 4 have their own texts, and every
                        // other code gets the generic query-failed text.
                        case 2:
                            completeRefresh();
                            if (recordAdapter != null && recordAdapter.hasNoRecords()) {
                                recordAdapter.showEmptyState();
                            }else {
                                onQueryFinished(true);
                            }
                            //通过错误码提示
                            if (12 == msg.arg1) {
                                emptyTextView.setText(R.string.mobile_common_bec_common_network_unusual);
                                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                        .drawable.mobile_common_common_pic_nointernet, 0, 0);
                            } else if (11 == msg.arg1) {
                                emptyTextView.setText(R.string.mobile_common_bec_common_timeout);
                                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                        .drawable.mobile_common_common_pic_nointernet, 0, 0);
                            } else if (4 == msg.arg1) {
                                emptyTextView.setText(R.string.common_no_authority);
                                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                        .drawable.play_module_common_pic_noauth, 0, 0);
                            } else {
                                emptyTextView.setText(R.string.common_query_failed);
                                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                        .drawable.mobile_common_common_pic_novideotape, 0, 0);
                            }
                            LogUtils.debug(tag, "querypublicEXCEPT" + recordAdapter.getPublicCloudCount());
                            break;
                    }
                }
            };
            // channelIndex is parsed with Integer.valueOf, so it must be a decimal integer string
            // here. The same description fills both the record type and the single event type, and
            // the full filter list goes in as event types.
            RecordQuery recordQuery = new RecordQuery();
            recordQuery.setDeviceId(deviceSNCode);
            recordQuery.setChannelIndex(Integer.valueOf
                    (channelNum));
            recordQuery.setStartTime(startTime);
            recordQuery.setEndTime(endTime);
            recordQuery.setNextRecordId(-1L);
            recordQuery.setQueryCount(30);
            recordQuery.setRecordType(eventType.getDescription());
            recordQuery.setEventType(eventType.getDescription());
            recordQuery.setEventTypes(getEventTypeDescriptions());
            UnifiedApi.getRecordProvider().queryCloudRecords(recordQuery, queryCallback);
        } else {
            queryAllRecords();
        }
    }

    /**
     * Builds a new list of descriptions in the same order as eventTypeList. An empty filter list
     * gives an empty list.
     */
    private List<String> getEventTypeDescriptions() {
        List<String> descriptions = new ArrayList<>();
        for (RecordInfo.RecordEventType eventType : eventTypeList) {
            descriptions.add(eventType.getDescription());
        }
        return descriptions;
    }

    /**
     * Called when public cloud has no further page. If nothing was listed, it moves on to the
     * private cloud and device sources, so those are only shown when public cloud found nothing
     * for the day. Otherwise it closes paging with hasMoreData and the adapter both set to "no
     * more".
     */
    private void finishRefreshing() {
        if (recordAdapter.hasNoRecords()) {
            queryAllRecords();
        } else {
            hasMoreData = false;
            recordAdapter.setHasMore(false);
            completeRefresh();
            onQueryFinished(true);
        }
    }

    /**
     * Starts the private cloud step. The header is added directly only when no pull refresh is
     * running; during a refresh the callback adds it via refreshRequested. The window is reset to
     * the full day because public cloud paging may have pulled endTime back.
     */
    private void queryAllRecords() {
        if (isNotReady()) {
            return;
        }
        if (refreshGridView != null && !refreshGridView.isRefreshing()) {
            showLoading();
            if (recordAdapter != null) {
                recordAdapter.addPrivateCloudHeader();
            }
        }
        if (calendar != null) {
            setDayRange(calendar);
        }
        if (recordAdapter != null) {
            recordAdapter.setHasMore(true);
        }
        queryPrivateCloud(startTime, endTime, deviceSnCode, channelIndex, eventType);
    }

    /**
     * Same as queryAllRecords, but for the device source. It does not reset the adapter's has-more
     * flag, so whatever the previous step left stays in effect.
     */
    private void queryLocalRecords() {
        if (isNotReady()) {
            return;
        }
        if (refreshGridView != null && !refreshGridView.isRefreshing()) {
            showLoading();
            if (recordAdapter != null) {
                recordAdapter.addLocalHeader();
            }
        }
        if (calendar != null) {
            setDayRange(calendar);
        }
        queryLocal(startTime, endTime, deviceSnCode, channelIndex, eventType);
    }

    private void queryPrivateCloud(long startTime, long endTime, String deviceSNCode, String channelNum, RecordInfo.RecordEventType eventType) {
        cancelCallback(queryCallback);
        // Private cloud needs three things: OEM support, eventType DeviceAll and local record
        // authority. Otherwise the device source is tried directly.
        if (OemConfig.getInstance().isPrivateCloudSupported() && this.eventType == RecordInfo.RecordEventType.DeviceAll && hasLocalVideoRecordAuthority) {
            queryCallback = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isFragmentReady() || isCanceled()) {
                        return;
                    }
                    if (refreshGridView != null && refreshRequested &&
                            recordAdapter != null && !recordAdapter.hasPrivateCloudHeader()) {
                        recordAdapter.addPrivateCloudHeader();
                    }
                    switch (msg.what) {
                        case 1:
                        case 3: {
                            List<RecordInfo> recordInfos = (List<RecordInfo>) msg.obj;
                            if (recordInfos != null && !recordInfos.isEmpty()) {
                                recordAdapter.addRecords(recordInfos, AdapterRecordDataInfo.AdapterRecordDataType
                                        .PrivateCloudRecord);
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                // Private cloud pages move forward in time. A full page moves
                                // startTime one second past the end of its last record; for
                                // example, a last record ending at 08:15:30 gives a next window
                                // starting 08:15:31. A shorter page marks the adapter as having no
                                // more. Either way the subclass is told the page is done.
                                if (recordInfos.size() != UnifiedApi.getRecordProvider().getDevicePageSize()) {
                                    recordAdapter.setHasMore(false);
                                    completeRefresh();
                                } else {
                                    //分页查询
                                    updateStartTime(recordInfos);
                                    completeRefresh();
                                }
                                onQueryFinished(true);
                            } else {
                                //数据为空时
                                if (!recordAdapter.isFirstPage()) {
                                    recordAdapter.setHasMore(false);
                                } else {
                                    queryLocalRecords();
                                }
                            }
                            LogUtils.debug(tag, "queryprivateBATCH" + recordAdapter.getPrivateCloudCount());
                            break;
                        }
                        case 2:
                            // If the private header is already on screen, the error falls through
                            // to the device source. Otherwise the refresh stops and a toast names
                            // the error. Codes 12, 4, 11, 14700 and 3009 have their own texts and
                            // anything else gets the generic failure text; showToastRes suppresses
                            // the toast when the fragment is not visible.
                            if (recordAdapter != null && recordAdapter.hasPrivateCloudHeader()) {
                                queryLocalRecords();
                            } else {
                                completeRefresh();
                                //通过错误码提示
                                if (12 == msg.arg1) {
                                    showToastRes(R.string.mobile_common_bec_common_network_unusual);
                                } else if (4 == msg.arg1) {
                                    showToastRes(R.string.common_no_authority);
                                } else if (11 == msg.arg1) {
                                    showToastRes(R.string.mobile_common_bec_common_timeout);
                                } else if (14700 == msg.arg1) {
                                    showToastRes(R.string.mobile_common_bec_no_such_medium_error);
                                } else if (3009 == msg.arg1) {
                                    showToastRes(R.string.mobile_common_bec_device_offline);
                                } else {
                                    showToastRes(R.string.common_query_failed);
                                }
                            }
                            LogUtils.debug(tag, "queryprivateEXCEPT" + recordAdapter.getPrivateCloudCount());
                            break;
                    }
                }
            };
            RecordQuery recordQuery = new RecordQuery();
            recordQuery.setDeviceId(deviceSNCode);
            recordQuery.setChannelIndex(Integer
                    .valueOf(channelNum));
            recordQuery.setStartTime(startTime);
            recordQuery.setEndTime(endTime);
            recordQuery.setEventType(eventType.getDescription());
            UnifiedApi.getRecordProvider().queryPrivateCloudRecords(recordQuery, queryCallback);
        } else {
            queryLocalRecords();
        }
    }

    private void queryLocal(long startTime, long endTime, String deviceSNCode, String channelNum, RecordInfo.RecordEventType eventType) {
        cancelCallback(queryCallback);
        // The device is queried only for eventType DeviceAll with local authority. The else branch
        // below ends the chain with an empty-state message instead.
        if (this.eventType == RecordInfo.RecordEventType.DeviceAll && hasLocalVideoRecordAuthority) {
            queryCallback = new MessageCallback() {
                @Override
                public void handleBusiness(Message msg) {
                    if (!isFragmentReady() || isCanceled()) {
                        return;
                    }
                    if (refreshGridView != null && refreshRequested &&
                            recordAdapter != null && !recordAdapter.hasLocalHeader()) {
                        recordAdapter.addLocalHeader();
                    }
                    // Whether the adapter was on its first page before this reply's rows were
                    // added. When it was, and the app type is 1, the next page is requested right
                    // after this reply is handled.
                    boolean needToLoadMore = false;
                    switch (msg.what) {
                        case 1:
                        case 3: {
                            List<RecordInfo> recordInfos = (List<RecordInfo>) msg.obj;
                            if (recordInfos != null && !recordInfos.isEmpty()) {
                                needToLoadMore = recordAdapter.isFirstPage();
                                recordAdapter.addRecords(recordInfos, AdapterRecordDataInfo.AdapterRecordDataType.LocalRecord);
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                // As for private cloud, a full device page moves startTime one
                                // second past the last record's end, and a short page ends paging.
                                if (recordInfos.size() != UnifiedApi.getRecordProvider().getDevicePageSize()) {
                                    recordAdapter.setHasMore(false);
                                } else {
                                    //分页查询
                                    updateStartTime(recordInfos);
                                }
                                onQueryFinished(true);
                            } else {
                                if (!recordAdapter.isFirstPage()) {
                                    recordAdapter.setHasMore(false);
                                }
                            }
                            // When the first page is still empty after handling the reply, the
                            // empty state shows the no-record text.
                            if (recordAdapter.isFirstPage()) {
                                if (recordAdapter.hasNoRecords()) {
                                    recordAdapter.showEmptyState();
                                    emptyTextView.setText(R.string
                                            .play_module_media_play_no_record_here);
                                }
                            }
                            LogUtils.debug(tag, "queryLocalBATCH" + recordAdapter.getLocalCount());
                            completeRefresh();
                            break;
                        }
                        // The refresh stops whatever the error. The empty view is updated only on
                        // the first page. Codes 12, 11, 4, 14700 and 3009 set their own text and
                        // icon; any other code leaves the text already shown.
                        case 2:
                            completeRefresh();
                            if (recordAdapter.isFirstPage()) {
                                if (recordAdapter.hasNoRecords()) {
                                    recordAdapter.showEmptyState();
                                }
                                //通过错误码提示
                                if (12 == msg.arg1) {
                                    emptyTextView.setText(R.string.mobile_common_bec_common_network_unusual);
                                    emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                            .drawable.mobile_common_common_pic_nointernet, 0, 0);
                                } else if (11 == msg.arg1) {
                                    emptyTextView.setText(R.string.mobile_common_bec_common_timeout);
                                    emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                            .drawable.mobile_common_common_pic_nointernet, 0, 0);
                                } else if (4 == msg.arg1) {
                                    emptyTextView.setText(R.string.common_no_authority);
                                    emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                            .drawable.play_module_common_pic_noauth, 0, 0);
                                } else if (14700 == msg.arg1) {
                                    emptyTextView.setText(R.string.mobile_common_bec_no_such_medium_error);
                                    emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                                    .drawable.play_module_devicemanage_icon_notfcard,
                                            0,
                                            0);
                                } else if (3009 == msg.arg1) {
                                    emptyTextView.setText(R.string.mobile_common_bec_device_offline);
                                    emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R
                                                    .drawable.play_module_devicemanage_icon_notfcard,
                                            0,
                                            0);
                                }
                            }
                            LogUtils.debug(tag, "query_local_EXCEPT" + recordAdapter.getLocalCount());
                            break;
                    }
                    if (needToLoadMore && UnifiedApi.getAppProvider().getAppType() == 1) {
                        loadMore();
                    }
                }
            };
            // Both count and page size are 30. In NetSdk mode the login handle, credentials and
            // stream type go with the query, and the event type is always All whatever filter is
            // chosen. Otherwise the chosen eventType's description is sent.
            RecordQuery recordQuery = new RecordQuery();
            recordQuery.setDeviceId(deviceSNCode);
            recordQuery.setChannelIndex(Integer
                    .valueOf(channelNum));
            recordQuery.setStartTime(startTime);
            recordQuery.setEndTime(endTime);
            recordQuery.setQueryCount(30);
            recordQuery.setPageSize(30);
            if (useNetSdk) {
                recordQuery.setStreamType("main".equalsIgnoreCase(recordStreamType) ? 1 : 2);
                recordQuery.setAction("action_description_ip_record_data");
                recordQuery.setLoginHandle(loginHandle);
                recordQuery.userName = loginUsername;
                recordQuery.password = loginPassword;
                recordQuery.setEventType(RecordInfo.RecordEventType.All.getDescription());
                recordQuery.setUseNetSdk(true);
            } else {
                recordQuery.setEventType(eventType.getDescription());
            }
            UnifiedApi.getRecordProvider().queryDeviceRecords(recordQuery, queryCallback);
        } else {
            // No device query is made here. The empty view says "no authority" when a cloud type
            // is chosen and both cloud authorities are missing, or when DeviceAll is chosen
            // without local authority; otherwise it says there are no records. It is only shown if
            // the first page is empty.
            int noDataStrId = R.string.play_module_media_play_no_record_here;
            int noDataIcon = R.drawable.mobile_common_common_pic_novideotape;
            if ((this.eventType == RecordInfo.RecordEventType.CloudAll ||
                    this.eventType == RecordInfo.RecordEventType.CloudAlarmMsg ||
                    this.eventType == RecordInfo.RecordEventType.CloudHeaderDetect) &&
                    (!hasVideoRecordAuthority && !hasCloudRecordManageAuthority)) {
                noDataStrId = R.string.common_no_authority;
                noDataIcon = R.drawable.play_module_common_pic_noauth;
            } else if (this.eventType == RecordInfo.RecordEventType.DeviceAll && !hasLocalVideoRecordAuthority) {
                noDataStrId = R.string.common_no_authority;
                noDataIcon = R.drawable.play_module_common_pic_noauth;
            }
            if (recordAdapter.isFirstPage() &&
                    recordAdapter.hasNoRecords()) {
                recordAdapter.showEmptyState();
                emptyTextView.setText(noDataStrId);
                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, noDataIcon, 0, 0);
            }
            LogUtils.debug(tag, "queryLocalBATCH" + recordAdapter.getLocalCount());
            completeRefresh();
        }
    }

    /**
     * Clearing refreshRequested here means later pages of the same query do not try to add headers
     * again.
     */
    private void completeRefresh() {
        this.refreshRequested = false;
        refreshGridView.onRefreshComplete();
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Showing the empty view also hides the centre progress. Hiding it leaves the progress as it
     * is.
     */
    void showEmptyView(boolean show) {
        if (show) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void cancelPendingQueries() {
        cancelCallback(deleteCallback);
        cancelCallback(queryCallback);
    }

    /**
     * The reference is cleared only when the dialog was visible. dismissAllowingStateLoss lets
     * this run after the state has been saved, as in onDestroy.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }


    private void cancelCallback(MessageCallback callback) {
        if (callback != null) {
            callback.cancel();
        }
    }

    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Has side effects even when it reports not ready: it clears the adapter if there is one and
     * sets the no-record text. Callers return early when it is true.
     */
    private boolean isNotReady() {
        if (recordAdapter == null || getActivity() == null) {
            if (recordAdapter != null) {
                recordAdapter.clear();
            }
            emptyTextView.setText(R.string.play_module_media_play_no_record_here);
            return true;
        }
        return false;
    }

    /**
     * Used by the asynchronous callbacks. It also requires isAdded(), so replies arriving after
     * the fragment is detached are ignored.
     */
    private boolean isFragmentReady() {
        return getActivity() != null && isAdded() && recordAdapter != null;
    }

    /**
     * Recreates the calendar as "now" if it was cleared. The delete bounds and the calendar dialog
     * use this rather than the field directly.
     */
    Calendar getQueryCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * Compares only year, month and day of month, so times on the same day count as equal. The
     * field calendar must not be null.
     */
    boolean isSameDay(Calendar origin) {
        Calendar query = calendar;
        return query.get(Calendar.YEAR) == origin.get(Calendar.YEAR) &&
                query.get(Calendar.MONTH) + 1 == origin.get(Calendar.MONTH) + 1 &&
                query.get(Calendar.DAY_OF_MONTH) == origin.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Works on a clone, so the shown calendar is unchanged. Any time on a day gives 00:00:00.000
     * to 23:59:59.000 of that day in the calendar's time zone, so the last 999 ms of the day fall
     * outside the window.
     */
    private void setDayRange(Calendar calendar) {
        Calendar cl = (Calendar) calendar.clone();
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        startTime = cl.getTimeInMillis();

        cl.set(Calendar.HOUR_OF_DAY, 23);
        cl.set(Calendar.MINUTE, 59);
        cl.set(Calendar.SECOND, 59);
        cl.set(Calendar.MILLISECOND, 0);
        endTime = cl.getTimeInMillis();
    }

    /**
     * Formats the day as year/month/day using the default locale.
     */
    private String formatDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Button clicks all go to this fragment's onClick, while grid item clicks go to
     * itemClickListener.
     */
    private void setListeners() {
        humanRecordQueryButton.setOnClickListener(this);
        dateSelectTitleLayout.setClickable(true);
        dateSelectTitleLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(itemClickListener);
        lastDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        chooseDateView.setOnClickListener(this);
        socialShareLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        filterParent.setOnClickListener(this);
    }

    private void registerAdapterListener() {
        if (recordAdapter != null) {
            recordAdapter.setListener(this);
        }
    }


    /**
     * Must inflate a layout that contains every id looked up in onCreateView, because each lookup
     * result is used without a null check.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initContent();

    /**
     * Called at the end of readArguments, after every field it fills has been set.
     */
    protected abstract void onArgumentsRead();

    /**
     * Called with false before each new query chain and with true when a page has landed or
     * loading has stopped with rows on screen.
     */
    protected abstract void onQueryFinished(boolean finished);

    protected abstract RecordAdapter createAdapter();

    /**
     * eventTypeList is reset to an empty list on every call, even when there are no arguments.
     * Missing authority flags default to true, and a missing login handle reads as 0, which turns
     * NetSdk mode off.
     */
    void readArguments() {
        eventTypeList = new ArrayList<>();
        Bundle data = getArguments();
        if (data == null) {
            return;
        }
        channelUuid = data.getString("CHANNEL_UUID");
        channelIndex = data.getString("CHANNEL_INDEX");
        deviceSnCode = data.getString("DEVICE_SNCODE");
        isShareFrom = data.getBoolean("issharefrom", false);
        //有无本地录像权限
        hasLocalVideoRecordAuthority = data.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
        //有无云录像权
        hasVideoRecordAuthority = data.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
        hasCloudRecordManageAuthority = data.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
        cloudStorageNotOpen = getArguments().getBoolean("cloud_storage_not_open", false);
        loginHandle = data.getLong("netsdk_login_handle");
        loginUsername = data.getString("netsdk_login_device_username");
        loginPassword = data.getString("netsdk_login_device_password");
        recordStreamType = data.getString("netsdk_login_record_stream_type");
        useNetSdk = loginHandle > 0;
        onArgumentsRead();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveArguments(outState);
    }

    /**
     * Writes the channel and authority fields under the same keys readArguments reads, so a
     * recreated fragment can restore them.
     */
    void saveArguments(Bundle arguments) {
        arguments.putString("DEVICE_SNCODE", deviceSnCode);
        arguments.putString("CHANNEL_INDEX", channelIndex);
        arguments.putString("CHANNEL_UUID", channelUuid);
        arguments.putBoolean("issharefrom", isShareFrom);
        arguments.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalVideoRecordAuthority);
        arguments.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasVideoRecordAuthority);
        arguments.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudRecordManageAuthority);
        arguments.putBoolean("cloud_storage_not_open", cloudStorageNotOpen);
    }

    /**
     * Share needs exactly one selected record. Download and delete need at least one and cloud
     * management authority.
     */
    @Override
    public void updateActionButtons(int selectedItemCount) {
        ClickUtils.setEnabled(selectedItemCount == 1, socialShareLayout);
        ClickUtils.setEnabled(selectedItemCount != 0 && hasCloudRecordManageAuthority, downloadLayout, deleteLayout);
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        showEmptyView(isEmpty);
    }

    @Override
    public void onAllSelectedChanged(boolean isAllSelected) {

    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {

    }

    @Override
    public void onLoadStateChanged(boolean loaded) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventOnUI(final AlarmRecordEvent event) {

    }


    /**
     * Pull-down is a forced refresh of the same day.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        refreshRequested = true;
        refresh(true);
    }

    /**
     * Pull-up asks for the next page of whichever source is on screen.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        loadMore();
    }

    /**
     * Uses the last record's end time, so the next device or private cloud page starts one second
     * after it. The list must not be empty.
     */
    private void updateStartTime(List<RecordInfo> recordInfos) {
        startTime = recordInfos.get(recordInfos.size() - 1)
                .getEndTime() + 1000;
    }

    /**
     * Uses the last record's start time, so the next public cloud page ends one second before it.
     * The list must not be empty.
     */
    private void updateEndTime(List<RecordInfo> recordInfos) {
        endTime = recordInfos.get(recordInfos.size() - 1)
                .getStartTime() - 1000;
    }

    /**
     * Writes the current query settings into this fragment's own arguments bundle and passes that
     * same bundle to the calendar. An existing calendar fragment found by its tag is shown again;
     * otherwise a new one is added with the popup animation and put on the back stack. The date
     * listener is set every time, so choosing a day always reloads through setQueryDate.
     */
    void showCalendar() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (getArguments() == null) {
            return;
        }

        RecordCalendarFragment calendarFragment = (RecordCalendarFragment)
                getChildFragmentManager().findFragmentByTag(RecordCalendarFragment.class.getSimpleName());
        Bundle queryData = getArguments();
        queryData.putSerializable("calendar", getQueryCalendar());
        queryData.putSerializable("TYPE", eventType);
        queryData.putString("DEVICE_SNCODE", deviceSnCode);
        queryData.putString("CHANNEL_INDEX", channelIndex);
        queryData.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY",
                hasLocalVideoRecordAuthority);
        queryData.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY",
                hasVideoRecordAuthority);
        queryData.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY",
                hasCloudRecordManageAuthority);
        // The calendar is told to query its mask whenever NetSdk mode is off.
        queryData.putBoolean("RECORD_CALENDAR_IS_QUERY_MASK",
                !useNetSdk);

        if (calendarFragment == null) {
            calendarFragment = RecordCalendarFragment.newInstance(queryData);
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.play_module_popup_window_enter, R.anim
                            .play_module_popup_window_exit)
                    .add(com.mm.android.playmodule.R.id.root_layout, calendarFragment,
                            RecordCalendarFragment
                                    .class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .show(calendarFragment).commit();
        }
        calendarFragment.setDateListener(new RecordCalendarFragment.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar selectedDate) {
                UnifiedApi.getStatistics().onEvent("C01_playBack_clickCalendar_queryRecord",
                        "C01_playBack_clickCalendar_queryRecord");
                setQueryDate(selectedDate);
            }
        });
    }

    /**
     * The checks run in order. With no network, only the pull spinner stops. If the adapter has no
     * more, the footer label is briefly set to "no more" while the refresh completes and then set
     * back to the normal pull label. Otherwise the running query is cancelled and the next page is
     * chosen from the adapter's headers.
     */
    private void loadMore() {

        if(!isAdded()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshGridView.onRefreshComplete();
            return;
        }

        if (recordAdapter != null && !recordAdapter.hasMore()) {
            refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R
                    .string.play_module_record_query_alarm_record_no_more));
            refreshGridView.onRefreshComplete();
            refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R
                    .string.pull_to_refresh_from_bottom_pull_label));
            return;
        }
        cancelCallback(queryCallback);
        // On the first page the chain restarts from public cloud with the current, possibly
        // narrowed, window, unless hasMoreData is already false. When the adapter has both a
        // private and a local header, or neither while past the first page, no query starts.
        if (recordAdapter != null && recordAdapter.isFirstPage()) {
            if (!hasMoreData) {
                refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R
                        .string.play_module_record_query_alarm_record_no_more));
                refreshGridView.onRefreshComplete();
                refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R
                        .string.pull_to_refresh_from_bottom_pull_label));
                return;
            }
            onQueryFinished(false);
            queryPublicCloud(startTime, endTime, deviceSnCode, channelIndex, eventType);
        } else if (recordAdapter != null && recordAdapter.hasLocalHeader() && !recordAdapter.hasPrivateCloudHeader()) {
            queryLocal(startTime, endTime, deviceSnCode, channelIndex, eventType);
        } else if (recordAdapter != null && recordAdapter.hasPrivateCloudHeader() && !recordAdapter
                .hasLocalHeader()) {
            queryPrivateCloud(startTime, endTime, deviceSnCode, channelIndex, eventType);
        }
    }

    @Override
    protected void showToastRes(int resid) {
        if(isAdded() && isVisible()) {
            super.showToastRes(resid);
        }
    }

    void shareRecord() {
        if(!isAdded()) {
            return;
        }
        String title = getString(R.string.common_share);
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null || selectedRecords.size() != 1) {
            return;
        }

        RecordInfo recordInfo = selectedRecords.get(0);
        File record = null;

        if (DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).getTask(recordInfo) != null) {
            showToastRes(R.string.play_module_downloading_record);
            return;
        }
        LogUtils.debug(tag, "filePath" + recordInfo.getStringId());
        ArrayList<String> fileNames = PlaybackFileUtils.listFileNames(UnifiedApi.getAppProvider().getDownloadDirectory(), ".mp4");
        String[] filePaths = PlaybackTimeUtils.getRecordFilePaths(recordInfo, false);
        String fileName = PlaybackFileUtils.getFileName(filePaths[0]);
        if (fileNames != null && !fileNames.contains(fileName)) {
            showToastRes(R.string.play_record_share_download_first);
            return;
        }
        LogUtils.debug(tag, "filePath paths[0] == " + filePaths[0]);

        String filePath = PlaybackFileUtils.getFilePath(fileName);
        LogUtils.debug(tag, "filePath" + filePath);
        record = new File(filePath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(getActivity(), record));
        shareIntent.setType("video/*");
        startActivityForResult(Intent.createChooser(shareIntent, title), REQUEST_CODE_SHARE);
    }

    /**
     * Falls back to the serial code when the device has no name. The tasks are built from a fresh
     * getSelectedRecords() call, and afterwards edit mode is turned off.
     */
    private void downloadSelected() {
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null || selectedRecords.size() == 0) {
            return;
        }
        //获取设备名称
        String deviceName = UnifiedApi.getDeviceProvider().getDeviceName(deviceSnCode);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = deviceSnCode;
        }
        UnifiedApi.getDownloadProvider().addDownloadTasks(getSelectedRecords(), deviceSnCode, deviceName);
        startDownloadCheck();
    }

    /**
     * Without any network it only shows a toast. On Wi-Fi it downloads at once; on other networks
     * it may ask first.
     */
    void downloadRecords() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.mobile_common_bec_common_network_unusual);
            return;
        }

        if (NetworkUtils.isWifiConnected(getActivity())) {
            downloadSelected();
            return;
        }

        downloadWithNetworkCheck();

    }

    /**
     * The confirmation appears only while the shared flag NetworkSwitchFlags.mobileTipRequired is
     * set. Choosing to continue clears the flag, so later downloads skip the dialog while it stays
     * false.
     */
    private void downloadWithNetworkCheck() {
        if (NetworkSwitchFlags.mobileTipRequired) {
            showMobileNetworkDialog(R.string.mobile_common_download_manager_using_cellular_network_tip);
        } else {
            downloadSelected();
        }
    }

    private void showMobileNetworkDialog(int resId) {
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.mobile_common_media_play_mobile_network_tip_title)
                .setMessage(resId)
                .setLeftButton(R.string.common_cancel, null)
                .setRightButton(R.string.common_download_continue, new LCAlertDialog
                        .ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        NetworkSwitchFlags.mobileTipRequired = false;
                        downloadSelected();
                    }
                })
                .build();
        dialog.show(getFragmentManager(), null);
    }

    private void startDownloadCheck() {
        showToastRes(R.string.common_download_start_check_in_download_list);
        setEditable(false);
    }

    /**
     * With one selected record, a matching local file leads to the dialog about downloaded files
     * and no match leads to the plain confirmation. With several, any local file leads to the
     * dialog about files being downloaded, and otherwise the plain one.
     */
    void deleteRecords() {
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null || selectedRecords.size() == 0) {
            return;
        }
        List<LocalFileEntity> list;
        if (selectedRecords.size() == 1) {
            list = UnifiedApi.getDownloadProvider().getLocalFiles((List<RecordInfo>) selectedRecords);
            if (list == null || list.size() == 0) {
                confirmDelete(selectedRecords);
            } else {
                confirmDeleteDownloaded(list.get(0));
            }
        } else {
            list = UnifiedApi.getDownloadProvider().getLocalFiles((List<RecordInfo>) selectedRecords);
            if (list != null && list.size() != 0) {
                confirmDeleteDownloading(selectedRecords);
            } else {
                confirmDelete(selectedRecords);
            }
        }
    }

    /**
     * Only the delete button acts: it deletes every record passed in. Cancel closes the dialog
     * without doing anything.
     */
    private void confirmDeleteDownloading(final List<RecordInfo> recordInfos) {
        if(!isAdded()) {
            return;
        }
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.common_hint)
                .setMessage(getResources().getString(R.string.common_download_is_delete_downloading_files))
                .setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {

                    }
                })
                .setRightButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        deleteCloudRecords(recordInfos);
                    }
                })
                .build();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * When every record is selected and there is more than one, the whole day is deleted with
     * deleteRecordsInBatch. Otherwise only the given records are deleted; for example, a single
     * record that is also "all selected" is deleted on its own.
     */
    private void confirmDelete(final ArrayList<RecordInfo> records) {
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(R.string.play_module_alarm_video_records_delete_tip)
                .setRightButton(R.string.common_delete,
                        new LCAlertDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(LCAlertDialog dialog, int which,
                                                      boolean isChecked) {
                                if (recordAdapter != null && recordAdapter.isAllSelected() && records.size() != 1) {
                                    //按天删除
                                    deleteRecordsInBatch();
                                } else {
                                    deleteCloudRecords(records);
                                }
                            }
                        }
                )
                .setLeftButton(R.string.common_cancel, null)
                .build();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Titled with the local file's name. The right button deletes all of selectedRecords. The left
     * button first takes out the record matching this file and deletes any that remain. With the
     * single-record selection that deleteRecords passes here, a match leaves nothing to delete.
     */
    private void confirmDeleteDownloaded(final LocalFileEntity entity) {
        if(!isAdded()) {
            return;
        }
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity())
                .setTitle(entity.getName())
                .setMessage(getResources().getString(R.string
                        .play_module_alarm_video_record_delete_msg))
                .setLeftButton(R.string.common_cancel, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                        List<RecordInfo> temp = removeRecord(entity, selectedRecords);
                        if (temp.size() >= 1) {
                            deleteCloudRecords(temp);
                        }
                    }
                })
                .setRightButton(R.string.common_delete,
                        new LCAlertDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(LCAlertDialog dialog, int which, boolean
                                    isChecked) {
                                deleteCloudRecords(selectedRecords);
                            }
                        }
                )
                .build();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Changes and returns the list it is given. A match is a non-empty recordId equal, ignoring
     * case, to the record's string id, and the last match wins. With no match, remove is called
     * with a new blank RecordInfo.
     */
    private List<RecordInfo> removeRecord(LocalFileEntity entity, List<RecordInfo> records) {
        RecordInfo temp = new RecordInfo();
        for (RecordInfo recordInfo : records) {
            if (!TextUtils.isEmpty(entity.getRecordId()) && entity.getRecordId()
                    .equalsIgnoreCase(recordInfo.getStringId())) {
                temp = recordInfo;
            }
        }
        records.remove(temp);
        return records;
    }

    /**
     * Deletes every record of the current eventType between the start and end of the query day,
     * rather than by id. Success is passed to RecordRefreshUtils with a copy of the calendar, or
     * "now" if it is null; a non-1 reply shows the message for the error code in arg1.
     */
    private void deleteRecordsInBatch() {
        cancelCallback(deleteCallback);
        deleteCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isFragmentReady() || isCanceled()) {
                    return;
                }
                dismissProgress();
                if (msg.what == 1) {
                    boolean isDeleted = (Boolean) msg.obj;
                    if (isDeleted) {
                        RecordRefreshUtils.notifyRecordsChanged(calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone());
                        showToastText(getResources().getString(R.string.common_delete_success));
                    } else {
                        showToastRes(R.string.device_setting_delete_failed);
                    }
                } else {
                    String errorString = ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity());
                    showToastText(errorString);
                }
            }
        };
        showProgress(R.layout.play_module_common_progressdialog_layout);
        UnifiedApi.getRecordProvider().deleteRecordsByDay(deviceSnCode, channelIndex, eventType
                , getDayStartMillis(), getDayEndMillis(), deleteCallback);
    }

    /**
     * Same bounds as setDayRange, taken from getQueryCalendar so a cleared calendar counts as
     * today.
     */
    private long getDayStartMillis() {
        Calendar query = (Calendar) getQueryCalendar().clone();
        query.set(Calendar.HOUR_OF_DAY, 0);
        query.set(Calendar.MINUTE, 0);
        query.set(Calendar.SECOND, 0);
        query.set(Calendar.MILLISECOND, 0);
        return query.getTimeInMillis();
    }

    private long getDayEndMillis() {
        Calendar query = (Calendar) getQueryCalendar().clone();
        query.set(Calendar.HOUR_OF_DAY, 23);
        query.set(Calendar.MINUTE, 59);
        query.set(Calendar.SECOND, 59);
        query.set(Calendar.MILLISECOND, 0);
        return query.getTimeInMillis();
    }

    /**
     * Any earlier delete callback is cancelled first, so only the latest request's reply is shown.
     * On success, RecordRefreshUtils is notified with the current calendar, or a new one if it is
     * null.
     */
    private void deleteCloudRecords(final List<RecordInfo> records) {
        ArrayList<Long> ids = new ArrayList<>();
        for (RecordInfo record : records) {
            ids.add(record.getId());
        }
        cancelCallback(deleteCallback);
        deleteCallback = new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isFragmentReady() || isCanceled()) {
                    return;
                }
                dismissProgress();
                if (msg.what == 1) {
                    boolean success = (Boolean) msg.obj;
                    if (success) {
                        LogUtils.debug(tag, "deleteCloudRecordBatchisDeleted");
                        showToastText(getResources().getString(R.string.common_delete_success));
                        RecordRefreshUtils.notifyRecordsChanged(calendar == null ? Calendar.getInstance() : calendar);
                    } else {
                        showToastRes(R.string.device_setting_delete_failed);
                    }
                } else {
                    String errorString = ErrorCodeUtils.getErrorMessage(msg.arg1, getActivity());
                    showToastText(errorString);
                }
            }
        };
        showProgress(R.layout.play_module_common_progressdialog_layout);
        UnifiedApi.getRecordProvider().deleteRecords(records, deviceSnCode, channelIndex, eventType, deleteCallback);
    }

    /**
     * Returns a new list on every call, which is empty when there is no adapter or nothing is
     * selected.
     */
    private ArrayList<RecordInfo> getSelectedRecords() {
        ArrayList<RecordInfo> selectedRecords = new ArrayList<>();
        if (recordAdapter != null && recordAdapter.hasSelection()) {
            selectedRecords.addAll(recordAdapter.getSelectedItems());
        }
        return selectedRecords;
    }

    boolean canShowProgress() {
        return recordAdapter != null && recordAdapter.isEditMode();
    }

    /**
     * True only when the adapter has rows and not all of them are selected.
     */
    boolean hasSelectableRecords(RecordAdapter adapter) {
        return !adapter.isEmpty() && !adapter.isAllSelected();
    }

    void setEditable(boolean editable) {
        if (recordAdapter != null) {
            recordAdapter.setEditMode(editable);
        }
    }

    /**
     * In edit mode a tap only toggles selection. Otherwise the tapped record, the whole list and
     * the position go to MediaPlayActivity through this fragment's arguments bundle. The grid
     * position is used directly as an index into getRecords(), so both must stay in the same
     * order.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (recordAdapter.isEditMode()) {
                recordAdapter.toggleSelection(position);
            } else {
                ArrayList<RecordInfo> recordInfos = recordAdapter.getRecords();

                if (recordInfos == null || recordInfos.isEmpty()) {
                    return;
                }
                RecordInfo clickedRecord = recordInfos.get(position);

                if (clickedRecord == null) {
                    return;
                }
                gridView.setTag(R.id.play_module_file_selected_item, clickedRecord.getUuid());
                LogUtils.debug(tag, clickedRecord.getUuid());

                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("IS_RECORD_PLAY_BACK", true);
                bundle.putSerializable("MediaPlayBackRecordItem", clickedRecord);
                bundle.putSerializable("MediaPlayBackRecordList", recordInfos);
                bundle.putInt("MediaPlayBackRecordPosition", position);
                bundle.putSerializable("REMOVE_PUBLIC_RECORD_CALENDAR", calendar);
                bundle.putString("CHANNEL_UUID", channelUuid);
                Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_PLAY_RECORD);
            }
        }
    };

    /**
     * Returns the shown day, and whether the public cloud was the source type, to the calling
     * activity before finishing it.
     */
    void finishWithResult() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            Bundle extras = getArguments();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("IS_DEFAULT_SHOW_CLOUD", recordType == RecordInfo.RecordType.PublicCloud);
            extras.putSerializable("calendar", getQueryCalendar());
            intent.putExtras(extras);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Runs on the main thread and reloads the day with the centre progress rather than the pull
     * header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCloudRecordCache(RemoveCloudRecordCacheEvent event) {
        refresh(false);
    }

    /**
     * Delivered on a background thread, so it hops to the UI thread. Readiness is checked inside
     * the runnable because the fragment may be detached by the time it runs.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadState(final RecordDownloadStateEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalFileEntity entity = event.getFileEntity();
                    if (!isFragmentReady() || recordAdapter == null) {
                        return;
                    }
                    recordAdapter.updateDownloadState(entity.getRecordId());
                    recordAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
