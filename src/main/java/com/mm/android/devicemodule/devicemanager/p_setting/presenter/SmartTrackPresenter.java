/*
 * Backs the smart track switch in an auto zoom view. It keeps the row's checked state and the
 * view's smart track state in step with the channel's smartTrack ability status. load reads the
 * status, and onSwitchClick requests the opposite of the row's current state; each call uses its
 * own TimedTaskHandler field, which is cancelled before it is replaced and again in release. The
 * row is never hidden here; it is only enabled or disabled, depending on whether the channel is
 * senior configurable.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.AutoZoomContract;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

public class SmartTrackPresenter<T extends AutoZoomContract.AutoZoomView> extends BasePresenter<T> {

    protected DHChannel channel;
    /**
     * Handler for the status read started by load.
     */
    protected MessageCallback switchCallback;
    /**
     * Handler for the status write started by a switch click.
     */
    protected MessageCallback toggleCallback;

    public SmartTrackPresenter(T view, DHChannel channel) {
        super(view);
        this.channel = channel;
        if (this.channel != null) {
            // The enabled state follows isSeniorConfigurable, and the name is set either way.
            boolean isSupport = DeviceStateChecker.isSeniorConfigurable(this.channel);
            this.settingItem.setEnabled(isSupport);
            this.settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_smart_track));
        }
    }

    @Override
    public void load() {
        if (switchCallback != null) {
            switchCallback.cancel();
            switchCallback = null;
        }
        switchCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                SmartTrackPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SmartTrackPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Replies that arrive after the view has become inactive are ignored.
                if (!viewRef.get().isViewActive()) return;
                // A successful read is pushed both to the row and to the view through
                // updateSmartTrackState. A failed read shows the load-failed text and disables the
                // row.
                if (msg.what == 1) {
                    boolean open = (boolean) msg.obj;
                    settingItem.setChecked(open);
                    viewRef.get().updateSmartTrackState(open);
                } else {
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    settingItem.setEnabled(false);
                }
            }
        };
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.smartTrack.name(), switchCallback);
    }

    @Override
    public void onSwitchClick(View v) {
        if (toggleCallback != null) {
            toggleCallback.cancel();
            toggleCallback = null;
        }
        toggleCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                SmartTrackPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SmartTrackPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) return;
                if (msg.what == 1) {
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        // The row flips relative to its state when the reply arrives, then the
                        // view gets the new value. For example, a checked row becomes unchecked
                        // and updateSmartTrackState receives false.
                        settingItem.setChecked(!settingItem.isChecked());
                        viewRef.get().updateSmartTrackState(settingItem.isChecked());
                    } else {
                        // A false result and a failed request both show the same network toast and
                        // leave the row unchanged.
                        viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                    }
                } else {
                    viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        };
        // The requested value is the inverse of the row at click time. The row itself is not
        // changed until a successful reply.
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.smartTrack.name(), !settingItem.isChecked(), toggleCallback);
    }

    @Override
    public void release() {
        // Cancels both handlers and their queued messages, then nulls the fields.
        if (switchCallback != null) {
            switchCallback.cancel();
            switchCallback.removeCallbacksAndMessages(null);
            switchCallback = null;
        }
        if (toggleCallback != null) {
            toggleCallback.cancel();
            toggleCallback.removeCallbacksAndMessages(null);
            toggleCallback = null;
        }
    }
}
