/*
 * Edits one lock key. dispatchIntentData stores the channel and the key, and loadKeyInfo fetches
 * the key's full settings into secretKey and fills the view. The setters and saveKey write view
 * values into that same object before it is sent back. Every cloud call goes through Reply, which
 * hides progress and routes success or failure. dataChanged is cleared after loading and set by
 * the view, so the page can tell whether there are unsaved edits. Save and delete results return
 * to the view through onKeyUpdated, with a delete flag and the key summary.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.KeyEditContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.views.PeriodView;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;
import com.mm.android.mobilecommon.entity.things.SecretKeyInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reads the key's settings from the lock, keeps the edits and writes them back (or deletes the key).
 */
public class KeyEditPresenter<T extends KeyEditContract.View2> extends BasePresenter<T> implements KeyEditContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private DHChannel channel;
    /**
     * The summary passed in from the key list; its id addresses every cloud call, and it is
     * returned, updated, after a save or delete.
     */
    private DevKeyInfo keyInfo;
    /**
     * The full settings from the last load, edited in place by the setters; null until loadKeyInfo
     * succeeds.
     */
    private SecretKeyInfo secretKey;
    /**
     * Reports unsaved edits; cleared at the end of each successful load.
     */
    private boolean dataChanged;

    public KeyEditPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        channel = (DHChannel) intent.getSerializableExtra("DHCHANNEL_INFO");
        keyInfo = (DevKeyInfo) intent.getSerializableExtra("DEV_KEYS_KEY_INFO");
    }

    @Override
    public void loadKeyInfo() {
        showProgressDialog();
        model.getLockKey(channel.getDeviceId(), channel.getChannelId(), keyInfo.getKeyId(), new Reply() {
            @Override
            void onReply(T view, Object result) {
                secretKey = (SecretKeyInfo) result;
                view.showKeyInfo(secretKey);
                // Shown as begin-end, for example 08:00-18:00.
                view.showUseTime(secretKey.getBeginTime() + "-" + secretKey.getEndTime());
                List<PeriodView.Period> periods = new ArrayList<>();
                for (String day : secretKey.getPeriods()) {
                    // Each stored day name must match a PeriodView.Period constant; valueOf throws
                    // on any other name.
                    periods.add(PeriodView.Period.valueOf(day));
                }
                // An empty period list leaves the view's selection untouched.
                if (!periods.isEmpty()) {
                    view.showSelectedPeriods(periods);
                }
                view.setEditable(isModifiable());
                // Listeners are attached only after the fields are filled, and dataChanged is
                // reset after that, so loading itself never counts as an edit.
                view.addChangeListeners();
                dataChanged = false;
            }
        });
    }

    @Override
    public void saveKey() {
        T view = viewRef.get();
        // Before a successful load there is nothing to send, so a save does nothing.
        if (secretKey == null || view == null) {
            return;
        }
        // Every view field is copied into secretKey before sending, so edits made without a setter
        // are included too.
        secretKey.setName(view.getKeyName());
        secretKey.setbHijackAlarm(view.isHijackAlarmOn());
        secretKey.setPhone(view.getPhone());
        secretKey.setLocation(view.getAddress());
        List<String> periods = new ArrayList<>();
        for (PeriodView.Period period : view.getSelectedPeriods()) {
            periods.add(period.name());
        }
        secretKey.setPeriods(periods);
        showProgressDialog();
        model.setLockKey(channel.getDeviceId(), channel.getChannelId(), keyInfo.getKeyId(), secretKey, new Reply() {
            @Override
            void onReply(T view, Object result) {
                // Only name and hijack flag are copied to the summary, since those are the fields
                // it holds for the list.
                keyInfo.setName(secretKey.getName());
                keyInfo.setHijackAlarm(secretKey.isbHijackAlarm());
                view.onKeyUpdated(false, keyInfo);
            }
        });
    }

    @Override
    public void deleteKey() {
        showProgressDialog();
        model.deleteLockKey(channel.getDeviceId(), channel.getChannelId(), keyInfo.getKeyId(), new Reply() {
            @Override
            void onReply(T view, Object result) {
                // The same callback as a save, with the delete flag true, so the caller can drop
                // the key instead of replacing it.
                view.onKeyUpdated(true, keyInfo);
            }
        });
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public boolean isModifiable() {
        // Manager keys are never editable, and other keys also need a channel that allows senior
        // configuration.
        return keyInfo != null && !keyInfo.isManager() && DeviceStateChecker.isSeniorConfigurable(channel);
    }

    @Override
    public void setHijackAlarmEnabled(boolean enabled) {
        if (secretKey != null) {
            secretKey.setbHijackAlarm(enabled);
        }
    }

    @Override
    public int getValidTime() {
        // -1 stands for "not loaded".
        return secretKey == null ? -1 : secretKey.getEffectTime();
    }

    @Override
    public void setValidTime(int validTime) {
        if (secretKey != null) {
            secretKey.setEffectTime(validTime);
        }
    }

    @Override
    public Calendar getBeginTime() {
        return secretKey == null ? null : calendar(secretKey.getBeginTime());
    }

    @Override
    public Calendar getEndTime() {
        return secretKey == null ? null : calendar(secretKey.getEndTime());
    }

    private static Calendar calendar(String time) {
        // Expects "HH:mm": "08:30" sets hour 8 and minute 30; the date, seconds and milliseconds
        // stay those of the current time.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        return calendar;
    }

    @Override
    public boolean checkTime(int beginHour, int beginMinute, int endHour, int endMinute) {
        // The end must be at least 10 minutes after the begin on the same day: 08:00 to 08:09
        // gives 9 and false, 08:00 to 08:10 gives true, and an end before the begin gives a
        // negative span and false.
        return (endHour * 60 + endMinute) - (beginHour * 60 + beginMinute) >= 10;
    }

    @Override
    public void setUseTime(int beginHour, int beginMinute, int endHour, int endMinute) {
        // Zero-padded with Locale.US so the digits are ASCII; 8 and 5 give "08:05", which
        // calendar() parses back.
        secretKey.setBeginTime(String.format(Locale.US, "%02d:%02d", beginHour, beginMinute));
        secretKey.setEndTime(String.format(Locale.US, "%02d:%02d", endHour, endMinute));
        T view = viewRef.get();
        if (view != null) {
            view.showUseTime(secretKey.getBeginTime() + "-" + secretKey.getEndTime());
        }
    }

    @Override
    public void destroy() {
        model.release();
    }

    /** Hides the progress; a failure shows the cloud's error, a success goes to onReply. */
    private abstract class Reply extends MessageCallback {
        /**
         * Called only for a live, active view with a what of 1, and it gets the reply object as
         * result.
         */
        abstract void onReply(T view, Object result);

        @Override
        protected void handleBusiness(Message msg) {
            T view = viewRef.get();
            // A reply for a closed or inactive page is dropped, so onReply never sees a dead view.
            if (view == null || !view.isViewActive()) {
                return;
            }
            view.dismissProgressDialog();
            if (msg.what == 1) {
                onReply(view, msg.obj);
            } else {
                view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
            }
        }
    }
}
