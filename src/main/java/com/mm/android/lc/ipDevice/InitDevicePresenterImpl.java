/*
 * Holds the selected device info, derives the MAC from it in prepareDevice, checks the typed
 * password, and sends it with INetSDK.InitDevice on a background thread. setDeviceInfo and
 * prepareDevice must run before submitPassword, which does nothing while the MAC is unset. On
 * success the same DEVICE_NET_INFO_EX object is updated in place before it is posted, so receivers
 * see the new password and init state.
 */
package com.mm.android.lc.ipDevice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.lc.ipDevice.contract.InitDevicePresenter;
import com.mm.android.lc.ipDevice.contract.InitDeviceView;
import com.mm.android.mobilecommon.eventbus.event.common.RenameSuccessEvent;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Initialises the device through NetSDK by its MAC. On success the search list is told, with the
 * event the login screen uses, so that it opens the login with the new password filled in.
 */
public class InitDevicePresenterImpl implements InitDevicePresenter {
    private final InitDeviceView view;
    /**
     * Posts the SDK result back to the main thread, where the view may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DEVICE_NET_INFO_EX deviceInfo;
    private String mac;

    public InitDevicePresenterImpl(InitDeviceView view) {
        this.view = view;
    }

    @Override
    public void setDeviceInfo(DEVICE_NET_INFO_EX deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void prepareDevice() {
        // szMac is a byte array. trim drops trailing NUL and space characters, so the MAC string
        // carries only its text.
        mac = deviceInfo == null ? null : new String(deviceInfo.szMac).trim();
    }

    /** Plays the spoken hint to set the device password. */
    @Override
    public void start() {
        MediaPlayer player = MediaPlayer.create(UnifiedApi.getAppProvider().getAppContext(), view.getVoicePromptResId());
        if (player != null) {
            // The player releases itself when the prompt ends. A null from create means nothing
            // plays.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    /** 8 to 32 characters of at least two kinds: letters, digits, symbols. */
    @Override
    public boolean isPasswordValid() {
        String password = view.getNewPassword();
        // Each kind counts once, however often it appears: "abcdefgh" gives 1 and fails, while
        // "abcdefg1" gives 2 and passes.
        int kinds = (password.matches(".*[a-zA-Z].*") ? 1 : 0) + (password.matches(".*[0-9].*") ? 1 : 0)
                + (password.matches(".*[^a-zA-Z0-9].*") ? 1 : 0);
        if (password.length() < 8 || password.length() > 32 || kinds < 2) {
            view.showToastInfo(R.string.device_password_rule_tip);
            return false;
        }
        return true;
    }

    @Override
    public void submitPassword() {
        if (mac == null) {
            return;
        }
        // The password is read on the main thread before the worker starts.
        final String password = view.getNewPassword();
        view.hideSoftInput();
        view.showProgressDialog();
        new Thread(() -> {
            final boolean success = INetSDK.InitDevice(mac, password, null, 5000);
            mainHandler.post(() -> {
                view.dismissProgressDialog();
                if (!success) {
                    view.showToastInfo(R.string.device_init_failed_tip);
                    return;
                }
                deviceInfo.szPassWord = password.getBytes();
                // Only the two low bits change: 0x05 & ~0x3 is 0x04, and ORed with 2 it gives
                // 0x06.
                deviceInfo.byInitStatus = (byte) ((deviceInfo.byInitStatus & ~0x3) | 2);
                view.onInitComplete();
                view.closeFragment();
                EventBus.getDefault().post(new RenameSuccessEvent(IPDeviceLoginFragment.class.getSimpleName(), deviceInfo));
            });
        }).start();
    }
}
