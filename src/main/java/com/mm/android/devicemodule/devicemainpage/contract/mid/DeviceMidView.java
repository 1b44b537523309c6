package com.mm.android.devicemodule.devicemainpage.contract.mid;

import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceChildGroup;
import com.mm.android.mobilecommon.base.mvp.IBaseView;

import java.util.List;

/** The device detail page: its children (channels, accessories), states and operations. */
public interface DeviceMidView extends IBaseView {
    void onDataLoaded();

    void showDetailItems(List<DeviceChildGroup> list);

    void notifyItemsChanged();

    void refreshItems();

    void expandAllGroups();

    void setDeviceName(String name);

    void setProgressVisible(boolean visible);

    void updateModeButton(String mode);

    void updateNetworkStates();

    void setTalkSelected(boolean selected);

    /** Seconds the siren still sounds; 0 or less shows the siren button. */
    void setSirenCountdown(int countdown);

    void setControlsEnabled(boolean offline);

    void showEncryptDialog(boolean isRtspAuth);

    void dismissEncryptDialog();

    /** How the check of the password given in the encryption dialog went (VideoEncryptInputDialog.STATUS_*). */
    void onEncryptStatus(int status);

    void showFirmwareUpdateDialog(String message, String version);

    /** type 0: the alarm switch, 3: the large-diagram switch. */
    void showDetailLoadFailed(int type);

    void setDetailAlarmSwitch(boolean selected);

    void setDetailLargeDiagramSwitch(boolean selected);

    void setDetailLoading(int type, boolean loading);
}
