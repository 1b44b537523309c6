/*
 * A lazily created singleton that only fetches and holds the shared device cache manager; it
 * offers no lookups of its own, and reset clears the instance so the next getInstance creates
 * another.
 */
package com.mm.android.logic.db;

import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

@Deprecated
public class ServiceDataManager {
  private static volatile ServiceDataManager instance;
  private DeviceCacheManager manager = UnifiedApi.getDeviceCacheManager();

  private ServiceDataManager() {
  }

  public static ServiceDataManager getInstance() {
    if (instance == null) {
      synchronized (ServiceDataManager.class) {
        if (instance == null)
          instance = new ServiceDataManager();
      }
    }
    return instance;
  }

  public void reset() {
    instance = null;
  }
}
