/*
 * The device id comes from the intent; loadConfig fetches the config and the two save entry points
 * go through save. save picks the mode from the config before it writes. Each reply dismisses the
 * progress dialog and either shows the result or a toast built from the error code in arg1, and is
 * ignored once the view is inactive. isIntervalTooShort turns two week rules into offsets within
 * the year so that the distance between them can be compared.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SummerTimeContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.SummerTimeConfig;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.utils.DateUtils;

import java.util.Calendar;

/**
 * Reads and saves a device's time zone and summer time through the device settings model.
 */
public class SummerTimePresenter<T extends SummerTimeContract.View> extends BasePresenter<T> implements SummerTimeContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;

    public SummerTimePresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void loadConfig() {
        // Dismissed in the callback, but only while the view is still active.
        showProgressDialog();
        model.getSummerTimeConfig(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    view.showConfig((SummerTimeConfig) msg.obj);
                } else {
                    // On failure the view's fields are reset, so no stale values remain shown.
                    view.resetConfigView();
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }

    @Override
    public void saveDayConfig(SummerTimeConfig config) {
        save(config, DeviceConstant.SummerTimeMode.day);
    }

    @Override
    public void saveWeekConfig(SummerTimeConfig config) {
        save(config, DeviceConstant.SummerTimeMode.week);
    }

    private void save(SummerTimeConfig config, DeviceConstant.SummerTimeMode mode) {
        // An empty begin time saves the mode "none" whatever page it came from, so clearing the
        // times turns summer time off.
        config.setMode(config.getBeginTime().isEmpty() ? DeviceConstant.SummerTimeMode.none.name() : mode.name());
        showProgressDialog();
        model.setSummerTimeConfig(deviceId, config, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    view.showToastInfo(R.string.device_manager_save_success);
                    // The page closes only after a successful save; on failure it stays open so
                    // the user can retry.
                    view.exitPage();
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }

    @Override
    public boolean isIntervalTooShort(String from, String to) {
        long begin = dayOfYear(DateUtils.toDeviceWeekTime(from));
        long end = dayOfYear(DateUtils.toDeviceWeekTime(to));
        // The span counts in either direction, and the limit is 60 * 60 * 1000 = 3600000 ms, one
        // hour. Rules 02:00 and 02:59 on the same day are 3540000 ms apart, so they count as too
        // short; any rule that gives -1 counts as too short as well.
        return begin < 0 || end < 0 || Math.abs(end - begin) <= 60 * 60 * 1000;
    }

    /** A week rule "MM-W-D HH:mm:ss" as milliseconds into this year; -1 if malformed. */
    private static long dayOfYear(String rule) {
        // An empty rule returns -1, which isIntervalTooShort treats as too short.
        if (rule.isEmpty()) {
            return -1;
        }
        String[] dateAndTime = rule.split(" ");
        String[] parts = dateAndTime[0].split("-");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        // The first part is a 1-based month; Calendar months start at 0.
        calendar.set(Calendar.MONTH, Integer.parseInt(parts[0]) - 1);
        // The third part counts days from Sunday as 0, and Calendar.SUNDAY is 1, hence the +1.
        calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(parts[2]) + 1);
        // A week number of 5 becomes -1, which Calendar reads as the last such weekday of the
        // month. For example, "03-5-0" is the last Sunday of March.
        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, Integer.parseInt(parts[1]) == 5 ? -1 : Integer.parseInt(parts[1]));
        String[] time = dateAndTime[1].split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        // The clone keeps the year, then moves to 1 January 00:00, so the difference is the rule's
        // offset from the start of that year.
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.MONTH, 0);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis() - start.getTimeInMillis();
    }
}
