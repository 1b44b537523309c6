/*
 * Asks the SaaS method app.rn.BundleInfoGet for a React Native module's bundle. The caller sets
 * data.moduleKey, build sends data as Gson JSON, and Response maps the reply's data onto
 * RNBundleInfo.
 */
package com.telberen.client.api.app.rn;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lc.lib.rn.react.RNBundleInfo;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

/**
 * Api: the current bundle of a React Native module (moduleKey) and where to download it.
 */
public class BundleInfoGet extends SaasApiRequest {

    public static class Response extends SaasApiResponse {
        public RNBundleInfo data;

        @Override
        public void parseData(JSONObject json) {
            try {
                data = new Gson().fromJson(json.toString(), RNBundleInfo.class);
            } catch (JsonParseException e) {
                // A reply that Gson cannot map is only printed, so data stays null and callers
                // must check it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean build() {
        // A null moduleKey is left out of the JSON, because Gson skips null fields by default.
        return buildSaasApi("app.rn.BundleInfoGet", new Gson().toJson(data), "1");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class RequestData {
        public String moduleKey;
    }

    public RequestData data = new RequestData();
}
