package com.telberen.client;

import org.json.JSONObject;

/**
 * A SaaS answer whose data each request's Response reads.
 */
public abstract class SaasApiResponse extends TelberenResponse {

    @Override
    public abstract void parseData(JSONObject json);
}
