/*
 * Reads and writes one ability switch through the cloud, either for a whole device or for one
 * channel. Both calls build their parameters with the shared params helper and run as tasks under
 * DeviceCloud.submit with the caller's callback.
 */
package com.mm.android.devicemodule.provider;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.device.DeviceAbilityService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The abilities' switches through the cloud's "device.ability.*" methods.
 */
public class DeviceAbilityServiceImpl implements DeviceAbilityService {
    private static JSONObject params(String deviceId, String channelId, String ability) throws JSONException {
        JSONObject params = DeviceCloud.params("deviceId", deviceId, "ability", ability);
        // A null channelId leaves that key out, which addresses the ability at device level.
        return channelId == null ? params : params.put("channelId", channelId);
    }

    @Override
    public void getAbilityStatus(final String deviceId, final String channelId, final String ability, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                // A response with no "enable" field reads as false.
                return DeviceCloud.call("device.ability.GetAbilityStatus", params(deviceId, channelId, ability)).optBoolean("enable");
            }
        });
    }

    @Override
    public void setAbilityStatus(final String deviceId, final String channelId, final String ability, final boolean enable,
                                 MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                DeviceCloud.call("device.ability.SetAbilityStatus", params(deviceId, channelId, ability).put("enable", enable));
                // Yields true once the call returns; a failure surfaces instead as the exception
                // thrown from call.
                return true;
            }
        });
    }
}
