package com.mm.android.devicemodule.devicemanager.contract;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The information page of a device, or of one of its channels or accessories.
 */
public interface DeviceInfoContract {
    interface Presenter extends MvpPresenter {
        /** Reads device_id and channel_id or ap_id, and shows what the cache holds of them. */
        void parseIntent(Intent intent);

        /** Renames the device (false) or the channel (true) on the rename page (request 201). */
        void modifyName(boolean channel);

        void modifyPassword();

        /** Copies the serial number to the clipboard. */
        void copySn();

        /** Picks a picture for the cover (request 202). */
        void changeCover(Fragment page);

        String getCoverType();

        void updateCover(String coverType, String coverUrl);
    }

    interface View extends IBaseView {
        Activity getHostActivity();

        void setDeviceName(String deviceName);

        String getDeviceName();

        void setDeviceNameVisible(boolean visible);

        void setChannelName(String channelName);

        String getChannelName();

        void setChannelNameVisible(boolean visible);

        void setCoverInfo(String coverUrl, String coverType);

        void setCoverVisible(boolean visible);

        void setPasswordVisible(boolean visible);

        void setPairHub(boolean visible, String hubSn);

        void setDeviceModel(String deviceModel);

        void setDeviceModelVisible(boolean visible);

        void setDeviceSn(String deviceSn);

        void setSnLayoutVisible(boolean visible);

        void setItemsClickable(boolean clickable);

        void onRefresh();
    }
}
