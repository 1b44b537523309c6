package com.mm.android.lc.ipDevice.reset;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_DESCRIPTION_FOR_RESET_PWD;

/**
 * Reads the reset description again from the device. A reserved phone leads on to step 2; a
 * device without one goes to the tip page. When the device does not answer, the countdown runs out
 * and resend asks again.
 */
public class ResetGetDescPresenter<T extends ResetGetDescContract.View> implements ResetGetDescContract.Presenter {
    private final T view;
    private final ResetPwdInfo info;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public ResetGetDescPresenter(T view, Bundle args) {
        this.view = view;
        this.info = (ResetPwdInfo) args.getSerializable("RESET_DEVICE_PWD_INFO_PARAM");
    }

    @Override
    public void loadData() {
        new Thread(() -> {
            final NET_OUT_DESCRIPTION_FOR_RESET_PWD out = new NET_OUT_DESCRIPTION_FOR_RESET_PWD();
            if (!INetSDK.GetDescriptionForResetPwd(info.mac, out, 5000)) {
                return;
            }
            mainHandler.post(() -> {
                if (released) return;
                info.cellPhone = new String(out.szCellPhone).trim();
                info.qrCode = new String(out.szQrCode).trim();
                view.stopCountDown();
                if (info.cellPhone.isEmpty()) {
                    view.navigateWithDefaultCode();
                } else {
                    view.navigateToNext(info);
                }
            });
        }).start();
    }

    @Override
    public void resend() {
        loadData();
    }

    @Override
    public void release() {
        released = true;
    }
}
