package com.lorreno.lcsdk.login;

import com.lorreno.common.log.Logger;

/**
 * Marks a stream as watched for as long as it plays (from startReport to stopReport).
 */
public class ReportService {
    private String deviceSn;
    private long since;

    /**
     * stream: 1 main .. 4 third sub stream; p2p: 1 over P2P, 0 through the relay.
     */
    public void startReport(String deviceSn, int channelId, int stream, int p2p) {
        this.deviceSn = deviceSn;
        since = System.currentTimeMillis();
        Logger.d("LCSDK_Report", "watching " + deviceSn + " channel " + channelId + " stream " + stream + " p2p " + p2p);
    }

    public void stopReport() {
        Logger.d("LCSDK_Report", "watched " + deviceSn + " for " + (System.currentTimeMillis() - since) + " ms");
    }
}
