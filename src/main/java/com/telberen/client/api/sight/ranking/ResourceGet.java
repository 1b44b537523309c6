package com.telberen.client.api.sight.ranking;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * Api：获取物料信息(专栏+视频)
 */
public class ResourceGet extends SaasApiRequest {

    public static class ResponseData {
        public long resourceId;
        public String imgUrl;
        public String title;
        public String nickName;
        public String avatarUrl;
        public long browseCount;
        public long commentCount;
        public long prizeCount;
        public String contentUrl;
        public boolean prizeStatus;
        public boolean collectionStatus;
        public boolean focusStatus;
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
        // The last argument is the same as in RankingDetail.
        return buildSaasApi("sight.ranking.ResourceGet", new Gson().toJson(data), "2001375");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    /**
     * 请求数据模型
     */
    public static class RequestData {
        public String type;  //check 详情页物料类型 11:语音专栏,12:图文专栏,21:视频资源
        /**
         * This is a primitive, so it is always sent, as 0 when unset. A null type or sibling is
         * left out.
         */
        public long resourceId;//check 详情页物料资源id
        /**
         * This is sent as text, for example "0". This code passes any other value on unchecked.
         */
        public String sibling;//check 0 加1 减1
    }

    public RequestData data = new RequestData();
}
