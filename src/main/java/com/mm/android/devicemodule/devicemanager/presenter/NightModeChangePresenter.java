/*
 * Lets the user pick a channel's night mode and saves it. The constructor reads the ids from the
 * hosting Activity's intent, so they are set before the page calls loadNightModes. loadNightModes
 * shows the mode buttons the channel supports and asks the device for the current mode. That mode
 * becomes both originalMode and selectedMode. Picks only change selectedMode. saveNightMode writes
 * selectedMode and hands it back to the view on success.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.devicemanager.contract.NightModeChangeConstract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * The night mode of a channel (device_id, channel_id of the page's intent, read as the page is
 * made since it loads the modes while binding its views): intelligent, infrared and off on every
 * device, full colour on one with a white light (WhiteLight ability).
 */
public class NightModeChangePresenter<T extends NightModeChangeConstract.IView> extends BasePresenter<T> implements NightModeChangeConstract.IPresenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    private String channelId;
    /**
     * Mode the device reported; null until a read succeeds.
     */
    private String originalMode;
    /**
     * Current pick; null until a read succeeds or the user picks a mode.
     */
    private String selectedMode;

    public NightModeChangePresenter(T view) {
        super(view);
        // The view's context must be an Activity.
        dispatchIntentData(((Activity) view.getContextInfo()).getIntent());
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        channelId = intent.getStringExtra("channel_id");
    }

    @Override
    public void loadNightModes() {
        T view = viewRef.get();
        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
        view.showAutoButton();
        view.showInfraredButton();
        view.showOffButton();
        // The full colour button appears only when the channel is cached and has WhiteLight; if
        // the channel is missing, it stays hidden.
        if (channel != null && channel.hasAbilityInDevice("WhiteLight")) {
            view.showFullColorButton();
        }
        view.showProgressDialog();
        model.getNightMode(deviceId, channelId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    originalMode = (String) msg.obj;
                    // Reset to the reported mode, so isModeUnchanged stays true until the user
                    // picks something else.
                    selectedMode = originalMode;
                    select(view, originalMode);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }

    private static void select(NightModeChangeConstract.IView view, String mode) {
        if (NightModeChangeConstract.NightModeType.Intelligent.name().equals(mode)) {
            view.selectAutoMode();
        } else if (NightModeChangeConstract.NightModeType.FullColor.name().equals(mode)) {
            view.selectFullColorMode();
        } else if (NightModeChangeConstract.NightModeType.Infrared.name().equals(mode)) {
            view.selectInfraredMode();
        } else {
            // Any other string, including null or an unknown mode, selects off.
            view.selectOffMode();
        }
    }

    @Override
    public void selectNightMode(String mode) {
        selectedMode = mode;
    }

    @Override
    public boolean isModeUnchanged() {
        // Example: after reading "Infrared", picking Infrared again counts as unchanged. With
        // nothing read and nothing picked it is also unchanged.
        return selectedMode == null || selectedMode.equals(originalMode);
    }

    @Override
    public void saveNightMode() {
        if (selectedMode == null) {
            // With no read and no pick there is nothing to write.
            return;
        }
        viewRef.get().showProgressDialog();
        model.setNightMode(deviceId, channelId, selectedMode, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    // Returns the mode that was written to the calling page.
                    view.returnModeResult(selectedMode);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorTipRes(msg.arg1));
                }
            }
        });
    }
}
