/*
 * Drives an accessory's linkage siren switch row through a DeviceModel. load asks the model for
 * the accessory's "linkageSiren" function state on its gateway. A tap asks the model to set the
 * opposite state, and each reply updates the shared settingItem. The row is disabled when the
 * accessory is shared. release cancels both pending callbacks and then releases the model.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.LinkageScoutSirenContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.entity.device.DHAp;

/**
 * Switch row for whether an accessory's alarm sounds the gateway's siren, read from and written to
 * the gateway (the accessory's "linkageSiren" function). A shared accessory's row is read only.
 */
public class LinkageScoutSirenPresenterImpl<T extends LinkageScoutSirenContract.IView> extends BasePresenter<T> {
    private static final String FUNCTION = "linkageSiren";

    protected DHAp ap;
    /**
     * Created with the presenter and released in release.
     */
    protected IDeviceModel model = new DeviceModel();
    protected MessageCallback loadCallback;
    protected MessageCallback toggleCallback;

    public LinkageScoutSirenPresenterImpl(T view, DHAp ap) {
        super(view);
        this.ap = ap;
        // Needs a live view, because the row name is read through its context right away.
        settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_linkage_scout_siren));
        settingItem.setEnabled(!ap.isShared());
    }

    @Override
    public void load() {
        // Only the previous read is cancelled; a pending write keeps running.
        if (loadCallback != null) {
            loadCallback.cancel();
        }
        loadCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                hideLoading();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    settingItem.setChecked((Boolean) msg.obj);
                } else {
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    // On a failed read the switch is hidden and the failure text shown, so no
                    // switch displays a state that was never read.
                    settingItem.setSwitchVisible(false);
                }
            }
        };
        model.getFunctionSwitchStatus(ap.getDeviceId(), ap.getApId(), FUNCTION, loadCallback);
    }

    @Override
    public void onSwitchClick(View view) {
        // A repeated tap cancels the earlier write's callback before the new request is sent.
        if (toggleCallback != null) {
            toggleCallback.cancel();
        }
        // Captured now so that a success sets exactly the value sent; for example, an unchecked
        // row sends true and becomes checked.
        final boolean enable = !settingItem.isChecked();
        toggleCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    settingItem.setChecked(enable);
                } else {
                    // A failed write leaves the check state as it was and only shows the
                    // operation-failed toast.
                    viewRef.get().showToastInfo(R.string.mobile_common_bec_operate_fail);
                }
            }
        };
        model.setFunctionSwitchStatus(ap.getDeviceId(), ap.getApId(), FUNCTION, enable, toggleCallback);
    }

    @Override
    public void release() {
        if (loadCallback != null) {
            loadCallback.cancel();
        }
        if (toggleCallback != null) {
            toggleCallback.cancel();
        }
        // Also frees the model this presenter created.
        model.release();
    }
}
