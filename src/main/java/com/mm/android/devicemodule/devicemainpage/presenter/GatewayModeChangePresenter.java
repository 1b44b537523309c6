/*
 * Presenter for the gateway mode page. The device from the intent drives showMode, which selects
 * Home, Away or disarm and fills the title, tip and picture. A change takes two steps:
 * confirmChangeMode fetches the accessories the mode arms and names them in a confirm dialog, then
 * changeMode sends the mode. On success, changeMode updates the local device and the display.
 * dispatchIntentData must run first, since every request reads device.
 */
package com.mm.android.devicemodule.devicemainpage.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.GatewayModeChangeContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

/**
 * Shows the gateway's scene mode and sends the chosen one to the cloud; arming modes are
 * confirmed first with the accessories they arm.
 */
public class GatewayModeChangePresenter<T extends GatewayModeChangeContract.IView> implements GatewayModeChangeContract.IPresenter {
    private final T view;
    private DHDevice device;

    public GatewayModeChangePresenter(T view) {
        this.view = view;
    }

    private Context context() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        // The extra must be present, because the mode is read from it at once.
        device = (DHDevice) intent.getSerializableExtra("DEVICE_INFO");
        showMode(device.getSceneMode());
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }

    /** Marks mode as the gateway's current one, with its name, tip and picture. */
    private void showMode(String mode) {
        // Home and Away are matched in any case. Any other value, including null, is shown as
        // disarm.
        if (DHDevice.SceneMode.Home.name().equalsIgnoreCase(mode)) {
            view.selectHomeMode(true);
            show(R.string.mobile_common_mode_at_home, R.string.mobile_common_mode_at_home_tip, R.drawable.mode_illustration_home, true);
        } else if (DHDevice.SceneMode.Away.name().equalsIgnoreCase(mode)) {
            view.selectAwayMode(true);
            show(R.string.mobile_common_mode_leave_home, R.string.mobile_common_mode_leave_home_tip, R.drawable.mode_illustration_leave, true);
        } else {
            view.selectDisarmMode(true);
            // Disarm arms nothing, so the tip-setting entry is hidden.
            show(R.string.mobile_common_mode_disalarm, R.string.mobile_common_mode_disalarm_tip, R.drawable.mode_illustration_disarm, false);
        }
    }

    private void show(int title, int tip, int illustration, boolean configurable) {
        view.setModeTitle(context().getString(title));
        view.setModeTip(context().getString(tip));
        view.setModeIllustration(illustration);
        view.setTipSetVisible(configurable);
    }

    @Override
    public void refreshDevice(String deviceId) {
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // On failure the current mode stays on screen without a message.
                if (msg.what == 1) {
                    device = (DHDevice) msg.obj;
                    showMode(device.getSceneMode());
                }
            }
        });
    }

    @Override
    public void confirmChangeMode(final String mode) {
        UnifiedApi.getDeviceProvider().getSceneModeConfig(device.getDeviceId(), mode, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_manager_load_failed);
                    return;
                }
                StringBuilder names = new StringBuilder();
                // msg.obj holds the ids of the accessories the mode arms. Ids missing from the
                // cache are skipped. For example, ids a, b, c with b uncached give "name a, name
                // c".
                for (String apId : (List<String>) msg.obj) {
                    DHAp ap = UnifiedApi.getDeviceCacheManager().getAp(device.getDeviceId(), apId);
                    if (ap != null) {
                        names.append(names.length() == 0 ? "" : ", ").append(ap.getApName());
                    }
                }
                // With no named accessory, the no-accessory string fills the message instead.
                view.showArmConfirmDialog(mode, context().getString(R.string.device_mode_arms, names.length() == 0
                        ? context().getString(R.string.device_manager_no_ap) : names.toString()));
            }
        });
    }

    @Override
    public void changeMode(final String mode) {
        UnifiedApi.getDeviceProvider().setSceneMode(device.getDeviceId(), mode, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // The local device is updated, so getDevice and a later confirm see the new
                    // mode.
                    device.setSceneMode(mode);
                    showMode(mode);
                    view.showToastInfo(R.string.device_mode_changed);
                } else {
                    view.showToastInfo(R.string.device_mode_change_failed);
                }
            }
        });
    }
}
