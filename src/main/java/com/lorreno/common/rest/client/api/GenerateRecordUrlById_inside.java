/*
 * Asks for the URL and token of one cloud recording. build() turns RequestData into JSON with Gson
 * and sends it as the params of sdk.GenerateRecordUrlById. After the base parse(), Response maps
 * result.data into ResponseData by field name.
 */
package com.lorreno.common.rest.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;

import org.json.JSONObject;

/**
 * The address (url) and access token of a cloud recording.
 */
public class GenerateRecordUrlById_inside extends TelberenRequest_inside {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public long recordId;
        public String type;
        public String region;
        public String recordPath;
    }

    @Override
    public boolean build() {
        // Gson leaves null fields out, so unset strings are not sent. recordId, a long, is always
        // sent, as 0 when unset. The null id becomes "" in buildApi.
        return buildApi("sdk.GenerateRecordUrlById", new Gson().toJson(data), null);
    }

    @Override
    public TelberenResponse_inside createResponse() {
        return new Response();
    }

    public static class Response extends TelberenResponse_inside {
        public ResponseData data;

        @Override
        public void parseData(JSONObject json) {
            try {
                data = new Gson().fromJson(json.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                // A data object Gson can't map is only printed, and data stays null.
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public String url;
        public String token;
    }
}
