/*
 * Reads one weekly schedule of a channel and groups it by day for the view. parseIntent must run
 * first to set the ids. loadPeriods then asks the model for the plan named by planName, stores the
 * slices and shows them per day. The slices are replaced when the setting page returns a new list
 * under request 204, and getTimeSlices hands the current list out for editing.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.LocalStoragePeriodContract;
import com.mm.android.devicemodule.devicemanager.contract.PeriodListContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a weekly schedule of the device (device_id, channel_id of the intent), the local
 * recording schedule unless a subclass names another, and takes the one the setting page saved.
 */
public class PeriodListPresenter<T extends PeriodListContract.View> extends BasePresenter<T> implements LocalStoragePeriodContract.Presenter {
    protected final IDeviceModel model = new DeviceModel();
    protected String deviceId;
    protected String channelId;
    /**
     * Current schedule, replaced as a whole by a successful read or by the setting page's result.
     */
    protected ArrayList<TimeSlice> slices = new ArrayList<>();

    public PeriodListPresenter(T view) {
        super(view);
    }

    /**
     * Subclasses override this to read a different plan.
     */
    protected String planName() {
        return "localRecordPlan";
    }

    @Override
    public void parseIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("channel_id");
    }

    @Override
    public void loadPeriods() {
        viewRef.get().showProgressDialog();
        model.getPeriods(deviceId, channelId, planName(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    // On success obj is taken to be an ArrayList of TimeSlice.
                    slices = (ArrayList<TimeSlice>) msg.obj;
                    view.onPeriodsLoaded(byDay(slices));
                    view.enableList();
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }

    /** Every day of the week with its periods (none: an empty list). */
    protected static Map<InterfaceConstant.Period, List<TimeSlice>> byDay(List<TimeSlice> slices) {
        // The EnumMap keeps days in enum order. Pre-filling it gives every day a list, empty when
        // it has no periods.
        Map<InterfaceConstant.Period, List<TimeSlice>> week = new EnumMap<>(InterfaceConstant.Period.class);
        for (InterfaceConstant.Period period : InterfaceConstant.Period.values()) {
            week.put(period, new ArrayList<TimeSlice>());
        }
        for (TimeSlice slice : slices) {
            // Each slice's getPeriod must exactly equal a Period constant name, because valueOf
            // throws for any other string.
            week.get(InterfaceConstant.Period.valueOf(slice.getPeriod())).add(slice);
        }
        return week;
    }

    @Override
    public ArrayList<TimeSlice> getTimeSlices() {
        return slices;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 204 with RESULT_OK and a non-null list is taken. Any other result leaves
        // the slices as they were.
        if (requestCode == 204 && resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("TIME_SLICES_LIST") != null) {
            slices = (ArrayList<TimeSlice>) data.getSerializableExtra("TIME_SLICES_LIST");
            viewRef.get().onPeriodsLoaded(byDay(slices));
        }
    }
}
