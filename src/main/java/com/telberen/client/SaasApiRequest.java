package com.telberen.client;

import com.lorreno.common.rest.client.TelberenRequest_inside;

/**
 * A request of the platform's SaaS API, sent like every other API request through
 * RestApi.getInstance().request(...).
 */
public abstract class SaasApiRequest extends TelberenRequest_inside {

    /**
     * Calls the SaaS method (e.g. "transfer.media.PtzStepMove") with json as its params; id is
     * the API's number.
     */
    protected boolean buildSaasApi(String method, String json, String id) {
        return buildApi(method, json, id);
    }

    @Override
    public abstract TelberenResponse createResponse();
}
