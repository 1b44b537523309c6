/*
 * Presenter for a device's detail page. setDevice stores a DHDevice, builds its channel and
 * accessory groups and pushes them to the view. updateDevice and refreshData fetch the device
 * again and feed it back through setDevice. Most other methods read device, so setDevice or a
 * successful updateDevice must come first. The siren is a countdown: the cloud returns it and a
 * main-thread Handler lowers it once a second. Talk toggles through LCSDK_Talk and the talking
 * flag. The alarm switches use type 0 for the alarm and 3 for the large diagram.
 */
package com.mm.android.devicemodule.devicemainpage.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorreno.lcsdk.LCSDK_Talk;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.contract.DeviceDetailFragmentContract;
import com.mm.android.devicemodule.devicemainpage.contract.mid.DeviceMidView;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceChildGroup;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceDetailInfo;
import com.mm.android.devicemodule.base.helper.DeviceCapabilityUtils;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The device detail page's device from the cloud: its channels and accessories, the siren with
 * its countdown, talk, the alarm switches and deleting children.
 */
public class DeviceMidPresenterImpl<T extends DeviceMidView> implements DeviceDetailFragmentContract.Presenter {
    /**
     * Seconds asked for when the siren is switched on.
     */
    static final int SIREN_SECONDS = 10;

    private final T view;
    /**
     * Bound to the main looper, so ticks and the view updates they make run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DHDevice device;
    /**
     * Seconds left, as last returned by the cloud and then lowered each tick. Above 0 means the
     * siren is running.
     */
    private int sirenCountdown;
    private boolean talking;

