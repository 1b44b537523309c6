package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.entity.DeviceLabelInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * Blocking device look-ups (call them off the main thread).
 */
public interface DeviceNetService {
    /** The device's label (serial number and security code), within timeout milliseconds. */
    DeviceLabelInfo getDeviceLabelInfo(String deviceId, int timeout) throws BusinessException;
}
