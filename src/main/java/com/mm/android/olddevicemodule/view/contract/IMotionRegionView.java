package com.mm.android.olddevicemodule.view.contract;

import android.content.Context;
import android.content.DialogInterface;

import com.company.NetSDK.CFG_MOTION_INFO;

/**
 * The motion detection area page of an older device's channel, as MotionRegionPresenter drives it.
 */
public interface IMotionRegionView {
    String getDeviceId();

    int getChannelNum();

    /** Shows a grid of row x col cells given as one decimal number per row (its bits, comma separated). */
    void setRegion(int row, int col, String region);

    /** The channel's motion config was read (result 0) or not (the device SDK's error). */
    void onGetMotionInfo(int result, CFG_MOTION_INFO motionInfo);

    /** The grid as drawn now: 1 = a detected cell. */
    byte[][] getMotionAreas();

    /** The motion config last read. */
    CFG_MOTION_INFO getMotionInfo();

    void showProgressDialog(int dialogid, boolean cancelable, DialogInterface.OnCancelListener listener);

    void hideProgressDialog();

    void showToast(String text);

    /** The channel button was tapped (ret 0): multi-channel devices pick another channel. */
    void onSelectChannel(Context context, int ret);

    void showErrorToast(int resid, int errorcode);

    /** Shows the grid last read again. */
    void restoreMotionAreas();
}
