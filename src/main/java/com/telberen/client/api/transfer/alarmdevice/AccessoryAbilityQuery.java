/*
 * Request and response pair for querying accessory abilities of an alarm device. build serializes
 * data with Gson and hands it to buildSaasApi with the method name and a fixed identifier. data
 * carries the device and accessory ids, a fixed path, and a content list of accessory types.
 * createResponse supplies Response, whose parseData maps the reply onto a list of types with their
 * enable values.
 */
package com.telberen.client.api.transfer.alarmdevice;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询安防配件信息能力
 */
public class AccessoryAbilityQuery extends SaasApiRequest {

    public boolean build() {
        Gson gson = new Gson();
        return buildSaasApi("transfer.alarmdevice.AccessoryAbilityQuery",
            gson.toJson(data), "2023897");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }

    public RequestData data = new RequestData();
    public static class RequestData {
        public String deviceId;        //安防设备序列号
        public String accessoryId;     //安防配件ID
        /**
         * Fixed path sent in the request body next to content; the constructor sets it, so every
         * request carries the same value.
         */
        public final String url;
        public Content content;
        public RequestData() {
            url = "/device/alarmdevice/abilityV1/query/";
            content = new Content();
        }
        public static class Content {
            /**
             * Empty by default, so a request sent without added types serializes an empty list.
             */
            public List<TypesElement> types = new ArrayList<TypesElement>();
            public static class TypesElement { //配件类型列表
                public String type;
            }
        }
    }

    public static class Response extends SaasApiResponse {

        public void parseData(JSONObject jobject) {
            Gson gson = new Gson();

            try {
                // A JsonParseException is printed and swallowed, leaving data null unless it was
                // set before.
                data = gson.fromJson(jobject.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        public ResponseData data;
    }

    public static class ResponseData {
        public List<TypesElement> types = new ArrayList<TypesElement>();
        public static class TypesElement { //配件类型列表
            public String type;
            public String enable;
        }
    }

}
