package com.mm.android.devicemodule.provider;

import com.google.gson.Gson;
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
    private final DeviceCacheManagerImpl cache;

    public DeviceProviderImpl(DeviceCacheManagerImpl cache) {
        this.cache = cache;
    }

    @Override
    public void loadDevices(final int offset, final int count, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONObject data = DeviceCloud.call("device.list.DeviceList",
                        new JSONObject().put("offset", offset).put("limit", count));
                List<DHDevice> devices = new ArrayList<>();
                JSONArray list = data.optJSONArray("devices");
                for (int i = 0; list != null && i < list.length(); i++) {
                    devices.add(DeviceCloud.toDevice(list.getJSONObject(i)));
                }
                List<DHIot> iots = new ArrayList<>();
                JSONArray iotList = data.optJSONArray("iots");
                for (int i = 0; iotList != null && i < iotList.length(); i++) {
                    iots.add(new Gson().fromJson(iotList.getJSONObject(i).toString(), DHIot.class));
                }
                cache.putDevices(offset, devices, iots);
                return devices;
            }
        });
    }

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
                cache.putLiveShareExpire(deviceId, channelId, 0);
                return null;
            }
        });
    }

    @Override
    public void getAlarmSwitch(final String deviceId, final String channelId, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                return DeviceCloud.call("device.alarm.GetAlarmSwitch",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId)).optBoolean("enable");
            }
        });
    }

    @Override
    public void setAlarmSwitch(final String deviceId, final String channelId, final boolean enable, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.alarm.SetAlarmSwitch",
                        DeviceCloud.params("deviceId", deviceId, "channelId", channelId).put("enable", enable));
                return enable;
            }
        });
    }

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
                DHDevice device = cache.getDevice(deviceId);
                if (device != null) {
                    device.setSceneMode(mode);
                }
                return mode;
            }
        });
    }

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

    @Override
    public void updateChannelStatus(String deviceId, String channelId, String storageStatus, String expireTime) {
        DHChannel channel = cache.getChannel(deviceId, channelId);
        if (channel != null) {
            channel.setStorageStrategyStatus(storageStatus);
            channel.setStorageStrategyExpireTime(expireTime);
        }
    }
}
