package com.telberen.client.api.sight.publish;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

/**
 * Api：发布页广告配置信息获取接口
 */
public class PublishConfigGet extends SaasApiRequest {

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        /**
         * If parsing fails, only the trace is printed and data stays null, so the pre-built button
         * and advert are not there either.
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
        return buildSaasApi("sight.publish.PublishConfigGet", new Gson().toJson(data), "1995699");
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
         * This is the only field, so build() always sends {"_nouse":0}.
         */
        public int _nouse;
    }

    public static class ResponseData {
        /**
         * Pre-built objects mean a reply without "button" or "advert" still gives non-null objects
         * whose fields are null.
         */
        public Button button = new Button();
        public Advert advert = new Advert();

        public static class Button {
            public String imgUrl;//资源图片URL
            public String position;
        }

        public static class Advert {
            public String position;
            public String rnName;
            /**
             * This is a String, so compare it with "0", "1" or "2", not with ints.
             */
            public String skipType;//跳转类型：0无跳转，1内部链接，2外部链接
            public String imgUrl;//资源图片URL
            public String param;//跳转链接
            public String h5Url;//跳转h5地址
        }
    }

    public RequestData data = new RequestData();
}
