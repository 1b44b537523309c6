/*
 * Queries user.switches.GetEnable. The caller lists switch names in data.userSwitches, build sends
 * them as Gson JSON, and Response maps the reply onto ResponseData, which pairs each switch name
 * with its enable value.
 */
package com.telberen.client.api.user.switches;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's switches (e.g. "HomePageAlarm") and whether each is "on" or "off".
 */
public class GetEnable extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /** The switches asked for. */
        public List<String> userSwitches = new ArrayList<>();
    }

    @Override
    public boolean build() {
        return buildSaasApi("user.switches.GetEnable", new Gson().toJson(data), "1");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends SaasApiResponse {
        public ResponseData data;

        @Override
        public void parseData(JSONObject json) {
            try {
                data = new Gson().fromJson(json.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                // On a malformed reply the error is only printed, and data stays null.
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Null when the reply has no switches key, because Gson leaves absent fields unset.
         */
        public List<SwitchesElement> switches;

        public static class SwitchesElement {
            /**
             * Names the switch in the same form the request lists it.
             */
            public String userSwitch;
            /** "on" or "off" */
            public String enable;
        }
    }
}
