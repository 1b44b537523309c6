package com.telberen.client.api.user.account;

import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

/**
 * Api: one of the account's methods ("user.account.&lt;method&gt;"), with its params as JSON; the
 * answer's data comes back as it is.
 */
public class AccountCall extends SaasApiRequest {

    public static class Response extends SaasApiResponse {
        public JSONObject data = new JSONObject();

        @Override
        public void parseData(JSONObject json) {
            data = json;
        }
    }

    private final String method;
    private final String params;

    public AccountCall(String method, String params) {
        this.method = method;
        this.params = params;
    }

    @Override
    public boolean build() {
        return buildSaasApi("user.account." + method, params, "");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }
}
