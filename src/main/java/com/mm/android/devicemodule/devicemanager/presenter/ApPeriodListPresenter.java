/*
 * Backs an accessory's guard-schedule page. The constructor reads the device and accessory ids
 * from the hosting activity's intent and looks the accessory up in the device cache. isPlanMode
 * and isEnable both answer from that cached accessory. setEnable sends the new armed state through
 * the inherited model; on success it writes the state into the cached object, so isEnable agrees
 * without a reload. loadData refreshes the whole device and then reads the accessory from the
 * cache again.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.ApPeriodListContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;

/**
 * The guard plan of an accessory: its armed state (the cached accessory's, set through the cloud)
 * and its weekly schedule ("apGuardPlan", kept per accessory id).
 */
public class ApPeriodListPresenter<T extends ApPeriodListContract.View> extends PeriodListPresenter<T> implements ApPeriodListContract.Presenter {
    /**
     * Null when the cache has no such accessory; every reader below checks for null first.
     */
    private DHAp ap;

    public ApPeriodListPresenter(T view) {
        super(view);
        // The cast means the view must be an Activity. Calling parseIntent here makes the ids and
        // the accessory ready before any other method runs.
        parseIntent(((Activity) view).getIntent());
    }

    @Override
    protected String planName() {
        return "apGuardPlan";
    }

    @Override
    public void parseIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("ap_id");
        // The lookup may return null, for example when the device cache is not filled yet.
        ap = UnifiedApi.getDeviceCacheManager().getAp(deviceId, channelId);
    }

    @Override
    public boolean isPlanMode(String mode) {
        // An accessory with the TimePlan ability matches only "TimePlan"; one without it, or no
        // accessory at all, matches only "NoPlan". equals is called on mode, so mode must not be
        // null.
        return mode.equals(ap != null && ap.hasAbility("TimePlan") ? "TimePlan" : "NoPlan");
    }

    @Override
    public boolean isEnable() {
        // The comparison ignores case, so "ON" and "on" both count as enabled.
        return ap != null && DHAp.ApEnable.on.name().equalsIgnoreCase(ap.getApEnable());
    }

    @Override
    public void setEnable(final boolean enable) {
        // The dialog is dismissed in the reply only if the view is still active by then.
        viewRef.get().showProgressDialog();
        model.setApEnable(deviceId, channelId, enable, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                // The reply can arrive after the page has closed; returning here leaves the cached
                // accessory unchanged as well.
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                // A what of 1 marks success; on failure arg1 carries the error code that is turned
                // into a message.
                if (msg.what == 1) {
                    // Updating the cached object keeps isEnable and other users of the cache in
                    // step with the device.
                    if (ap != null) ap.setApEnable(enable ? DHAp.ApEnable.on.name() : DHAp.ApEnable.off.name());
                    view.setEnableButtonSelected(enable);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The accessory is taken from the cache after the refresh replies, not from the reply
        // itself.
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                DHAp cached = UnifiedApi.getDeviceCacheManager().getAp(deviceId, channelId);
                // On failure, or if the accessory is gone from the cache, the old accessory and
                // the button state are kept.
                if (msg.what == 1 && cached != null && view != null && view.isViewActive()) {
                    ap = cached;
                    view.setEnableButtonSelected(isEnable());
                }
            }
        });
    }

    @Override
    public ArrayList<TimeSlice> getGuardPlanInfo() {
        // Returns the inherited list itself, not a copy.
        return slices;
    }
}
