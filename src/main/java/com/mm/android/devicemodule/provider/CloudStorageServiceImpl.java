/*
 * For each requested channel key it asks the cloud for that channel's paid services, parses each
 * one into ChargeServiceDetailInfo, pushes the plan's strategy status into the device provider,
 * and collects every plan into one list that the task yields. The channels are queried one after
 * another inside a single task.
 */
package com.mm.android.devicemodule.provider;

import com.google.gson.Gson;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.services.cloud.CloudStorageService;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud storage plans of channels (keys as DHChannel.getUuid()): each channel's paid services
 * from the cloud; the cached channel takes its plan's status.
 */
public class CloudStorageServiceImpl implements CloudStorageService {
    @Override
    public void queryCloudStorage(final List<String> channels, MessageCallback callback) {
        DeviceCloud.submit(callback, new DeviceCloud.Task() {
            @Override
            public Object run() throws BusinessException, JSONException {
                List<ChargeServiceDetailInfo> plans = new ArrayList<>();
                for (String channel : channels) {
                    // A key is split on "$": the first part is the device id and the last part the
                    // channel id, so "ABC$0" queries device ABC, channel 0.
                    String[] parts = channel.split("\\$");
                    JSONArray services = DeviceCloud.call("device.service.ChargeServices",
                            DeviceCloud.params("deviceId", parts[0], "channelId", parts[parts.length - 1])).optJSONArray("services");
                    // A response with no "services" array adds no plans instead of failing.
                    for (int i = 0; services != null && i < services.length(); i++) {
                        ChargeServiceDetailInfo plan = new Gson().fromJson(services.getJSONObject(i).toString(), ChargeServiceDetailInfo.class);
                        // The cache is updated plan by plan before the list returns, so channels
                        // already handled stay updated even if a later channel's call throws.
                        UnifiedApi.getDeviceProvider().updateChannelStatus(plan.getDeviceId(), plan.getChannelId(), plan.getStrategyStatus(), "");
                        plans.add(plan);
                    }
                }
                return plans;
            }
        });
    }
}
