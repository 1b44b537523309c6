/*
 * Requests message.push.UserPushMessageList with data (lastId and count) sent as Gson JSON.
 * Response turns the reply's messages array into a list of UniUserPushMessageInfo.
 */
package com.telberen.client.api.message.push;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Api: the account's personal messages, newest first: up to count of them older than lastId
 * (-1 = from the newest).
 */
public class UserPushMessageList extends SaasApiRequest {

    public static class Response extends SaasApiResponse {
        /**
         * Starts as an empty list, so it stays non-null when the reply cannot be read.
         */
        public List<UniUserPushMessageInfo> data = new ArrayList<>();

        @Override
        public void parseData(JSONObject json) {
            try {
                // If the messages key is missing, optJSONArray returns null and toString throws.
                // That NullPointerException is caught together with parse errors, so data keeps
                // its empty list.
                data = new Gson().fromJson(json.optJSONArray("messages").toString(),
                        new TypeToken<List<UniUserPushMessageInfo>>() {}.getType());
            } catch (JsonParseException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean build() {
        return buildSaasApi("message.push.UserPushMessageList", new Gson().toJson(data), "1");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class RequestData {
        public long lastId = -1;
        /**
         * Has no default, so a caller that never sets it sends a count of 0.
         */
        public int count;
    }

    public RequestData data = new RequestData();
}
