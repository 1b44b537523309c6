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
 * Api：通用资源接口
 */
public class ResourceInfoQueryByTab extends SaasApiRequest {

    public static class ResponseData {
        public List<ItemElement> item = new ArrayList<>();

        public static class ItemElement {
            public String id;//资源id
            public String resourceId;//显示id，视频是sightFileId，专栏是资源id
            public String type;//资源类型 id:视频, column:专栏
            public String title;//标题
            public String imgUrl;//封面
            public String riserImgUrl;//首帧
            public String introduction;//摘要
            public String userId;//用户id
            public String userNickName;//用户昵称
            public String avatarUrl;//头像地址
            public String createUser;//用户创建时间
            /**
             * A non-numeric count in the reply makes Gson throw, and data then stays null.
             */
            public long prizeCount;//点赞数
            public long commentCount;//评论数
            public long browseCount;//浏览数
            /**
             * These three states are Strings holding "0" or "1", not booleans as in ResourceGet,
             * so compare them as text.
             */
            public String prizeStatus;//点赞状态 0无效, 1有效
            public String focusStatus;//关注状态 0无效, 1有效
            public String collectionStatus;//收藏状态 0无效, 1有效
            public String audioUrl;//语音url
            public String contentUrl;//内容url
            public String videoUrl;//视频url
        }
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        /**
         * If parsing fails, only the trace is printed and data stays null, so check it before
         * reading item.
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
        return buildSaasApi("sight.resource.ResourceInfoQueryByTab", new Gson().toJson(data), "1999490");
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
         * All three fields are primitives, so every request carries them. Unset, they go as
         * {"id":0,"tabId":0,"limit":0}.
         */
        public long id;
        public long tabId;
        public int limit;
    }

    public RequestData data = new RequestData();
}
