package com.mm.android.mobilecommon.eventbus.event;

import java.util.List;

/**
 * The cloud storage of channels changed (after a purchase); the list names them when known.
 */
public class CloudStorageEvent extends BaseEvent {
    public static final String CLOUD_STORAGE_CHANGED = "cloud_storage_changed";
    private final List<?> list;

    public CloudStorageEvent() {
        this(null);
    }

    public CloudStorageEvent(List<?> list) {
        super(CLOUD_STORAGE_CHANGED);
        this.list = list;
    }

    public List<?> getList() {
        return list;
    }
}
