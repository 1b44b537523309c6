/*
 * Shows a month calendar for picking a day of recordings, with the days that have video marked. It
 * reads the device serial, channel, event type and permission flags from the arguments, then asks
 * the record provider for per-day masks from public cloud, private cloud and local storage,
 * depending on the event type. pendingQueries counts the mask sources still outstanding, and each
 * finished or skipped source moves it down. When it reaches zero, the masks are ORed together and
 * handed to CalendarAdapter, and the loading view is hidden. Changing month resets the masks and
 * starts the queries again, and callbacks for a month no longer shown are dropped. Tapping a
 * selectable day pops the back stack and reports the day to the OnDateSelectedListener.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.DateUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.liveplaybackmix.adapter.CalendarAdapter;
import com.mm.android.playmodule.liveplaybackmix.entity.CalendarItem;


import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.ProviderManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class RecordCalendarFragment extends BaseFragment implements View.OnClickListener, CalendarAdapter.OnItemClickListener
{

	private static final String TAG3 = "RecordCalendarFragment";

	private CalendarAdapter calendarAdapter;

	private GridView dateGrid;

	private LinearLayout loadingLayout;

	/**
	 * OR of the three source masks, one flag per day; null when no source returned any data.
	 */
	private boolean[] mergedMask = null;

	private boolean[] publicCloudMask = null;

	private boolean[] privateCloudMask = null;

	private boolean[] localMask = null;

	/**
	 * Mask sources still awaited for the shown month; refreshCalendar resets it to 3 and
	 * onMaskLoaded finishes the load when it reaches zero.
	 */
	private final AtomicInteger pendingQueries = new AtomicInteger(0);

	/**
	 * The three permission flags default to true when the argument is absent; they decide which
	 * sources are queried and which empty-month toast is shown.
	 */
	private boolean hasLocalRecordAuthority = true;

	private boolean hasVideoRecordAuthority = true;

	private boolean hasCloudManageAuthority = true;

	private View rootView;

	private ImageView titleBack;

	private TextView titleCenter;

	private ImageView lastMonthButton;

	private ImageView nextMonthButton;

	private String channelIndex;

	private String deviceSnCode;

	private RecordInfo.RecordEventType recordEventType;

	/**
	 * 是否需要查询月份蒙版 true:需要 false:不需要
	 */
	private boolean queryMask = true;

	/**
	 * Captures the serial, channel, year and 1-based month a query was made for, so its callback
	 * can compare them with the month now shown before using the result.
	 */
	private abstract static class MaskHandler extends MessageCallback
	{
		final String deviceSnCode;
		final String channelIndex;
		final int year;
		final int month;
		public MaskHandler(String deviceSnCode, String channelIndex, int year, int month) {
			this.deviceSnCode = deviceSnCode;
			this.channelIndex = channelIndex;
			this.year = year;
			this.month = month;
		}
	}
	
	public interface OnDateSelectedListener
	{
		void onDateSelected(Calendar calendar);
	}
	
	private OnDateSelectedListener dateListener;
	
	public void setDateListener(OnDateSelectedListener l){
		this.dateListener = l;
	}

	public static RecordCalendarFragment newInstance(Bundle args) {
		RecordCalendarFragment fragment = new RecordCalendarFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Pops this fragment's back stack entry if there is one, then still returns the superclass
	 * decision.
	 */
	@Override
	public boolean isBackPressBlocked() {
		if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0){
			getFragmentManager().popBackStack();
		}
		return super.isBackPressBlocked();
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle == null)
			return;

		// Keys here must match the ones written by onSaveInstanceState; queryMask is read but not
		// saved there.
		recordEventType = (RecordInfo.RecordEventType) bundle.getSerializable("TYPE");
		channelIndex = bundle.getString("CHANNEL_INDEX");
		deviceSnCode = bundle.getString("DEVICE_SNCODE");
		hasLocalRecordAuthority = bundle.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
		hasVideoRecordAuthority = bundle.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
		hasCloudManageAuthority = bundle.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
		queryMask = bundle.getBoolean("RECORD_CALENDAR_IS_QUERY_MASK", true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("TYPE", recordEventType);
		outState.putString("DEVICE_SNCODE", deviceSnCode);
		outState.putString("CHANNEL_INDEX", channelIndex);
		outState.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuthority);
		outState.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasVideoRecordAuthority);
		outState.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudManageAuthority);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readArguments();
		// The inflated view is cached, so a later onCreateView returns the same root without
		// inflating or looking up the views again.
		if (rootView == null && getActivity() != null) {
			rootView = inflater.inflate(R.layout.play_module_view_calendar_recorder, container, false);
			findViews(rootView);
			rootView.findViewById(R.id.btn_bg).setVisibility(View.VISIBLE);
			dateGrid = (GridView) rootView.findViewById(R.id.grid_date);
			loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		}
		return rootView;
	}

	private void findViews(View convertView){
		titleBack = (ImageView) convertView.findViewById(R.id.title_back);
		titleCenter = (TextView) convertView.findViewById(R.id.title_center);
		lastMonthButton = (ImageView) convertView.findViewById(R.id.iv_last_month);
		nextMonthButton = (ImageView) convertView.findViewById(R.id.iv_next_month);
		convertView.findViewById(R.id.btn_bg).setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 防穿透
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The starting month comes from the "calendar" argument; when it is absent, updateDate is
		// never called here, so no mask query runs at creation.
		Calendar calendar = null;
		Bundle bundle = getArguments();
		if(bundle != null){
			calendar = (Calendar) bundle.getSerializable("calendar");
		}
		calendarAdapter = new CalendarAdapter(getActivity(), calendar);
		// The title stays disabled until refreshCalendar enables it.
		titleCenter.setEnabled(false);
		titleCenter.setText(formatTitle(calendarAdapter.getCalendar()));
		bindListeners();
		if(calendar != null){
			updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		}

		dateGrid.setAdapter(calendarAdapter);
	}

	/**
	 * month is zero-based as in Calendar, and the day is always 1 from the callers in this file.
	 */
	private void updateDate(int year, int month, int day) {
		calendarAdapter.setDate(year, month, day);
		if (nextMonthButton != null) {
			// 最后一个月不可点
			nextMonthButton.setEnabled(DateUtils.isBeforeCurrentMonth(calendarAdapter.getCalendar()) || (ProviderManager.getAppProvider().getAppType() == 1));
		}
		titleCenter.setText(formatTitle(calendarAdapter.getCalendar()));
		refreshCalendar();
	}

	private void clearMasks() {
		mergedMask = null;
		publicCloudMask = null;
		privateCloudMask = null;
		localMask = null;
	}

	/**
	 * Each source that is skipped must still be counted down, or onMaskLoaded never reaches zero.
	 * Trace: cloud type with authority gives 3, then 2 from the local else branch, then 1 from its
	 * onMaskLoaded, and 0 when the public cloud callback arrives. DeviceAll gives 3, then 2 from
	 * the cloud else branch, then one callback each from the private cloud and local queries.
	 * Neither source gives 3, then 2, then 1, then 0 from the direct onMaskLoaded call, which
	 * finishes at once.
	 */
	private void refreshCalendar() {
		clearMasks();
		titleCenter.setEnabled(true);
		pendingQueries.set(3);
		// With mask querying off, the masks stay null and the loading view is never shown.
		if (!queryMask) {
			return;
		}
		loadingLayout.setVisibility(View.VISIBLE);
		if((recordEventType == RecordInfo.RecordEventType.CloudAll || recordEventType == RecordInfo.RecordEventType.CloudAlarmMsg || recordEventType == RecordInfo.RecordEventType.CloudHeaderDetect) && (hasVideoRecordAuthority || hasCloudManageAuthority)){
			queryPublicCloudMask(deviceSnCode, channelIndex);
		} else {
			pendingQueries.decrementAndGet();
		}
		if(recordEventType == RecordInfo.RecordEventType.DeviceAll && hasLocalRecordAuthority){
			queryPrivateCloudMask(deviceSnCode, channelIndex);
			queryLocalMask(deviceSnCode, channelIndex);
		} else {
			pendingQueries.decrementAndGet();
			onMaskLoaded();
		}
	}

	/**
	 * Only the call that brings the counter to zero merges the masks, sets them on the adapter and
	 * hides the loading view. If the merged mask is empty, the toast says no authority when the
	 * relevant permissions are missing, and no recordings otherwise.
	 */
	private void onMaskLoaded(){
		if(pendingQueries.decrementAndGet() <= 0){
			// all mask finished
			mergeMasks(publicCloudMask, privateCloudMask, localMask);
			if(calendarAdapter != null){
				calendarAdapter.setRecordMask(mergedMask);
				if(calendarAdapter.isMaskEmpty()){
					if((recordEventType == RecordInfo.RecordEventType.CloudAll || recordEventType == RecordInfo.RecordEventType.CloudAlarmMsg || recordEventType == RecordInfo.RecordEventType.CloudHeaderDetect) && !hasVideoRecordAuthority && !hasCloudManageAuthority){
						showToastRes(R.string.common_no_authority);
					} else if(recordEventType == RecordInfo.RecordEventType.DeviceAll && !hasLocalRecordAuthority){
						showToastRes(R.string.common_no_authority);
					} else{
						showToastRes(R.string.play_module_media_play_no_record_here);
					}
				}
			}
			titleCenter.setEnabled(true);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	private void queryPublicCloudMask(final String deviceSnCode, final String channelIndex)
	{
		// Calendar.MONTH is zero-based, so the month is sent 1-based; the same conversion is used
		// for the comparison in the callback.
		final int year = calendarAdapter.getCalendar().get(Calendar.YEAR);
		final int month = calendarAdapter.getCalendar().get(Calendar.MONTH) + 1;
		LogUtils.debug(TAG3, "deviceSnCode:" + deviceSnCode + "channelIndex:" + channelIndex + ", year:" + year + ", month:" + month);
		ProviderManager
				.getRecordProvider().queryCloudRecordMask(deviceSnCode, channelIndex, year, month, recordEventType, new MaskHandler(deviceSnCode, channelIndex, year, month) {

					@Override
					public void handleBusiness(Message msg) {

						// check the Activity is not detached
						if (getActivity() == null) {
							LogUtils.error(TAG3, "getRecordPublicCloudMask Activity detached");
							return;
						}
						final int newYear = calendarAdapter.getCalendar().get(Calendar.YEAR);
						final int newMonth = calendarAdapter.getCalendar().get(Calendar.MONTH) + 1;
						LogUtils.debug(TAG3, "getRecordPublicCloudMask year:" + year + ",old month:" + month + ", new year:" + newYear + ", new month:"
								+ newMonth);
						// Results for a month other than the one shown are ignored and not
						// counted, because refreshCalendar has already reset the counter for the
						// new month.
						if (year == newYear && month == newMonth) {
							// what == 1 stores msg.obj as the mask. Any other value leaves the
							// mask null but still counts the source as finished, so a failed query
							// cannot leave the loading view up.
							if (msg.what == 1) {
								boolean[] mark = (boolean[]) msg.obj;
								LogUtils.debug(TAG3, "getRecordPublicCloudMask get mark: " + (mark == null ? null : Arrays.toString(mark)));
								publicCloudMask = mark;
							} else {
								LogUtils.debug(TAG3, "getRecordPublicCloudMask: msg.arg1:" + msg.arg1);
							}
							onMaskLoaded();
						}
					}
				});
	}

	private void queryLocalMask(final String deviceSnCode, final String channelIndex){
		final int year = calendarAdapter.getCalendar().get(Calendar.YEAR);
		final int month = calendarAdapter.getCalendar().get(Calendar.MONTH) + 1;
		LogUtils.debug(TAG3, "deviceSnCode:" + deviceSnCode + "channelIndex:" + channelIndex + ", year:" + year + ", month:" + month);
		ProviderManager.getRecordProvider().queryLocalRecordMask(deviceSnCode, channelIndex, year, month, new MaskHandler(deviceSnCode, channelIndex, year, month) {
			@Override
			public void handleBusiness(Message msg) {
				// check the Activity is not detached
				if(getActivity() == null){
					LogUtils.error(TAG3, "getRecordLocalMask Activity detached");
					return;
				}
				final int newYear = calendarAdapter.getCalendar().get(Calendar.YEAR);
				final int newMonth = calendarAdapter.getCalendar().get(Calendar.MONTH) + 1;
				LogUtils.debug(TAG3, "getRecordLocalMask old year:" + year + ",old month:" + month + ", new year:" + newYear + ", new month:" + newMonth);
				if (year == newYear && month == newMonth) {
					if (msg.what == 1) {
						boolean[] mark = (boolean[]) msg.obj;
						LogUtils.debug(TAG3, "getRecordLocalMask get mark: " + (mark == null ? null : Arrays.toString(mark)));
						localMask = mark;
					} else {
						LogUtils.debug(TAG3, "getRecordLocalMask: msg.arg1:" + msg.arg1);
					}
					onMaskLoaded();
				}
			}
		});
	}

	/**
	 * query one month private cloud month state
	 */
	private void queryPrivateCloudMask(final String deviceSnCode, final String channelIndex){

		// Without private cloud support, this source counts as finished at once, so pendingQueries
		// stays consistent.
		if(!OemConfig.getInstance().isPrivateCloudSupported()){
			onMaskLoaded();
			return;
		}
		final int year = calendarAdapter.getCalendar().get(Calendar.YEAR);
		final int month = calendarAdapter.getCalendar().get(Calendar.MONTH) + 1;
		LogUtils.debug(TAG3, "deviceSnCode:" + deviceSnCode + ", year:" + year + ", month:" + month);
		// The private cloud query is keyed by serial, year and month only; channelIndex goes only
		// into the handler.
		ProviderManager.getRecordProvider().queryPrivateCloudRecordMask(deviceSnCode, year, month, new MaskHandler(deviceSnCode,
				channelIndex, year, month) {

			@Override
			public void handleBusiness(Message msg) {
				// check the Activity is not detached
				if (getActivity() == null) {
					LogUtils.error(TAG3, "queryPrivateCloudMask Activity detached");
					return;
				}
				final int newYear = calendarAdapter.getCalendar().get(Calendar.YEAR);
				final int newMonth = calendarAdapter.getCalendar().get(Calendar.MONTH) + 1;
				LogUtils.debug(TAG3, "getRecordPrivateCloudMask old year:" + year + ",old month:" + month + ", new year:" + newYear + ", new month:" + newMonth);
				if (year == newYear && month == newMonth) {
					if (msg.what == 1) {
						boolean[] mark = (boolean[]) msg.obj;
						LogUtils.debug(TAG3, "getRecordPrivateCloudMask clound get mark: " + (mark == null ? null : Arrays.toString(mark)));
						privateCloudMask = mark;
					} else {
						LogUtils.debug(TAG3, "getRecordPrivateCloudMask: msg.arg1:" + msg.arg1);
					}
					onMaskLoaded();
				}
			}
		});

	}

	private void bindListeners() {
		calendarAdapter.setOnItemClickListener(this);
		titleBack.setOnClickListener(this);
		lastMonthButton.setOnClickListener(this);
		nextMonthButton.setOnClickListener(this);
		titleCenter.setOnClickListener(this);
	}

	@Override
	public void onItemClick(int position) {
		Object item = calendarAdapter.getItem(position);
		if (item != null) {
			CalendarItem s = (CalendarItem) item;
			Calendar calendar = s.getCalendar();
			// Only dates the adapter reports as selectable close the calendar. The back stack is
			// popped before the listener is notified.
			if (null != calendar && calendarAdapter.isSelectable(calendar)) {
				// pop back stack
				if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0){
					getFragmentManager().popBackStack();
				}
				if(dateListener != null){
					dateListener.onDateSelected(calendar);
				}
			}
		}
	}

	/**
	 * Builds year, the localized year suffix and a two-digit month. For example, Calendar.MONTH 2
	 * gives "03". Returns an empty buffer when the fragment is not added, because getString needs
	 * a context.
	 */
	private StringBuffer formatTitle(Calendar c) {
		if (!isAdded()) {
			return new StringBuffer().append("");
		}
		return new StringBuffer().append(c.get(Calendar.YEAR)).append(getString(R.string.play_module_string_piece_year))
				.append(String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1));
	}

	/**
	 * The length is the longest input. Public cloud is copied first, then private cloud and local
	 * flags are ORed in. For example, public [T,F] and local [F,F,T] give [T,F,T]. Shorter or null
	 * inputs leave the remaining days false.
	 */
	private void mergeMasks(boolean[] publicCloud, boolean[] privateCloud, boolean[] local){
		LogUtils.debug(TAG3, "getRecordPublicCloudMasks clound get mark: " + (publicCloud == null ? null : Arrays.toString(publicCloud)));
		LogUtils.debug(TAG3, "getRecordPrivateCloudMasks clound get mark: " + (privateCloud == null ? null : Arrays.toString(privateCloud)));
		LogUtils.debug(TAG3, "getRecordlocalMarks clound get mark: " + (local == null ? null : Arrays.toString(local)));
		int publicLen = publicCloud == null ? 0 : publicCloud.length;
		int privateLen = privateCloud == null ? 0 : privateCloud.length;
		int localLen = local == null ? 0 : local.length;
		int msgLen  = Math.max(publicLen, Math.max(privateLen, localLen));
		// When every source is null or empty, the merged mask is null rather than a zero-length
		// array.
		if(msgLen == 0){
			mergedMask = null;
			return;
		}
		if(mergedMask != null){
			mergedMask = null;
		}
		mergedMask = new boolean[msgLen];
		if(publicCloud != null){
			System.arraycopy(publicCloud, 0, mergedMask, 0, publicCloud.length);
		}
		if(privateCloud != null){
			for(int i = 0; i < privateCloud.length; i++){
				if(mergedMask[i] == false && privateCloud[i] == true){
					mergedMask[i] = true;
				}
			}
		}
		if(local != null){
			for(int i = 0; i < local.length; i++){
				if(mergedMask[i] == false && local[i] == true){
					mergedMask[i] = true;
				}
			}
		}
	}



	@Override
	protected void showToastRes(int text_id) {
		if(isAdded() && isVisible()){
			super.showToastRes(text_id);
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int i = v.getId();
		// The back arrow and the background button both close the calendar.
		if(i == R.id.title_back || i == R.id.btn_bg){
			popBackStack();
		}else if(i == R.id.iv_last_month){
			shiftMonth(-1);
		}else if(i == R.id.iv_next_month){
			shiftMonth(1);
		}
		// Reports the click to the analytics helper after handling it, whichever view was tapped.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	private void popBackStack(){
		if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		}
	}

	private void shiftMonth(int offset){
		if(isAdded() && isVisible() && getActivity() != null){
			// Month changes are refused while a mask load is showing the loading view, or on a
			// fast repeated tap.
			if(loadingLayout.getVisibility() == View.VISIBLE || ClickUtils.isFastDoubleClick()){
				return;
			}
			if(calendarAdapter != null){
				// The adapter's calendar is cloned so it is not changed before setDate.
				// Calendar.add rolls the year over, so month 11 plus 1 gives month 0 of the next
				// year.
				Calendar tmpCalendar = (Calendar) (calendarAdapter.getCalendar().clone());
				tmpCalendar.add(Calendar.MONTH, offset);
				updateDate(tmpCalendar.get(Calendar.YEAR), tmpCalendar.get(Calendar.MONTH), 1);
			}
		}
	}

}
