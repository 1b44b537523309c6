/*
 * Declares the two sides of the notification-switch page. The presenter takes the page's Intent
 * and the user's changes to three switches. The view receives each row's visibility, checked
 * state, loading spinner and failure mark.
 */
package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The notification switches of a channel or device: item 0 alarm messages, 1 doorbell calls,
 * 2 device offline.
 */
public interface ChannelSettingsContract {
    interface ChannelSettingsView extends IBaseView {
        void setOnlineItemVisible(boolean visible);

        void setOnlineChecked(boolean checked);

        void setAlarmSwitchEnabled(boolean enable);

        void setCallItemVisible(boolean visible);

        void setCallChecked(boolean checked);

        void setOfflineItemVisible(boolean visible);

        void setOfflineChecked(boolean checked);

        void setChannelOptionVisible(boolean visible);

        /**
         * itemPosition follows the item numbering above, so one pair of methods covers the loading
         * and failed states of all three rows.
         */
        void showItemLoading(int itemPosition, boolean loading);

        void showItemLoadFailed(int itemPosition);
    }

    interface ChannelSettingsPresenter extends MvpPresenter {
        void parseIntent(Intent intent);

        void setOnlineEnabled(boolean enabled);

        void setCallEnabled(boolean enabled);

        void setOfflineEnabled(boolean enabled);

        void unInit();
    }
}
