package com.telberen.client.api.sight.ranking;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Api：获取日间榜详情(专栏+视频)
 */
public class RankingDetail extends SaasApiRequest {

    public static class ResponseData {
        public List<RankingsElement> rankings = new ArrayList<>();

        public static class RankingsElement {
            public long resourceId;
            public String imgUrl;
            public String status;
            public String title;
            public String nickName;
            public String avatarUrl;
            public long browseCount;
            public long commentCount;
            public long prizeCount;
            public String contentUrl;
            /**
             * A missing key leaves these flags false and the counts above 0, the same as a real
             * false or zero.
             */
            public boolean prizeStatus;
            public boolean collectionStatus;
            public boolean focusStatus;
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
        // The last argument is the same as in ResourceGet.
        return buildSaasApi("sight.ranking.RankingDetail", new Gson().toJson(data), "2001375");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    /**
     * 请求数据模型
     */
    public static class RequestData {
        /**
         * Gson leaves out null fields, so an unset type is dropped from the request body entirely.
         */
        public String type;  //check 选择3次日榜中的一种 a,b,c
    }

    public RequestData data = new RequestData();
}
