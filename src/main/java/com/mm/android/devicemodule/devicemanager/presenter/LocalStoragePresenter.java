/*
 * Shows and changes a channel's local recording settings: the video storage switch, the normal
 * recording switch and the recorded stream type. dispatchIntentData runs first. It reads the
 * device and channel ids from the intent, finds the channel in the device cache, and uses the
 * channel's abilities to decide which rows are visible and which values to load. Switches are read
 * and written through the device ability service, and the stream type through the device model's
 * config calls. Every reply updates the view through the same small helpers. The deviceId, channel
 * and streamType fields are shared by all later calls, so those calls need dispatchIntentData to
 * have run and found the channel.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.LocalStorageContract;
import com.mm.android.devicemodule.devicemanager.helper.InterfaceConstant;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.devicemodule.devicemanager.p_localstorage.LocalStoragePeriodListActivity;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The local recording plan of a channel: the video storage switch (LocalStorageEnable ability, of
 * the device), the normal recording switch (LocalRecord or ChnLocalStorage ability; of the channel
 * on a multi-channel device with ChnLocalStorage) and the recorded stream, kept by the device as
 * "recordStreamType".
 */
public class LocalStoragePresenter<T extends LocalStorageContract.View> extends BasePresenter<T> implements LocalStorageContract.Presenter {
    /**
     * Config key used both to read the recorded stream and to write it back.
     */
    private static final String STREAM_TYPE = "recordStreamType";
    private final IDeviceModel model = new DeviceModel();
    /**
     * Names of every RecordStreamType constant, in declaration order. The dialog's selected
     * position is an index into this list.
     */
    private final List<String> streamTypes = new ArrayList<>();
    private DHChannel channel;
    private String deviceId;
    /**
     * Last stream type the device reported or accepted. It stays null until the read succeeds and
     * is used to preselect the dialog.
     */
    private String streamType;

