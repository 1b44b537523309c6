/*
 * Wraps one blocking live-address request for use with an executor. The constructor only stores
 * its twelve arguments, and call hands them unchanged to RestApi.GetRealPlayAddress and returns
 * its URLData.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.lcsdk.Data.URLData;

import java.util.concurrent.Callable;

/**
 * Asks the cloud for the address of a channel's live stream.
 */
public class GetRTRestUrlTask implements Callable<URLData> {
    private final String deviceSn;
    private final int channelId;
    private final int streamType;
    private final int encryptMode;
    private final int ctlType;
    private final long context;
    private final boolean useSharedLink;
    private final String skipAuth;
    private final boolean isTls;
    private final String requestId;
    private final ProxySeverParameter serverParams;
    private final int assistFrame;

    /**
     * Nothing is checked here, so null strings or null proxy parameters reach the request exactly
     * as given.
     */
    public GetRTRestUrlTask(String deviceSn, int channelId, int streamType, int encryptMode, int ctlType, long context,
                            boolean useSharedLink, String skipAuth, boolean isTls, String requestId,
                            ProxySeverParameter serverParams, int assistFrame) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.streamType = streamType;
        this.encryptMode = encryptMode;
        this.ctlType = ctlType;
        this.context = context;
        this.useSharedLink = useSharedLink;
        this.skipAuth = skipAuth;
        this.isTls = isTls;
        this.requestId = requestId;
        this.serverParams = serverParams;
        this.assistFrame = assistFrame;
    }

    @Override
    public URLData call() {
        // The argument order must match GetRealPlayAddress; useSharedLink and isTls are both
        // booleans placed apart, so swapping them would still compile.
        return RestApi.getInstance().GetRealPlayAddress(deviceSn, channelId, streamType, encryptMode, ctlType, context,
                useSharedLink, skipAuth, isTls, requestId, serverParams, assistFrame);
    }
}
