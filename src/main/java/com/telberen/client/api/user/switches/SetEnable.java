/*
 * Sends user.switches.SetEnable with data.switches, each entry a switch name and "on" or "off", as
 * Gson JSON. Response reads nothing from the reply, so the caller learns only what the common
 * response envelope reports.
 */
package com.telberen.client.api.user.switches;

import com.google.gson.Gson;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the user's switches "on" or "off".
 */
public class SetEnable extends SaasApiRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * Starts empty; sent as it is, it becomes an empty switches array.
         */
        public List<SwitchesElement> switches = new ArrayList<>();

        public static class SwitchesElement {
            public String userSwitch;
            /** "on" or "off" */
            public String enable;
        }
    }

    @Override
    public boolean build() {
        return buildSaasApi("user.switches.SetEnable", new Gson().toJson(data), "1");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends SaasApiResponse {
        /**
         * Deliberately empty: nothing in this call's data is used.
         */
        @Override
        public void parseData(JSONObject json) {
        }
    }
}
