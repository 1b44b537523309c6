package com.telberen.client;

import com.lorreno.common.rest.client.TelberenResponse_inside;

/**
 * The answer to a SaaS request: the same envelope as every API answer.
 */
public class TelberenResponse extends TelberenResponse_inside {
}
