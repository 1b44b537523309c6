package com.telberen.client.api.sight.attention;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Api：获取用户关注的资源列表(专栏+视频)
 */
public class ResourceQuery extends SaasApiRequest {

    public static class ResponseData {
        public int size;
        /**
         * Gson builds ResponseData through its no-arg constructor, so a reply without an "item"
         * key leaves this empty list instead of null.
         */
        public List<ItemElement> item = new ArrayList<>();

        public static class ItemElement {
            public String imgUrl;
            public String title;
            public String h5Url;
            public String resourceId;
            public String riserImgUrl;
            /**
             * The counts here are Strings; Gson still reads a JSON number into them as text.
             */
            public String prizeCount;
            public String browseCount;
            public String resourceIntro;
            public String resourceType;
        }
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        /**
         * On a JsonParseException only the stack trace is printed and data stays null, so callers
         * must check data before use.
         */
        @Override
        public void parseData(JSONObject json) {
            Gson gson = new Gson();
            try {
                data = gson.fromJson(json.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean build() {
        // Both request fields are primitives, so they are always sent, e.g. {"start":0,"count":0}
        // when unset.
        return buildSaasApi("sight.attention.ResourceQuery", new Gson().toJson(data), "1999490");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    /**
     * 请求数据数据模型
     */
    public static class RequestData {
        public long start;//查询起始偏移量
        public int count;//查询资源个数
    }

    public RequestData data = new RequestData();
}
