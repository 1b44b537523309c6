package com.mm.android.services.provider;

/** Where a channel's automatic cover picture is fetched from. */
public interface CoverUrlProvider {
    String getCoverUrl(String deviceId, String channelId);
}
