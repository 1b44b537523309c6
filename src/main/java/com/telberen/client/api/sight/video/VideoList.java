/*
 * Request and response pair for the remote call that returns a list of videos. build turns the
 * data field, resourceId and limit, into JSON with Gson and hands it to buildSaasApi along with
 * the method name and a fixed identifier; data must be set before build runs. createResponse
 * supplies Response, whose parseData converts the returned JSON object into ResponseData, a list
 * of video items.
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
 * 获取视频列表
 */
public class VideoList extends SaasApiRequest {

    public boolean build() {
        Gson gson = new Gson();
        return buildSaasApi("sight.video.VideoList",
            gson.toJson(data), "1997723");
    }

    public TelberenResponse createResponse() {
        return new Response();
    }

    public RequestData data = new RequestData();
    public static class RequestData {
        public long resourceId;
        public int limit;
    }

    public static class Response extends SaasApiResponse {

        public void parseData(JSONObject jobject) {
            Gson gson = new Gson();
            
            try {
                // On a JsonParseException the trace is printed and data is left as it was, null if
                // never set, so readers of data must handle null.
                data = gson.fromJson(jobject.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        public ResponseData data;
    }

    public static class ResponseData {
        /**
         * Empty rather than null when the response carries no item key, since Gson keeps the
         * initializer from the no-argument constructor.
         */
        public List<ItemElement> item = new ArrayList<ItemElement>();

        public static class ItemElement {
            public long resourceId;
            public long userId;
            public String nickname;
            public String avatarUrl;
            public String imgUrl;
            public String contentUrl;
            public String title;
            public String type;
            public String gifUrl;
            public String createTime;
            public long browseCount;
            public String introduction;
            public long commentCount;
            public long prizeCount;
            /**
             * Each item's label list likewise defaults to empty when the key is missing.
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
}
