/*
 * Request and response pair for querying how a device's storage strategy is used. build serializes
 * the three request fields with Gson and passes them to buildSaasApi with the method name and a
 * fixed identifier, so they must be set first. createResponse supplies Response, whose parseData
 * maps the reply onto ResponseData and its single strategyStatus field.
 */
package com.telberen.client.api.strategy.storage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 *
 * 查询设备存储策略使用情况
 *
 */
public class GetDeviceStrategyUseInfo extends SaasApiRequest {

    public boolean build() {
        Gson gson = new Gson();
        return buildSaasApi("strategy.storage.GetDeviceStrategyUseInfo",
            gson.toJson(data), "2021828");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }

    public RequestData data = new RequestData();
    public static class RequestData {
        public String chargeType; //收费策略
        public String channelId; //通道号ID
        public String deviceId; //设备ID
    }

    public static class Response extends SaasApiResponse {

        public void parseData(JSONObject jobject) {
            Gson gson = new Gson();

            try {
                // A JsonParseException is printed and swallowed, leaving data null unless it was
                // set earlier.
                data = gson.fromJson(jobject.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        public ResponseData data;
    }

    public static class ResponseData {
        public String strategyStatus;
    }

}
