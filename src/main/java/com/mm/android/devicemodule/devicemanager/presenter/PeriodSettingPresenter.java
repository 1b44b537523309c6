/*
 * Turns a list of time slices into one of three schedule modes, and sends the slices to the device
 * through the model. parseIntent must run first, because savePeriods passes the deviceId and
 * channelId it stores. getPeriodSettingMode groups the slices by day, in the order of the Period
 * enum, and then compares the text of each day. savePeriods shows a progress dialog and writes the
 * slices under the subclass's plan name. When the reply arrives and the view is still active, it
 * hands the saved slices back or shows an error tip.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.PeriodSettingContract;
import com.mm.android.devicemodule.devicemanager.helper.DeviceConstant;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a weekly schedule of the device (device_id, channel_id of the intent) under its plan
 * name; subclasses name the plan.
 */
public abstract class PeriodSettingPresenter<T extends PeriodSettingContract.View> extends BasePresenter<T> implements PeriodSettingContract.Presenter {
    protected final IDeviceModel model = new DeviceModel();
    protected String deviceId;
    protected String channelId;

    public PeriodSettingPresenter(T view) {
        super(view);
    }

    /** The schedule's name on the device, e.g. "alarmPlan". */
    protected abstract String planName();

    @Override
    public void parseIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("channel_id");
    }

    @Override
    public DeviceConstant.PeriodSettingMode getPeriodSettingMode(List<TimeSlice> slices) {
        // Builds one text per Period constant, in declaration order, as "begin-end," for each
        // slice on that day. Two days match only when they hold the same slices in the same order,
        // and a day with no slices gives an empty text.
        List<String> days = new ArrayList<>();
        for (InterfaceConstant.Period period : InterfaceConstant.Period.values()) {
            StringBuilder day = new StringBuilder();
            for (TimeSlice slice : slices) {
                if (period.name().equalsIgnoreCase(slice.getPeriod())) {
                    day.append(slice.getBeginTime()).append('-').append(slice.getEndTime()).append(',');
                }
            }
            days.add(day.toString());
        }
        // The checks read entries 0 to 6. Example: if every entry reads "08:00-18:00," this
        // returns common, and a week with no slices at all is common too.
        if (days.subList(1, 7).stream().allMatch(days.get(0)::equals)) {
            return DeviceConstant.PeriodSettingMode.common;
        }
        // Returns work when entries 0 to 4 are equal and entries 5 and 6 equal each other.
        // Example: 0-4 hold "09:00-17:00," and 5-6 are empty. The common case was already ruled
        // out, so the two groups differ here.
        if (days.subList(1, 5).stream().allMatch(days.get(0)::equals) && days.get(5).equals(days.get(6))) {
            return DeviceConstant.PeriodSettingMode.work;
        }
        return DeviceConstant.PeriodSettingMode.custom;
    }

    @Override
    public void savePeriods(final List<TimeSlice> slices) {
        viewRef.get().showProgressDialog();
        model.setPeriods(deviceId, channelId, planName(), slices, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // The reply can arrive after the page is gone, so the view is looked up again and
                // nothing is touched when it is null or inactive.
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                // what == 1 marks success. Otherwise arg1 holds the error code, which is mapped to
                // a tip resource.
                if (msg.what == 1) {
                    view.onPeriodsSaved(slices);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }
}
