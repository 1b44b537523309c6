/*
 * Drives the auto zoom switch row of one channel through the unified device ability service. The
 * constructor names the row and enables it as DeviceStateChecker.isSeniorConfigurable decides.
 * load reads the switch state with loadCallback, and a tap writes the opposite state with
 * toggleCallback. Both callbacks update the shared settingItem, and release cancels whichever is
 * still pending.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Switch row for a channel's auto zoom (ability switch "autoZoomFocus"), read from and written to
 * the device; its model says whether the channel has the AutoZoomFocus ability.
 */
public class AutoZoomPresenter<T extends IBaseView> extends BasePresenter<T> {

    /** Whether the channel can zoom on what it tracks. */
    public static class AutoZoomModel {
        /**
         * May be null; isSupported then answers false.
         */
        private final DHChannel channel;

        AutoZoomModel(DHChannel channel) {
            this.channel = channel;
        }

        public boolean isSupported() {
            return channel != null && channel.hasAbilityInDevice("AutoZoomFocus");
        }
    }

    protected final DHChannel channel;
    protected final AutoZoomModel model;
    protected MessageCallback loadCallback;
    protected MessageCallback toggleCallback;

    /**
     * viewRef.get() must return the view here, because the row name is read through its context at
     * once.
     */
    public AutoZoomPresenter(T view, DHChannel channel) {
        super(view);
        this.channel = channel;
        this.model = new AutoZoomModel(channel);
        settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_auto_zoom));
        settingItem.setEnabled(DeviceStateChecker.isSeniorConfigurable(channel));
    }

    public AutoZoomModel getModel() {
        return model;
    }

    @Override
    public void load() {
        // Cancels any pending read and any pending write first, so an older reply cannot overwrite
        // the state being loaded now.
        release();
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
                // A what of 1 carries the switch state as a Boolean in obj. Anything else keeps
                // the old check state and shows the load-failed text.
                if (msg.what == 1) {
                    settingItem.setChecked((Boolean) msg.obj);
                } else {
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.autoZoomFocus.name(), loadCallback);
    }

    @Override
    public void onSwitchClick(View view) {
        // The target is the opposite of what the row shows now, captured before the request so
        // that a success sets exactly the value sent. For example, a checked row sends false and
        // unchecks on success.
        final boolean enable = !settingItem.isChecked();
        toggleCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    settingItem.setChecked(enable);
                } else {
                    // A failed write leaves the check state unchanged and only shows a network
                    // toast.
                    viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.autoZoomFocus.name(), enable, toggleCallback);
    }

    @Override
    public void release() {
        // Cancelling keeps late replies from touching settingItem or the view once the row is
        // gone.
        if (loadCallback != null) {
            loadCallback.cancel();
        }
        if (toggleCallback != null) {
            toggleCallback.cancel();
        }
    }
}
