package com.mm.android.deviceaddmodule.presenter;

import android.text.TextUtils;

import com.mm.android.deviceaddmodule.contract.AddDeviceTimeoutContract;
import com.mm.android.deviceaddmodule.helper.DeviceAddHelper;
import com.mm.android.mobilecommon.entity.deviceadd.DeviceAddInfo;

/**
 * The troubleshooting page: which rows a failure offers, and where each row leads. A device that
 * did not reach the cloud (3001, 7007, 7008) is asked about its light; an accessory that did not
 * pair (8002) and a refused bind are offered a retry; anything else goes back.
 */
public class TimeoutPresenterImpl implements AddDeviceTimeoutContract.AddDeviceTimeoutPresenter {
    private final AddDeviceTimeoutContract.AddDeviceTimeoutView view;
    private int errorCode;
    private boolean hasQrCode;

    public TimeoutPresenterImpl(AddDeviceTimeoutContract.AddDeviceTimeoutView view) {
        this.view = view;
    }

    @Override
    public void initTip(int errorCode, String devType) {
        this.errorCode = errorCode;
        hasQrCode = !TextUtils.isEmpty(DeviceAddHelper.getScanResult());
        switch (errorCode) {
            case 3001:
            case 7007:
            case 7008:
                view.showLightStatusWithQrcode(hasQrCode);
                break;
            case 7002:
                view.showYellowRedGreenBlueLights();
                break;
            case 8002:
            case 7010:
            case 7011:
            case 7012:
            case 7005:
                view.showRetryAndQuitButtons();
                break;
            case 3018:
            case 3036:
                view.showRetryButton();
                break;
            case 5001:
            case 5002:
                view.showRouterAndNetworkFailed();
                break;
            case 7009:
                view.showConfirmButton();
                break;
            default:
                if (DeviceAddInfo.DeviceType.ap.name().equals(devType)) {
                    view.showRetryAndQuitButtons();
                } else {
                    view.showConfirmButton();
                }
                break;
        }
    }

    private boolean asksForLight() {
        return errorCode == 3001 || errorCode == 7007 || errorCode == 7008;
    }

    /** The QR row of a light question, else the first button. */
    @Override
    public void onAction1Click() {
        if (asksForLight()) {
            view.popShowModelFragment();
        } else if (errorCode == 7002) {
            view.openConfigStep();
        } else if (errorCode == 8002) {
            view.popApTipFragment();
        } else if (errorCode == 3018 || errorCode == 3036) {
            view.openReconfigStep();
        } else if (errorCode == 5001 || errorCode == 5002) {
            view.popSecurityCheckFragment();
        } else if (errorCode == 7010 || errorCode == 7011 || errorCode == 7012 || errorCode == 7005) {
            view.backToPrevious();
        } else {
            view.popAllFragments();
        }
    }

    /** Flashing red: the device has no Wi-Fi yet; else the second button (quit or back). */
    @Override
    public void onAction2Click() {
        if (asksForLight()) {
            view.openConfigStep();
        } else if (errorCode == 7002) {
            view.openRecoveryStep();
        } else if (errorCode == 5001 || errorCode == 5002) {
            view.popBackStack();
        } else {
            view.popAllFragments();
        }
    }

    /** Solid red: the device is at fault, its log may be sent. */
    @Override
    public void onAction3Click() {
        if (asksForLight()) {
            view.showUploadDeviceLogDialog();
        } else {
            view.openHelpStep();
        }
    }

    /** Flashing green: the device is joining; the Wi-Fi password is asked again. */
    @Override
    public void onAction4Click() {
        if (asksForLight()) {
            view.postTimeoutNotifyEvent();
            view.popWifiPwdFragment();
        } else {
            view.openRecoveryStep();
        }
    }

    /** Solid green: the device is online; the wait starts again. */
    @Override
    public void onAction5Click() {
        view.backToPrevious();
    }
}