    public LocalStoragePresenter(T view) {
        super(view);
        // The order of values() fixes the mapping between dialog positions and type names.
        for (InterfaceConstant.RecordStreamType type : InterfaceConstant.RecordStreamType.values()) {
            streamTypes.add(type.name());
        }
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        deviceId = intent.getStringExtra("device_id");
        // When the channel is not cached, nothing is shown or loaded and the page keeps its
        // default item visibility.
        channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, intent.getStringExtra("channel_id"));
        if (channel == null) {
            return;
        }
        boolean videoStorage = channel.hasAbilityInDevice("LocalStorageEnable");
        // Either ability is enough to show the normal switch. The stream type row is tied to the
        // same flag.
        boolean normalStorage = channel.hasAbilityInDevice("LocalRecord") || channel.hasAbilityInDevice("ChnLocalStorage");
        viewRef.get().setVideoStorageVisible(videoStorage);
        viewRef.get().setNormalStorageVisible(normalStorage);
        viewRef.get().setStreamTypeVisible(normalStorage);
        if (videoStorage) {
            loadSwitch(DHDevice.AbilitysSwitch.localStorageEnable.name(), null);
        }
        if (normalStorage) {
            // A channel id is passed only when isChannelRecord holds; null asks for the
            // device-level switch. Example: ChnLocalStorage on a 4-channel device sends the
            // channel id, while on a 1-channel device it sends null.
            loadSwitch(DHDevice.AbilitysSwitch.localRecord.name(), isChannelRecord() ? channel.getChannelId() : null);
            loadStreamType();
        }
    }

    /** The normal recording switch belongs to the channel (same rule as the page's switch tap). */
    private boolean isChannelRecord() {
        return channel.hasAbilityInDevice("ChnLocalStorage") && channel.getDhDevice() != null && channel.getDhDevice().getChannelNum() > 1;
    }

    /**
     * A null channelId reads the ability at device level.
     */
    private void loadSwitch(final String ability, String channelId) {
        UnifiedApi.getDeviceAbilityService().getAbilityStatus(deviceId, channelId, ability, new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                // onStart and onFinish bracket the request with a loading state for the row named
                // by ability.
                viewRef.get().updateAbilitySwitch(ability, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().updateAbilitySwitch(ability, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                // what == 1 means success, with the Boolean state in obj.
                if (msg.what == 1) {
                    showSwitch(ability, (Boolean) msg.obj);
                } else {
                    // Any failed read resets the storage items and shows the failure text,
                    // whichever of the two switches failed.
                    viewRef.get().resetStorageItems();
                    viewRef.get().setNoArrowName(R.string.device_manager_get_failed);
                }
            }
        });
    }

    private void showSwitch(String ability, boolean enable) {
        // Any ability other than localStorageEnable is treated as the recording switch.
        if (DHDevice.AbilitysSwitch.localStorageEnable.name().equals(ability)) {
            viewRef.get().setVideoStorageSwitchChecked(enable);
        } else {
            viewRef.get().setRecordSwitchChecked(enable);
        }
    }

    private void loadStreamType() {
        model.getDeviceConfig(deviceId, STREAM_TYPE, new TimedTaskHandler<T>(viewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                // The loading state is cleared on both outcomes. The row becomes clickable only
                // after a successful read, so the dialog cannot open before a type is known.
                viewRef.get().setStreamTypeLoading(false);
                if (msg.what == 1) {
                    showStreamType(String.valueOf(msg.obj));
                    viewRef.get().setStreamTypeClickable(true);
                } else {
                    viewRef.get().setStreamTypeName(viewRef.get().getContextInfo().getString(R.string.device_manager_get_failed));
                }
            }
        });
    }

    /**
     * Only extra1, compared case-insensitively, is named sub stream; any other value, including
     * "null" from a missing obj, shows main stream.
     */
    private void showStreamType(String type) {
        streamType = type;
        viewRef.get().setStreamTypeName(viewRef.get().getContextInfo().getString(InterfaceConstant.RecordStreamType.extra1.name()
                .equalsIgnoreCase(type) ? R.string.device_manager_sub_stream : R.string.device_manager_main_stream));
    }

    @Override
    public DHChannel getChannel() {
        return channel;
    }

    @Override
    public void setAbilitySwitch(String ability, boolean enable) {
        // A null channel id writes the device-level ability.
        setSwitch(ability, null, enable);
    }

    @Override
    public void setChannelAbilitySwitch(String ability, boolean enable) {
        // Needs channel to be non-null, so dispatchIntentData must have found it.
        setSwitch(ability, channel.getChannelId(), enable);
    }

    private void setSwitch(final String ability, String channelId, final boolean enable) {
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(deviceId, channelId, ability, enable, new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                viewRef.get().updateAbilitySwitch(ability, true);
            }

            @Override
            protected void onFinish() {
                viewRef.get().updateAbilitySwitch(ability, false);
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    // On success the view is set to the requested state. On failure only the error
                    // from arg1 is shown and the presenter does not touch the switch.
                    showSwitch(ability, enable);
                } else {
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, viewRef.get().getContextInfo()));
                }
            }
        });
    }

    @Override
    public List<String> getStreamTypes() {
        return streamTypes;
    }

    @Override
    public void onStreamTypeClick() {
        // indexOf returns -1 when streamType is null or not an exact name in the list, and
        // Math.max turns that into 0, the first type.
        viewRef.get().showStreamTypeDialog(Math.max(0, streamTypes.indexOf(streamType)));
    }

    @Override
    public void setStreamType(int index) {
        // The index must lie within streamTypes.
        final String type = streamTypes.get(index);
        viewRef.get().showProgressDialog();
        model.setDeviceConfig(deviceId, STREAM_TYPE, type, new TimedTaskHandler<T>(viewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                viewRef.get().dismissProgressDialog();
                // Both dialogs close whatever the result. Only on success is the new type stored
                // and shown.
                viewRef.get().dismissStreamTypeDialog();
                if (msg.what == 1) {
                    showStreamType(type);
                } else {
                    viewRef.get().showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, viewRef.get().getContextInfo()));
                }
            }
        });
    }

    @Override
    public void goToTimeSchedule() {
        // The view's context must be an Activity.
        LocalStoragePeriodListActivity.start((Activity) viewRef.get().getContextInfo(), deviceId, channel.getChannelId(), false);
    }

    @Override
    public void destroy() {
        model.release();
    }
}
