/*
 * Backs the page that links chimes to a doorbell. loadChimes fires two independent requests: one
 * for the chimes that can be offered, one for the device's thirdPartyChime setting. Their replies
 * come in no fixed order. relateChimes sends the chosen chime ids and finishes the page with them.
 * relateThirdPartyChime writes the setting and, on success, updates the cached value that
 * getThirdPartyChimeIndex returns. handleIntent must run first so that deviceId is set.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.RelateNewChimeContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.RelateChimeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Links more of the account's chimes to a doorbell, or picks the kind of wired third-party chime
 * it drives ("thirdPartyChime": 0 none, 1 mechanical, 2 electronic).
 */
public class RelateNewChimePresenter<T extends RelateNewChimeContract.View> extends BasePresenter<T> implements RelateNewChimeContract.Presenter {
    private final IDeviceModel model = new DeviceModel();
    private String deviceId;
    /**
     * Cached setting value. It stays 0 until the read or a successful write sets it, so
     * getThirdPartyChimeIndex reports 0 before the config arrives.
     */
    private int thirdPartyChime;

    public RelateNewChimePresenter(T view) {
        super(view);
    }

    @Override
    public void handleIntent(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
    }

    @Override
    public void loadChimes() {
        final T view = viewRef.get();
        // No progress dialog here. The two requests report failures as separate toasts, so if both
        // fail, two toasts can appear.
        model.getChimes(deviceId, false, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.updateAvailableChimes((List<RelateChimeInfo>) result);
            }

            @Override
            void onFailure(int code) {
                view.showToastInfo(R.string.device_manager_load_failed);
            }
        });
        model.getDeviceConfig(deviceId, "thirdPartyChime", new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                // The config value arrives as text, e.g. "2" becomes 2. The view is not told; it
                // reads the value through getThirdPartyChimeIndex.
                thirdPartyChime = Integer.parseInt((String) result);
            }

            @Override
            void onFailure(int code) {
                view.showToastInfo(R.string.device_manager_load_failed);
            }
        });
    }

    @Override
    public void relateChimes(List<RelateChimeInfo> chimes) {
        final T view = viewRef.get();
        // Only the ids are sent to the model, and the same list is handed to the view on success.
        final ArrayList<String> ids = new ArrayList<>();
        for (RelateChimeInfo chime : chimes) {
            ids.add(chime.getChimeId());
        }
        view.showProgressDialog();
        model.relateChimes(deviceId, ids, new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                view.finishWithChimeIds(ids);
            }

            @Override
            void onFailure(int code) {
                view.dismissProgressDialog();
                view.showToastInfo(R.string.device_manager_operate_failed);
            }
        });
    }

    @Override
    public int getThirdPartyChimeIndex() {
        return thirdPartyChime;
    }

    @Override
    public void relateThirdPartyChime(final int capability) {
        final T view = viewRef.get();
        view.showProgressDialog();
        model.setDeviceConfig(deviceId, "thirdPartyChime", String.valueOf(capability), new ViewReply(view) {
            @Override
            void onSuccess(Object result) {
                view.dismissProgressDialog();
                // The cache changes only after the device accepts the value, so a failed write
                // keeps the previous index.
                thirdPartyChime = capability;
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
