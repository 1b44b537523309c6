/*
 * Uploads a recorded audio clip for a device and passes the resulting url to the view, which then
 * goes on to name it. parseIntent must run first, and the title and description texts depend on
 * whether TYPE is reply. The upload is a static package-level method that takes its view, model
 * and device id as arguments, so it holds no state of this presenter. Any caller can plug in its
 * own Uploader and get the same progress and failure handling.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.constract.RingRecordContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.entity.device.DHDevice;

/**
 * Recording a custom ring or voice reply (intent "TYPE"): uploads the recording, then the view
 * names it.
 */
public class RingRecordPresenter<T extends RingRecordContract.View> extends BasePresenter<T> implements RingRecordContract.Presenter {
    /** A presenter whose view goes on once a recording is uploaded. */
    interface Uploader {
        void onUploaded(String url);
    }

    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * No default is set. A missing TYPE leaves this null, and getTitle and getDescription then
     * return the ring wording, since null is not reply.
     */
    private DHDevice.RelateType type;

    public RingRecordPresenter(T view) {
        super(view);
    }

    @Override
    public void parseIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        type = (DHDevice.RelateType) intent.getSerializableExtra("TYPE");
    }

    @Override
    public int getTitle() {
        return type == DHDevice.RelateType.reply ? R.string.device_manager_voice_reply : R.string.device_manager_add_ringtone;
    }

    @Override
    public int getDescription() {
        return type == DHDevice.RelateType.reply ? R.string.device_manager_record_reply_tip : R.string.device_manager_record_ring_tip;
    }

    @Override
    public void uploadRecord(byte[] audio) {
        final T view = viewRef.get();
        // The view captured here is the one that receives onRecordFinished once the upload
        // succeeds.
        upload(view, new Uploader() {
            @Override
            public void onUploaded(String url) {
                view.onRecordFinished(url);
            }
        }, model, deviceId, audio);
    }

    /** Uploads the audio while the view shows its progress; the uploader gets the recording's url. */
    static void upload(final IBaseView view, final Uploader uploader, IDeviceModel model, String deviceId, byte[] audio) {
        view.showProgressDialog();
        // The model's success result is cast to String and passed to the uploader as the
        // recording's url.
        model.uploadRingAudio(deviceId, audio, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                uploader.onUploaded((String) result);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                // On failure the uploader is never called, so the caller's follow-up step does not
                // run.
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void destroy() {
        model.release();
    }
}
