package com.mm.android.devicemodule.devicemanager.contract;

import android.content.Intent;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;

import java.util.List;

/**
 * The local recording plan of a channel: the device's video storage switch, the (device or
 * channel) normal recording switch with its schedule, and the stream that is recorded.
 */
public interface LocalStorageContract {
    interface View extends IBaseView {
        void setLoadingState(boolean isLoading);

        void setNoArrowName(int id);

        void setVideoStorageVisible(boolean isVideoStorageVisible);

        void setVideoStorageSwitchChecked(boolean isChecked);

        void setNormalStorageVisible(boolean isNormalStorageVisible);

        void setRecordSwitchChecked(boolean isChecked);

        void setStreamTypeVisible(boolean visible);

        void setStreamTypeLoading(boolean isLoading);

        void setStreamTypeClickable(boolean isClickable);

        void resetStorageItems();

        void updateAbilitySwitch(String ability, boolean isLoading);

        void setStreamTypeName(String name);

        void showStreamTypeDialog(int selectedType);

        void dismissStreamTypeDialog();
    }

    interface Presenter extends MvpPresenter {
        /** Reads "device_id" and "channel_id" and loads the switches. */
        void dispatchIntentData(Intent intent);

        DHChannel getChannel();

        /** A device-level switch (DHDevice.AbilitysSwitch name). */
        void setAbilitySwitch(String ability, boolean enable);

        /** The switch of this channel only. */
        void setChannelAbilitySwitch(String ability, boolean enable);

        /** The record stream types offered (InterfaceConstant.RecordStreamType names). */
        List<String> getStreamTypes();

        /** index into getStreamTypes(). */
        void setStreamType(int index);

        void onStreamTypeClick();

        void goToTimeSchedule();
    }
}
