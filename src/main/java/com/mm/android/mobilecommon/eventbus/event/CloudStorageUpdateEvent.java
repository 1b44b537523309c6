package com.mm.android.mobilecommon.eventbus.event;

import java.util.List;

/**
 * Asks for the cloud storage plans of channels to be fetched again.
 */
public class CloudStorageUpdateEvent {
    public final List<String> query;

    public CloudStorageUpdateEvent(List<String> query) {
        this.query = query;
    }
}
