/*
 * Fetches a device's label on the caller's thread through DeviceCloud.call and maps the returned
 * data object onto DeviceLabelInfo with Gson.
 */
package com.mm.android.devicemodule.provider;

import com.google.gson.Gson;
import com.mm.android.mobilecommon.entity.DeviceLabelInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.device.DeviceNetService;

import org.json.JSONException;

/**
 * Device look-ups through the cloud, which keeps each bound device's label.
 */
public class DeviceNetServiceImpl implements DeviceNetService {
    @Override
    public DeviceLabelInfo getDeviceLabelInfo(String deviceId, int timeout) throws BusinessException {
        try {
            return new Gson().fromJson(DeviceCloud.call("device.label.DeviceLabel",
                    DeviceCloud.params("deviceId", deviceId)).toString(), DeviceLabelInfo.class);
        } catch (JSONException e) {
            // A JSON failure while building the parameters becomes the same BusinessException type
            // that call throws for API errors, with code -1.
            throw new BusinessException(-1, e.getMessage());
        }
    }
}
