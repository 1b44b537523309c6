/*
 * The device id comes from the intent, which the constructor reads itself when the view is an
 * Activity. The saved volume is taken either from extras or from the device's config. savedIndex
 * records the level the device holds, and isVolumeChanged compares the view's choice against it.
 * Load and save replies arrive through ViewReply, so they are dropped once the view is no longer
 * active.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.SoundVolumeContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;

/**
 * The abnormal-sound volume ("abAlarmSoundVolume", one of the view's five labels).
 */
public class SoundVolumePresenter<T extends SoundVolumeContract.View> extends BasePresenter<T> implements SoundVolumeContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * The level index the device is known to hold; it stays -1 until a load succeeds or extras
     * supply one.
     */
    private int savedIndex = -1;

    public SoundVolumePresenter(T view) {
        super(view);
        // Other view types must call initData themselves before any request, or deviceId stays
        // null.
        if (view instanceof Activity) {
            initData(((Activity) view).getIntent());
        }
    }

    @Override
    public void initData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
    }

    @Override
    public void initVolume(Bundle extras) {
        String volume = extras == null ? null : extras.getString("SOUND_VOLUME");
        // A volume carried in extras spares the device round trip; findVolumeIndex turns the label
        // into its position.
        if (volume == null) {
            loadSoundVolume();
        } else {
            savedIndex = viewRef.get().findVolumeIndex(volume);
            viewRef.get().onVolumeIndexChanged(savedIndex);
        }
    }

    @Override
    public void loadSoundVolume() {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.getDeviceConfig(deviceId, "abAlarmSoundVolume", new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                savedIndex = view.findVolumeIndex((String) result);
                view.onVolumeIndexChanged(savedIndex);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                // The view gets -1 (no level), while savedIndex keeps its earlier value.
                view.onVolumeIndexChanged(-1);
            }
        });
    }

    @Override
    public boolean isVolumeChanged(int index) {
        // For example, savedIndex -1 after a failed load makes every real index count as changed.
        return index != savedIndex;
    }

    @Override
    public void saveSoundVolume(final String volume) {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.setDeviceConfig(deviceId, "abAlarmSoundVolume", volume, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // savedIndex is not updated here; the chosen label goes back to the view.
                view.returnVolume(volume);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
