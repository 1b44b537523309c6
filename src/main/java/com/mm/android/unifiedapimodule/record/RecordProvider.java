package com.mm.android.unifiedapimodule.record;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordQueryParams;

/**
 * A channel's recordings; each query replies with a List of RecordInfo.
 */
public interface RecordProvider {
    void queryCloudRecords(RecordQueryParams params, MessageCallback callback);

    void queryDeviceRecords(RecordQueryParams params, MessageCallback callback);
}
