/*
 * Serves channel lookups and updates by delegating to the shared device cache manager and
 * converting each DHChannel it returns into a Channel through ChannelInfoMapper. The instance is a
 * lazily created singleton, and the channel index is turned into its decimal string before each
 * cache call.
 */
package com.mm.android.logic.db;

import com.mm.android.logic.util.ChannelInfoMapper;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.unifiedapimodule.device.DeviceCacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelDbManager {
  /**
   * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
   */
  private static volatile ChannelDbManager instance;
  private DeviceCacheManager manager = UnifiedApi.getDeviceCacheManager();

  private ChannelDbManager() {
  }

  public static ChannelDbManager getInstance() {
    if (instance == null) {
      synchronized (ChannelDbManager.class) {
        if (instance == null)
          instance = new ChannelDbManager();
      }
    }
    return instance;
  }

  public Channel getChannel(String deviceId, int channelIndex) {
    return ChannelInfoMapper.toChannel(this.manager.getChannel(deviceId, String.valueOf(channelIndex)));
  }

  public List<Channel> getChannels(String deviceId) {
    List<Channel> channels = new ArrayList<>();
    List<DHChannel> dhChannels = this.manager.getChannels(deviceId);
    // A null or empty cache result leaves the list empty, so callers get a list and never null.
    if ((dhChannels != null) && (!dhChannels.isEmpty())) {
      Iterator<DHChannel> iterator = dhChannels.iterator();
      while (iterator.hasNext())
        channels.add(ChannelInfoMapper.toChannel(iterator.next()));
    }
    return channels;
  }

  public String getChannelName(String deviceId, int channelIndex) {
    Channel channel = ChannelInfoMapper.toChannel(this.manager.getChannel(deviceId, String.valueOf(channelIndex)));
    if (channel != null)
      return channel.getName();
    // An empty string is returned when the mapper yields no channel, for example for an unknown
    // index.
    return "";
  }

  public void reset() {
    // The next getInstance builds a new instance, which fetches the cache manager again.
    instance = null;
  }

  public void setChannelField(String value, String deviceId, int channelIndex) {
    this.manager.setChannelField(deviceId, String.valueOf(channelIndex), value);
  }
}
