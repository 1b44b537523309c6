/*
 * Request and response pair for a preset-mode pan-tilt move. build serializes the device id, a
 * fixed path and the content block of position, zoom and chan with Gson, and passes them to
 * buildSaasApi with the method name and a fixed identifier. createResponse supplies Response,
 * whose parseData maps the reply onto ResponseData.
 */
package com.telberen.client.api.transfer.media;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * 预制点模式云台移动
 */
public class PtzStepMove extends SaasApiRequest {

    public boolean build() {
        Gson gson = new Gson();
        return buildSaasApi("transfer.media.PtzStepMove",
            gson.toJson(data), "2022009");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }

    public RequestData data = new RequestData();
    public static class RequestData {
        /**
         * Assigned once in the constructor and serialized with the body, so every request sends
         * this path.
         */
        public final String url;
        public Content content;

        public static class Content {
            public String position;
            public String zoom;
            public int chan;
        }

        public RequestData() {
            url = "/device/ptz/step/move";
            // content is created here, so callers fill position, zoom and chan directly without a
            // null check.
            content = new Content();
        }
        public String deviceId;		//设备序列号
    }

    public static class Response extends SaasApiResponse {

        public void parseData(JSONObject jobject) {
            Gson gson = new Gson();

            try {
                data = gson.fromJson(jobject.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        public ResponseData data;
    }

    public static class ResponseData {
        /**
         * The only field; parsing reads nothing else from the response, so callers mostly learn
         * success or failure.
         */
        public int _nouse;
    }
}
