package com.mm.android.devicemodule.provider;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryParams;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.record.RecordProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's recordings through the cloud's "record.*" methods: those kept on the cloud, and
 * those on the device's card (the cloud asks the device).
 */
public class RecordProviderImpl implements RecordProvider {
    @Override
    public void queryCloudRecords(RecordQueryParams params, MessageCallback callback) {
        query("record.cloud.QueryRecords", RecordInfo.RecordType.PublicCloud, params, callback);
    }

    @Override
    public void queryDeviceRecords(RecordQueryParams params, MessageCallback callback) {
        query("record.device.QueryRecords", RecordInfo.RecordType.DeviceLocal, params, callback);
    }

    private void query(final String method, final RecordInfo.RecordType type, final RecordQueryParams params, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                JSONArray list = DeviceCloud.call(method, DeviceCloud.params("deviceId", params.getDeviceId(), "type", params.getEventType())
                        .put("channelId", String.valueOf(params.getChannelIndex())).put("startTime", params.getStartTime())
                        .put("endTime", params.getEndTime()).put("count", params.getCount())).optJSONArray("records");
                List<RecordInfo> records = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject json = list.getJSONObject(i);
                    RecordInfo record = new RecordInfo();
                    record.setId(json.getLong("recordId"));
                    record.setType(type);
                    record.setDeviceSnCode(params.getDeviceId());
                    record.setChannelIndex(params.getChannelIndex());
                    record.setStartTime(json.getLong("startTime"));
                    record.setEndTime(json.getLong("endTime"));
                    record.setBackgroudThumbUrl(json.optString("thumbUrl", null));
                    records.add(record);
                }
                return records;
            }
        });
    }
}
