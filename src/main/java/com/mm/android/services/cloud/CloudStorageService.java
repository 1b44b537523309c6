package com.mm.android.services.cloud;

import com.mm.android.mobilecommon.base.MessageCallback;

import java.util.List;

/**
 * The cloud storage plans of channels.
 */
public interface CloudStorageService {
    /** Asks for the plans of the channels; obj = the List of plans. */
    void queryCloudStorage(List<String> channels, MessageCallback callback);
}
