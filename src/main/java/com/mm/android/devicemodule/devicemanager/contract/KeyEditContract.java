package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Context;
import android.content.Intent;

import com.mm.android.devicemodule.devicemanager.views.PeriodView;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.things.DevKeyInfo;
import com.mm.android.mobilecommon.entity.things.SecretKeyInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Editing one key of a door lock (DHCHANNEL_INFO and DEV_KEYS_KEY_INFO of the intent): its name,
 * validity, daily use time, weekdays and hijack alarm; saving or deleting it on the lock.
 */
public interface KeyEditContract {
    interface Presenter extends MvpPresenter {
        void dispatchIntentData(Intent intent);

        void loadKeyInfo();

        void saveKey();

        void deleteKey();

        void setDataChanged(boolean changed);

        boolean isDataChanged();

        /** The key may be changed from this account (not the manager key, and the channel grants it). */
        boolean isModifiable();

        void setHijackAlarmEnabled(boolean enabled);

        /** Days; -1 permanent. */
        int getValidTime();

        void setValidTime(int validTime);

        Calendar getBeginTime();

        Calendar getEndTime();

        /** The span ends at least ten minutes after it begins. */
        boolean checkTime(int beginHour, int beginMinute, int endHour, int endMinute);

        void setUseTime(int beginHour, int beginMinute, int endHour, int endMinute);
    }

    interface View2 extends IBaseView {
        void showKeyInfo(SecretKeyInfo secretKeyInfo);

        void showUseTime(String time);

        void showSelectedPeriods(List<PeriodView.Period> selectedPeriods);

        void setEditable(boolean editable);

        void onKeyUpdated(boolean isDelete, DevKeyInfo info);

        /** Called once the key is shown, so that showing it counts as no change. */
        void addChangeListeners();

        String getKeyName();

        List<PeriodView.Period> getSelectedPeriods();

        String getPhone();

        String getAddress();

        boolean isHijackAlarmOn();

        void hideHijackAlarmSwitch();

        Context getViewContext();
    }
}
