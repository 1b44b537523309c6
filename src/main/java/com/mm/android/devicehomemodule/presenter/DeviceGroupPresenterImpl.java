/*
 * Keeps one group page of the device home in step with the device cache. refreshData and
 * updateDeviceList load from offset 0, loadMoreData from the end of the cached list, and each
 * successful load records whether the page came back short, rebuilds the rows through renderList
 * and may open a first-use guide. Rows, sort state and device list all come from getEntities, so
 * they follow the same group filter. groupId, pullRefresh and nomore are shared by these calls;
 * initGroup sets groupId, and an unset id means the whole account.
 */
package com.mm.android.devicehomemodule.presenter;

import android.content.Context;
import android.os.Message;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.constract.group.DeviceGroupPresenter;
import com.mm.android.devicehomemodule.constract.group.DeviceGroupView;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.devicehomemodule.helper.DeviceMainPageHelper;
import com.mm.android.devicehomemodule.helper.DeviceShopHelper;
import com.mm.android.devicehomemodule.p_home.item.DeviceEntity;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.devicemodule.devicemainpage.advertise.AdvertisePreferences;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.advertise.AdvertiseInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHGroupDeviceLite;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * One group's page of the device home: loads the account's devices from the cloud into the device
 * cache, a page at a time, and shows those the group holds (all of them, and the IoT products, on
 * the "all devices" page); the cards' switches and alarms go through the cloud too.
 */
public class DeviceGroupPresenterImpl<T extends DeviceGroupView> extends BasePresenter<T> implements DeviceGroupPresenter {
    /**
     * invalidId marks the "all devices" page: no group filter, IoT products shown, and guides and
     * the ad allowed.
     */
    private long groupId = DeviceDataModuleHelper.invalidId;
    /**
     * Set by the view before a pull-to-refresh, passed to showDeviceData, and cleared only after
     * the next successful load.
     */
    private boolean pullRefresh;
    /**
     * True when the last loaded page was shorter than a full page, meaning the cache holds the
     * whole list; sorting is enabled only then.
     */
    private boolean nomore;

    public DeviceGroupPresenterImpl(T view) {
        super(view);
    }

    /**
     * The application context from the app provider, used for preferences and strings.
     */
    private Context context() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    /** The view, while its page is shown. */
    private T view() {
        // viewRef can yield null, and an inactive view counts as gone too, so every callback that
        // checks this drops its result once the page is closed.
        T view = viewRef.get();
        return view != null && view.isViewActive() ? view : null;
    }

