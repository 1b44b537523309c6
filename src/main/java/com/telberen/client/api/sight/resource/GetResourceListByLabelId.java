package com.telberen.client.api.sight.resource;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Api：根据标签id获取标签信息及关联的资源列表(视频+专栏)
 */
public class GetResourceListByLabelId extends SaasApiRequest {

    public static class ResponseData {
        public String imgUrl;
        public String name;
        public List<ListElement> list = new ArrayList<>();

        public static class ListElement {
            public String id; //资源ID
            public String title; //资源名称
            public String imgUrl; //资源图片URL
            public String riserImgUrl; //资源头像URL
            public String h5Url; //h5跳转链接
            public String resourceType; //资源类型，21：视频，11：语音，12：图文
            /**
             * These are numeric here, unlike the String counts in ResourceQuery. A non-numeric
             * value makes Gson throw, and data then ends up null.
             */
            public long prizeCount; //资源点赞数
            public long browseCount; //资源浏览数
            public String resourceIntro; //资源摘要
        }
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        /**
         * If parsing fails, only the trace is printed and data stays null.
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
        return buildSaasApi("sight.resource.GetResourceListByLabelId", new Gson().toJson(data), "1999490");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    /**
     * 请求数据数据模型
     */
    public static class RequestData {
        public String id;//标签id
        /**
         * count and start are primitives and always sent. A fresh RequestData gives
         * {"count":0,"start":0}, and id is left out while it is null.
         */
        public int count;//查询资源个数
        public long start;
    }

    public RequestData data = new RequestData();
}
