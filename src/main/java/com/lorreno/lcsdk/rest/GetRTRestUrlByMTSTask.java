/*
 * Wraps one blocking relay-address request so it can run on a pool. The constructor only stores
 * the arguments, and call passes them unchanged to RestApi.GetRealPlayAddressByMTS and returns its
 * string.
 */
package com.lorreno.lcsdk.rest;

import java.util.concurrent.Callable;

/**
 * Asks the cloud for the relay (MTS) address of a channel's live stream.
 */
public class GetRTRestUrlByMTSTask implements Callable<String> {
    private final String deviceSn;
    private final int channelId;
    private final int streamType;
    private final int encryptMode;
    private final int ctlType;
    private final long context;
    private final String skipAuth;
    private final String requestId;

    public GetRTRestUrlByMTSTask(String deviceSn, int channelId, int streamType, int encryptMode, int ctlType, long context,
                                 String skipAuth, String requestId) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.streamType = streamType;
        this.encryptMode = encryptMode;
        this.ctlType = ctlType;
        this.context = context;
        this.skipAuth = skipAuth;
        this.requestId = requestId;
    }

    @Override
    public String call() {
        // This runs on whichever thread invokes call; any exception the request throws reaches a
        // Future's get as an ExecutionException.
        return RestApi.getInstance().GetRealPlayAddressByMTS(deviceSn, channelId, streamType, encryptMode, ctlType, context,
                skipAuth, requestId);
    }
}
