/*
 * Drives the picture flip switch row for a channel, reading and writing its overturn status
 * through a DeviceModel. Every state it learns is mirrored into the device cache: Reverse when the
 * row is checked, Normal when it is unchecked. The constructor shows the row only for channels
 * that support surface flip, and enables it unless the channel is shared without the configure
 * function. load reads the current status, and a switch click requests the opposite of the row's
 * state, applying it only after the device confirms. release frees the model and cancels both
 * handlers.
 */
package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.os.Message;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.services.AppServices;

public class SurfaceFlipPresenter<T extends DeviceSettingContract.DeviceSettingView, F extends IDeviceModel> extends BasePresenter<T> {

    protected DHChannel channel;
    /**
     * Handler for the pending overturn read.
     */
    protected TimedTaskHandler loadCallback;
    /**
     * Handler for the pending overturn write.
     */
    protected TimedTaskHandler toggleCallback;
    /**
     * Created only for supported channels; null otherwise and after release.
     */
    protected F model;

    public SurfaceFlipPresenter(final T view, DHChannel channel) {
        super(view);
        this.channel = channel;
        if (this.channel != null) {
            boolean isSupport = DeviceCapabilityUtils.isSupportSurfaceFlip(this.channel);
            this.settingItem.setVisible(isSupport);
            if (isSupport) {
                this.settingItem.setName(viewRef.get().getContextInfo().getString(R.string.device_manager_surface_flip));
                this.settingItem.setDescription(viewRef.get().getContextInfo().getString(R.string.device_manager_surface_flip_tip));
                model = (F) new DeviceModel();

                // The row is disabled only for a shared channel that lacks the configure function.
                // For example, a shared channel with configure stays enabled, and a channel that
                // is not shared is always enabled.
                boolean isDefaultEnable = !(this.channel.isShared() && !DeviceStateChecker.channelHasFunction(this.channel, DHDevice.Function.configure.name()));
                this.settingItem.setEnabled(isDefaultEnable);
            }
        }
    }

    @Override
    public void load() {
        // Cancels the previous read and its queued messages; the field is then reassigned below.
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback.removeCallbacksAndMessages(null);
        }
        loadCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                SurfaceFlipPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SurfaceFlipPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Replies that arrive after the view has become inactive are ignored.
                if (!viewRef.get().isViewActive()) return;
                if (msg.what == 1) {
                    boolean isOpen = (boolean) msg.obj;
                    settingItem.setChecked(isOpen);
                    // Keeps the cache in step with the value read: true is stored as Reverse,
                    // false as Normal.
                    AppServices.getDeviceCacheManager().updateOverturnStatus(channel.getDeviceId(), channel.getChannelId(), isOpen ? DHChannel.OverturnStatus.Reverse.name() : DHChannel.OverturnStatus.Normal.name());
                } else {
                    settingItem.setContent(viewRef.get().getContextInfo().getString(R.string.device_manager_load_failed));
                    // A failed read shows the load-failed text and disables the row.
                    settingItem.setEnabled(false);
                }
            }
        };
        model.getOverturnStatus(channel.getDeviceId(), channel.getChannelId(), loadCallback);
    }

    @Override
    public void onSwitchClick(View v) {
        // Base click handling runs first, then the overturn request.
        super.onSwitchClick(v);

        switchOverturn();
    }

    private void switchOverturn() {
        // The target is fixed once from the row before the request; for example, an unchecked row
        // sends true. The reply applies that target.
        final boolean target = !settingItem.isChecked();
        toggleCallback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                SurfaceFlipPresenter.this.showProgressDialog();
            }

            @Override
            protected void onFinish() {
                SurfaceFlipPresenter.this.dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                // Same inactive-view check as the read handler.
                if (!viewRef.get().isViewActive()) return;
                if (msg.what == 1) {
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        // Set the requested state first, because the cache value is read back
                        // from the new checked state.
                        settingItem.setChecked(target);
                        AppServices.getDeviceCacheManager().updateOverturnStatus(channel.getDeviceId(), channel.getChannelId(), settingItem.isChecked() ? DHChannel.OverturnStatus.Reverse.name() : DHChannel.OverturnStatus.Normal.name());
                    } else {
                        // A false result and a failed request both show the same network toast;
                        // the row and the cache stay as they were.
                        viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                    }
                } else {
                    viewRef.get().showToastInfo(R.string.mobile_common_bec_common_network_unusual);
                }
            }
        };
        // The model sends the fixed target, and its reply goes to the new handler.
        model.setOverturnStatus(channel.getDeviceId(), channel.getChannelId(), target, toggleCallback);
    }

    @Override
    public void release() {
        // Releases the model, then cancels and nulls both handlers along with their queued
        // messages.
        if (model != null) {
            model.release();
            model = null;
        }
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback.removeCallbacksAndMessages(null);
            loadCallback = null;
        }
        if (toggleCallback != null) {
            toggleCallback.cancel();
            toggleCallback.removeCallbacksAndMessages(null);
            toggleCallback = null;
        }
    }
}
