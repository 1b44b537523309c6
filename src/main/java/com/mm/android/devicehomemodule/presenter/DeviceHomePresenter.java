/*
 * Backs the device home page. It loads the group list with an "all devices" entry put first, and
 * the alarm-message push switch. It keeps the chosen group id and the switch state, and turns that
 * switch on or off in the cloud. The constructor registers on the EventBus, which delivers
 * display-mode changes read back from preferences keyed by user id. Each cloud request's callback
 * goes through track so that release can cancel it, and each callback takes itself off that list
 * when it runs. playAll and checkLinkage read the device cache directly.
 */
package com.mm.android.devicehomemodule.presenter;

import android.content.Context;
import android.os.Message;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.DeviceMode;
import com.mm.android.devicehomemodule.constract.HomeGroupManager;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.entity.device.DHGroupDeviceLite;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.ApPairEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.telberen.client.api.user.switches.GetEnable;
import com.telberen.client.api.user.switches.SetEnable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device home page: the account's groups (with "all devices" first), the current group, the
 * alarm-message switch (the account's "MessagePush" switch in the cloud) and the display mode that
 * the display settings page stores.
 */
public class DeviceHomePresenter<T extends HomeGroupManager.HomeView> extends BasePresenter<T> implements HomeGroupManager.HomePresenter {
    /**
     * Name of the push switch in the cloud, used both to pick it out of the read reply and to set
     * it.
     */
    static final String MESSAGE_SWITCH = "MessagePush";
    /**
     * The user id is appended in neverRemindKey, so each account keeps its own "don't ask again"
     * choice.
     */
    private static final String NEVER_REMIND_KEY = "home_disturb_never_remind_";

    /**
     * Starts at invalidId, the same id getGroups gives the "all devices" entry.
     */
    private long currentGroupId = DeviceDataModuleHelper.invalidId;
    /**
     * Starts true until the switch reply or a successful switchMessage sets it;
     * onMessageSwitchClicked uses it to decide between asking first and switching directly.
     */
    private boolean messageOpen = true;
    /**
     * Callbacks still waiting for a reply; release cancels whatever is left here.
     */
    private final List<MessageCallback> callbacks = new ArrayList<>();

    public DeviceHomePresenter(T view) {
        super(view);
        // Needed for onMessageEvent to receive mode changes; release unregisters, and until then
        // the bus keeps a reference to this presenter.
        EventBus.getDefault().register(this);
    }

    private Context context() {
        return UnifiedApi.getAppProvider().getAppContext();
    }

    /**
     * Records the callback before it is handed to a request and returns it, so a request call can
     * wrap it inline.
     */
    private MessageCallback track(MessageCallback callback) {
        callbacks.add(callback);
        return callback;
    }

    /** The display settings page stored another mode. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApPairEvent event) {
        T view = viewRef.get();
        if (ApPairEvent.DEVICE_MODE_CHANGED.equals(event.getCode()) && view != null) {
            // The mode key is DEVICE_MODE_KEY + "_" + user id, and LARGE_DEVICE is the default
            // when nothing is stored.
            int type = PreferenceHelper.getInstance(context()).getInt(DeviceHomeHelper.DEVICE_MODE_KEY + "_"
                    + UnifiedApi.getAccountProvider().getUserId(), DeviceMode.LARGE_DEVICE.getDeviceModeType());
            // Any stored value other than the small mode's type, including unknown ones, maps to
            // LARGE_DEVICE.
            view.onDeviceModeChanged(type == DeviceMode.SMALL_DEVICE.getDeviceModeType() ? DeviceMode.SMALL_DEVICE : DeviceMode.LARGE_DEVICE);
        }
    }

    @Override
    public void loadData() {
        // The groups request and the switch request run independently, and their replies can
        // arrive in either order.
        UnifiedApi.getDeviceGroupProvider().loadGroups(track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // Removed first, even when the view is gone, so release never cancels a callback
                // that has already run.
                callbacks.remove(this);
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                // A what of 1 means success, and the list is rebuilt from the provider's groups by
                // getGroups; any other value shows the error view.
                if (msg.what == 1) {
                    view.showGroups(getGroups());
                } else {
                    view.showErrorView();
                }
            }
        }));
        UnifiedApi.getPushModule().getSwitchEnable(MESSAGE_SWITCH, track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callbacks.remove(this);
                T view = viewRef.get();
                // This reply needs only a non-null view; it does not check isViewActive.
                if (msg.what != 1 || view == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<GetEnable.ResponseData.SwitchesElement> switches = (List<GetEnable.ResponseData.SwitchesElement>) msg.obj;
                // Only the MessagePush element changes messageOpen. If none matches, the previous
                // value is kept and still shown; if several match, the last one wins.
                for (GetEnable.ResponseData.SwitchesElement element : switches) {
                    if (MESSAGE_SWITCH.equals(element.userSwitch)) {
                        // Any value other than "on", including null, counts as off.
                        messageOpen = "on".equals(element.enable);
                    }
                }
                view.updateMessageStatus(messageOpen, true);
            }
        }));
    }

    /** "all devices" (invalidId) and then the loaded groups. */
    private List<DHGroup> getGroups() {
        // The "all" entry is inserted at index 0 of the list the provider returns, so the real
        // groups shift down by one position.
        List<DHGroup> groups = UnifiedApi.getDeviceGroupProvider().getDeviceGroups();
        DHGroup all = new DHGroup();
        // invalidId marks the entry as all devices; playAll treats this id as no group filter.
        all.setGroupId(DeviceDataModuleHelper.invalidId);
        all.setGroupName(context().getString(R.string.play_module_event_type_all));
        groups.add(0, all);
        return groups;
    }

    @Override
    public void refreshAll() {
        // Reloads groups and the switch, then asks device lists on the bus to reload.
        loadData();
        refreshDevices();
    }

    @Override
    public void refreshDevices() {
        // Only posts REFRESH_ACTION; whichever subscriber handles that event does the reload.
        EventBus.getDefault().post(new ApPairEvent(ApPairEvent.REFRESH_ACTION));
    }

    @Override
    public long getCurrentGroupId() {
        return currentGroupId;
    }

    @Override
    public void setCurrentGroupId(long groupId) {
        currentGroupId = groupId;
    }

    @Override
    public String getCurrentDeviceId() {
        return null;
    }

    /** An input accessory just paired can be linked to a camera. */
    @Override
    public boolean checkLinkage(String deviceId, String apId) {
        // Linkable only when the accessory is in the cache and its IO type equals "in", ignoring
        // case; an accessory missing from the cache gives false.
        DHAp ap = UnifiedApi.getDeviceCacheManager().getAp(deviceId, apId);
        return ap != null && DHAp.IoType.in.name().equalsIgnoreCase(ap.getIoType());
    }

    /** Turning alarm messages off is asked first, unless the user said not to ask again. */
    @Override
    public void onMessageSwitchClicked() {
        // Cases: switch open and not opted out shows the dialog, and closeDisturbTip then turns
        // push off; open and opted out turns it off directly; closed turns it on without asking.
        if (messageOpen && !PreferenceHelper.getInstance(context()).getBoolean(neverRemindKey(), false)) {
            T view = viewRef.get();
            if (view != null) {
                view.showDisturbDialog();
            }
        } else {
            switchMessage(!messageOpen);
        }
    }

    private String neverRemindKey() {
        return NEVER_REMIND_KEY + UnifiedApi.getAccountProvider().getUserId();
    }

    @Override
    public void setDisturb(boolean neverRemind) {
        // Only stores the choice; it changes nothing on the switch.
        PreferenceHelper.getInstance(context()).putBoolean(neverRemindKey(), neverRemind);
    }

    @Override
    public void closeDisturbTip() {
        // Used when the user confirms the disturb dialog, so push is turned off.
        switchMessage(false);
    }

    /**
     * Sends a one-element list setting MessagePush to "on" or "off". messageOpen changes only on
     * success, so a failed request leaves the old state and shows the error text for the
     * BusinessException's code.
     */
    private void switchMessage(final boolean open) {
        T view = viewRef.get();
        if (view != null) {
            view.setLoading(true);
        }
        SetEnable.RequestData.SwitchesElement element = new SetEnable.RequestData.SwitchesElement();
        element.userSwitch = MESSAGE_SWITCH;
        element.enable = open ? "on" : "off";
        UnifiedApi.getPushModule().setSwitchEnable(Collections.singletonList(element), track(new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                callbacks.remove(this);
                T view = viewRef.get();
                // When the view is gone, the loading state is left on and messageOpen is not
                // updated, even after a successful reply.
                if (view == null || !view.isViewActive()) {
                    return;
                }
                view.setLoading(false);
                if (msg.what == 1) {
                    messageOpen = open;
                    view.updateMessageStatus(open, true);
                } else {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                }
            }
        }));
    }

    /** The group's online channels, as many as the player shows at once. */
    @Override
    public void playAll(DHGroup group) {
        // Gathers online channels across all cached devices in cache order, optionally filtered to
        // the group's members.
        List<DHChannel> channels = new ArrayList<>();
        // A null group or the invalidId entry gives members == null, which isMember treats as
        // "every channel".
        List<DHGroupDeviceLite> members = group == null || group.getGroupId() == DeviceDataModuleHelper.invalidId
                ? null : UnifiedApi.getDeviceGroupProvider().getGroupDevices(group.getGroupId());
        for (DHDevice device : UnifiedApi.getDeviceCacheManager().getDeviceList()) {
            for (DHChannel channel : device.getChannels()) {
                // Once the cap is reached, later channels are skipped while the loops keep
                // running. With a cap of 4 and six matching online channels, the first four in
                // device and channel order are played.
                if (!DeviceStateChecker.isChannelOffline(channel) && isMember(members, channel)
                        && channels.size() < DeviceMainPageHelper.MAX_DISPLAY_CHANNEL_COUNT) {
                    channels.add(channel);
                }
            }
        }
        // With no online channel in the group, a toast is shown instead of opening the player.
        if (!channels.isEmpty()) {
            DeviceMainPageHelper.playChannels(channels);
        } else if (viewRef.get() != null) {
            viewRef.get().showToastInfo(R.string.device_no_online_channel);
        }
    }

    /**
     * A channel belongs when some member has the same device id and lists its channel id. A null
     * list accepts everything, while an empty list accepts nothing.
     */
    private static boolean isMember(List<DHGroupDeviceLite> members, DHChannel channel) {
        if (members == null) {
            return true;
        }
        for (DHGroupDeviceLite member : members) {
            if (member.getDeviceId().equals(channel.getDeviceId()) && member.getChannelIdList().contains(channel.getChannelId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        // Cancels every request still pending, then empties the list so the callbacks are not
        // kept.
        for (MessageCallback callback : callbacks) {
            callback.cancel();
        }
        callbacks.clear();
        EventBus.getDefault().unregister(this);
    }
}
