package com.mm.android.devicemodule.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.entity.CityInfo;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

/** Where a voice-interaction device tells the weather for: a place chosen from the list or located. */
public interface WeatherSettingContract {
    interface Presenter extends MvpPresenter {
        /** Reads the device ("device_id") from the page's arguments. */
        void initArguments(Bundle arguments);

        DHDevice getDevice();

        /** Loads the places to choose from. */
        void refresh();

        /** Loads the place the device has. */
        void loadSetting();

        /** A place other than the device's is chosen. */
        boolean isModified();

        /** Chooses the listed place nearest to where the phone is. */
        void locate();

        List<CityInfo> getCityList();

        CityInfo getSelectedLocation();

        void setLocation(String province, String city, String county);

        /** Hands the chosen place to the device. */
        void save();
    }

    interface View extends IBaseView {
        void setSearchText(String text);

        void onSaveResult();
    }
}
