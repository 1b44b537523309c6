package com.mm.android.mobilecommon.eventbus.event;

/** Cloud storage was bought for a channel: the screens reload the channel from the cache. */
public class CloudStorageOpenedEvent {
}
