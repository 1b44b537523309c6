/*
 * Lets the user choose a detection time interval for one device channel from a fixed list and
 * saves it through a DeviceAlarmModel. The device id, channel id and, optionally, the current
 * interval come from intent extras. When no interval is passed, it is queried from the device
 * shortly after the views are built. Save is enabled only when the selection differs from the
 * known current value. A successful save ends the activity with RESULT_OK and the chosen value.
 * Both callbacks drop results once the view is inactive, and onDestroy cancels them and releases
 * the model.
 */
package com.mm.android.devicemodule.devicemanager.p_defencesettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.TimeIntervalAdapter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragmentActivity;
import com.mm.android.devicemodule.devicemanager.model.ContactModel;
import com.mm.android.devicemodule.devicemanager.model.DeviceAlarmModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.Arrays;

public class DetectionTimeIntervalActivity extends BaseManagerFragmentActivity implements CommonTitle.TitleClickListener {
    private TimeIntervalAdapter intervalAdapter;
    private LinearLayout contentLayout;
    private TextView failedView;

    private String deviceId;
    private String channelId;
    /**
     * List positions index this array, so adapter position 3 maps to 30. DefenceSettingFragment
     * shows the returned value with an "s" suffix.
     */
    private final Integer[] intervals = new Integer[]{0, 10, 20, 30, 45, 60};
    /**
     * -1 means the current value is unknown. In that state hasIntervalChanged is false, so save
     * stays disabled and no exit dialog appears until a query succeeds.
     */
    private int currentInterval = -1;

    private DeviceAlarmModel model;
    private CommonTitle titleBar;

    /**
     * If the extras are missing, the ids stay null and currentInterval stays -1, which triggers
     * the device query in initViews.
     */
    @Override
    protected void initData() {
        model = new ContactModel();
        if (getIntent() != null && getIntent().getExtras() != null) {
            deviceId = getIntent().getExtras().getString("device_id");
            channelId = getIntent().getExtras().getString("channel_id");
            currentInterval = getIntent().getExtras().getInt("DETECTION_TIME_INTERVAL", -1);
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_detection_time_interval_list);
    }

    /**
     * The adapter's initial selection is currentInterval, which may be -1 before the query
     * returns. Each item tap updates the selection and re-evaluates whether save is enabled, which
     * needs titleBar to be already set from getAnchorView.
     */
    @Override
    protected void initViews() {
        super.initViews();
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        failedView = (TextView) findViewById(R.id.get_failed_view);
        ListView listView = (ListView) findViewById(R.id.time_interval_list);
        intervalAdapter = new TimeIntervalAdapter(Arrays.asList(intervals), this);
        listView.setAdapter(intervalAdapter);
        intervalAdapter.setSelectedValue(currentInterval);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intervalAdapter.setSelectedPosition(position);
                titleBar.setTitleEnabled(hasIntervalChanged(), CommonTitle.ID_RIGHT);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);

            }
        });

        // Without an interval passed in, query the current one from the device
        if (currentInterval == -1) {
            // The query runs after a 100 ms delay and is skipped if the activity was destroyed in
            // the meantime, so no progress dialog or request starts for a finished screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!wasDestroyed()) {
                        showProgressDialog();
                        model.getDetectionTimeInterval(deviceId, channelId, queryCallback);
                    }
                }
            }, 100);
        }
    }

    /**
     * Save starts disabled and is enabled only by the item-click listener.
     */
    @Override
    protected View getAnchorView() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.common_image_nav_back, R.drawable.selector_common_title_save
                , R.string.device_manager_title_time_interval);
        titleBar.setOnTitleClickListener(this);
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        return titleBar;
    }

    /**
     * The right (save) button does nothing when no valid position is selected, because of the
     * bounds check against the intervals array.
     */
    @Override
    public void onTitleClick(int index) {
        if (index == CommonTitle.ID_LEFT) {
            onBackPressed();
        } else if (index == CommonTitle.ID_RIGHT) {
            if (intervalAdapter != null) {
                int position = intervalAdapter.getSelectedPosition();
                if (position >= 0 && position < intervals.length) {
                    int timeInterval = intervals[position];
                    showProgressDialog();
                    model.setDetectionTimeInterval(deviceId, channelId, timeInterval, saveCallback);
                }

            }
        }
    }

    /**
     * Returns the interval under the "DETECTION_TIME_INTERVAL" key, which DefenceSettingFragment
     * reads in onActivityResult.
     */
    public void finishWithInterval(int interval) {
        Intent intent = new Intent();
        intent.putExtra("DETECTION_TIME_INTERVAL", interval);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * what == 1 means success, with the interval as an Integer in obj, and it becomes the selected
     * value. Any other result hides the list and shows the failure text instead.
     */
    private MessageCallback queryCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            if (!isViewActive()) {
                return;
            }
            dismissProgressDialog();
            if (msg.what == 1) {
                currentInterval = (int) msg.obj;
                if (intervalAdapter != null) {
                    intervalAdapter.setSelectedValue(currentInterval);
                }
            } else {
                contentLayout.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * what == 1 with obj true counts as saved, and with obj false as rejected. Other codes show
     * the message for the error code in arg1. The result value is read from the adapter when the
     * save completes.
     */
    private MessageCallback saveCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            if (!isViewActive()) {
                return;
            }
            dismissProgressDialog();
            if (msg.what == 1) {
                if ((boolean) msg.obj) {
                    showToastInfo(R.string.device_manager_save_success);
                    finishWithInterval(getSelectedInterval());
                } else {
                    showToastInfo(R.string.device_manager_save_failed);
                }
            } else {
                showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, DetectionTimeIntervalActivity.this));
            }
        }
    };

    /**
     * For example, a current value of 20 with position 4 selected compares 20 against 45 and
     * returns true.
     */
    private boolean hasIntervalChanged() {
        return currentInterval != -1 && currentInterval != getSelectedInterval();
    }

    /**
     * Falls back to 0 when nothing valid is selected, which is the same as the real 0 entry, so
     * callers cannot tell the two apart.
     */
    protected int getSelectedInterval() {
        if (intervalAdapter != null) {
            int position = intervalAdapter.getSelectedPosition();
            if (position >= 0 && position < intervals.length) {
                return intervals[position];
            }
        }
        return 0;
    }

    @Override
    protected boolean shouldShowExitDialog() {
        return hasIntervalChanged();
    }

    /**
     * Cancels and clears both callbacks before releasing the model, so a late response cannot
     * reach this activity after it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queryCallback != null) {
            queryCallback.cancel();
            queryCallback.removeCallbacksAndMessages(null);
            queryCallback = null;
        }
        if (saveCallback != null) {
            saveCallback.cancel();
            saveCallback.removeCallbacksAndMessages(null);
            saveCallback = null;
        }
        if (model != null) {
            model.release();
            model = null;
        }
    }
}