    @Override
    public void initGroup(long groupId) {
        // Sets the filter first; with a cached list the page renders at once, otherwise nothing
        // shows until a load finishes.
        this.groupId = groupId;
        if (!UnifiedApi.getDeviceCacheManager().isCacheEmpty()) {
            renderList();
        }
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    public void setPullRefresh(boolean pullRefresh) {
        this.pullRefresh = pullRefresh;
    }

    @Override
    public void refreshData() {
        load(0);
    }

    @Override
    public void loadMoreData() {
        // The next page starts after the devices already cached: with 20 cached, the request asks
        // from offset 20. The count is the whole account's cache, not the group's rows.
        load(UnifiedApi.getDeviceCacheManager().getDeviceList().size());
    }

    @Override
    public void updateDeviceList() {
        load(0);
    }

    private void load(final int offset) {
        // msg.what 1 means success, with the page's list in msg.obj; otherwise msg.obj holds a
        // BusinessException whose code picks the toast text.
        UnifiedApi.getDeviceProvider().loadDevices(offset, DeviceMainPageHelper.pageSize, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = view();
                if (view == null) {
                    return;
                }
                // A failed load still calls finishRefresh, so the view leaves its refreshing
                // state.
                if (msg.what != 1) {
                    view.finishRefresh();
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                    return;
                }
                // A short page means the end: with a page size of 20, a reply of 7 devices sets
                // nomore, while a reply of exactly 20 leaves it false even if nothing follows.
                nomore = ((List<?>) msg.obj).size() < DeviceMainPageHelper.pageSize;
                renderList();
                // Cleared after rendering, so only the render that follows a pull gets true;
                // renders between loads keep whatever the view set.
                pullRefresh = false;
                view.finishRefresh();
                showGuides(view);
            }
        });
    }

    /** The display settings guide once, then (for an account without groups) the group guide once. */
    private void showGuides(T view) {
        // Guides appear only on the "all devices" page and only when the account has devices.
        if (groupId != DeviceDataModuleHelper.invalidId || UnifiedApi.getDeviceCacheManager().getDeviceList().isEmpty()) {
            return;
        }
        long userId = UnifiedApi.getAccountProvider().getUserId();
        PreferenceHelper preferences = PreferenceHelper.getInstance(context());
        // Both flags are stored per user id and default to true; the display settings guide wins,
        // and the group guide is considered only while that flag is false.
        if (preferences.getBoolean("SP_KEY_IS_SHOW_DEVICE_DISPLAY_SETTINGS_GUILD_" + userId, true)) {
            view.openDeviceDisplaySettings();
        } else if (UnifiedApi.getDeviceGroupProvider().getDeviceGroups().isEmpty()
                && preferences.getBoolean("SP_KEY_IS_SHOW_GROUP_SETTINGS_GUILD_" + userId, true)) {
            view.showGroupSettingsGuide();
        }
    }

    @Override
    public void refreshDevice(String deviceId) {
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Only a success re-renders; a failure is dropped silently.
                if (msg.what == 1 && view() != null) {
                    renderList();
                }
            }
        });
    }

    @Override
    public void renderList() {
        T view = view();
        if (view == null) {
            return;
        }
        List<DeviceEntity> entities = getEntities();
        // IoT products belong only to the "all devices" page; a group page passes an empty list.
        List<DHIot> iots = groupId == DeviceDataModuleHelper.invalidId ? UnifiedApi.getDeviceCacheManager().getIotList() : new ArrayList<DHIot>();
        // The empty tip learns whether this is the "all devices" page, and showDeviceData is still
        // called after it with the empty lists.
        if (entities.isEmpty() && iots.isEmpty()) {
            view.showEmptyTip(groupId == DeviceDataModuleHelper.invalidId);
        }
        // Passes no ads from here, the current pullRefresh flag and the sort state computed from
        // the same filter as the rows.
        view.showDeviceData(entities, iots, pullRefresh, false, getSortState(), !DeviceShopHelper.isShopHidden(),
                new ArrayList<AdvertiseInfo>());
    }

    /** The group's devices in the cache's order, each with the channels and accessories the group holds. */
    private List<DeviceEntity> getEntities() {
        List<DeviceEntity> entities = new ArrayList<>();
        // null stands for no filter: every cached device with all its channels and accessories.
        List<DHGroupDeviceLite> members = groupId == DeviceDataModuleHelper.invalidId ? null
                : UnifiedApi.getDeviceGroupProvider().getGroupDevices(groupId);
        for (DHDevice device : UnifiedApi.getDeviceCacheManager().getDeviceList()) {
            if (members == null) {
                entities.add(new DeviceEntity(device, device.getChannels(), device.getAps()));
                continue;
            }
            // A device is kept only where a member entry names it, and each matching entry adds
            // one entity, so the order follows the cache, not the group.
            for (DHGroupDeviceLite member : members) {
                if (member.getDeviceId().equals(device.getDeviceId())) {
                    // Channels and accessories keep the device's order but only those whose ids
                    // the member lists; a member with none of them still yields an entity with
                    // empty lists.
                    List<DHChannel> channels = new ArrayList<>();
                    for (DHChannel channel : device.getChannels()) {
                        if (member.getChannelIdList().contains(channel.getChannelId())) {
                            channels.add(channel);
                        }
                    }
                    List<DHAp> aps = new ArrayList<>();
                    for (DHAp ap : device.getAps()) {
                        if (member.getApIdList().contains(ap.getApId())) {
                            aps.add(ap);
                        }
                    }
                    entities.add(new DeviceEntity(device, channels, aps));
                }
            }
        }
        return entities;
    }

    @Override
    public int getDeviceMode() {
        // The key is DEVICE_MODE_KEY, an underscore and the user id, so each account keeps its own
        // mode; large mode when nothing is stored.
        return PreferenceHelper.getInstance(context()).getInt(DeviceHomeHelper.DEVICE_MODE_KEY + "_"
                + UnifiedApi.getAccountProvider().getUserId(), DeviceMode.LARGE_DEVICE.getDeviceModeType());
    }

    /** Only the domestic edition shows the ad on the "all devices" page. */
    @Override
    public boolean isAdvertiseRequired(long groupId) {
        // Decides by the parameter, not the field, so a caller can ask about any group id.
        return groupId == DeviceDataModuleHelper.invalidId && !DeviceCapabilityUtils.isOverseas()
                && new AdvertisePreferences().hasAdvertise();
    }

    /** Devices can be added unless the app runs in local (LAN) mode. */
    @Override
    public boolean isAddEnabled() {
        return UnifiedApi.getAppProvider().getAppType() != 1;
    }

    @Override
    public boolean hasDevices() {
        // Counts the whole account's cache, so a group page with no rows can still return true.
        return !UnifiedApi.getDeviceCacheManager().getDeviceList().isEmpty();
    }

    /** Sorting needs two devices or more, and the whole list loaded. */
    @Override
    public DeviceDataModuleHelper.ListSortState getSortState() {
        // Counts the group's devices through getEntities: one device hides sorting; five with the
        // last page full give SORT_DISABLE, five with nomore set give SORT_ENABLE.
        if (getDeviceList().size() < 2) {
            return DeviceDataModuleHelper.ListSortState.SORT_HIDE;
        }
        return nomore ? DeviceDataModuleHelper.ListSortState.SORT_ENABLE : DeviceDataModuleHelper.ListSortState.SORT_DISABLE;
    }

    @Override
    public List<DHDevice> getDeviceList() {
        List<DHDevice> devices = new ArrayList<>();
        // Rebuilt from getEntities on each call, so it matches the rows of the current filter.
        for (DeviceEntity entity : getEntities()) {
            devices.add(entity.getDevice());
        }
        return devices;
    }

    @Override
    public DHChannel getDefaultChannel(DHDevice device) {
        // The first channel in the device's order, or null for a device without channels.
        return device.getChannels().isEmpty() ? null : device.getChannels().get(0);
    }

    /** Turns the channel's camera cover on or off; the card shows the new state once the cloud took it. */
    @Override
    public void switchCamera(final String deviceId, final String channelId, final boolean isOpen) {
        // Sets the closeCamera ability of the channel, with isOpen sent as its value.
        UnifiedApi.getDeviceAbilityService().setAbilityStatus(deviceId, channelId, DHDevice.AbilitysSwitch.closeCamera.name(), isOpen,
                new MessageCallback() {
                    @Override
                    protected void handleBusiness(Message msg) {
                        T view = view();
                        if (view == null) {
                            return;
                        }
                        // Any failure shows the generic load-failed string instead of the error
                        // code.
                        if (msg.what != 1) {
                            view.showToastInfo(R.string.device_manager_load_failed);
                            return;
                        }
                        // The cache changes only after success, so the card keeps its old state on
                        // failure; a channel no longer cached is skipped, but the list still
                        // re-renders.
                        DHChannel channel = UnifiedApi.getDeviceCacheManager().getChannel(deviceId, channelId);
                        if (channel != null) {
                            channel.setCameraStatus(isOpen ? DHChannel.CameraStatus.on.name() : DHChannel.CameraStatus.off.name());
                        }
                        renderList();
                    }
                });
    }

    @Override
    public void cancelAlarm(DHDevice device) {
        UnifiedApi.getAlarmProvider().cancelAlarm(device.getDeviceId(), new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = view();
                if (view != null) {
                    // Both outcomes toast; on failure msg.obj is a BusinessException.
                    view.showToastInfo(msg.what == 1 ? context().getString(R.string.home_alarm_cancelled)
                            : ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                }
            }
        });
    }

    /** Turns the product's switch (property 1001) the other way; the card waits meanwhile. */
    @Override
    public void setIotProperties(String deviceId, String productId, DHIot.Properties properties) {
        DHIot iot = null;
        // There is no break, so if ids repeat, the last match is used; an unknown id returns
        // without any request.
        for (DHIot one : UnifiedApi.getDeviceCacheManager().getIotList()) {
            if (one.getDeviceId().equals(deviceId)) {
                iot = one;
            }
        }
        if (iot == null) {
            return;
        }
        final DHIot waiting = iot;
        // The status from before waiting is kept so the callback can put it back whatever the
        // outcome.
        final String status = iot.getStatus();
        DHIot.Properties switched = new DHIot.Properties();
        // Sends the opposite of the given value: 1 sends 0, while 0 or null sends 1; only property
        // 1001 is set on the new object.
        switched.set_$1001(properties.get_$1001() != null && properties.get_$1001() == 1 ? 0 : 1);
        // The product shows as waiting at once, and this render happens before the request goes
        // out.
        waiting.setStatus("waiting");
        renderList();
        UnifiedApi.getDeviceProvider().setIotProperties(deviceId, productId, switched, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Restored before the view check, so the cached product never stays in waiting
                // even when the page is gone.
                waiting.setStatus(status);
                T view = view();
                if (view == null) {
                    return;
                }
                if (msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                }
                // Re-renders on failure too, which takes the card out of its waiting state.
                renderList();
            }
        });
    }
}
