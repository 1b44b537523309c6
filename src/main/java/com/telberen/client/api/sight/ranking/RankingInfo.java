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
 * Api：获取日间榜信息
 */
public class RankingInfo extends SaasApiRequest {

    /**
     * Each list is filled from the JSON key with the same name. A missing key leaves the list
     * empty, not null.
     */
    public static class ResponseData {
        public List<PrizeRankingsElement> prizeRankings = new ArrayList<>();
        public List<BrowseRankingsElement> browseRankings = new ArrayList<>();
        public List<CommentRankingsElement> commentRankings = new ArrayList<>();

        /**
         * The three element classes have the same fields but are separate types. A field added to
         * one is read only for that list unless it is added to the other two as well.
         */
        public static class PrizeRankingsElement {
            public long resourceId;
            public String resourceType;
            public String businessType;
            public String imgUrl;
            public String title;
            public String nickName;
            public String avatarUrl;
            public long count;
            public String status;
            public String dateType;
        }

        public static class BrowseRankingsElement {
            public long resourceId;
            public String resourceType;
            public String businessType;
            public String imgUrl;
            public String title;
            public String nickName;
            public String avatarUrl;
            public long count;
            public String status;
            public String dateType;
        }

        public static class CommentRankingsElement {
            public long resourceId;
            public String resourceType;
            public String businessType;
            public String imgUrl;
            public String title;
            public String nickName;
            public String avatarUrl;
            public long count;
            public String status;
            public String dateType;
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
        return buildSaasApi("sight.ranking.RankingInfo", new Gson().toJson(data), "2014201");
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
         * Both request values are Strings, so "11" is sent quoted. An unset value is left out of
         * the body by Gson, not sent as null.
         */
        public String resourceType;//check 资源类型，所有资源的所有:all 11:语音专栏, 12:图文专栏, 21:视频资源
        public String dateType;//check 时间标识 本周:A，本月:B，总榜:C
    }

    public RequestData data = new RequestData();
}
