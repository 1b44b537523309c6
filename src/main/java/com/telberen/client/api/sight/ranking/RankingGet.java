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
 * Api：获取活动排行
 */
public class RankingGet extends SaasApiRequest {

    /**
     * There are three nested lists: rankings, then item, then resourceInfo. Each starts empty, so
     * a missing key at any level gives an empty list, never null.
     */
    public static class ResponseData {
        public List<RankingsElement> rankings = new ArrayList<>();

        public static class RankingsElement {
            public List<ItemElement> item = new ArrayList<>();
            public String type;

            public static class ItemElement {
                public List<ResourceInfoElement> resourceInfo = new ArrayList<>();
                public String businessType;

                public static class ResourceInfoElement {
                    public long resourceId;
                    public String imgUrl;
                    public String title;
                }
            }
        }
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        /**
         * If parsing fails, only the trace is printed and data stays null. The pre-built lists are
         * then not there either.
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
        return buildSaasApi("sight.ranking.RankingGet", new Gson().toJson(data), "1994275");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    /**
     * 请求数据数据模型
     */
    public static class RequestData {
        /**
         * This is the only field, so the request body is always {"_nouse":0}.
         */
        public int _nouse;
    }

    public RequestData data = new RequestData();
}
