/*
 * Looks up the cached device from the arguments' "device_id" and hands it to the view.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;

import com.mm.android.devicemodule.devicemanager.contract.SpeechInteractionContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/** The voice interaction page's device; its switch row is SpeechInteractionViewModel. */
public class SpeechInteractionPresenter<T extends SpeechInteractionContract.View> extends BasePresenter<T> implements SpeechInteractionContract.Presenter {
    private DHDevice device;

    public SpeechInteractionPresenter(T view) {
        super(view);
    }

    @Override
    public void initArguments(Bundle arguments) {
        // With null arguments, or an id the cache does not hold, the device is null.
        device = arguments == null ? null : UnifiedApi.getDeviceCacheManager().getDevice(arguments.getString("device_id"));
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }
}
