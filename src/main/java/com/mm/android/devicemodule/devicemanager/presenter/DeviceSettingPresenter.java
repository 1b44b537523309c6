/*
 * Backs a device settings page. parseArguments loads the device from the cache by the arguments'
 * device_id, and the other methods call the cloud or the device provider and pass results to the
 * view or the EventBus. Share counts go out as a ShareStateEvent, and a refresh replaces the
 * stored device. A deletion, a removal of a shared device, or a refresh that fails with code 3100
 * all end in onDeviceGone, which posts a list-changed event and closes the page. Subclasses can
 * reuse the protected fields and hooks and supply a channel id through getChannelId.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.AbilityContract;
import com.mm.android.devicemodule.devicemanager.contract.DeviceSettingContract;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.devicemodule.devicemanager.model.IDeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.share.DeviceShareInfo;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.DeviceShareEvent;
import com.mm.android.mobilecommon.eventbus.event.ShareStateEvent;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings page of a device (device_id of the page's arguments, from the device cache): its
 * share count, reload, and deleting the device or removing a device shared with the account.
 */
public class DeviceSettingPresenter<T extends AbilityContract.AbilityView> extends BasePresenter<T> implements DeviceSettingContract.Presenter {
    /**
     * Kept apart from device so it is still known when the cache has no entry.
     */
    protected String deviceId;
    protected DHDevice device;
    protected final IDeviceModel model = new DeviceModel();

    public DeviceSettingPresenter(T view) {
        super(view);
    }

    @Override
    public boolean parseArguments(Bundle arguments) {
        deviceId = arguments == null ? null : arguments.getString("device_id");
        // A missing argument passes a null id to the cache lookup, and the result decides the
        // return value.
        device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        return device != null;
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getChannelId() {
        // An empty id makes share queries and removals apply to the whole device; subclasses
        // return a real channel id.
        return "";
    }

    @Override
    public boolean isDeviceOffline() {
        // A device that is not known counts as offline.
        return device == null || device.isOffline();
    }

    @Override
    public void queryShareInfo() {
        model.getChannelShareInfo(deviceId, getChannelId(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                // Failed queries post no event, so the last shown count stays.
                if (msg.what == 1 && view != null) {
                    String count = ((DeviceShareInfo) msg.obj).getShareCount();
                    // A count of "0" posts empty text; a count of "3" posts the formatted string
                    // with 3 in it.
                    EventBus.getDefault().post(new ShareStateEvent(device, "0".equals(count) ? ""
                            : view.getContextInfo().getString(R.string.device_manager_shared_count, count)));
                }
            }
        });
    }

    @Override
    public void refreshDevice(String deviceId, String childId) {
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                // On success the fresh device replaces the stored one before the view hears of it.
                if (msg.what == 1) {
                    onDeviceRefreshed((DHDevice) msg.obj);
                } else if (msg.arg1 == 3100) {
                    // The device left the account (e.g. it was transferred).
                    onDeviceGone(null);
                }
            }
        });
    }

    protected void onDeviceRefreshed(DHDevice device) {
        this.device = device;
        // Only views that also implement DeviceSettingContract.View are told; the stored device is
        // replaced either way.
        if (viewRef.get() instanceof DeviceSettingContract.View) {
            ((DeviceSettingContract.View) viewRef.get()).onDeviceUpdated(device);
        }
    }

    @Override
    public boolean hasStorageService() {
        // True as soon as any channel reports the storage status "using"; an unknown device has no
        // channels and gives false.
        for (DHChannel channel : device == null ? new java.util.ArrayList<DHChannel>() : device.getChannels()) {
            if (DHChannel.StorageStatus.using.name().equals(channel.getStorageStrategyStatus())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getServiceStatus() {
        // Same scan as hasStorageService, but over the human strategy status.
        for (DHChannel channel : device == null ? new java.util.ArrayList<DHChannel>() : device.getChannels()) {
            if (DHChannel.HumanStrategyStatus.using.name().equals(channel.getHumanStrategyStatus())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void deleteDevice(boolean clearData) {
        // The progress dialog appears while removal builds the callback, which is before the
        // provider receives the request.
        UnifiedApi.getDeviceProvider().deleteDevice(deviceId, clearData, removal(R.string.device_manager_delete_success));
    }

    @Override
    public void removeSharedDevice() {
        UnifiedApi.getDeviceProvider().removeSharedDevice(deviceId, getChannelId(), removal(R.string.device_manager_remove_success));
    }

    /** The reply of a deletion: the device list reloads and the page closes, else the error shows. */
    protected MessageCallback removal(final int doneText) {
        // The dialog is shown here rather than in the callback, so every caller gets progress as
        // soon as it asks for a removal callback.
        final T page = viewRef.get();
        if (page != null) {
            page.showProgressDialog();
        }
        return new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null) {
                    return;
                }
                view.dismissProgressDialog();
                if (msg.what == 1) {
                    // Success closes the page through onDeviceGone with the given text as a toast.
                    onDeviceGone(view.getContextInfo().getString(doneText));
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(msg.arg1, view.getContextInfo()));
                }
            }
        };
    }

    protected void onDeviceGone(String tip) {
        // The list-changed event is posted even without a view, so the device list still reloads.
        EventBus.getDefault().post(new DeviceShareEvent(DeviceShareEvent.DEVICE_LIST_CHANGED));
        T view = viewRef.get();
        if (view != null) {
            // The 3100 refresh case passes null, so the page closes without a toast.
            if (!TextUtils.isEmpty(tip)) {
                view.showToastInfo(tip);
            }
            view.closePage();
        }
    }

    @Override
    public void destroy() {
        model.release();
    }
}
