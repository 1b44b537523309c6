/*
 * Implements the device operations by wrapping each cloud call in a DeviceCloud task: the task
 * runs on a worker thread, builds the parameters, calls a "device.*" method and, on success,
 * mirrors the change into the shared DeviceCacheManagerImpl before the result goes back to the
 * callback. The cache update comes after call returns, so a call that throws leaves the cache as
 * it was. A few methods act only on the cache or on preferences and run on the caller's thread.
 * Stored passwords are read from the cache first, then from preferences.
 */
package com.mm.android.devicemodule.provider;

import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.p2pDevice.request.P2pDeviceRequest;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import android.os.Handler;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHIot;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.device.DeviceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device operations through the cloud's "device.*" methods; what they load goes into the cache.
 */
public class DeviceProviderImpl implements DeviceProvider {
    /**
     * Cache passed in by the caller. It is written from worker threads after successful calls, and
     * read and changed in place on the caller's thread by the synchronous methods.
     */
    private final DeviceCacheManagerImpl cache;

    public DeviceProviderImpl(DeviceCacheManagerImpl cache) {
        this.cache = cache;
    }

    /**
     * Loads one page of devices and IoT entries, sending offset and count as the limit. Only the
     * device list goes back to the callback, while both lists go into the cache for that offset.
     */
    @Override
    public void loadDevices(final int offset, final int count, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call("device.list.DeviceList",
                        new JSONObject().put("offset", offset).put("limit", count));
                List<DHDevice> devices = new ArrayList<>();
                // optJSONArray gives null when the key is absent, and the loop guard then yields
                // an empty list instead of failing; the IoT loop below works the same way.
                JSONArray list = data.optJSONArray("devices");
                for (int i = 0; list != null && i < list.length(); i++) {
                    // toDevice sets the channels and APs again so that they are linked back to
                    // their device.
                    devices.add(DeviceCloud.toDevice(list.getJSONObject(i)));
                }
                List<DHIot> iots = new ArrayList<>();
                JSONArray iotList = data.optJSONArray("iots");
                for (int i = 0; iotList != null && i < iotList.length(); i++) {
                    iots.add(new Gson().fromJson(iotList.getJSONObject(i).toString(), DHIot.class));
                }
                // The cache is filled only after both arrays have parsed. A JSONException on any
                // element aborts the page without touching the cache.
                cache.putDevices(offset, devices, iots);
                return devices;
            }
        });
    }

    /**
     * Fetches one device's full info and replaces its cache entry. The parsed device is also the
     * callback result.
     */
    @Override
    public void refreshDevice(final String deviceId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DHDevice device = DeviceCloud.toDevice(DeviceCloud.call("device.info.DeviceInfo",
                        DeviceCloud.params("deviceId", deviceId)));
                cache.putDevice(device);
                return device;
            }
        });
    }

    /**
     * Sends the whole ordered id list, then reorders the cache the same way. The reply carries
     * null.
     */
    @Override
    public void saveDeviceSort(final List<String> deviceIds, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.sort.SetDeviceSort", new JSONObject().put("deviceIds", new JSONArray(deviceIds)));
                cache.sort(deviceIds);
                return null;
            }
        });
    }

    /**
     * optLong gives 0 when the reply has no expire. That 0 is cached and returned like any value,
     * and it is the same value closeLiveShare stores.
     */
    @Override
    public void queryLiveShare(final String deviceId, final String channelId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                long expire = DeviceCloud.call("device.share.LiveShareInfo",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId)).optLong("expire");
                cache.putLiveShareExpire(deviceId, channelId, expire);
                return expire;
            }
        });
    }

    /**
     * Caches the requested endTime, not a value read back from the cloud. It answers the share
     * URL, or an empty string if the reply has none.
     */
    @Override
    public void setLiveShare(final String deviceId, final String channelId, final long endTime, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call("device.share.SetLiveShare",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId).put("expire", endTime));
                cache.putLiveShareExpire(deviceId, channelId, endTime);
                return data.optString("url");
            }
        });
    }

    @Override
    public void closeLiveShare(final String deviceId, final String channelId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.share.CloseLiveShare", DeviceCloud.params("deviceId", deviceId, "channelId", channelId));
                // Expire 0 marks the share as closed in the cache.
                cache.putLiveShareExpire(deviceId, channelId, 0);
                return null;
            }
        });
    }

    /**
     * Answers a Boolean, where a missing enable field reads as false. Nothing is cached.
     */
    @Override
    public void getAlarmSwitch(final String deviceId, final String channelId, final String kind, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                return DeviceCloud.call("device.alarm.GetAlarmSwitch",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId, "kind", kind)).optBoolean("enable");
            }
        });
    }

    /**
     * Answers the requested enable value once the call succeeds, without reading the reply.
     */
    @Override
    public void setAlarmSwitch(final String deviceId, final String channelId, final String kind, final boolean enable, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.alarm.SetAlarmSwitch",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId, "kind", kind).put("enable", enable));
                return enable;
            }
        });
    }

    /**
     * The cache is not touched, so a deleted child stays in the cached device until a refresh
     * replaces that device.
     */
    @Override
    public void deleteChild(final String deviceId, final String childType, final String childId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.child.DeleteChild", DeviceCloud.params("deviceId", deviceId, "childType", childType, "childId", childId));
                return null;
            }
        });
    }

    /**
     * Passes clearData through to the unbind call, then drops the device from the cache.
     */
    @Override
    public void deleteDevice(final String deviceId, final boolean clearData, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.manage.Unbind", DeviceCloud.params("deviceId", deviceId).put("clearData", clearData));
                cache.removeDevice(deviceId);
                return null;
            }
        });
    }

    @Override
    public void removeSharedDevice(final String deviceId, final String childId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject device = DeviceCloud.call("device.manage.RemoveShared", DeviceCloud.params("deviceId", deviceId, "childId", childId));
                // A reply that carries a deviceId is read as a device and replaces the cache
                // entry. Any other reply removes the device from the cache.
                if (device.has("deviceId")) {
                    cache.putDevice(DeviceCloud.toDevice(device));
                } else {
                    cache.removeDevice(deviceId);
                }
                return null;
            }
        });
    }

    /**
     * Answers the seconds the cloud reports back, not the requested seconds, or 0 if the reply has
     * none.
     */
    @Override
    public void setSiren(final String deviceId, final int seconds, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                return DeviceCloud.call("device.siren.SetSiren",
                        DeviceCloud.params("deviceId", deviceId).put("seconds", seconds)).optInt("seconds");
            }
        });
    }

    @Override
    public void setSceneMode(final String deviceId, final String mode, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.mode.SetSceneMode", DeviceCloud.params("deviceId", deviceId, "mode", mode));
                // The cached device object is changed in place. If the device is not cached, only
                // the cloud side changes.
                DHDevice device = cache.getDevice(deviceId);
                if (device != null) {
                    device.setSceneMode(mode);
                }
                return mode;
            }
        });
    }

    /**
     * Turns the reply's apIds array into a list of strings. A missing array gives an empty list.
     */
    @Override
    public void getSceneModeConfig(final String deviceId, final String mode, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONArray ids = DeviceCloud.call("device.mode.GetSceneModeConfig",
                        DeviceCloud.params("deviceId", deviceId, "mode", mode)).optJSONArray("apIds");
                List<String> apIds = new ArrayList<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    apIds.add(ids.getString(i));
                }
                return apIds;
            }
        });
    }

    /**
     * Sends the AP ids as a JSON array; nothing is cached and the reply carries null.
     */
    @Override
    public void setSceneModeConfig(final String deviceId, final String mode, final List<String> apIds, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.mode.SetSceneModeConfig",
                        DeviceCloud.params("deviceId", deviceId, "mode", mode).put("apIds", new JSONArray(apIds)));
                return null;
            }
        });
    }

    /**
     * Shows a toast, so the caller must be on a thread with a Looper, normally the main thread.
     */
    @Override
    public void onRebootSuccess(Context context) {
        Toast.makeText(context, R.string.device_manager_reboot_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Changes the cached channel in place with no cloud call. An unknown device or channel is
     * ignored.
     */
    @Override
    public void updateChannelStatus(String deviceId, String channelId, String storageStatus, String expireTime) {
        DHChannel channel = cache.getChannel(deviceId, channelId);
        if (channel != null) {
            channel.setStorageStrategyStatus(storageStatus);
            channel.setStorageStrategyExpireTime(expireTime);
        }
    }

    /** The device id and channel id of a channel key (DHChannel.getUuid()). */
    private static JSONObject channelParams(String channelUuid) throws JSONException {
        // split takes a regex, so '$' is escaped to split on the literal character. The first part
        // is the device id and the last part is the channel id, so "abc$0$3" gives deviceId "abc"
        // and channelId "3". A key with no '$' sends the same string as both ids.
        String[] parts = channelUuid.split("\\$");
        return DeviceCloud.params("deviceId", parts[0], "channelId", parts[parts.length - 1]);
    }

    @Override
    public void controlPtz(final String channelUuid, final PtzReqParams params, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // Sends the enum constant names as strings. A null operation, direction or
                // duration throws a NullPointerException on the worker, which is reported as a
                // failure with code -1.
                DeviceCloud.call("device.ptz.Control", channelParams(channelUuid).put("operation", params.getOperation().name())
                        .put("direction", params.getDirection().name()).put("duration", params.getDuration().name()));
                return null;
            }
        });
    }

    @Override
    public void setDeviceLinkage(final String deviceId, final String apId, final LinkageInfo linkageInfo, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // A null apId is sent as an empty string; the callback gets true once the call
                // succeeds.
                DeviceCloud.call("device.linkage.Set", DeviceCloud.params("deviceId", deviceId, "apId", apId == null ? "" : apId,
                        "linkDeviceId", linkageInfo.getLinkDeviceId(), "linkChannelId", linkageInfo.getLinkChannelId()));
                return true;
            }
        });
    }

    @Override
    public void setApLinkage(String apParentId, String apId, LinkageInfo linkageInfo, MessageCallback callback) {
        // AP linkage is the same cloud call, with the AP's parent device sent as deviceId.
        setDeviceLinkage(apParentId, apId, linkageInfo, callback);
    }

    @Override
    public void zoomPtz(final String channelUuid, final String direction, final double step, Handler callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // The step stays positive only when direction equals "small" and is negated
                // otherwise, null included. A step of 0.1 sends 0.1 for "small" and -0.1 for any
                // other direction. The answer is the zoom the cloud reports, or NaN if the reply
                // has none.
                return DeviceCloud.call("device.ptz.Zoom", channelParams(channelUuid)
                        .put("step", "small".equals(direction) ? step : -step)).optDouble("zoom");
            }
        });
    }

    @Override
    public void checkPtzAuthority(final P2pDeviceRequest request, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // Only the request's deviceId is sent, and a missing enable field reads as false.
                return DeviceCloud.call("device.ptz.Authority", DeviceCloud.params("deviceId", request.deviceId)).optBoolean("enable");
            }
        });
    }

    @Override
    public void queryChargeServices(final String deviceId, final String channelId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // Each element of services is mapped with Gson. A missing array gives an empty
                // list.
                JSONArray list = DeviceCloud.call("device.service.ChargeServices",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId)).optJSONArray("services");
                List<ChargeServiceDetailInfo> services = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    services.add(new Gson().fromJson(list.getJSONObject(i).toString(), ChargeServiceDetailInfo.class));
                }
                return services;
            }
        });
    }

    @Override
    public void wakeUpDevice(final String deviceId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // Answers null once the cloud accepts the wake-up; the cache is not touched.
                DeviceCloud.call("device.wake.WakeUp", DeviceCloud.params("deviceId", deviceId));
                return null;
            }
        });
    }

    @Override
    public void savePassword(String deviceId, String password, boolean remember) {
        // The password always goes into the cache for this session. Preferences keep it only when
        // remember is set; otherwise an empty string is stored there, which getPassword reads as
        // no password.
        cache.deviceExtra(deviceId).setPreviewEncryptPassword(password);
        PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext())
                .putString("device_password_" + deviceId, remember ? password : "");
    }

    @Override
    public void verifyPassword(final String deviceId, final String username, final String encryptedPassword, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                return DeviceCloud.call("device.password.Verify", DeviceCloud.params("deviceId", deviceId, "username", username,
                        "password", encryptedPassword)).optBoolean("valid");
            }
        });
    }

    @Override
    public String getPassword(String deviceId) {
        // A cached value wins, even an empty one. Only a null cached value falls back to
        // preferences, whose default is also empty.
        String password = cache.deviceExtra(deviceId).getPreviewEncryptPassword();
        if (password == null) {
            password = PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext())
                    .getString("device_password_" + deviceId, "");
        }
        // An empty value from either source is returned as null. Callers therefore see null both
        // when nothing was saved and when the password was not remembered.
        return password.isEmpty() ? null : password;
    }

    @Override
    public void updateDeviceStatus(String deviceId, String status) {
        // Updates the cached device in place with no cloud call; an uncached device is ignored.
        com.mm.android.mobilecommon.entity.device.DHDevice device = cache.getDevice(deviceId);
        if (device != null) {
            device.setStatus(status);
        }
    }

    @Override
    public void setIotProperties(final String deviceId, final String productId, final DHIot.Properties properties, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // Gson serializes the properties and the result is parsed again, so they go out as
                // a nested JSON object rather than a string.
                DeviceCloud.call("device.iot.SetProperties", DeviceCloud.params("deviceId", deviceId, "productId", productId)
                        .put("properties", new JSONObject(new Gson().toJson(properties))));
                // Every cached IoT entry with this deviceId gets the same properties object,
                // whatever its productId.
                for (DHIot iot : cache.getIotList()) {
                    if (iot.getDeviceId().equals(deviceId)) {
                        iot.setProperties(properties);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setEncryptMode(String deviceId, String mode) {
        // Cache only: the cached device's mode changes in place, and an uncached device is
        // ignored.
        com.mm.android.mobilecommon.entity.device.DHDevice device = cache.getDevice(deviceId);
        if (device != null) {
            device.setEncryptMode(mode);
        }
    }

    @Override
    public void setEncryptPassword(String deviceId, String password) {
        // Delegates to the cache with no cloud call.
        cache.setCloudEncryptPassword(deviceId, password);
    }
}
