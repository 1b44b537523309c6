/*
 * Presenter for the device home list. It loads devices from the device provider PAGE_SIZE at a
 * time into devices, and showDevices rebuilds the shown rows from that list each time data or the
 * list mode changes. Every cloud request's callback stays in callbacks until it answers, so
 * release can cancel the ones still waiting. The list mode is kept in preferences: initData reads
 * it, so it should run before the first load. The sort state comes from the device count and
 * nomore. Live share runs through requestLiveShare, then openLiveShare or modifyLiveShareTime, and
 * ends in the share popup.
 */
package com.mm.android.devicemodule.devicemainpage.presenter;

import android.content.Context;
import android.os.Message;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.advertise.AdvertisePreferences;
import com.mm.android.devicemodule.devicemainpage.contract.DeviceMainPageContract;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListMode;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListSortState;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the account's devices from the cloud page by page and shows them as devices or as
 * channels; live share and the list's settings go through here too.
 */
public class DeviceMainPagePresenter<T extends DeviceMainPageContract.DisplayView> implements DeviceMainPageContract.Presenter {
    /**
     * Page length asked of the cloud. A page shorter than this means there are no more devices.
     */
    static final int PAGE_SIZE = 32;

    private final T view;
    /**
     * Loaded devices in shown order. Its size is the offset of the next page.
     */
    private final List<DHDevice> devices = new ArrayList<>();
    /**
     * Requests not yet answered. Each callback removes itself when its answer arrives.
     */
    private final List<MessageCallback> callbacks = new ArrayList<>();
    private ListMode listMode = ListMode.DEVICE;
    /**
     * Set after a short page. Until then sorting stays disabled.
     */
    private boolean nomore;

    public DeviceMainPagePresenter(T view) {
        this.view = view;
    }

    private Context context() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    @Override
    public void initData() {
        // The stored string must be a ListMode constant's name, since valueOf throws on any other
        // string. With nothing stored, DEVICE is used.
        listMode = ListMode.valueOf(PreferenceHelper.getInstance(context()).getString(DeviceMainPageHelper.listModeKey, ListMode.DEVICE.name()));
    }

    @Override
    public void release() {
        // The list is cleared afterwards, so a second release does not cancel the same callbacks
        // again.
        for (MessageCallback callback : callbacks) {
            callback.cancel();
        }
        callbacks.clear();
    }

    /**
     * Registers the callback so release can cancel it, and returns it so it can be passed straight
     * to the provider.
     */
    private MessageCallback track(MessageCallback callback) {
        callbacks.add(callback);
        return callback;
    }

    @Override
    public DHDevice getDevice(DataInfo item) {
        // Channel and accessory rows map to their device. Anything else is cast, so it must be a
        // DHDevice, and a null item comes back as null.
        if (item instanceof DHChannel) {
            return ((DHChannel) item).getDhDevice();
        } else if (item instanceof DHAp) {
            return ((DHAp) item).getDhDevice();
        }
        return (DHDevice) item;
    }

    /** A channel row's channel, or the only channel of a one-channel device. */
    @Override
    public DHChannel getChannel(DataInfo item) {
        if (item instanceof DHChannel) {
            return (DHChannel) item;
        }
        DHDevice device = getDevice(item);
        // For example, a device with one channel gives that channel. One with zero or two channels
        // gives null.
        return device != null && device.getChannels().size() == 1 ? device.getChannels().get(0) : null;
    }

    /** Takes the loaded devices again from the cache, in its order (another page may have sorted them). */
    @Override
    public void onPageVisible() {
        // Only a cache of the same size is taken. If a device was added or removed elsewhere, the
        // local list is kept until the next load.
        List<DHDevice> cached = UnifiedApi.getDeviceCacheManager().getDeviceList();
        if (cached.size() == devices.size()) {
            devices.clear();
            devices.addAll(cached);
        }
    }

    @Override
    public void refreshPageState() {
        // The cache order is synced first, so showDevices renders it.
        onPageVisible();
        showDevices();
    }

    @Override
    public void refreshDevices() {
        load(0);
    }

