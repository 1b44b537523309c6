/*
 * Passes the recorded audio, this presenter's own model and itself as the Uploader to
 * RingRecordPresenter.upload. When RingRecordPresenter calls onUploaded, the returned URL is
 * handed to the view.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import androidx.fragment.app.Fragment;

import com.mm.android.devicemodule.devicemanager.contract.ringtone.AddRingtonePresenter;
import com.mm.android.devicemodule.devicemanager.contract.ringtone.AddRingtoneView;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;

/**
 * Uploads a recorded alarm ringtone for the device of the page's arguments ("device_id").
 */
public class AddRingtonePresenterImpl<T extends AddRingtoneView> extends BasePresenter<T> implements AddRingtonePresenter, RingRecordPresenter.Uploader {
    private final IDeviceModel model = new DeviceModel();

    public AddRingtonePresenterImpl(T view) {
        super(view);
    }

    @Override
    public void uploadRingtone(byte[] audio) {
        // The view must be a Fragment whose arguments hold "device_id". Otherwise the cast or
        // getArguments fails before the upload starts.
        String deviceId = ((Fragment) viewRef.get()).getArguments().getString("device_id");
        RingRecordPresenter.upload(viewRef.get(), this, model, deviceId, audio);
    }

    @Override
    public void onUploaded(String url) {
        viewRef.get().onRingtoneUploaded(url);
    }

    @Override
    public void destroy() {
        // Releases the model that was handed to RingRecordPresenter for uploads.
        model.release();
    }
}
