/*
 * Backs the sound localization switch by reading and writing the channel's smartLocate ability
 * status through the device ability service. The constructor only sets the row's name and enables
 * it when the channel is senior configurable; the row is never hidden. load puts the current
 * status into the row's checked state, and a switch click requests the opposite state, each
 * through its own TimedTaskHandler field. Each handler is cancelled when its call repeats and
 * again in release.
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
 * Bound only to IBaseView, so it uses just the view's context, its active flag and showToastInfo.
 */
public class SoundLocalizationPresenter<T extends IBaseView> extends BasePresenter<T> {

    protected DHChannel channel;
    /**
     * Handler for the status read started by load.
     */
    protected MessageCallback switchCallback;
    /**
     * Handler for the status write started by a switch click.
     */
    protected MessageCallback localizeCallback;

    public SoundLocalizationPresenter(T view, DHChannel channel) {
        super(view);
        this.channel = channel;
        if (this.channel != null) {
            // The enabled state follows isSeniorConfigurable, and the name is set either way.
            boolean isSupport = DeviceStateChecker.isSeniorConfigurable(this.channel);
            this.settingItem.setEnabled(isSupport);
            this.settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_sound_localization));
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
                SoundLocalizationPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SoundLocalizationPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Replies that arrive after the view has become inactive are ignored.
                if (!viewRef.get().isViewActive()) return;
                // On success the row is checked from obj. On failure the load-failed text is shown
                // and the row is disabled.
                if (msg.what == 1) {
                    boolean open = (boolean) msg.obj;
                    settingItem.setChecked(open);
                } else {
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    settingItem.setEnabled(false);
                }
            }
        };
        // The status is read for the channel's own device and channel ids.
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.smartLocate.name(), switchCallback);
    }

    @Override
    public void onSwitchClick(View v) {
        if (localizeCallback != null) {
            localizeCallback.cancel();
            localizeCallback = null;
        }
        localizeCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                SoundLocalizationPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SoundLocalizationPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Same inactive-view check as the read handler.
                if (!viewRef.get().isViewActive()) return;
                if (msg.what == 1) {
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        // The row flips relative to its state when the reply arrives. For example,
                        // an unchecked row becomes checked after a successful enable.
                        settingItem.setChecked(!settingItem.isChecked());
                    } else {
                        viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                    }
                } else {
                    // A false result and a failed request both show the same network toast and
                    // leave the row unchanged.
                    viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        };
        // The requested value is the inverse of the row at click time.
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(channel.getDeviceId(), channel.getChannelId(), DHDevice.AbilitysSwitch.smartLocate.name(), !settingItem.isChecked(), localizeCallback);
    }

    @Override
    public void release() {
        // Cancels both handlers and their queued messages, then nulls the fields.
        if (switchCallback != null) {
            switchCallback.cancel();
            switchCallback.removeCallbacksAndMessages(null);
            switchCallback = null;
        }
        if (localizeCallback != null) {
            localizeCallback.cancel();
            localizeCallback.removeCallbacksAndMessages(null);
            localizeCallback = null;
        }
    }
}