    /**
     * Each tick lowers the count and reposts itself while it stays above 0. For example, 3 shows
     * 2, 1 and 0, and then stops. The final 0 is shown too.
     */
    private final Runnable sirenTick = new Runnable() {
        @Override
        public void run() {
            sirenCountdown--;
            view.setSirenCountdown(sirenCountdown);
            if (sirenCountdown > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public DeviceMidPresenterImpl(T view) {
        this.view = view;
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }

    @Override
    public void setDevice(DHDevice device) {
        // Stored before the groups are built, because child reads device.
        this.device = device;
        view.setDeviceName(device.getName());
        view.setControlsEnabled(!device.isOnline());
        view.updateNetworkStates();
        view.updateModeButton(device.getSceneMode());
        List<DeviceChildGroup> groups = new ArrayList<>();
        // The channel group is added only when the device has channels.
        if (!device.getChannels().isEmpty()) {
            List<DeviceDetailInfo> channels = new ArrayList<>();
            for (DHChannel channel : device.getChannels()) {
                DeviceDetailInfo info = child(DeviceMainPageHelper.ChildType.CHANNEL, channel.getChannelId(), channel.getChannelName(), channel.getStatus(), channel.isShared());
                info.setRemindStatus(channel.getRemindStatus());
                info.setWifi(channel.getWifiLinkEnable(), channel.getWifiIntensity());
                channels.add(info);
            }
            groups.add(group(DeviceMainPageHelper.ChildType.CHANNEL, channels));
        }
        // A gateway gets an accessory group even with no accessories, so its accessory section
        // still shows, empty.
        if (!device.getAps().isEmpty() || DeviceCapabilityUtils.isGatewayDevice(device)) {
            List<DeviceDetailInfo> aps = new ArrayList<>();
            for (DHAp ap : device.getAps()) {
                DeviceDetailInfo info = child(DeviceMainPageHelper.ChildType.AP, ap.getApId(), ap.getApName(), ap.getApStatus(), ap.isShared());
                info.setApInfo(ap);
                aps.add(info);
            }
            groups.add(group(DeviceMainPageHelper.ChildType.AP, aps));
        }
        view.showDetailItems(groups);
        view.expandAllGroups();
        view.onDataLoaded();
    }

    /**
     * A child is available only when the device is online and the child's status is not "offline"
     * in any case. For example, an online device with a child status of "Offline" gives false.
     */
    private DeviceDetailInfo child(DeviceMainPageHelper.ChildType type, String id, String name, String status, boolean shared) {
        DeviceDetailInfo info = new DeviceDetailInfo();
        info.setChildType(type);
        info.setId(id);
        info.setName(name);
        info.setDeviceId(device.getDeviceId());
        info.setStatus(status);
        info.setShared(shared);
        info.setAvailable(device.isOnline() && !"offline".equalsIgnoreCase(status));
        return info;
    }

    private static DeviceChildGroup group(DeviceMainPageHelper.ChildType type, List<DeviceDetailInfo> children) {
        DeviceChildGroup group = new DeviceChildGroup(type);
        group.setChildren(children);
        return group;
    }

    @Override
    public void updateDevice(String deviceId) {
        view.setProgressVisible(true);
        // The progress bar hides on both results. On success the whole page is rebuilt through
        // setDevice.
        UnifiedApi.getDeviceProvider().refreshDevice(deviceId, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                view.setProgressVisible(false);
                if (msg.what == 1) {
                    setDevice((DHDevice) msg.obj);
                } else {
                    view.showToastInfo(R.string.device_manager_load_failed);
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // Needs device already set, since its id is read here.
        updateDevice(device.getDeviceId());
    }

    @Override
    public boolean isCurrentDevice(String deviceId) {
        // Gives false while no device has been set.
        return device != null && device.getDeviceId().equals(deviceId);
    }

    @Override
    public boolean checkApPaired(String deviceId, String apId) {
        // An accessory counts as paired when the device cache holds it.
        return UnifiedApi.getDeviceCacheManager().getAp(deviceId, apId) != null;
    }

    @Override
    public void deleteItem(int position, String itemId, String deviceId, boolean force, DeviceMainPageHelper.ChildType childType) {
        // The child kind is sent as "ap" or "channel". A successful delete reloads the whole
        // device, so the list reflects it.
        UnifiedApi.getDeviceProvider().deleteChild(deviceId, childType == DeviceMainPageHelper.ChildType.AP ? "ap" : "channel",
                itemId, new MessageCallback() {
                    @Override
                    protected void handleBusiness(Message msg) {
                        if (msg.what == 1) {
                            refreshData();
                        } else {
                            view.showToastInfo(R.string.device_delete_failed);
                        }
                    }
                });
    }

    /** Silences the alarm: stops the siren. */
    @Override
    public void ignoreAlarmSound() {
        setSiren(0);
    }

    /** Only the owner turns alarm messages off. */
    @Override
    public boolean isAlarmSwitchAllowed() {
        return !device.isShare();
    }

    @Override
    public boolean isDeviceDisabled() {
        return !device.isOnline();
    }

    @Override
    public boolean isSirenRunning() {
        return sirenCountdown > 0;
    }

    @Override
    public void toggleSiren() {
        // A running siren is stopped by asking for 0 seconds. Otherwise SIREN_SECONDS is asked
        // for.
        setSiren(isSirenRunning() ? 0 : SIREN_SECONDS);
    }

    private void setSiren(int seconds) {
        UnifiedApi.getDeviceProvider().setSiren(device.getDeviceId(), seconds, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_siren_failed);
                    return;
                }
                // The pending tick is removed before the count is reset. Without this, two ticks
                // could run at once and the count would drop twice a second.
                handler.removeCallbacks(sirenTick);
                // The count comes from the cloud's reply, not from the seconds asked for. A reply
                // of 0 shows 0 and posts no tick.
                sirenCountdown = (Integer) msg.obj;
                view.setSirenCountdown(sirenCountdown);
                if (sirenCountdown > 0) {
                    handler.postDelayed(sirenTick, 1000);
                }
            }
        });
    }

    @Override
    public void updateSirenState() {
        // Shows the current count again without asking the cloud.
        view.setSirenCountdown(sirenCountdown);
    }

    @Override
    public void loadAlarmState(String id) {
        // The type number picks the view setter in loadSwitch and setSwitch: 0 for the alarm, 3
        // for the large diagram.
        loadSwitch("alarm", 0);
    }

    @Override
    public void setAlarmSwitch(boolean checked, String id) {
        setSwitch("alarm", checked, 0);
    }

    @Override
    public void loadLargeDiagramState(String id) {
        loadSwitch("largeDiagram", 3);
    }

    @Override
    public void setLargeDiagramSwitch(boolean checked, String id) {
        setSwitch("largeDiagram", checked, 3);
    }

    /** The device's switches are its first channel's. */
    private void loadSwitch(String kind, final int type) {
        view.setDetailLoading(type, true);
        // The switch is read on channel "0".
        UnifiedApi.getDeviceProvider().getAlarmSwitch(device.getDeviceId(), "0", kind, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // The loading mark is cleared before the result is shown or the failure is
                // reported.
                view.setDetailLoading(type, false);
                if (msg.what != 1) {
                    view.showDetailLoadFailed(type);
                } else if (type == 0) {
                    view.setDetailAlarmSwitch((Boolean) msg.obj);
                } else {
                    view.setDetailLargeDiagramSwitch((Boolean) msg.obj);
                }
            }
        });
    }

    private void setSwitch(String kind, final boolean checked, final int type) {
        // On success the view shows the value that was sent, and the reply's content is not read.
        // On failure only a toast shows.
        UnifiedApi.getDeviceProvider().setAlarmSwitch(device.getDeviceId(), "0", kind, checked, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    view.showToastInfo(R.string.device_manager_load_failed);
                } else if (type == 0) {
                    view.setDetailAlarmSwitch(checked);
                } else {
                    view.setDetailLargeDiagramSwitch(checked);
                }
            }
        });
    }

    /** Starts talking with the device's first channel, or stops. */
    @Override
    public void submitInput(String input) {
        // A second call while talking stops the talk.
        if (talking) {
            LCSDK_Talk.stopTalk();
            talking = false;
        } else {
            // Talk starts on channel 0. A returned "0" counts as success, and any other value
            // leaves talking false.
            talking = "0".equals(LCSDK_Talk.startDHTalk(device.getDeviceId(), 0, false, true));
            if (!talking) {
                view.showToastInfo(R.string.device_talk_failed);
            }
        }
        // The talk button's selection follows talking after either branch.
        view.setTalkSelected(talking);
    }
}
