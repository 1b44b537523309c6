/*
 * Request and response pair for one remote API call that fetches details of a single video. build
 * serializes the public data field with Gson and passes it to buildSaasApi together with the
 * method name and a fixed identifier, so data must be filled in before build is called.
 * createResponse supplies the Response type, whose parseData maps the returned JSON object onto
 * ResponseData.
 */
package com.telberen.client.api.sight.video;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载视频
 */
public class FullVideoGet extends SaasApiRequest {

    public boolean build() {
        Gson gson = new Gson();
        return buildSaasApi("sight.video.FullVideoGet",
            gson.toJson(data), "2001387");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }

    public RequestData data = new RequestData();
    public static class RequestData {
        public long resourceId;
        public long userId;
        public String sibling;
        public String rankingType;
        public String source;
        public long labelId; // 视频标签的id
    }

    public static class Response extends SaasApiResponse {

        public void parseData(JSONObject jobject) {
            Gson gson = new Gson();

            try {
                // A JsonParseException is only printed. data then keeps its earlier value, null
                // unless it was set before, so callers must check it.
                data = gson.fromJson(jobject.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        public ResponseData data;
    }

    public static class ResponseData {
        public long resourceId;
        public long userId;
        public String nickname;
        public String avatarUrl;
        public String imgUrl;
        public String contentUrl;
        public String title;
        public String type;
        public String status;
        public String createTime;
        public long browseCount;
        public String introduction;
        public long commentCount;
        public long prizeCount;
        /**
         * Stays an empty list when the response has no labelInfoList key, because Gson builds the
         * object through its no-argument constructor.
         */
        public List<LabelInfoListElement> labelInfoList = new ArrayList<LabelInfoListElement>();
        public boolean prizeStatus;
        public boolean focusStatus;
        public boolean collectionStatus;

        public static class LabelInfoListElement {
            public long labelId;
            public String name;
        }
    }
}
