/*
 * Drives a channel settings page with up to three switch rows: row 0 for the online state, row 1
 * for the call event and row 2 for the offline event. Each row is read from and written to the
 * device model through its own TimedTaskHandler. parseIntent has to run first, because it sets
 * deviceId and the cached channel, decides which rows to show and starts the reads, and the
 * setters later depend on both fields. Every handler drives its row's loading indicator in onStart
 * and onFinish, treats msg.what == 1 as success with a boolean in msg.obj, and checks isViewActive
 * before updating the view. unInit releases the model and cancels all six tasks.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemanager.contract.ChannelSettingsContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.services.AppServices;

public class ChannelSettingsPresenter<T extends ChannelSettingsContract.ChannelSettingsView, F extends IDeviceModel>
        extends BasePresenter<T> implements
        ChannelSettingsContract.ChannelSettingsPresenter {

    /**
     * Created as a DeviceModel in the constructor and cast to F. unInit sets it to null, so no
     * load or set may be started after that.
     */
    protected F model;
    /**
     * Cached channel looked up in parseIntent from the device and channel ids. When it is null
     * only the offline row is offered, and setOnlineEnabled, which reads it, expects it to be set.
     */
    protected DHChannel channel;
    protected String deviceId;

    /**
     * One handler per row and direction: the plain names hold pending reads and the Enable names
     * hold pending writes. Each is replaced when its action is started again.
     */
    private MessageCallback onlineTask;
    private MessageCallback onlineEnableTask;
    private MessageCallback callEventTask;
    private MessageCallback callEnableTask;
    private MessageCallback offlineEventTask;
    private MessageCallback offlineEnableTask;

    @SuppressWarnings("unchecked")
    public ChannelSettingsPresenter(T view) {
        super(view);
        model = (F) new DeviceModel();
    }

    /**
     * A fresh read first cancels the previous one and clears its queued messages, so a late reply
     * to the older request cannot overwrite the row after the new one starts.
     */
    private void loadOnlineState() {
        if (onlineTask != null) {
            onlineTask.cancel();
            onlineTask.removeCallbacksAndMessages(null);
            onlineTask = null;
        }

        onlineTask = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showItemLoading(0, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().showItemLoading(0, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) {
                    return;
                }
                // The call row is shown only while online is enabled and the device supports
                // calls. A reply of false hides it even on a device that supports calls.
                if (msg.what == 1) {
                    boolean isEnable = (boolean) msg.obj;
                    viewRef.get().setOnlineChecked(isEnable);
                    viewRef.get().setCallItemVisible(isEnable && DeviceStateChecker.supportsCall(channel.getDhDevice()));
                } else {
                    viewRef.get().showItemLoadFailed(0);
                }
            }
        };

        model.getChannelOnlineEnable(deviceId, channel.getChannelId(), onlineTask);
    }

    /**
     * Negation of three negated checks. The result is true when the device is multi-channel,
     * supports offline events or has the offline event ability, and false only when all three
     * checks fail.
     */
    private boolean isSupportedDevice(DHDevice device) {
        return !(!DeviceStateChecker.isMultiChannelDevice(device) && !DeviceCapabilityUtils.supportsOfflineEvent(device) &&
                !DeviceStateChecker.hasOfflineEventAbility(device));
    }

    private void loadCallEvent() {
        if (callEventTask != null) {
            callEventTask.cancel();
            callEventTask.removeCallbacksAndMessages(null);
            callEventTask = null;
        }

        callEventTask = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showItemLoading(1, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().showItemLoading(1, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    boolean isEnable = (boolean) msg.obj;
                    viewRef.get().setCallChecked(isEnable);
                } else {
                    viewRef.get().showItemLoadFailed(1);
                }
            }
        };

        // The event key string selects the setting. setCallEnabled writes the same key, so the
        // read and the write target one setting.
        model.getEventEnable(deviceId, "callEvent", callEventTask);
    }

    private void loadOfflineEvent() {
        if (offlineEventTask != null) {
            offlineEventTask.cancel();
            offlineEventTask.removeCallbacksAndMessages(null);
            offlineEventTask = null;
        }

        offlineEventTask = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showItemLoading(2, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().showItemLoading(2, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    boolean isEnable = (boolean) msg.obj;
                    viewRef.get().setOfflineChecked(isEnable);
                } else {
                    viewRef.get().showItemLoadFailed(2);
                }
            }
        };

        model.getEventEnable(deviceId, "offlineEvent", offlineEventTask);
    }

    @Override
    public void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // With no intent or no extras, deviceId and channel stay unset and no row is loaded.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        deviceId = intent.getExtras().getString("device_id");
        String channelId = intent.getExtras().getString("channel_id");

        channel = AppServices.getDeviceCacheManager().getChannel(deviceId, channelId);

        // The row choices below hang on this flag. When it is true and the device is
        // single-channel with call support, all three rows load. When it is false, only the online
        // row loads, and the channel option shows only for multi-channel devices.
        boolean isSupported = DeviceCapabilityUtils.isOverseas();
        if (channel != null) {
            loadOnlineState();
            viewRef.get().setOnlineItemVisible(true);

            // The call row is loaded here but not made visible; its visibility is set later from
            // the online read's result.
            if (isSupported && DeviceStateChecker.supportsCall(channel.getDhDevice())) {
                loadCallEvent();
            }

            if (isSupported && !DeviceStateChecker.isMultiChannelDevice(channel.getDhDevice())) {
                loadOfflineEvent();
                viewRef.get().setOfflineItemVisible(true);
            }
            if (!isSupported) {
                viewRef.get().setChannelOptionVisible(DeviceStateChecker.isMultiChannelDevice(channel.getDhDevice()));
            }
        } else {
            // Without a cached channel the page works on the device as a whole, so only the
            // offline row is shown and loaded. loadOfflineEvent needs just deviceId, not channel.
            DHDevice device = AppServices.getDeviceCacheManager().getDevice(deviceId);

            if (device != null && isSupportedDevice(device)) {
                viewRef.get().setOnlineItemVisible(false);
                viewRef.get().setCallItemVisible(false);
                viewRef.get().setOfflineItemVisible(true);
                loadOfflineEvent();
            }
        }
    }

    /**
     * The previous write is cancelled before the new handler replaces it, but unlike the reads,
     * its queued messages are not cleared.
     */
    @Override
    public void setOnlineEnabled(final boolean enabled) {
        if (onlineEnableTask != null) {
            onlineEnableTask.cancel();
            onlineEnableTask = null;
        }

        onlineEnableTask = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showItemLoading(0, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().showItemLoading(0, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) {
                    return;
                }
                // A success code with obj true confirms the new switch state. The call row's
                // visibility follows the requested value on any success code, even when obj is
                // false.
                if (msg.what == 1) {
                    if ((boolean) msg.obj) {
                        viewRef.get().setOnlineChecked(enabled);
                    }
                    viewRef.get().setCallItemVisible(enabled && DeviceStateChecker.supportsCall(channel.getDhDevice()));
                } else {
                    // On failure the switch goes back to its value before the tap: a tap to enable
                    // that fails shows disabled again, followed by a toast.
                    viewRef.get().setOnlineChecked(!enabled);
                    viewRef.get().showToastInfo(R.string.device_manager_operate_failed);
                }
            }
        };

        model.setChannelOnlineEnable(deviceId, channel.getChannelId(), enabled, onlineEnableTask);

    }

    @Override
    public void setCallEnabled(final boolean enabled) {
        if (callEnableTask != null) {
            callEnableTask.cancel();
            callEnableTask = null;
        }

        callEnableTask = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showItemLoading(1, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().showItemLoading(1, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    if ((boolean) msg.obj) {
                        viewRef.get().setCallChecked(enabled);
                    }
                } else {
                    viewRef.get().setCallChecked(!enabled);
                    viewRef.get().showToastInfo(R.string.device_manager_operate_failed);
                }
            }
        };

        // Written with the same callEvent key that loadCallEvent reads.
        model.setEventEnable(deviceId, enabled, "callEvent", callEnableTask);
    }

    /**
     * Same pattern as setCallEnabled, using row index 2 and the offlineEvent key that
     * loadOfflineEvent reads.
     */
    @Override
    public void setOfflineEnabled(final boolean enabled) {
        if (offlineEnableTask != null) {
            offlineEnableTask.cancel();
            offlineEnableTask = null;
        }

        offlineEnableTask = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().showItemLoading(2, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().showItemLoading(2, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (!viewRef.get().isViewActive()) {
                    return;
                }
                if (msg.what == 1) {
                    if ((boolean) msg.obj) {
                        viewRef.get().setOfflineChecked(enabled);
                    }
                } else {
                    viewRef.get().setOfflineChecked(!enabled);
                    viewRef.get().showToastInfo(R.string.device_manager_operate_failed);
                }
            }
        };

        model.setEventEnable(deviceId, enabled, "offlineEvent", offlineEnableTask);
    }

    /**
     * Releases the model, then cancels each read and write handler. Unlike the reload paths,
     * queued messages are not cleared here.
     */
    @Override
    public void unInit() {
        if (model != null) {
            model.release();
            model = null;
        }

        if (onlineTask != null) {
            onlineTask.cancel();
            onlineTask = null;
        }

        if (onlineEnableTask != null) {
            onlineEnableTask.cancel();
            onlineEnableTask = null;
        }

        if (callEventTask != null) {
            callEventTask.cancel();
            callEventTask = null;
        }

        if (callEnableTask != null) {
            callEnableTask.cancel();
            callEnableTask = null;
        }

        if (offlineEventTask != null) {
            offlineEventTask.cancel();
            offlineEventTask = null;
        }

        if (offlineEnableTask != null) {
            offlineEnableTask.cancel();
            offlineEnableTask = null;
        }
    }
}
