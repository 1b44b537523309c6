/*
 * Loads the night vision state of a channel and opens the pages that change it. dispatchArguments
 * reads the ids, takes the channel from the device cache and shows the fill light row for LEDS and
 * the night mode row for NVM. For each ability present it loads that row's value. Each reply fills
 * its row or shows its error, and each reply ends with onLoadingFinished. The sub-pages are opened
 * for result with the same ids, and updateNightMode forwards the mode one of them returns.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.NightVisionSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_nightvision.FillLightActivity;
import com.mm.android.devicemodule.devicemanager.p_nightvision.NightModeChangeActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Reads the night vision of a channel (device_id, channel_id of the arguments): the fill light's
 * level (LEDS ability) and the night mode (NVM ability); their pages set them.
 */
public class NightVisionSettingPresenter<T extends NightVisionSettingContract.IView> extends BasePresenter<T> implements NightVisionSettingContract.IPresenter {
    private final IDeviceModel model = new DeviceModel();
    private DHChannel channel;
    private String deviceId;
    private String channelId;

    public NightVisionSettingPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchArguments(Bundle arguments) {
        deviceId = arguments.getString("device_id");
        channelId = arguments.getString("channel_id");
        // The channel must be in the cache: its abilities decide both the visible rows and the
        // loads.
        channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
        viewRef.get().setFillLightVisible(channel.hasAbilityInDevice("LEDS"));
        viewRef.get().setNightLightVisible(channel.hasAbilityInDevice("NVM"));
        // Each load runs only when its ability is present. With both abilities, onLoadingFinished
        // is called once per reply, so twice.
        if (channel.hasAbilityInDevice("LEDS")) {
            loadFillLight();
        }
        if (channel.hasAbilityInDevice("NVM")) {
            loadNightMode();
        }
    }

    @Override
    public DHChannel getDeviceInfo() {
        return channel;
    }

    @Override
    public void loadFillLight() {
        model.getFillLightLevel(deviceId, channelId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    // On success obj holds the fill light level as an Integer.
                    view.setFillLightLevel((Integer) msg.obj);
                } else {
                    view.showFillLightError(R.string.device_manager_load_failed);
                }
                view.onLoadingFinished();
            }
        });
    }

    @Override
    public void loadNightMode() {
        model.getNightMode(deviceId, channelId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    // On success obj holds the mode name string.
                    view.setNightLightMode((String) msg.obj);
                } else {
                    view.showNightLightError(R.string.device_manager_load_failed);
                }
                view.onLoadingFinished();
            }
        });
    }

    /**
     * Passes both ids so the sub-page works on the same channel. The request codes, 202 for fill
     * light and 201 for night mode, let the host tell the results apart.
     */
    private void open(Class<?> page, int requestCode) {
        Activity activity = (Activity) viewRef.get().getContextInfo();
        activity.startActivityForResult(new Intent(activity, page).putExtra("device_id", deviceId).putExtra("channel_id", channelId), requestCode);
    }

    @Override
    public void openFillLightSetting() {
        open(FillLightActivity.class, 202);
    }

    @Override
    public void openNightModeSetting() {
        open(NightModeChangeActivity.class, 201);
    }

    /** The fill light page has written the level; nothing is left to do. */
    @Override
    public void updateFillLightLevel(int level) {
    }

    @Override
    public void updateNightMode(String mode) {
        // Forwards the mode returned by the night mode page.
        viewRef.get().onNightModeSaved(mode);
    }
}
