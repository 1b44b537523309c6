/*
 * Wraps one blocking request for the address of a single record file, named by fileId rather than
 * by a time range. The constructor stores the arguments, and call passes them unchanged to
 * RestApi.GetRecordPlayAddressEx.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.lcsdk.Data.URLData;

import java.util.concurrent.Callable;

/**
 * Asks the cloud for the address of one device record file.
 */
public class GetRecordExRestUrlTask implements Callable<URLData> {
    private final String deviceSn;
    private final int channelId;
    private final String fileId;
    private final int encryptMode;
    private final int ctlType;
    private final long context;
    private final boolean isTls;
    private final String requestId;
    private final ProxySeverParameter serverParams;

    public GetRecordExRestUrlTask(String deviceSn, int channelId, String fileId, int encryptMode, int ctlType, long context,
                                  boolean isTls, String requestId, ProxySeverParameter serverParams) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.fileId = fileId;
        this.encryptMode = encryptMode;
        this.ctlType = ctlType;
        this.context = context;
        this.isTls = isTls;
        this.requestId = requestId;
        this.serverParams = serverParams;
    }

    @Override
    public URLData call() {
        // call adds no check or conversion, so a Future's get gives exactly the URLData the
        // request returned.
        return RestApi.getInstance().GetRecordPlayAddressEx(deviceSn, channelId, fileId, encryptMode, ctlType, context,
                isTls, requestId, serverParams);
    }
}
