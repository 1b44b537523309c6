/*
 * Sends any device method by its name, with params the caller builds. The reply's data comes back
 * unparsed, so one class covers every device call.
 */
package com.telberen.client.api.device;

import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

/**
 * Api: one device method of the platform ("device.<group>.<Method>"), its params and its answer
 * as JSON.
 */
public class DeviceApi extends SaasApiRequest {
    private final String method;
    private final JSONObject params;

    public DeviceApi(String method, JSONObject params) {
        this.method = method;
        this.params = params;
    }

    public static class Response extends SaasApiResponse {
        public JSONObject data;

        @Override
        public void parseData(JSONObject json) {
            data = json;
        }
    }

    @Override
    public boolean build() {
        // params must not be null, since toString is called on it here; the API id is the literal
        // "1".
        return buildSaasApi(method, params.toString(), "1");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }
}
