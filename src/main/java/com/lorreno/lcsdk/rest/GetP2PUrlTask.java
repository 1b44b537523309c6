/*
 * Runs one blocking port request to the P2P layer for a device's channel and stream. Once call has
 * returned, getP2pState gives the state the layer handed back.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.utils.PlayWindowUtils;

import java.util.concurrent.Callable;

/**
 * Asks the P2P layer for a local port to a device's stream; 0 or less when there is none.
 */
public class GetP2PUrlTask implements Callable<Integer> {
    private final String deviceSn;
    private final int channelId;
    private final int streamType;
    private final long context;
    private int p2pState;

    public GetP2PUrlTask(String deviceSn, int channelId, int streamType, long context) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.streamType = streamType;
        this.context = context;
    }

    @Override
    public Integer call() {
        // context tags both the begin and the end log lines, so one request's timing can be paired
        // up.
        Logger.d("LOG_PLAY_STEP", context + "_P2P_GetUrlBegin_" + System.currentTimeMillis());
        // For device "A1", channel 2 and stream 1 this yields
        // {"Sn":"A1","Type":0,"Channel":2,"Stream":1,"Port":0,"User":"","Pwd":""}.
        String params = "{\"Sn\":\"" + deviceSn + "\",\"Type\":0,\"Channel\":" + channelId + ",\"Stream\":" + streamType
                + ",\"Port\":0,\"User\":\"\",\"Pwd\":\"\"}";
        // The one-element array lets getP2PPort hand a state back; the state is copied into
        // p2pState once the call returns.
        int[] state = new int[]{p2pState};
        int port = LCSDK_Login.getInstance().getP2PPort(params, state, PlayWindowUtils.P2P_WITHOUTRELAY_TIMEOUT);
        p2pState = state[0];
        Logger.d("LOG_PLAY_STEP", context + "_P2P_GetUrlEnd_" + System.currentTimeMillis());
        return port;
    }

    public int getP2pState() {
        return p2pState;
    }
}
