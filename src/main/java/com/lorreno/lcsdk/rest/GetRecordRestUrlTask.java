/*
 * Wraps one blocking request for the address of a device recording between two times. The
 * constructor takes the times in seconds, and call hands them to RestApi.GetRecordPlayAddress in
 * milliseconds.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.rest.client.ProxySeverParameter;
import com.lorreno.lcsdk.Data.URLData;

import java.util.concurrent.Callable;

/**
 * Asks the cloud for the address of a device's recording between two times (in seconds).
 */
public class GetRecordRestUrlTask implements Callable<URLData> {
    private final String deviceSn;
    private final int channelId;
    private final String recordType;
    private final long startTime;
    private final long endTime;
    private final int encryptMode;
    private final int ctlType;
    private final long context;
    private final boolean isTls;
    private final String requestId;
    private final ProxySeverParameter serverParams;

    public GetRecordRestUrlTask(String deviceSn, int channelId, String recordType, long startTime, long endTime,
                                int encryptMode, int ctlType, long context, boolean isTls, String requestId,
                                ProxySeverParameter serverParams) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.recordType = recordType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.encryptMode = encryptMode;
        this.ctlType = ctlType;
        this.context = context;
        this.isTls = isTls;
        this.requestId = requestId;
        this.serverParams = serverParams;
    }

    @Override
    public URLData call() {
        // A start of 90 and an end of 150 go out as 90000 and 150000; long arithmetic keeps real
        // clock values in range. channelId comes before deviceSn here, the reverse of this
        // constructor's order.
        return RestApi.getInstance().GetRecordPlayAddress(channelId, deviceSn, recordType, startTime * 1000, endTime * 1000,
                encryptMode, ctlType, context, isTls, requestId, serverParams);
    }
}
