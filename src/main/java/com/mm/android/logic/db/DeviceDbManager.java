/*
 * Looks up a single device in the shared device cache manager and converts it into a Device with
 * ChannelInfoMapper. The singleton is created lazily under a double-checked lock, and reset drops
 * it so the next getInstance builds a new one.
 */
package com.mm.android.logic.db;

import com.mm.android.logic.util.ChannelInfoMapper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

public class DeviceDbManager {
  private static volatile DeviceDbManager instance;
  private DeviceCacheManager manager = UnifiedApi.getDeviceCacheManager();

  public static DeviceDbManager getInstance() {
    if (instance == null) {
      synchronized (DeviceDbManager.class) {
        if (instance == null)
          instance = new DeviceDbManager();
      }
    }
    return instance;
  }

  public Device getDevice(String deviceId) {
    return ChannelInfoMapper.toDevice(this.manager.getDevice(deviceId));
  }

  public void reset() {
    instance = null;
  }
}