    @Override
    public void loadMoreDevices(boolean silent) {
        // The offset is the number already loaded. With 64 devices loaded, the next request starts
        // at 64.
        load(devices.size());
    }

    private void load(final int offset) {
        UnifiedApi.getDeviceProvider().loadDevices(offset, PAGE_SIZE, track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Removed first, so release never cancels a request that has already answered.
                callbacks.remove(this);
                // The refresh spinner stops whether or not the request succeeded.
                view.stopRefreshing();
                // A what of 1 means success in these callbacks. On failure the current list stays
                // as it was.
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_manager_load_failed);
                    return;
                }
                @SuppressWarnings("unchecked")
                List<DHDevice> page = (List<DHDevice>) msg.obj;
                // Offset 0 is a full refresh, so the old list is replaced. Any later page is
                // appended.
                if (offset == 0) {
                    devices.clear();
                }
                devices.addAll(page);
                // For example, a page of 32 leaves nomore false. A page of 10 sets it true. With
                // exactly 64 devices, the third page returns 0 and sets it true.
                nomore = page.size() < PAGE_SIZE;
                showDevices();
            }
        }));
    }

    /** Shows the loaded devices (device mode) or their channels (channel mode). */
    private void showDevices() {
        List<DataInfo> list = new ArrayList<>();
        boolean hasChannels = false;
        boolean multiChannel = false;
        for (DHDevice device : devices) {
            // Counted in either mode, so the view knows whether any channel exists at all.
            hasChannels |= !device.getChannels().isEmpty();
            multiChannel |= DeviceStateChecker.isMultiChannelDevice(device);
            // In channel mode, a device without channels still gets a row of its own.
            if (listMode == ListMode.CHANNEL && !device.getChannels().isEmpty()) {
                list.addAll(device.getChannels());
            } else {
                list.add(device);
            }
        }
        // The sort state is read after the list is rebuilt, from the same devices and nomore.
        view.refreshDeviceList(list, nomore, getSortState(), hasChannels);
        view.updateListMode(listMode, multiChannel);
    }

    @Override
    public void reloadDeviceList() {
        refreshDevices();
    }

    @Override
    public void updateDevice(String deviceId) {
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callbacks.remove(this);
                if (msg.what == 1) {
                    DHDevice device = (DHDevice) msg.obj;
                    // Every entry with the same id is replaced. If none matches, the list is
                    // unchanged but still shown again.
                    for (int i = 0; i < devices.size(); i++) {
                        if (devices.get(i).getDeviceId().equals(device.getDeviceId())) {
                            devices.set(i, device);
                        }
                    }
                    showDevices();
                }
            }
        }));
    }

    @Override
    public void switchListMode() {
        // The new mode is saved, so the next initData restores it.
        listMode = listMode == ListMode.DEVICE ? ListMode.CHANNEL : ListMode.DEVICE;
        PreferenceHelper.getInstance(context()).putString(DeviceMainPageHelper.listModeKey, listMode.name());
        showDevices();
    }

    /** Plays the online channels of the list, as many as the player shows at once. */
    @Override
    public void playAll() {
        List<DHChannel> channels = new ArrayList<>();
        for (DHDevice device : devices) {
            for (DHChannel channel : device.getChannels()) {
                // Channels are taken in list order, skipping offline ones. Once the cap is
                // reached, the loop keeps running but adds nothing.
                if (!DeviceStateChecker.isChannelOffline(channel) && channels.size() < DeviceMainPageHelper.MAX_DISPLAY_CHANNEL_COUNT) {
                    channels.add(channel);
                }
            }
        }
        if (channels.isEmpty()) {
            view.showToastInfo(R.string.device_no_online_channel);
        } else {
            DeviceMainPageHelper.playChannels(channels);
        }
    }

    @Override
    public void openMessageCenter() {
        // Opens the alarm message screen by its ARouter path.
        ARouter.getInstance().build("/MessageModule/activity/AlarmMessageActivity").navigation();
    }

    @Override
    public void confirmDisturb() {
        PreferenceHelper.getInstance(context()).putBoolean("device_disturb_confirmed", true);
    }

    @Override
    public void setDisturbNeverRemind(boolean neverRemind) {
        PreferenceHelper.getInstance(context()).putBoolean("device_disturb_never_remind", neverRemind);
    }

    @Override
    public boolean hasAdvertisement() {
        return new AdvertisePreferences().hasAdvertise();
    }

    @Override
    public String getAdvertisementUrl() {
        return new AdvertisePreferences().getAdvertiseUrl();
    }

    @Override
    public String getAdvertisementImageUrl() {
        return new AdvertisePreferences().getAdvertisePicUrl();
    }

    @Override
    public void closeAdvertisement(boolean isScroll) {
        PreferenceHelper.getInstance(context()).putBoolean("HOME_LIST_ADVERTISE_HAS", false);
    }

    /** The tip is the page's own; the list needs nothing more when it shows or hides. */
    @Override
    public void onRefreshTipChanged(boolean show, boolean animate) {
    }

    /** Asks the cloud whether the channel is shared live: then its menu, else the end-time prompt. */
    @Override
    public void requestLiveShare(boolean needEncry, final DHChannel channel) {
        UnifiedApi.getDeviceProvider().queryLiveShare(channel.getDeviceId(), channel.getChannelId(), track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callbacks.remove(this);
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_manager_load_failed);
                } else if ((Long) msg.obj > System.currentTimeMillis() / 1000) {
                    view.showShareMenu(channel);
                } else {
                    view.showLiveShareDeadline(channel);
                }
            }
        }));
    }

    @Override
    public void openLiveShare(DHChannel channel, long endTime) {
        // Opening a share and changing its end time send the same request.
        setLiveShare(channel, endTime);
    }

    @Override
    public void modifyLiveShareTime(DHChannel channel, long endTime) {
        setLiveShare(channel, endTime);
    }

    private void setLiveShare(final DHChannel channel, final long endTime) {
        UnifiedApi.getDeviceProvider().setLiveShare(channel.getDeviceId(), channel.getChannelId(), endTime, track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callbacks.remove(this);
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_live_share_failed);
                    return;
                }
                // On success, the end-time dialog closes and the popup shows the string the cloud
                // returned in msg.obj.
                view.dismissEndTimeDialog();
                view.showSharePopup(channel.getChannelName(), (String) msg.obj, endTime);
            }
        }));
    }

    @Override
    public void closeLiveShare(DHChannel channel) {
        UnifiedApi.getDeviceProvider().closeLiveShare(channel.getDeviceId(), channel.getChannelId(), track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callbacks.remove(this);
                // Only a toast follows, and the list is not reloaded.
                view.showToastInfo(msg.what == 1 ? R.string.device_live_share_closed : R.string.device_live_share_failed);
            }
        }));
    }

    /** The list's cards offer no camera switch (DeviceAdapter sends no CAMERA_ACTION). */
    @Override
    public void doCameraAction(String deviceId, String channelId, boolean connectStatus) {
    }

    /** An input accessory just paired can be linked to a camera. */
    @Override
    public boolean needShowLinkageTip(String deviceId, String apId) {
        DHAp ap = UnifiedApi.getDeviceCacheManager().getAp(deviceId, apId);
        // Only an accessory in the cache whose IoType is "in" (any case) gives true. An accessory
        // not in the cache gives false.
        return ap != null && DHAp.IoType.in.name().equalsIgnoreCase(ap.getIoType());
    }

    /** Sorting needs two devices or more, and the whole list loaded. */
    @Override
    public ListSortState getSortState() {
        // With zero or one device there is nothing to sort, so the control is hidden.
        if (devices.size() < 2) {
            return ListSortState.SORT_HIDE;
        }
        return nomore ? ListSortState.SORT_ENABLE : ListSortState.SORT_DISABLE;
    }

    @Override
    public List<DHDevice> getDeviceList() {
        // A new list, so callers cannot reorder or resize the presenter's own list.
        return new ArrayList<>(devices);
    }
}
