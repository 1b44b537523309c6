/*
 * Lists, selects and deletes a device's rings of one ring type. The type comes from the intent's
 * TYPE extra, with device as the default. When the view is an Activity, the constructor reads its
 * intent at once, so deviceId and type are set before any request; otherwise initData must be
 * called first. Selecting returns the chosen name to the view, and deleting reloads the list. Each
 * request shows a progress dialog and reports failure as a toast.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.RingtoneConfigContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.ring.RingstoneConfig;

/**
 * The alarm rings of the device or of its accessories (intent "TYPE"): listed, picked, deleted.
 */
public class RingtoneConfigPresenter<T extends RingtoneConfigContract.View> extends BasePresenter<T> implements RingtoneConfigContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * Default used when TYPE is absent. Its name() is the ring type for every request.
     */
    private DHDevice.RelateType type = DHDevice.RelateType.device;

    public RingtoneConfigPresenter(T view) {
        super(view);
        // Reading the intent here covers Activity views; a later initData call overwrites the same
        // fields.
        if (view instanceof Activity) {
            initData(((Activity) view).getIntent());
        }
    }

    @Override
    public void initData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        if (intent.getSerializableExtra("TYPE") != null) {
            type = (DHDevice.RelateType) intent.getSerializableExtra("TYPE");
        }
    }

    @Override
    public int getTitle() {
        // Only accessory gets the accessory title; every other type, including reply, gets the
        // device title.
        return type == DHDevice.RelateType.accessory ? R.string.device_manager_ap_ringstone : R.string.device_manager_device_ringstone;
    }

    @Override
    public void loadRingtones() {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.getRings(deviceId, type.name(), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                view.showRingtones((RingstoneConfig) result);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_load_failed);
            }
        });
    }

    @Override
    public void setRingtone(int index, final String name) {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.setRing(deviceId, type.name(), index, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // The name is handed back only after the device accepted the index, so the view
                // never receives a choice that was not saved.
                view.returnRingtoneResult(name);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public void deleteRingtone(int index) {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.deleteRing(deviceId, type.name(), index, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // A delete is followed by a full reload, which shows its own progress dialog.
                loadRingtones();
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
